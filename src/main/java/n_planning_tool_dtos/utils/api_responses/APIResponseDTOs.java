/*
 * Carries a list of error messages as an immutable value that Jackson reads through its Lombok
 * builder. As the tests show, a ValErrorList built from one takes its messages in order.
 */
package n_planning_tool_dtos.utils.api_responses;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.List;

import lombok.Builder;
import lombok.Value;

public interface APIResponseDTOs {

    @Value
    @Builder
    @JsonDeserialize(builder = APIErrorResponse.APIErrorResponseBuilder.class)
    class APIErrorResponse {
        private final List<String> errors;

        public APIErrorResponse(List<String> errors) {
            this.errors = errors;
        }

        @JsonPOJOBuilder(buildMethodName = "build", withPrefix = "")
        public static class APIErrorResponseBuilder {
        }
    }
}
