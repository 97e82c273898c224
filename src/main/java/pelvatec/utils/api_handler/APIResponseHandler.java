/*
 * Turns the outcome of asynchronous service calls into Play HTTP results. A stage that completes
 * normally becomes 200 with its value as JSON. A Val holding errors becomes 202 for warnings or
 * 422 for errors. A failed stage whose cause is a ValErrorList becomes 422; any other failure is
 * logged and becomes 500. The Supplier overloads also catch exceptions thrown while the stage is
 * being built, before any future exists.
 */
package pelvatec.utils.api_handler;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import pelvatec.utils.api_handler.ValidationRepresentations.Val;
import pelvatec.utils.api_handler.ValidationRepresentations.ValError;
import pelvatec.utils.api_handler.ValidationRepresentations.ValErrorList;
import pelvatec.utils.api_handler.ValidationRepresentations.ValErrorsInfo;
import pelvatec.utils.api_handler.ValidationRepresentations.ValWarningList;
import n_planning_tool_dtos.utils.api_responses.APIResponseDTOs.APIErrorResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.libs.Json;
import play.mvc.Result;
import play.mvc.Results;

@SuppressWarnings("Duplicates")
public class APIResponseHandler {

    private final static Logger logger = LoggerFactory.getLogger(APIResponseHandler.class.getName());

    public static <T> CompletionStage<Result> handleEmptySuccessResponse(CompletionStage<T> futureResponse) {
        // handle runs on success and on failure alike, so every outcome maps to a Result; the
        // completed value itself is discarded.
        return futureResponse.handle((r, throwable) -> {
            if (throwable == null) {
                return Results.ok();
            } else {
                return handleThrowable(throwable);
            }
        });
    }

    public static <T> CompletionStage<Result> handleNonEmptyResponse(CompletionStage<Val<T>> futurePlanningResponse) {
        return futurePlanningResponse.handle((r, t) -> {
            if (t == null) {
                if (r.getResponse().right.isPresent()) {
                    return Results.ok(Json.toJson(r.getResponse().right.get()));
                } else {
                    return handleValErrorsInfo(r);
                }
            } else {
                // Unlike handleResultVal, a failed stage here always becomes 500, even when its
                // cause is a ValErrorList.
                return handleUnknownThrowable(t);
            }
        });
    }

    private static <T> Result handleValErrorsInfo(Val<T> planningValResponse) {
        ValErrorsInfo valErrorsInfo = planningValResponse.getResponse().left.get();
        // WARNING serialises the whole warning object with status 202, so any extra fields a
        // subclass exposes reach the client; every other type becomes 422 with messages only. The
        // cast relies on WARNING being reported only by ValWarningList subclasses.
        switch (valErrorsInfo.getErrorType()) {
            case WARNING:
                ValWarningList warning = (ValWarningList) valErrorsInfo;
                return Results.status(202, Json.toJson(warning));
            default:
                return unProcessableEntity(valErrorsInfo.getErrors());
        }
    }

    /**
     * Catches exceptions the supplier throws synchronously and returns them as an already
     * completed Result instead of letting them escape the controller.
     */
    public static <T> CompletionStage<Result> handleNonEmptySuccessResponse(Supplier<CompletionStage<T>> planningResponseF) {
        try {
            return handleNonEmptySuccessResponse(planningResponseF.get());
        } catch (Throwable t) {
            return CompletableFuture.completedFuture(handleThrowable(t));
        }
    }

    public static <T> CompletionStage<Result> handleNonEmptySuccessResponse(CompletionStage<T> futurePlanningResponse) {
        return futurePlanningResponse.handle((r, throwable) -> {
            if (throwable == null) {
                return Results.ok(Json.toJson(r));
            } else {
                return handleThrowable(throwable);
            }
        });
    }

    public static CompletionStage<Result> handleResultVal(CompletionStage<Val<Result>> futurePlanningResponse) {
        return futurePlanningResponse.handle((r, t) -> {
            if (t == null) {
                if (r.getResponse().right.isPresent()) {
                    return r.getResponse().right.get();
                } else {
                    return handleValErrorsInfo(r);
                }
            } else {
                return handleThrowable(t);
            }
        });
    }

    public static <T> CompletionStage<Result> handleNonEmptyResponse(Supplier<CompletionStage<Val<T>>> planningRequestF) {
        try {
            return handleNonEmptyResponse(planningRequestF.get());
        } catch (Throwable t) {
            return CompletableFuture.completedFuture(handleThrowable(t));
        }
    }

    private static Result handleThrowable(Throwable t) {
        // Only the cause is inspected, because a failed dependent stage hands handle a
        // CompletionException wrapping the original error. A ValErrorList thrown directly by a
        // supplier has no such cause, so it falls into the 500 branch.
        if (t.getCause() instanceof ValErrorList) {
            return unProcessableEntity(((ValErrorList) t.getCause()).getErrors());
        } else {
            logger.error(t.getMessage(), t);
            return Results.internalServerError(t.getMessage());
        }
    }

    private static Result handleUnknownThrowable(Throwable t) {
        logger.error(t.getMessage(), t);
        return Results.internalServerError(t.getMessage());
    }

    /**
     * Keeps only each error's message text, e.g. errors "a" and "b" give the list ["a","b"]; an
     * empty list still produces 422 with an empty list.
     */
    public static Result unProcessableEntity(List<ValError> validations) {
        APIErrorResponse errorResponse = new APIErrorResponse(
                validations.stream().map(v -> v.getMsg()).collect(Collectors.toList())
        );
        return Results.status(422).sendJson(Json.toJson(errorResponse));
    }
}
