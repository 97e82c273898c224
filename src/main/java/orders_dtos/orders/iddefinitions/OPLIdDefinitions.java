/*
 * Wraps a string id in an immutable value that Jackson reads through its Lombok builder. @Value's
 * equality and hashing let it key the planned-quantity maps in the tests.
 */
package orders_dtos.orders.iddefinitions;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import lombok.Builder;
import lombok.Value;

public interface OPLIdDefinitions {

    @Value
    @Builder
    @JsonDeserialize(builder = OPLId.OPLIdBuilder.class)
    class OPLId {
        private final String id;

        public OPLId(String id) {
            this.id = id;
        }

        @JsonPOJOBuilder(buildMethodName = "build", withPrefix = "")
        public static class OPLIdBuilder {
        }
    }
}
