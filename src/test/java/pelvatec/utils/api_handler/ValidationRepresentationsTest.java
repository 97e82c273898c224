/*
 * Pins down Val, an either-like value with a ValErrorsInfo on the left and a result on the right,
 * together with the error kinds it carries. Sequencing and merging are expected to gather every
 * error rather than stop at the first, and map and flatMap to skip a left. Further checks cover
 * conversion from APIErrorResponse, getters that throw the left, and merges of ValErrorList and
 * StripOverlappingWarning that leave the originals unchanged. messages reads a left's texts in
 * order, and thrownBy returns whatever ValErrorsInfo a call throws.
 */
package pelvatec.utils.api_handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import n_planning_tool_dtos.utils.api_responses.APIResponseDTOs.APIErrorResponse;
import orders_dtos.orders.iddefinitions.OPLIdDefinitions.OPLId;
import org.junit.Test;

import pelvatec.utils.api_handler.ValidationRepresentations.StripOverlappingWarning;
import pelvatec.utils.api_handler.ValidationRepresentations.Val;
import pelvatec.utils.api_handler.ValidationRepresentations.ValError;
import pelvatec.utils.api_handler.ValidationRepresentations.ValErrorList;
import pelvatec.utils.api_handler.ValidationRepresentations.ValErrorType;
import pelvatec.utils.api_handler.ValidationRepresentations.ValErrorsInfo;

import play.libs.F.Either;

public class ValidationRepresentationsTest {

    static List<String> messages(Val<?> val) {
        // left.get() throws NoSuchElementException on a right, so call this only on failed values.
        return val.getResponse().left.get().getErrors().stream().map(ValError::getMsg).collect(Collectors.toList());
    }

    /**
     * Since Runnable.run declares no checked exceptions, catching ValErrorsInfo here compiles only
     * because it is unchecked. Any other exception escapes and fails the test.
     */
    static ValErrorsInfo thrownBy(Runnable call) {
        try {
            call.run();
        } catch (ValErrorsInfo e) {
            return e;
        }
        throw new AssertionError("nothing was thrown");
    }

    @Test
    public void sequenceGathersEveryErrorOrEveryValue() {
        // A is gathered before B even though B follows a success, so sequence keeps going past the
        // first failure and keeps the input order.
        Val<List<Integer>> failed = Val.sequence(List.of(Val.successResponse(1), Val.failedValResponse("A"),
                Val.successResponse(2), Val.failedValResponse("B")));
        assertEquals(List.of("A", "B"), messages(failed));

        assertEquals(List.of(1, 2), Val.sequence(List.of(Val.successResponse(1), Val.successResponse(2))).getResponse().right.get());
        assertEquals(List.of(), Val.sequence(List.<Val<Integer>>of()).getResponse().right.get());
    }

    @Test
    public void mergeValLetsTheFirstArgumentDecideTheMergedType() {
        Val<Integer> error = Val.failedValResponse("e");
        Val<Integer> warning = Val.failedResponse(new StripOverlappingWarning(List.of(new ValError("w"))));

        // The merged left takes the first argument's kind: error then warning gives an ERROR
        // holding e then w, and reversing them gives a WARNING.
        Val<Integer> errorFirst = Val.mergeVal(error, warning, Integer::sum);
        assertEquals(ValErrorType.ERROR, errorFirst.getResponse().left.get().getErrorType());
        assertEquals(List.of("e", "w"), messages(errorFirst));
        assertEquals(ValErrorType.WARNING, Val.mergeVal(warning, error, Integer::sum).getResponse().left.get().getErrorType());

        // One failed side is enough for a left. Two rights are combined by the function, here 1 +
        // 2 = 3.
        assertEquals(List.of("e"), messages(Val.mergeVal(Val.successResponse(1), error, Integer::sum)));
        assertEquals(3, (int) Val.mergeVal(Val.successResponse(1), Val.successResponse(2), Integer::sum).getResponse().right.get());
        // flattenEither is expected to merge two lefts the same way, receiver's messages first.
        assertEquals(List.of("e", "w"), messages(error.flattenEither(warning)));
    }

    @Test
    public void mapAndFlatMapPassALeftOnWithoutCallingTheFunction() {
        Val<Integer> error = Val.failedValResponse("e");
        ValErrorsInfo left = error.getResponse().left.get();
        // fail() in each function proves it is never called, and assertSame shows the original
        // left object is passed through rather than rebuilt.
        assertSame(left, error.map(i -> { fail(); return i; }).getResponse().left.get());
        assertSame(left, error.flatMap(i -> { fail(); return Val.successResponse(i); }).getResponse().left.get());
        // mapF and flatMapF still return a stage for a left, and joining it yields that same left.
        assertSame(left, error.mapF(i -> { fail(); return CompletableFuture.completedFuture(i); })
                .toCompletableFuture().join().getResponse().left.get());
        assertSame(left, error.flatMapF(i -> { fail(); return Val.successResponseF(i); })
                .toCompletableFuture().join().getResponse().left.get());

        Val<Integer> two = Val.successResponse(2);
        assertEquals(3, (int) two.map(i -> i + 1).getResponse().right.get());
        assertEquals(List.of("odd"), messages(two.flatMap(i -> Val.failedValResponse("odd"))));
        assertEquals(4, (int) two.mapF(i -> CompletableFuture.completedFuture(i * 2)).toCompletableFuture().join().getResponse().right.get());
        assertTrue(two.flatMapF(i -> Val.failedValResponseF("no")).toCompletableFuture().join().hasValError());
    }

    @Test
    public void valTurnsAnAPIErrorResponseIntoErrors() {
        // An APIErrorResponse on the left becomes an ERROR whose messages are its strings in
        // order.
        Val<String> failed = Val.val(Either.Left(new APIErrorResponse(List.of("x", "y"))));
        assertEquals(ValErrorType.ERROR, failed.getResponse().left.get().getErrorType());
        assertEquals(List.of("x", "y"), messages(failed));
        assertEquals("ok", Val.val(Either.<APIErrorResponse, String>Right("ok")).getResponse().right.get());
    }

    @Test
    public void gettersThrowTheLeft() {
        Val<String> error = Val.failedValResponse("e");
        ValErrorsInfo left = error.getResponse().left.get();
        assertSame(left, thrownBy(error::getRightOrThrowLeftAsError));
        assertSame(left, thrownBy(error::getRightAsValOrThrowLeftAsError));

        StripOverlappingWarning warning = new StripOverlappingWarning(List.of(new ValError("w")));
        assertSame(warning, thrownBy(Val.failedResponse(warning)::getValOrThrowException));

        // For a ValErrorList, getValOrThrowException throws a plain Exception rather than the
        // list, with the messages joined as a, b, while a warning is thrown as itself.
        Val<String> twoErrors = Val.failedResponse(new ValErrorList(List.of(new ValError("a"), new ValError("b"))));
        try {
            twoErrors.getValOrThrowException();
            fail();
        } catch (Exception e) {
            assertEquals(Exception.class, e.getClass());
            assertEquals("a, b", e.getMessage());
        }

        Val<String> ok = Val.successResponse("v");
        assertEquals("v", ok.getRightOrThrowLeftAsError());
        assertSame(ok, ok.getRightAsValOrThrowLeftAsError());
        assertSame(ok, ok.getValOrThrowException());
    }

    @Test
    public void valErrorListBuildsMergesAndAddsWithoutChangingItself() {
        ValErrorList one = new ValErrorList(new ValError("a"));
        // addError returns a new list, and one still holds only a.
        ValErrorList added = one.addError(new ValError("b"));
        assertEquals("a", one.getMessage());
        assertEquals("a, b", added.getMessage());
        assertEquals("x, y", new ValErrorList(new APIErrorResponse(List.of("x", "y"))).getMessage());

        // Merging keeps the receiver's kind: a ValErrorList absorbing a warning stays a
        // ValErrorList, with messages a then w.
        ValErrorsInfo merged = one.merge(new StripOverlappingWarning(List.of(new ValError("w"))));
        assertTrue(merged instanceof ValErrorList);
        assertEquals("a, w", merged.getMessage());
    }

    @Test
    public void stripOverlappingWarningMergeKeepsOnlyTheMessages() {
        StripOverlappingWarning detailed = new StripOverlappingWarning(new ValError("w"),
                Map.of(new OPLId("opl-1"), 3), List.of("SPLIT"), "strip-1");
        // The receiver's kind survives but its detail does not: the result has an empty map and
        // options and a null strip id, while detailed keeps its own map.
        ValErrorsInfo merged = detailed.merge(new ValErrorList(new ValError("e")));

        assertTrue(merged instanceof StripOverlappingWarning);
        StripOverlappingWarning mergedWarning = (StripOverlappingWarning) merged;
        assertEquals(List.of("w", "e"), mergedWarning.getErrors().stream().map(ValError::getMsg).collect(Collectors.toList()));
        assertEquals(Collections.emptyMap(), mergedWarning.getOplIdToPlannedQty());
        assertEquals(Collections.emptyList(), mergedWarning.getStripConflictResolutionOptions());
        assertEquals(null, mergedWarning.getStripId());
        assertFalse(detailed.getOplIdToPlannedQty().isEmpty());
    }
}
