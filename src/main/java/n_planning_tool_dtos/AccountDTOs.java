/*
 * Wraps account and factory numeric ids in immutable values that Jackson builds through their
 * Lombok builders. Jackson writes each one through its getter, so in JSON an id is an object with
 * a single id field.
 */
package n_planning_tool_dtos;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import lombok.Builder;
import lombok.Value;

public interface AccountDTOs {

    @Value
    @Builder
    @JsonDeserialize(builder = AccountId.AccountIdBuilder.class)
    class AccountId {
        private final Long id;

        public AccountId(Long id) {
            this.id = id;
        }

        /**
         * The bare id value, as the account metadata URL puts the id object itself into its path.
         */
        @Override
        public String toString() {
            // A null id prints as the text null rather than throwing.
            return String.valueOf(id);
        }

        /**
         * The empty withPrefix lets Jackson match the JSON field id to the builder's method named
         * id.
         */
        @JsonPOJOBuilder(buildMethodName = "build", withPrefix = "")
        public static class AccountIdBuilder {
        }
    }

    @Value
    @Builder
    @JsonDeserialize(builder = FactoryId.FactoryIdBuilder.class)
    class FactoryId {
        private final Long id;

        public FactoryId(Long id) {
            this.id = id;
        }

        @JsonPOJOBuilder(buildMethodName = "build", withPrefix = "")
        public static class FactoryIdBuilder {
        }
    }
}
