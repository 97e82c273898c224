/*
 * Declares the asynchronous account lookups the rest of the program calls; each returns a
 * CompletionStage that completes once the service reply is parsed.
 */
package pelvatec.account;

import com.google.inject.ImplementedBy;

import java.util.List;
import java.util.concurrent.CompletionStage;

import n_planning_tool_dtos.AccountDTOs;
import n_planning_tool_dtos.DateRangeDTOs;
import n_planning_tool_dtos.accounts.AccountsDTOs;

/**
 * Guice uses AccountsServiceImpl for this interface unless a module binds another implementation.
 */
@ImplementedBy(AccountsServiceImpl.class)
public interface AccountsService {
    CompletionStage<AccountsDTOs.AccountDTO> getAccountMetaData(AccountDTOs.AccountId id);
    CompletionStage<List<AccountsDTOs.FactoryAndDepartmentsDTO>> getPlani8ToTracki8IntegrationFactoriesConfigInfo();
    CompletionStage<List<AccountsDTOs.FactoryAndDepartmentsDTO>> getPlani8ToTracki8IntegrationFactoriesByAccountId(AccountDTOs.AccountId id);
    CompletionStage<List<AccountsDTOs.FactoryAndDepartmentsDTO>> getTracki8ToPlani8IntegrationFactoriesConfigInfo();

    /**
     * The shift names and time range go in the request body alongside the factory id.
     */
    CompletionStage<AccountsDTOs.AccountInfoDTO> getAccountMetadataByFactoryId(AccountDTOs.FactoryId factoryId, DateRangeDTOs.DateTimeRange dateTimeRange, List<String> shiftNames);

    CompletionStage<AccountDTOs.AccountId> getAccountIdByFactoryId(AccountDTOs.FactoryId factoryId);
}
