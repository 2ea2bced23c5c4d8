/*
 * Stands in for the dealer's customer services: PhoneServices CusLookup2 (search), CusIdLookup (one customer)
 * and PhoneUpload7 (a new customer, a co-buyer, or more for an existing customer, with its licence and face
 * images), and the gateway's Customer/FindDuplicates and Customer/AddDocument (a further document for a
 * customer), answering from the customers in CustomerStore
 * (stubs/customer-data.json and what has been uploaded since). The PhoneServices calls check the user's name,
 * password and id, or id and dealer, against DealerStore; the gateway calls need a signed-in gateway token.
 */
package com.zalleno.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public final class CustomerServer {

    private static CustomerStore store;

    private CustomerServer() {
    }

    /** The customers the server answers from. */
    public static synchronized CustomerStore store() {
        if (store == null) {
            try {
                store = CustomerStore.load("stubs/customer-data.json");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return store;
    }

    static void register(HttpsServer server) {
        store();
        DealerServer.post(server, DealerServer.PHONE_SERVICES + "CusLookup2", CustomerServer::cusLookup);
        DealerServer.post(server, DealerServer.PHONE_SERVICES + "CusIdLookup", CustomerServer::cusIdLookup);
        DealerServer.post(server, DealerServer.PHONE_SERVICES + "PhoneUpload7", CustomerServer::phoneUpload);
        DealerServer.gateway(server, "/GatewayService/Customer/FindDuplicates", CustomerServer::findDuplicates);
        DealerServer.gateway(server, "/GatewayService/Customer/AddDocument", CustomerServer::addDocument);
    }

    /** The PhoneServices error reply: {"error":1,"result":message}, which the app shows. */
    private static void error(HttpExchange exchange, String message) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", 1);
        reply.addProperty("result", message);
        StubServer.reply(exchange, 200, "application/json", reply.toString());
    }

    /** The user when name, password and user id match, else null. */
    private static JsonObject user(JsonObject request) {
        JsonObject user = DealerServer.store().checkPassword(DealerServer.text(request, "username"),
                DealerServer.text(request, "password"));
        String userId = DealerServer.text(request, "userid");
        return user == null || !user.get("userId").getAsString().equals(userId) ? null : user;
    }

    private static int dealerId(JsonObject user) {
        return user.get("dealerId").getAsInt();
    }

    /** CusLookup2: the user's dealer's buyers (cobuyer "0") or co-buyers ("1") matching the fields sent. */
    private static void cusLookup(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseString(StubServer.body(exchange)).getAsJsonObject();
        JsonObject user = user(request);
        if (user == null || !user.get("dealerId").getAsString().equals(DealerServer.text(request, "dealerid"))) {
            error(exchange, "Invalid user name or password.");
            return;
        }
        List<JsonObject> found = store().search(dealerId(user), "1".equals(DealerServer.text(request, "cobuyer")),
                DealerServer.text(request, "firstname"), DealerServer.text(request, "lastname"),
                DealerServer.text(request, "license"), DealerServer.text(request, "email"),
                DealerServer.text(request, "phone"));
        JsonArray customers = new JsonArray();
        for (JsonObject customer : found) {
            customers.add(customer);
        }
        StubServer.reply(exchange, 200, "application/json", customers.toString());
    }

    /** CusIdLookup: the dealer's customer with that id, as a list of one (empty when there is none). */
    private static void cusIdLookup(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseString(StubServer.body(exchange)).getAsJsonObject();
        JsonObject user = DealerServer.store().userById(request.has("userid") ? request.get("userid").getAsInt() : -1);
        if (user == null || !user.get("dealerId").getAsString().equals(DealerServer.text(request, "dealerid"))) {
            error(exchange, "Unknown user or dealer.");
            return;
        }
        JsonArray reply = new JsonArray();
        JsonObject customer = customer(dealerId(user), DealerServer.text(request, "customerid"));
        if (customer != null) {
            customer.add("licenseNumber", customer.remove("licensenumber"));
            reply.add(customer);
        }
        StubServer.reply(exchange, 200, "application/json", reply.toString());
    }

    private static JsonObject customer(int dealerId, String customerId) {
        try {
            return customerId == null ? null : store().customer(dealerId, Integer.parseInt(customerId.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * PhoneUpload7: without a customerid a new customer; with one and addtoexisting "1" the fields and images
     * are added to that customer; with one alone a new customer who is that customer's co-buyer.
     */
    private static void phoneUpload(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseString(StubServer.body(exchange)).getAsJsonObject();
        JsonObject user = user(request);
        if (user == null) {
            error(exchange, "Invalid user name or password.");
            return;
        }
        List<CustomerStore.Image> images = new ArrayList<>();
        try {
            image(request, "license", "LicenseImage", images);
            image(request, "face", "FaceImage", images);
        } catch (IllegalArgumentException e) {
            error(exchange, "The images could not be read.");
            return;
        }
        String customerId = DealerServer.text(request, "customerid");
        JsonObject existing = customerId == null ? null : customer(dealerId(user), customerId);
        if (customerId != null && existing == null) {
            error(exchange, "Customer " + customerId + " was not found.");
            return;
        }
        int id;
        if (existing != null && "1".equals(DealerServer.text(request, "addtoexisting"))) {
            id = existing.get("customerid").getAsInt();
            store().addTo(dealerId(user), id, request, images);
        } else if (blank(request, "firstname") || blank(request, "lastname")) {
            error(exchange, "The customer's first and last name are required.");
            return;
        } else {
            Integer buyerId = existing == null ? null : existing.get("customerid").getAsInt();
            id = store().add(dealerId(user), user.get("userId").getAsInt(), buyerId, request, images);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("error", 0);
        reply.addProperty("result", id);
        StubServer.reply(exchange, 200, "application/json", reply.toString());
    }

    private static boolean blank(JsonObject request, String name) {
        String value = DealerServer.text(request, name);
        return value == null || value.isBlank();
    }

    /** Decodes a base64 image field (the app's Base64.DEFAULT has line breaks) when it is sent. */
    private static void image(JsonObject request, String name, String type, List<CustomerStore.Image> images) {
        String value = DealerServer.text(request, name);
        if (value != null && !value.isBlank()) {
            images.add(new CustomerStore.Image(type, Base64.getMimeDecoder().decode(value)));
        }
    }

    /** FindDuplicates: the user's dealer's customers with the same first and last name and address. */
    private static JsonObject findDuplicates(HttpExchange exchange, JsonObject request) {
        JsonObject user = DealerServer.signedInUser(exchange);
        JsonElement dealerId = request.get("dealerid");
        if (dealerId == null || dealerId.getAsInt() != dealerId(user)) {
            return DealerServer.refused("No customers for this dealer.");
        }
        JsonArray customers = new JsonArray();
        for (JsonObject found : store().duplicates(dealerId(user), DealerServer.text(request, "FirstName"),
                DealerServer.text(request, "LastName"), DealerServer.text(request, "Address"))) {
            JsonObject customer = new JsonObject();
            customer.add("customerId", found.get("customerid"));
            customer.add("firstName", found.get("firstname"));
            customer.add("middleName", found.get("middlename"));
            customer.add("lastName", found.get("lastname"));
            customer.add("address", found.get("address"));
            customer.add("city", found.get("city"));
            customer.add("state", found.get("state"));
            customer.add("zip", found.get("zip"));
            customer.add("email", found.get("email"));
            customer.add("homePhone", found.get("homephone"));
            customer.add("mobilePhone", found.get("mobilephone"));
            customers.add(customer);
        }
        JsonObject reply = new JsonObject();
        reply.add("customers", customers);
        return DealerServer.ok(reply);
    }

    /**
     * AddDocument: the decoded image, with its type and description, kept with the customer when the
     * customer is one of the signed-in user's dealer's.
     */
    private static JsonObject addDocument(HttpExchange exchange, JsonObject request) {
        JsonObject user = DealerServer.signedInUser(exchange);
        JsonElement dealerId = request.get("DealerId");
        if (dealerId == null || dealerId.getAsInt() != dealerId(user)) {
            return DealerServer.refused("No customers for this dealer.");
        }
        String customerId = DealerServer.text(request, "CustomerId");
        if (customer(dealerId(user), customerId) == null) {
            return DealerServer.refused("Customer " + customerId + " was not found.");
        }
        String document = DealerServer.text(request, "DocumentBase64String");
        byte[] bytes;
        try {
            bytes = document == null ? new byte[0] : Base64.getMimeDecoder().decode(document);
        } catch (IllegalArgumentException e) {
            bytes = new byte[0];
        }
        if (bytes.length == 0) {
            return DealerServer.refused("The document could not be read.");
        }
        store().addTo(dealerId(user), Integer.parseInt(customerId.trim()), new JsonObject(), List.of(new CustomerStore.Image(
                DealerServer.text(request, "DocumentType"), DealerServer.text(request, "Description"), bytes)));
        return DealerServer.ok(new JsonObject());
    }
}
