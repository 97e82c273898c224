/*
 * Pins down how APIResponseHandler turns a stage into a Play Result. A success gives 200, with an
 * empty body or with the value as JSON. A StripOverlappingWarning left gives 202 with the warning
 * as JSON, a ValErrorList gives 422 with its messages, and any other failure gives 500 with its
 * message. A supplier that throws is expected to be handled like a failed stage. The helpers wait
 * on the stage and read the strict body as UTF-8 text or as JSON.
 */
package pelvatec.utils.api_handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import n_planning_tool_dtos.AccountDTOs.AccountId;
import orders_dtos.orders.iddefinitions.OPLIdDefinitions.OPLId;
import org.junit.Test;

import pelvatec.utils.api_handler.ValidationRepresentations.StripOverlappingWarning;
import pelvatec.utils.api_handler.ValidationRepresentations.Val;
import pelvatec.utils.api_handler.ValidationRepresentations.ValError;
import pelvatec.utils.api_handler.ValidationRepresentations.ValErrorList;

import play.http.HttpEntity;
import play.libs.Json;
import play.mvc.Result;
import play.mvc.Results;

public class APIResponseHandlerTest {

    static Result await(CompletionStage<Result> stage) {
        return stage.toCompletableFuture().join();
    }

    static String body(Result result) {
        return ((HttpEntity.Strict) result.body()).data().utf8String();
    }

    static JsonNode json(Result result) {
        return Json.parse(body(result));
    }

    @Test
    public void successGives200EmptyOrWithTheValueAsJson() {
        Result empty = await(APIResponseHandler.handleEmptySuccessResponse(CompletableFuture.completedFuture("ignored")));
        assertEquals(200, empty.status());
        assertEquals("", body(empty));

        Result value = await(APIResponseHandler.handleNonEmptySuccessResponse(CompletableFuture.completedFuture(new AccountId(7L))));
        assertEquals(200, value.status());
        // Jackson writes the value through its getter, so AccountId becomes {"id":7}; the
        // overridden toString plays no part.
        assertEquals(7, json(value).get("id").asInt());

        Result fromVal = await(APIResponseHandler.handleNonEmptyResponse(Val.successResponseF(List.of("a"))));
        assertEquals(200, fromVal.status());
        assertEquals("a", json(fromVal).get(0).asText());
    }

    @Test
    public void aWarningGives202WithTheWarningAsJson() {
        // The four-argument warning carries a message plus planned quantities, resolution options
        // and a strip id, and each is expected as its own JSON field.
        StripOverlappingWarning warning = new StripOverlappingWarning(new ValError("strips overlap"),
                Map.of(new OPLId("opl-1"), 5), List.of("SPLIT"), "strip-9");
        Result result = await(APIResponseHandler.handleNonEmptyResponse(Val.failedResponseF(warning)));
        assertEquals(202, result.status());
        JsonNode body = json(result);
        assertEquals("strips overlap", body.get("errors").get(0).get("msg").asText());
        assertEquals("strip-9", body.get("stripId").asText());
        assertEquals("SPLIT", body.get("stripConflictResolutionOptions").get(0).asText());
        // The map has one entry, so the test reads its value without depending on how an OPLId key
        // is written as a JSON field name.
        assertEquals(5, body.get("oplIdToPlannedQty").elements().next().asInt());
    }

    @Test
    public void errorsGive422WithTheirMessages() {
        Result fromVal = await(APIResponseHandler.handleNonEmptyResponse(Val.failedResponseF(
                new ValErrorList(List.of(new ValError("a"), new ValError("b"))))));
        assertEquals(422, fromVal.status());
        // Here the errors array holds the message strings alone, while a warning's errors field,
        // checked above, holds objects with a msg field.
        assertEquals(Json.parse("{\"errors\":[\"a\",\"b\"]}"), json(fromVal));

        // getRightOrThrowLeftAsError throws the ValErrorList inside the stage, so the handler sees
        // a failed stage whose cause it is still expected to map to 422.
        CompletionStage<String> failedInStage = Val.<String>failedValResponseF("bad")
                .thenApply(Val::getRightOrThrowLeftAsError);
        Result fromStage = await(APIResponseHandler.handleNonEmptySuccessResponse(failedInStage));
        assertEquals(422, fromStage.status());
        assertEquals(Json.parse("{\"errors\":[\"bad\"]}"), json(fromStage));
    }

    @Test
    public void otherFailuresGive500WithTheirMessage() {
        CompletionStage<String> failed = CompletableFuture.completedFuture("x").thenApply(x -> {
            throw new IllegalStateException("boom");
        });
        Result result = await(APIResponseHandler.handleNonEmptySuccessResponse(failed));
        assertEquals(500, result.status());
        // Only a substring is checked, because a failure thrown inside thenApply travels wrapped
        // in CompletionException, whose message also names the cause's class.
        assertTrue(body(result).contains("boom"));

        // handleNonEmptyResponse does not unwrap a ValErrorList cause.
        CompletionStage<Val<String>> failedVal = Val.<String>failedValResponseF("bad")
                .thenApply(Val::getRightAsValOrThrowLeftAsError);
        assertEquals(500, await(APIResponseHandler.handleNonEmptyResponse(failedVal)).status());
    }

    @Test
    public void handleResultValPassesARightResultOnAndMapsALeft() {
        Result created = Results.created("made");
        // assertSame requires the very Result held on the right to come back, not a copy.
        assertSame(created, await(APIResponseHandler.handleResultVal(Val.successResponseF(created))));
        assertEquals(422, await(APIResponseHandler.handleResultVal(Val.failedValResponseF("no"))).status());
    }

    @Test
    public void aSupplierThatThrowsIsMappedLikeAFailedStage() {
        Result result = await(APIResponseHandler.handleNonEmptySuccessResponse(() -> {
            throw new IllegalStateException("not started");
        }));
        assertEquals(500, result.status());
        // Thrown before any stage exists, the exception is expected as the body's exact text,
        // unlike the substring check for a stage failure.
        assertEquals("not started", body(result));

        Result fromVal = await(APIResponseHandler.<String>handleNonEmptyResponse(() -> {
            throw new ValErrorList(Collections.singletonList(new ValError("thrown")));
        }));
        assertEquals(500, fromVal.status());
    }
}
