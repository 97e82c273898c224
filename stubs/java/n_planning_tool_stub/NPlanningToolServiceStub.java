package n_planning_tool_stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * A stand-in for the remote n-planning-tool service, which can't be had here. It answers the six
 * requests that AccountsServiceImpl makes, each computed from a JSON data file of accounts and
 * their factories. Usage: NPlanningToolServiceStub PORT DATA_FILE (port 0 takes a free one).
 */
public class NPlanningToolServiceStub {

    private static final ObjectMapper om = new ObjectMapper();

    private final JsonNode accounts;
    private final HttpServer server;

    public NPlanningToolServiceStub(int port, File dataFile) throws IOException {
        this.accounts = om.readTree(dataFile);
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/v1/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        NPlanningToolServiceStub stub = new NPlanningToolServiceStub(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("n-planning-tool stand-in listening on " + stub.url());
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.split("/");
        try {
            if (path.startsWith("/api/v1/account/metadata/")) {
                JsonNode account = account(Long.parseLong(parts[5]));
                send(exchange, 200, om.createObjectNode().<ObjectNode>set("id", idOf(account)).set("name", account.get("name")));
            } else if (path.startsWith("/api/v1/integration/factories/")) {
                String flag = parts[5];
                ArrayNode factories = om.createArrayNode();
                for (JsonNode account : parts.length > 6 ? om.createArrayNode().add(account(Long.parseLong(parts[6]))) : accounts) {
                    for (JsonNode factory : account.get("factories")) {
                        if (factory.path(flag).asBoolean()) {
                            factories.addObject().<ObjectNode>set("factoryId", idOf(factory))
                                    .put("factoryName", factory.get("name").asText())
                                    .set("departments", factory.get("departments"));
                        }
                    }
                }
                send(exchange, 200, factories);
            } else if (path.equals("/api/v1/account/getMetaDataByFactoryId")) {
                JsonNode request = om.readTree(exchange.getRequestBody());
                long factoryId = request.get("factoryId").get("id").asLong();
                JsonNode account = accountOfFactory(factoryId);
                JsonNode requested = request.path("shiftNames");
                ArrayNode shiftNames = om.createArrayNode();
                for (JsonNode shiftName : factory(account, factoryId).get("shiftNames")) {
                    if (requested.isNull() || requested.isMissingNode() || contains(requested, shiftName)) {
                        shiftNames.add(shiftName);
                    }
                }
                send(exchange, 200, om.createObjectNode().<ObjectNode>set("accountId", idOf(account))
                        .put("accountName", account.get("name").asText())
                        .set("shiftNames", shiftNames));
            } else if (path.equals("/api/v1/account/getAccountIdByFactoryId")) {
                JsonNode request = om.readTree(exchange.getRequestBody());
                send(exchange, 200, idOf(accountOfFactory(request.get("factoryId").get("id").asLong())));
            } else {
                send(exchange, 404, errors("no such request: " + exchange.getRequestMethod() + " " + path));
            }
        } catch (NotFound e) {
            send(exchange, 404, errors(e.getMessage()));
        }
    }

    private JsonNode account(long id) {
        for (JsonNode account : accounts) {
            if (account.get("id").asLong() == id) {
                return account;
            }
        }
        throw new NotFound("account " + id + " not found");
    }

    private JsonNode accountOfFactory(long factoryId) {
        for (JsonNode account : accounts) {
            if (factory(account, factoryId) != null) {
                return account;
            }
        }
        throw new NotFound("factory " + factoryId + " not found");
    }

    private static JsonNode factory(JsonNode account, long factoryId) {
        for (JsonNode factory : account.get("factories")) {
            if (factory.get("id").asLong() == factoryId) {
                return factory;
            }
        }
        return null;
    }

    private static boolean contains(JsonNode array, JsonNode value) {
        for (JsonNode element : array) {
            if (element.equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static ObjectNode idOf(JsonNode accountOrFactory) {
        return om.createObjectNode().set("id", accountOrFactory.get("id"));
    }

    private static JsonNode errors(String message) {
        ObjectNode body = om.createObjectNode();
        body.putArray("errors").add(message);
        return body;
    }

    private static void send(HttpExchange exchange, int status, JsonNode body) throws IOException {
        byte[] bytes = om.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static class NotFound extends RuntimeException {
        NotFound(String message) {
            super(message);
        }
    }
}
