/*
 * Runs AccountsService against an NPlanningToolServiceStub server that answers from
 * stubs/accounts.json on a local port. Class setup points the n-planning-tool-service-url property
 * at that server before the Play application is built, so the injected service sends its requests
 * there; teardown undoes each step. Every test waits on a service stage and checks the decoded
 * payload. The checks cover factory filtering by integration direction and by account, shift names
 * narrowed to those the factory runs, and an unknown account failing the stage.
 */
package pelvatec.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.typesafe.config.ConfigFactory;

import java.io.File;
import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.CompletionException;
import java.util.concurrent.CompletionStage;
import java.util.stream.Collectors;

import n_planning_tool_dtos.AccountDTOs.AccountId;
import n_planning_tool_dtos.AccountDTOs.FactoryId;
import n_planning_tool_dtos.DateRangeDTOs.DateTimeRange;
import n_planning_tool_dtos.accounts.AccountsDTOs.AccountInfoDTO;
import n_planning_tool_dtos.accounts.AccountsDTOs.FactoryAndDepartmentsDTO;
import n_planning_tool_stub.NPlanningToolServiceStub;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import pelvatec.utils.api_handler.APIResponseHandler;

import play.Application;
import play.inject.guice.GuiceApplicationBuilder;

public class AccountsServiceTest {

    static NPlanningToolServiceStub stub;
    static Application app;
    static AccountsService accounts;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 asks the OS for a free port, which url() then reads back from the bound address.
        stub = new NPlanningToolServiceStub(0, new File("stubs/accounts.json"));
        System.setProperty("n-planning-tool-service-url", stub.url());
        // ConfigFactory caches what it loads, so this call is needed for the application built
        // next to see the property instead of an earlier cached value.
        ConfigFactory.invalidateCaches();
        app = new GuiceApplicationBuilder().build();
        accounts = app.injector().instanceOf(AccountsService.class);
    }

    @AfterClass
    public static void stop() {
        // The application is stopped before the server it calls. The property and the cache are
        // cleared last, so later test classes load the setting afresh.
        play.api.Play.stop(app.asScala());
        stub.stop();
        System.clearProperty("n-planning-tool-service-url");
        ConfigFactory.invalidateCaches();
    }

    static <T> T await(CompletionStage<T> stage) {
        return stage.toCompletableFuture().join();
    }

    static List<Long> factoryIds(List<FactoryAndDepartmentsDTO> factories) {
        return factories.stream().map(f -> f.getFactoryId().getId()).collect(Collectors.toList());
    }

    @Test
    public void accountMetaData() {
        assertEquals("Blue Loom Textiles", await(accounts.getAccountMetaData(new AccountId(2L))).getName());
    }

    @Test
    public void plani8ToTracki8FactoriesOfAllAccounts() {
        List<FactoryAndDepartmentsDTO> factories = await(accounts.getPlani8ToTracki8IntegrationFactoriesConfigInfo());
        assertEquals(List.of(10L, 11L), factoryIds(factories));
        assertEquals(new FactoryAndDepartmentsDTO(new FactoryId(10L), "Gazipur", List.of("Cutting", "Sewing")), factories.get(0));
    }

    @Test
    public void plani8ToTracki8FactoriesOfOneAccount() {
        assertEquals(List.of(10L, 11L), factoryIds(await(accounts.getPlani8ToTracki8IntegrationFactoriesByAccountId(new AccountId(1L)))));
        // Account 2 is expected to give an empty list, not a failure, when it has no such factory.
        assertEquals(List.of(), await(accounts.getPlani8ToTracki8IntegrationFactoriesByAccountId(new AccountId(2L))));
    }

    @Test
    public void tracki8ToPlani8Factories() {
        assertEquals(List.of(11L, 20L), factoryIds(await(accounts.getTracki8ToPlani8IntegrationFactoriesConfigInfo())));
    }

    @Test
    public void accountMetadataByFactoryIdKeepsTheShiftsTheFactoryRuns() {
        DateTimeRange range = new DateTimeRange(LocalDateTime.parse("2026-12-01T06:00"), LocalDateTime.parse("2026-12-01T22:00"));
        // The requested order does not decide the result: only Night comes back, because the
        // shifts kept are those factory 20 runs that were also asked for.
        AccountInfoDTO info = await(accounts.getAccountMetadataByFactoryId(new FactoryId(20L), range, List.of("Night", "Morning")));
        assertEquals(new AccountInfoDTO(new AccountId(2L), "Blue Loom Textiles", List.of("Night")), info);
    }

    @Test
    public void accountIdByFactoryId() {
        assertEquals(new AccountId(1L), await(accounts.getAccountIdByFactoryId(new FactoryId(11L))));
    }

    @Test
    public void anUnknownAccountFailsTheStageAndGives500() {
        try {
            await(accounts.getAccountMetaData(new AccountId(99L)));
            throw new AssertionError("the stage completed");
        } catch (CompletionException e) {
            // join wraps the stage's failure in CompletionException, so the test checks the cause.
            // The handler is then expected to turn the same failure into 500.
            assertTrue(e.getCause() instanceof IllegalArgumentException);
        }
        assertEquals(500, await(APIResponseHandler.handleNonEmptySuccessResponse(() -> accounts.getAccountMetaData(new AccountId(99L)))).status());
    }
}
