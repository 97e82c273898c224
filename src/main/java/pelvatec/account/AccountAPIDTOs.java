/*
 * Defines immutable request bodies that the account client posts as JSON; Jackson can also read
 * them back through their Lombok-generated builders.
 */
package pelvatec.account;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.List;

import lombok.Builder;
import lombok.Value;

import n_planning_tool_dtos.AccountDTOs;
import n_planning_tool_dtos.DateRangeDTOs;

public interface AccountAPIDTOs {

    /**
     * Carries the factory, time range and shift names for the metadata-by-factory lookup; a null
     * or empty shift list is passed through as given.
     */
    @Value
    @Builder
    @JsonDeserialize(builder = GetAccountMetaDataByFactoryIdRequestDTO.GetAccountMetaDataByFactoryIdRequestDTOBuilder.class)
    class GetAccountMetaDataByFactoryIdRequestDTO {
        private final AccountDTOs.FactoryId factoryId;
        private final DateRangeDTOs.DateTimeRange dateTimeRange;
        private final List<String> shiftNames;

        /**
         * The client calls this directly, and Lombok's builder also ends here, passing fields in
         * declaration order, so the parameter order must match the field order.
         */
        public GetAccountMetaDataByFactoryIdRequestDTO(AccountDTOs.FactoryId factoryId, DateRangeDTOs.DateTimeRange dateTimeRange, List<String> shiftNames) {
            this.factoryId = factoryId;
            this.dateTimeRange = dateTimeRange;
            this.shiftNames = shiftNames;
        }

        /**
         * Lombok fills this class; the annotation makes Jackson call build and match JSON keys to
         * unprefixed methods such as factoryId.
         */
        @JsonPOJOBuilder(buildMethodName = "build", withPrefix = "")
        public static class GetAccountMetaDataByFactoryIdRequestDTOBuilder {
        }
    }

    @Value
    @Builder
    @JsonDeserialize(builder = GetAccountIdByFactoryIdRequestDTO.GetAccountIdByFactoryIdRequestDTOBuilder.class)
    class GetAccountIdByFactoryIdRequestDTO {
        private final AccountDTOs.FactoryId factoryId;

        public GetAccountIdByFactoryIdRequestDTO(AccountDTOs.FactoryId factoryId) {
            this.factoryId = factoryId;
        }

        @JsonPOJOBuilder(buildMethodName = "build", withPrefix = "")
        public static class GetAccountIdByFactoryIdRequestDTOBuilder {
        }
    }
}
