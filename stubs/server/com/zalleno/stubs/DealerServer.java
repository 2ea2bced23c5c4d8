/*
 * Stands in for the dealer's gateway (GatewayService: Authentication Login, GenerateMfaOtp, ValidateMfaOtp,
 * GetServiceToken, Logout, VersionUpdates; Dealer/GetDealerSettings; Document/GetAuthorizedDocs) and for
 * PhoneServices ValidDocuments2, answering from the records in DealerStore (stubs/dealer-data.json).
 * Each call has its own path context; gateway(..) lets other services add gateway calls the same way.
 */
package com.zalleno.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class DealerServer {

    static final String AUTHENTICATION = "/GatewayService/Authentication/";
    static final String PHONE_SERVICES = "/PhoneServices/Services/webservices.asmx/";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static DealerStore store;
    private static final Set<String> DOWN = ConcurrentHashMap.newKeySet();

    private DealerServer() {
    }

    /** The users, dealers, tokens and one-time codes the server answers from. */
    public static synchronized DealerStore store() {
        if (store == null) {
            try {
                store = DealerStore.load("stubs/dealer-data.json");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return store;
    }

    static void register(HttpsServer server) {
        store();
        gateway(server, AUTHENTICATION + "Login", DealerServer::login);
        gateway(server, AUTHENTICATION + "GenerateMfaOtp", DealerServer::generateMfaOtp);
        gateway(server, AUTHENTICATION + "ValidateMfaOtp", DealerServer::validateMfaOtp);
        gateway(server, AUTHENTICATION + "GetServiceToken", DealerServer::getServiceToken);
        gateway(server, AUTHENTICATION + "Logout", DealerServer::logout);
        gateway(server, AUTHENTICATION + "VersionUpdates", DealerServer::versionUpdates);
        gateway(server, "/GatewayService/Dealer/GetDealerSettings", DealerServer::getDealerSettings);
        gateway(server, "/GatewayService/Document/GetAuthorizedDocs", DealerServer::getAuthorizedDocs);
        post(server, PHONE_SERVICES + "ValidDocuments2", DealerServer::validDocuments);
    }

    /** A gateway call: the JSON request in, the reply's own fields out (see ok(..) and refused(..)). */
    public interface GatewayCall {
        JsonObject answer(HttpExchange exchange, JsonObject request);
    }

    /** A call without a valid security token; answered with HTTP 401. */
    public static final class Unauthorized extends RuntimeException {
        public Unauthorized() {
            super("Unauthorized");
        }
    }

    /** Adds a gateway call at exactly this path; replies carry the request's UniqueId. */
    public static void gateway(HttpsServer server, String path, GatewayCall call) {
        post(server, path, exchange -> {
            String text = StubServer.body(exchange);
            JsonObject request = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            JsonObject reply;
            int status = 200;
            try {
                reply = call.answer(exchange, request);
            } catch (Unauthorized e) {
                status = 401;
                reply = refused("Unauthorized");
                reply.addProperty("statusCode", 401);
            }
            reply.addProperty("uniqueId", exchange.getRequestHeaders().getFirst("UniqueId"));
            StubServer.reply(exchange, status, "application/json", GSON.toJson(reply));
        });
    }

    /** Takes the service at this path down (HTTP 503, as the real one answers when it is down), or up again. */
    public static void down(String path, boolean down) {
        if (down) {
            DOWN.add(path);
        } else {
            DOWN.remove(path);
        }
    }

    /** Adds a handler for POSTs to exactly this path; anything else is 404 or 405, or 503 while it is down. */
    public static void post(HttpsServer server, String path, HttpHandler handler) {
        server.createContext(path, exchange -> {
            try {
                if (!exchange.getRequestURI().getPath().equals(path)) {
                    StubServer.reply(exchange, 404, "text/plain", "Not found");
                } else if (!"POST".equals(exchange.getRequestMethod())) {
                    StubServer.reply(exchange, 405, "text/plain", "POST only");
                } else if (DOWN.contains(path)) {
                    StubServer.reply(exchange, 503, "text/plain", "Service unavailable");
                } else {
                    handler.handle(exchange);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                StubServer.reply(exchange, 500, "text/plain", String.valueOf(e));
            }
        });
    }

    /** A successful gateway reply with the given fields. */
    public static JsonObject ok(JsonObject fields) {
        fields.addProperty("isSuccessfull", true);
        fields.addProperty("statusCode", 200);
        return fields;
    }

    /** A gateway reply that refuses the request with a message the app shows. */
    public static JsonObject refused(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("isSuccessfull", false);
        reply.addProperty("statusCode", 400);
        reply.addProperty("errorMessage", message);
        return reply;
    }

    /** The signed-in user of the call's Authorization header; Unauthorized when there is none. */
    public static JsonObject signedInUser(HttpExchange exchange) {
        JsonObject user = store().signedInUser(exchange.getRequestHeaders().getFirst("Authorization"));
        if (user == null) {
            throw new Unauthorized();
        }
        return user;
    }

    static String text(JsonObject request, String name) {
        JsonElement value = request.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject login(HttpExchange exchange, JsonObject request) {
        JsonObject user = store().checkPassword(text(request, "Username"), text(request, "ClientSecret"));
        if (user == null) {
            return refused("Invalid user name or password.");
        }
        JsonObject reply = new JsonObject();
        for (Map.Entry<String, JsonElement> field : user.entrySet()) {
            if (!field.getKey().equals("password")) {
                reply.add(field.getKey(), field.getValue());
            }
        }
        reply.addProperty("securityToken", store().issueToken(user.get("userName").getAsString()));
        return ok(reply);
    }

    /** The live token, when its user is the one the request names. */
    private static DealerStore.Token codeToken(HttpExchange exchange, JsonObject request) {
        DealerStore.Token token = store().liveToken(exchange.getRequestHeaders().getFirst("Authorization"));
        if (token == null || !token.userName.equals(text(request, "Username"))) {
            throw new Unauthorized();
        }
        return token;
    }

    private static JsonObject generateMfaOtp(HttpExchange exchange, JsonObject request) {
        JsonObject user = store().user(codeToken(exchange, request).userName);
        boolean toPhone = request.has("SendOtpToPhone") && request.get("SendOtpToPhone").getAsBoolean();
        boolean toEmail = request.has("SendOtpToEmail") && request.get("SendOtpToEmail").getAsBoolean();
        if (!toPhone && !toEmail) {
            return refused("Choose where to send the one-time code.");
        }
        if (toPhone && !user.get("isVerified").getAsBoolean()) {
            return refused("The phone number is not verified.");
        }
        if (toEmail && !user.get("isVerifiedEmail").getAsBoolean()) {
            return refused("The e-mail address is not verified.");
        }
        store().sendCode(user, toPhone, toEmail);
        return ok(new JsonObject());
    }

    private static JsonObject validateMfaOtp(HttpExchange exchange, JsonObject request) {
        DealerStore.Token token = codeToken(exchange, request);
        JsonElement otp = request.get("OTP");
        switch (store().checkCode(token, otp == null || otp.isJsonNull() ? null : otp.getAsInt())) {
            case VALID:
                return ok(new JsonObject());
            case EXPIRED:
                return refused("The one-time code has expired. Please request a new one.");
            case NONE_SENT:
                return refused("No one-time code has been sent. Please request one.");
            default:
                return refused("The one-time code is not valid.");
        }
    }

    private static JsonObject getServiceToken(HttpExchange exchange, JsonObject request) {
        String token = store().renewToken(exchange.getRequestHeaders().getFirst("Authorization"));
        if (token == null) {
            throw new Unauthorized();
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("securityToken", token);
        return ok(reply);
    }

    private static JsonObject logout(HttpExchange exchange, JsonObject request) {
        if (!store().endToken(exchange.getRequestHeaders().getFirst("Authorization"))) {
            throw new Unauthorized();
        }
        return ok(new JsonObject());
    }

    private static JsonObject versionUpdates(HttpExchange exchange, JsonObject request) {
        return ok(store().appVersion().deepCopy());
    }

    private static JsonObject getDealerSettings(HttpExchange exchange, JsonObject request) {
        JsonObject user = signedInUser(exchange);
        JsonObject dealer = usersDealer(user, request);
        if (dealer == null) {
            return refused("No settings for this dealer.");
        }
        JsonObject reply = new JsonObject();
        reply.add("dealerProducts", dealer.get("dealerProducts").deepCopy());
        reply.add("dealerSettings", dealer.get("dealerSettings").deepCopy());
        reply.add("dealerSources", dealer.get("dealerSources").deepCopy());
        return ok(reply);
    }

    private static JsonObject getAuthorizedDocs(HttpExchange exchange, JsonObject request) {
        JsonObject user = signedInUser(exchange);
        JsonObject dealer = usersDealer(user, request);
        if (dealer == null) {
            return refused("No documents for this dealer.");
        }
        JsonArray docs = new JsonArray();
        for (JsonElement type : dealer.getAsJsonArray("documentTypes")) {
            JsonObject doc = new JsonObject();
            doc.add("description", type.getAsJsonObject().get("description"));
            doc.addProperty("documentType", type.getAsJsonObject().get("document_type").getAsInt());
            docs.add(doc);
        }
        JsonObject reply = new JsonObject();
        reply.add("authorizedDocs", docs);
        return ok(reply);
    }

    /** The dealer the request names (DealerId), when it is the user's own. */
    private static JsonObject usersDealer(JsonObject user, JsonObject request) {
        JsonElement dealerId = request.get("DealerId");
        if (dealerId == null || dealerId.getAsInt() != user.get("dealerId").getAsInt()) {
            return null;
        }
        return store().dealer(dealerId.getAsInt());
    }

    /** ValidDocuments2: the document types of the user's dealer, for the user's name, password and id. */
    private static void validDocuments(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseString(StubServer.body(exchange)).getAsJsonObject();
        JsonObject user = store().checkPassword(text(request, "username"), text(request, "password"));
        JsonElement userId = request.get("userid");
        if (user == null || userId == null || userId.getAsInt() != user.get("userId").getAsInt()) {
            StubServer.reply(exchange, 401, "text/plain", "Invalid user name or password.");
            return;
        }
        JsonArray types = store().dealer(user.get("dealerId").getAsInt()).getAsJsonArray("documentTypes");
        StubServer.reply(exchange, 200, "application/json", GSON.toJson(types));
    }
}
