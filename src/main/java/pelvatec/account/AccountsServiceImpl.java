/*
 * Calls a remote HTTP service for account and integration-factory data and maps each JSON reply
 * onto DTOs, returning non-blocking CompletionStages. Each public method builds a path, prefixes
 * it with the base URL read from configuration in the constructor, and issues a GET or a POST
 * through the shared WSClient. Single-object replies go through getAndParse or postAndParse and
 * then parseTo. The three list endpoints parse inline with a TypeReference so Jackson knows the
 * element type. No particular call order is needed after construction.
 */
package pelvatec.account;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;
import java.util.concurrent.CompletionStage;

import n_planning_tool_dtos.AccountDTOs;
import n_planning_tool_dtos.DateRangeDTOs;
import n_planning_tool_dtos.accounts.AccountsDTOs;

import play.libs.Json;
import play.libs.ws.WSClient;
import play.libs.ws.WSResponse;

import util.Configurations;

@Singleton
class AccountsServiceImpl implements AccountsService {

    /**
     * Shared by parseTo; the list methods below create a fresh ObjectMapper for each reply
     * instead.
     */
    private static final ObjectMapper om = new ObjectMapper();

    private final WSClient wsClient;
    /**
     * Base URL read once at construction; every endpoint path is appended to it without a
     * separator, so each path starts with a slash.
     */
    private final String serviceUrl;
    private static final String ACCOUNT_METADATA = "/api/v1/account/metadata";
    private static final String INTEGRATION_PLANI8_TO_TRACKI8_FACTORIES_CONFIG = "/api/v1/integration/factories/plani8ToTracki8";
    /**
     * Ends with a slash because the account id is appended directly, giving .../plani8ToTracki8/
     * followed by the value of getId().
     */
    private static final String INTEGRATION_PLANI8_TO_TRACKI8_FACTORIES_BY_ACCOUNT_ID = "/api/v1/integration/factories/plani8ToTracki8/";
    private static final String INTEGRATION_TRACKI8_TO_PLANI8_FACTORIES_CONFIG = "/api/v1/integration/factories/tracki8ToPlani8";
    private static final String ACCOUNT_METADATA_BY_FACTORY_ID = "/api/v1/account/getMetaDataByFactoryId";
    private static final String ACCOUNT_ID_BY_FACTORY_ID = "/api/v1/account/getAccountIdByFactoryId";

    @Inject
    AccountsServiceImpl(WSClient wsClient) {
        this.wsClient = wsClient;
        this.serviceUrl = Configurations.getString("n-planning-tool-service-url");
    }

    /**
     * Parses the body into a JsonNode, then maps it onto the target class; a body that is not JSON
     * makes asJson throw, so the returned stage completes exceptionally.
     */
    private <T> T parseTo(WSResponse response, Class<T> responseClass) {
        JsonNode jsonNode = response.asJson();
        return om.convertValue(jsonNode, responseClass);
    }

    private <RESPONSE> CompletionStage<RESPONSE> getAndParse(String url,
                                                             Class<RESPONSE> responseClass) {
        return wsClient.url(serviceUrl + url).get().thenApply(response -> parseTo(response, responseClass));
    }

    /**
     * Serializes the request with Play's Json helper before posting, so the DTO's field names
     * become the JSON keys.
     */
    private <REQUEST, RESPONSE> CompletionStage<RESPONSE> postAndParse(REQUEST request, String url,
                                                               Class<RESPONSE> responseClass){
        return wsClient.url(serviceUrl + url).post(Json.toJson(request)).thenApply(response -> parseTo(response, responseClass));
    }

    /**
     * Relies on the id's string form, unlike the by-account-id path, which uses getId().
     */
    private String getAccountMetadataURL(AccountDTOs.AccountId id) {
        return ACCOUNT_METADATA + "/" + id;
    }

    @Override
    public CompletionStage<List<AccountsDTOs.FactoryAndDepartmentsDTO>> getPlani8ToTracki8IntegrationFactoriesConfigInfo() {
        return wsClient.url(serviceUrl + INTEGRATION_PLANI8_TO_TRACKI8_FACTORIES_CONFIG)
            .get()
            .thenApply(response -> {
                JsonNode jsonNode = response.asJson();
                // The TypeReference keeps the List element type, which a Class argument cannot
                // carry because of erasure, so elements become DTOs rather than maps.
                return new ObjectMapper().convertValue(jsonNode, new TypeReference<List<AccountsDTOs.FactoryAndDepartmentsDTO>>() {
                });
            });
    }

    @Override
    public CompletionStage<List<AccountsDTOs.FactoryAndDepartmentsDTO>> getPlani8ToTracki8IntegrationFactoriesByAccountId(AccountDTOs.AccountId id) {
        return wsClient.url(serviceUrl + INTEGRATION_PLANI8_TO_TRACKI8_FACTORIES_BY_ACCOUNT_ID + id.getId())
            .get()
            .thenApply(response -> {
                JsonNode jsonNode = response.asJson();
                return new ObjectMapper().convertValue(jsonNode, new TypeReference<List<AccountsDTOs.FactoryAndDepartmentsDTO>>() {
                });
            });
    }

    @Override
    public CompletionStage<List<AccountsDTOs.FactoryAndDepartmentsDTO>> getTracki8ToPlani8IntegrationFactoriesConfigInfo() {
        return wsClient.url(serviceUrl + INTEGRATION_TRACKI8_TO_PLANI8_FACTORIES_CONFIG)
            .get()
            .thenApply(response -> {
                JsonNode jsonNode = response.asJson();
                return new ObjectMapper().convertValue(jsonNode, new TypeReference<List<AccountsDTOs.FactoryAndDepartmentsDTO>>() {
                });
            });
    }

    @Override
    public CompletionStage<AccountsDTOs.AccountDTO> getAccountMetaData(AccountDTOs.AccountId id) {
        return getAndParse(getAccountMetadataURL(id), AccountsDTOs.AccountDTO.class);
    }

    @Override
    public CompletionStage<AccountsDTOs.AccountInfoDTO> getAccountMetadataByFactoryId(AccountDTOs.FactoryId factoryId, DateRangeDTOs.DateTimeRange dateTimeRange, List<String> shiftNames) {
        // Wraps the three arguments into one POST body instead of query parameters.
        return postAndParse(new AccountAPIDTOs.GetAccountMetaDataByFactoryIdRequestDTO(factoryId, dateTimeRange, shiftNames), ACCOUNT_METADATA_BY_FACTORY_ID, AccountsDTOs.AccountInfoDTO.class);
    }

    @Override
    public CompletionStage<AccountDTOs.AccountId> getAccountIdByFactoryId(AccountDTOs.FactoryId factoryId) {
        // The reply is mapped straight onto AccountId, so its JSON must match that type's fields.
        return postAndParse(new AccountAPIDTOs.GetAccountIdByFactoryIdRequestDTO(factoryId), ACCOUNT_ID_BY_FACTORY_ID, AccountDTOs.AccountId.class);
    }
}
