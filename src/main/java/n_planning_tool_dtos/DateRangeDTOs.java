/*
 * Holds a start and an end date-time as one immutable value that Jackson reads through its Lombok
 * builder. LocalDateTime carries no zone or offset, so both ends are local clock times, and the
 * caller must agree on which zone they mean.
 */
package n_planning_tool_dtos;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.time.LocalDateTime;

import lombok.Builder;
import lombok.Value;

public interface DateRangeDTOs {

    @Value
    @Builder
    @JsonDeserialize(builder = DateTimeRange.DateTimeRangeBuilder.class)
    class DateTimeRange {
        private final LocalDateTime start;
        private final LocalDateTime end;

        public DateTimeRange(LocalDateTime start, LocalDateTime end) {
            this.start = start;
            this.end = end;
        }

        @JsonPOJOBuilder(buildMethodName = "build", withPrefix = "")
        public static class DateTimeRangeBuilder {
        }
    }
}
