/*
 * Immutable payloads for account data that Jackson reads through their Lombok builders: an account
 * with its name, a factory with its name and department names, and an account with its shift
 * names. Ids nest as the AccountDTOs wrappers, so in JSON each id is an object with an id field.
 * @Value gives field-by-field equality, which the tests rely on to compare whole payloads.
 */
package n_planning_tool_dtos.accounts;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.List;

import lombok.Builder;
import lombok.Value;

import n_planning_tool_dtos.AccountDTOs;

public interface AccountsDTOs {

    @Value
    @Builder
    @JsonDeserialize(builder = AccountDTO.AccountDTOBuilder.class)
    class AccountDTO {
        private final AccountDTOs.AccountId id;
        private final String name;

        public AccountDTO(AccountDTOs.AccountId id, String name) {
            this.id = id;
            this.name = name;
        }

        @JsonPOJOBuilder(buildMethodName = "build", withPrefix = "")
        public static class AccountDTOBuilder {
        }
    }

    @Value
    @Builder
    @JsonDeserialize(builder = FactoryAndDepartmentsDTO.FactoryAndDepartmentsDTOBuilder.class)
    class FactoryAndDepartmentsDTO {
        private final AccountDTOs.FactoryId factoryId;
        private final String factoryName;
        /**
         * The list is kept as passed in, with no copy, so later changes a caller makes to it show
         * through this value; the same holds for shiftNames below.
         */
        private final List<String> departments;

        public FactoryAndDepartmentsDTO(AccountDTOs.FactoryId factoryId, String factoryName, List<String> departments) {
            this.factoryId = factoryId;
            this.factoryName = factoryName;
            this.departments = departments;
        }

        @JsonPOJOBuilder(buildMethodName = "build", withPrefix = "")
        public static class FactoryAndDepartmentsDTOBuilder {
        }
    }

    @Value
    @Builder
    @JsonDeserialize(builder = AccountInfoDTO.AccountInfoDTOBuilder.class)
    class AccountInfoDTO {
        private final AccountDTOs.AccountId accountId;
        private final String accountName;
        private final List<String> shiftNames;

        public AccountInfoDTO(AccountDTOs.AccountId accountId, String accountName, List<String> shiftNames) {
            this.accountId = accountId;
            this.accountName = accountName;
            this.shiftNames = shiftNames;
        }

        @JsonPOJOBuilder(buildMethodName = "build", withPrefix = "")
        public static class AccountInfoDTOBuilder {
        }
    }
}
