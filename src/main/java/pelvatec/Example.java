/*
 * Starts a Play application through Guice, takes AccountsService from its injector and runs six of
 * its account queries once each. The ids, date range and shift names come from the command line.
 * print waits for each handler Result and writes the call name, status and body on one line. The
 * finally block stops the application even when a call throws.
 */
package pelvatec;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletionStage;
import java.util.function.Supplier;

import n_planning_tool_dtos.AccountDTOs;
import n_planning_tool_dtos.DateRangeDTOs;

import pelvatec.account.AccountsService;
import pelvatec.utils.api_handler.APIResponseHandler;

import play.Application;
import play.http.HttpEntity;
import play.inject.guice.GuiceApplicationBuilder;
import play.mvc.Result;

/**
 * Runs the six account calls, each through APIResponseHandler, and prints every Result.
 * Arguments: ACCOUNT_ID FACTORY_ID START END SHIFT_NAMES, e.g. 1 10 2026-12-01T06:00 2026-12-01T22:00 Morning,Night
 */
public class Example {

    public static void main(String[] args) {
        // Too few arguments throw ArrayIndexOutOfBoundsException and a non-numeric id throws
        // NumberFormatException, both before the application is built.
        AccountDTOs.AccountId accountId = new AccountDTOs.AccountId(Long.parseLong(args[0]));
        AccountDTOs.FactoryId factoryId = new AccountDTOs.FactoryId(Long.parseLong(args[1]));
        DateRangeDTOs.DateTimeRange range = new DateRangeDTOs.DateTimeRange(LocalDateTime.parse(args[2]), LocalDateTime.parse(args[3]));
        // Splitting Morning,Night gives [Morning, Night]. Because split drops trailing empty
        // strings, Morning, also gives just [Morning]. Arrays.asList returns a fixed-size list.
        List<String> shiftNames = Arrays.asList(args[4].split(","));

        Application app = new GuiceApplicationBuilder().build();
        try {
            AccountsService accounts = app.injector().instanceOf(AccountsService.class);
            print("getAccountMetaData", () -> accounts.getAccountMetaData(accountId));
            print("getPlani8ToTracki8IntegrationFactoriesConfigInfo", accounts::getPlani8ToTracki8IntegrationFactoriesConfigInfo);
            print("getPlani8ToTracki8IntegrationFactoriesByAccountId", () -> accounts.getPlani8ToTracki8IntegrationFactoriesByAccountId(accountId));
            print("getTracki8ToPlani8IntegrationFactoriesConfigInfo", accounts::getTracki8ToPlani8IntegrationFactoriesConfigInfo);
            print("getAccountMetadataByFactoryId", () -> accounts.getAccountMetadataByFactoryId(factoryId, range, shiftNames));
            print("getAccountIdByFactoryId", () -> accounts.getAccountIdByFactoryId(factoryId));
        } finally {
            play.api.Play.stop(app.asScala());
        }
    }

    private static <T> void print(String call, Supplier<CompletionStage<T>> stage) {
        Result result = APIResponseHandler.handleNonEmptySuccessResponse(stage).toCompletableFuture().join();
        // The cast holds only for a strict, fully buffered body; a streamed or chunked body would
        // throw ClassCastException.
        System.out.println(call + " " + result.status() + " " + ((HttpEntity.Strict) result.body()).data().utf8String());
    }
}
