/*
 * Represents validation outcomes. Val wraps a Play Either, with a ValErrorsInfo on the left and
 * the successful value on the right. Val values compose through map, flatMap, mergeVal and
 * sequence, and errors from several inputs are merged instead of stopping at the first. The
 * F-suffixed variants return already completed stages for asynchronous code. Because ValErrorsInfo
 * is a RuntimeException, the throwing accessors can pass the left side to callers that use
 * exceptions.
 */
package pelvatec.utils.api_handler;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.Data;
import lombok.SneakyThrows;

import n_planning_tool_dtos.utils.api_responses.APIResponseDTOs.APIErrorResponse;

import orders_dtos.orders.iddefinitions.OPLIdDefinitions.OPLId;

import play.libs.F.Either;

public class ValidationRepresentations {

    /**
     * Jackson deserialises this through the Lombok builder, so JSON like {"msg":"x"} becomes new
     * ValError("x").
     */
    @Data
    @Builder
    @JsonDeserialize(builder = ValError.ValErrorBuilder.class)
    public static final class ValError {
        private final String msg;

        public ValError(String msg) {
            this.msg = msg;
        }

        /**
         * The empty prefix matches Lombok's builder setter names, such as msg(...); Lombok fills
         * in the rest of this class.
         */
        @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
        public static class ValErrorBuilder{ }
    }

    /**
     * APIResponseHandler uses this to choose between status 202 and 422.
     */
    enum ValErrorType {
        ERROR,
        WARNING
    }

    /**
     * Extending RuntimeException lets instances be thrown from the get...OrThrow methods without
     * checked declarations.
     */
    public static abstract class ValErrorsInfo extends RuntimeException {

        public abstract List<ValError> getErrors();

        public abstract ValErrorType getErrorType();

        /**
         * The shown implementations return a new object and leave both operands unchanged.
         */
        public abstract ValErrorsInfo merge(ValErrorsInfo newValErrorsInfo);
    }

    public static abstract class ValWarningList extends ValErrorsInfo {
        public ValWarningList(List<ValError> errors) {
            this.errors = errors;
        }

        public final List<ValError> errors;

        public List<ValError> getErrors() {
            return errors;
        }

        public ValErrorType getErrorType() {
            return ValErrorType.WARNING;
        }
    }

    /**
     * Carries the details of a strip conflict alongside the warning messages: planned quantities
     * per OPLId, the resolution options and the strip id.
     */
    public static class StripOverlappingWarning extends ValWarningList {
        public StripOverlappingWarning(List<ValError> errors) {
            super(errors);
            // Empty collections keep the getters from returning null after a merge; stripId alone
            // stays null.
            this.oplIdToPlannedQty = Collections.emptyMap();
            this.stripConflictResolutionOptions = Collections.emptyList();
            this.stripId = null;
        }

        public StripOverlappingWarning(ValError error, Map<OPLId, Integer> oplIdToPlannedQty, List<String> stripConflictResolutionOptions, String stripId) {
            super(Collections.singletonList(error));
            this.oplIdToPlannedQty = oplIdToPlannedQty;
            this.stripConflictResolutionOptions = stripConflictResolutionOptions;
            this.stripId = stripId;
        }

        List<String> stripConflictResolutionOptions;
        String stripId;
        private final Map<OPLId, Integer> oplIdToPlannedQty;

        /**
         * Only messages survive: the quantities, options and strip id of both sides are dropped.
         * The result is always a warning, even when newValErrorsInfo is a ValErrorList, so merging
         * error B into warning A gives a warning with [A, B] that the handler sends as 202.
         */
        @Override
        public ValErrorsInfo merge(ValErrorsInfo newValErrorsInfo) {
            List<ValError> errors = new ArrayList<>(getErrors());
            errors.addAll(newValErrorsInfo.getErrors());
            return new StripOverlappingWarning(errors);
        }

        public Map<OPLId, Integer> getOplIdToPlannedQty() {
            return oplIdToPlannedQty;
        }

        public List<String> getStripConflictResolutionOptions() {
            return stripConflictResolutionOptions;
        }

        public String getStripId() {
            return stripId;
        }
    }

    public static class ValErrorList extends ValErrorsInfo {

        public ValErrorList(List<ValError> errors) {
            this.errors = errors;
        }

        public ValErrorList(ValError error) {
            this.errors = Collections.singletonList(error);
        }

        /**
         * Wraps each message string of the error response as a ValError.
         */
        public ValErrorList(APIErrorResponse error) {
            this.errors = error.getErrors().stream().map(ValError::new).collect(Collectors.toList());
        }

        public final List<ValError> errors;

        /**
         * The result is always an error, whatever type newValErrorsInfo has. mergeVal therefore
         * yields ERROR when this error list is on the left and WARNING when a warning is on the
         * left.
         */
        @Override
        public ValErrorsInfo merge(ValErrorsInfo newValErrorsInfo) {
            List<ValError> errors = new ArrayList<>(this.errors);
            errors.addAll(newValErrorsInfo.getErrors());
            return new ValErrorList(errors);
        }

        /**
         * Copies the list, so the receiver stays unchanged and the caller must use the returned
         * list.
         */
        public ValErrorList addError(ValError error) {
            List<ValError> errors = new ArrayList<>(this.errors);
            errors.add(error);
            return new ValErrorList(errors);
        }

        /**
         * Joins the messages, e.g. ["a","b"] gives "a, b"; getValOrThrowException relies on this
         * text.
         */
        @Override
        public String getMessage() {
            return errors.stream().map(v -> v.getMsg()).collect(Collectors.joining(", "));
        }

        public List<ValError> getErrors() {
            return errors;
        }

        public ValErrorType getErrorType() {
            return ValErrorType.ERROR;
        }
    }

    public static class Val<R> {

        /**
         * The code assumes exactly one side is present; right.get() and left.get() are called
         * after checking only the other side.
         */
        private final Either<ValErrorsInfo, R> response;

        public Val(Either<ValErrorsInfo, R> response) {
            this.response = response;
        }

        /**
         * Shared instance; unitSuccessResponse builds a new one on each call.
         */
        public static final Val<Unit> SUCCESSFUL_VALIDATION_RESPONSE = new Val<Unit>(Either.Right(Unit.INSTANCE));

        public static <T> Val<T> successResponse(T r) {
            return new Val<>(Either.Right(r));
        }

        public static <T> CompletionStage<Val<T>> successResponseF(T r) {
            return CompletableFuture.completedFuture(successResponse(r));
        }

        public static Val<Unit> unitSuccessResponse() {
            return new Val<>(Either.Right(Unit.INSTANCE));
        }

        public static CompletionStage<Val<Unit>> unitSuccessResponseF() {
            return CompletableFuture.completedFuture(unitSuccessResponse());
        }

        public static <T> Val<T> failedResponse(ValErrorsInfo valErrorsInfo) {
            return new Val<>(Either.Left(valErrorsInfo));
        }

        public static <T> CompletionStage<Val<T>> failedResponseF(ValErrorsInfo valErrorsInfo) {
            return CompletableFuture.completedFuture(failedResponse(valErrorsInfo));
        }

        /**
         * Turns each message of an APIErrorResponse into a ValError inside one ValErrorList.
         */
        public static <T> Val<T> val(Either<APIErrorResponse, T> response) {
            if (response.left.isPresent()) {
                List<ValError> errors = response.left.get().getErrors().stream().map(ValError::new).collect(Collectors.toList());
                return failedResponse(new ValErrorList(errors));
            } else {
                return successResponse(response.right.get());
            }
        }

        public static <R> Val<R> failedValResponse(String errorMsg) {
            return new Val<>(Either.Left(new ValErrorList(Collections.singletonList(new ValError(errorMsg)))));
        }

        public static <R> CompletionStage<Val<R>> failedValResponseF(String errorMsg) {
            return CompletableFuture.completedFuture(failedValResponse(errorMsg));
        }

        /**
         * Discards this value and keeps next's value; if either side has errors they are merged
         * with this side's errors first.
         */
        public <S> Val<S> flattenEither(Val<S> nextResponse) {
            return Val.mergeVal(this, nextResponse, (i, s) -> s);
        }

        /**
         * The reduction starts from an empty success, so an empty input gives a success with an
         * empty list. Each step copies the accumulated list. The combiner is used only by parallel
         * streams. For example, [ok 1, error A, error B] gives left A.merge(B), and the values are
         * lost.
         */
        public static <T> Val<List<T>> sequence(List<Val<T>> vals) {
            return vals.stream().reduce(
                    successResponse(new ArrayList<T>()),
                    (rs, r) -> mergeVal(rs, r, Val::addElementInList),
                    (r1, r2) -> mergeVal(r1, r2, Val::addListInList)
            );
        }

        /**
         * The function runs only when both sides succeed. With a single error, that error is
         * returned as it is. With two errors, the first one's merge decides the resulting type.
         */
        public static <S, T, R> Val<R> mergeVal(Val<S> firstVal, Val<T> secondVal, BiFunction<S, T, R> mergeFunction) {
            boolean firstHasError = firstVal.response.left.isPresent();
            boolean secondHasError = secondVal.response.left.isPresent();
            if (firstHasError && secondHasError) {
                return new Val<>(Either.Left(firstVal.response.left.get().merge(secondVal.response.left.get())));
            } else if (firstHasError) {
                return new Val<>(Either.Left(firstVal.response.left.get()));
            } else if (secondHasError) {
                return new Val<>(Either.Left(secondVal.response.left.get()));
            } else {
                return new Val<>(Either.Right(mergeFunction.apply(firstVal.response.right.get(), secondVal.response.right.get())));
            }
        }

        private static <S> List<S> addElementInList(List<S> list, S element) {
            List<S> newList = new ArrayList<>(list);
            newList.add(element);
            return newList;
        }

        private static <S> List<S> addListInList(List<S> list, List<S> anotherList) {
            List<S> newList = new ArrayList<>(list);
            newList.addAll(anotherList);
            return newList;
        }

        /**
         * A left value is passed on as a new Val of the target type; fun is not called.
         */
        public <S> Val<S> map(Function<R, S> fun) {
            return response.right.map(r -> new Val<S>(Either.Right(fun.apply(r)))).orElseGet(() ->
                    new Val<>(Either.Left(response.left.get())));
        }

        public <S> Val<S> flatMap(Function<R, Val<S>> fun) {
            if (response.right.isPresent()) {
                return fun.apply(response.right.get());
            } else {
                return new Val<>(Either.Left(response.left.get()));
            }
        }

        public boolean hasValError() {
            return response.left.isPresent();
        }

        /**
         * A failure of the stage returned by fun propagates as a failed stage, not as a left
         * value.
         */
        public <S> CompletionStage<Val<S>> mapF(Function<R, CompletionStage<S>> fun) {
            if (response.left.isPresent()) {
                return CompletableFuture.completedFuture(new Val<>(Either.Left(response.left.get())));
            } else {
                return fun.apply(response.right.get()).thenApply(Val::successResponse);
            }
        }

        /**
         * Unlike mapF, fun returns a Val itself, so its errors are passed through without
         * wrapping.
         */
        public <S> CompletionStage<Val<S>> flatMapF(Function<R, CompletionStage<Val<S>>> fun) {
            if (response.left.isPresent()) {
                return CompletableFuture.completedFuture(new Val<>(Either.Left(response.left.get())));
            } else {
                return fun.apply(response.right.get());
            }
        }

        /**
         * Returns this unchanged on success, which allows chaining.
         */
        public Val<R> getRightAsValOrThrowLeftAsError() {
            if (response.left.isPresent()) {
                throw response.left.get();
            } else {
                return this;
            }
        }

        public R getRightOrThrowLeftAsError() {
            if (response.left.isPresent()) {
                throw response.left.get();
            } else {
                return response.right.get();
            }
        }

        /**
         * SneakyThrows allows throwing the checked Exception without declaring it.
         */
        @SneakyThrows
        public Val<R> getValOrThrowException() {
            if (hasValError()) {
                ValErrorsInfo errorsInfo = response.left.get();

                // The warning is rethrown as it is so that its strip details reach the catcher.
                if (errorsInfo instanceof StripOverlappingWarning) {
                    throw errorsInfo;
                }

                // Other errors lose their type: only getMessage text is kept, which is
                // comma-joined for ValErrorList, while ValWarningList does not override
                // getMessage.
                throw new Exception(
                        errorsInfo.getMessage()
                );
            } else {
                return this;
            }
        }

        public Either<ValErrorsInfo, R> getResponse() {
            return response;
        }

    }
}
