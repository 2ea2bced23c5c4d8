/*
 * Stands in for the dealers' customer records behind PhoneServices and the gateway's Customer calls: the
 * customers of stubs/customer-data.json, kept in memory with those uploaded since, each with its dealer, its
 * buyer when it is a co-buyer, and the licence and face images sent with it. CustomerServer answers the
 * app's calls from it; other replacement services (document upload) may call it too.
 */
package com.zalleno.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class CustomerStore {

    /** The customer's own fields, named as PhoneUpload7 sends them. */
    static final String[] FIELDS = {"firstname", "middlename", "lastname", "address", "city", "state", "zip",
            "licensenumber", "dob", "doe", "homephone", "workphone", "mobilephone", "email", "stocknumber",
            "newused", "source", "fraudstatus"};

    /**
     * One stored image of a customer: its kind ("LicenseImage", "FaceImage", or a document type), the
     * document's description (null for the images PhoneUpload7 sends) and its bytes.
     */
    public static final class Image {
        public final String type;
        public final String description;
        public final byte[] bytes;

        Image(String type, byte[] bytes) {
            this(type, null, bytes);
        }

        Image(String type, String description, byte[] bytes) {
            this.type = type;
            this.description = description;
            this.bytes = bytes;
        }
    }

    private final Map<Integer, JsonObject> customers = new LinkedHashMap<>();
    private final Map<Integer, List<Image>> images = new LinkedHashMap<>();
    private int nextId = 1;

    private CustomerStore() {
    }

    /** Reads the data file (customers). */
    public static CustomerStore load(String path) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        CustomerStore store = new CustomerStore();
        for (JsonElement customer : JsonParser.parseString(text).getAsJsonObject().getAsJsonArray("customers")) {
            store.put(customer.getAsJsonObject());
        }
        return store;
    }

    private void put(JsonObject customer) {
        int id = customer.get("customerid").getAsInt();
        customers.put(id, customer);
        images.put(id, new ArrayList<>());
        nextId = Math.max(nextId, id + 1);
    }

    /** A copy of the dealer's customer with that id, or null. */
    synchronized JsonObject customer(int dealerId, int customerId) {
        JsonObject customer = customers.get(customerId);
        return customer == null || dealerId(customer) != dealerId ? null : customer.deepCopy();
    }

    /** The stored customer's fields as text (null where empty in JSON), or null when there is none. */
    public synchronized Map<String, String> customer(int customerId) {
        JsonObject customer = customers.get(customerId);
        if (customer == null) {
            return null;
        }
        Map<String, String> fields = new LinkedHashMap<>();
        for (String name : customer.keySet()) {
            fields.put(name, text(customer, name));
        }
        return fields;
    }

    /** The images stored with a customer, oldest first. */
    public synchronized List<Image> images(int customerId) {
        List<Image> stored = images.get(customerId);
        return stored == null ? new ArrayList<>() : new ArrayList<>(stored);
    }

    /**
     * The dealer's buyers, or its co-buyers, that match every criterion given (blank ones are left out):
     * first and last name by their start, licence number and e-mail whole, phone by its digits against the
     * home, work and mobile numbers; all letters in any case.
     */
    synchronized List<JsonObject> search(int dealerId, boolean cobuyers, String firstName, String lastName,
                                                String license, String email, String phone) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject customer : customers.values()) {
            if (dealerId(customer) != dealerId || cobuyers == customer.get("buyerid").isJsonNull()) {
                continue;
            }
            if (startsWith(customer, "firstname", firstName) && startsWith(customer, "lastname", lastName)
                    && same(customer, "licensenumber", license) && same(customer, "email", email)
                    && samePhone(customer, phone)) {
                found.add(customer.deepCopy());
            }
        }
        return found;
    }

    /** The dealer's customers with this first and last name at this address (any case and spacing). */
    synchronized List<JsonObject> duplicates(int dealerId, String firstName, String lastName, String address) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject customer : customers.values()) {
            if (dealerId(customer) == dealerId && norm(text(customer, "firstname")).equals(norm(firstName))
                    && norm(text(customer, "lastname")).equals(norm(lastName))
                    && norm(text(customer, "address")).equals(norm(address))) {
                found.add(customer.deepCopy());
            }
        }
        return found;
    }

    /** Stores a new customer of the dealer (the co-buyer of buyerId when that is given) and returns its id. */
    synchronized int add(int dealerId, int userId, Integer buyerId, JsonObject fields, List<Image> sent) {
        JsonObject customer = new JsonObject();
        customer.addProperty("customerid", nextId);
        customer.addProperty("dealerid", dealerId);
        customer.addProperty("buyerid", buyerId);
        customer.addProperty("userid", userId);
        for (String field : FIELDS) {
            String value = text(fields, field);
            customer.addProperty(field, value == null ? "" : value.trim());
        }
        put(customer);
        images.get(customer.get("customerid").getAsInt()).addAll(sent);
        return customer.get("customerid").getAsInt();
    }

    /**
     * Adds to the dealer's customer: the fields given (not blank) replace the stored ones, and the images
     * are kept with the earlier ones. False when the dealer has no such customer.
     */
    synchronized boolean addTo(int dealerId, int customerId, JsonObject fields, List<Image> sent) {
        JsonObject customer = customers.get(customerId);
        if (customer == null || dealerId(customer) != dealerId) {
            return false;
        }
        for (String field : FIELDS) {
            String value = text(fields, field);
            if (value != null && !value.isBlank()) {
                customer.addProperty(field, value.trim());
            }
        }
        images.get(customerId).addAll(sent);
        return true;
    }

    private static int dealerId(JsonObject customer) {
        return customer.get("dealerid").getAsInt();
    }

    static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String norm(String value) {
        return value == null ? "" : value.trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
    }

    private static boolean startsWith(JsonObject customer, String field, String wanted) {
        return norm(wanted).isEmpty() || norm(text(customer, field)).startsWith(norm(wanted));
    }

    private static boolean same(JsonObject customer, String field, String wanted) {
        return norm(wanted).isEmpty() || norm(text(customer, field)).equals(norm(wanted));
    }

    private static boolean samePhone(JsonObject customer, String wanted) {
        String digits = wanted == null ? "" : wanted.replaceAll("\\D", "");
        if (digits.isEmpty()) {
            return true;
        }
        for (String field : new String[] {"homephone", "workphone", "mobilephone"}) {
            String stored = text(customer, field);
            if (stored != null && stored.replaceAll("\\D", "").equals(digits)) {
                return true;
            }
        }
        return false;
    }
}
