/*
 * Stands in for the lender's SendQRCodeToCandidate (www.lender.example/api/external/): it texts the customer
 * a link to pre-qualify for financing with the dealer. Here the text is "sent" by writing it to this server's
 * log (System.out and messagesTo(..)). A dealer it does not know, no customer or a number that is not a
 * 10-digit phone number is refused; replies are {"success":..,"errorMessage":..}.
 */
package com.zalleno.stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class LenderServer {

    private static final List<String[]> messages = new ArrayList<>();

    private LenderServer() {
    }

    static void register(HttpsServer server) {
        DealerServer.post(server, "/api/external/SendQRCodeToCandidate", LenderServer::sendQrCode);
    }

    /** The texts sent to a phone number (its digits), oldest first. */
    public static synchronized List<String> messagesTo(String phoneNumber) {
        List<String> sent = new ArrayList<>();
        for (String[] message : messages) {
            if (message[0].equals(phoneNumber.replaceAll("\\D", ""))) {
                sent.add(message[1]);
            }
        }
        return sent;
    }

    private static void sendQrCode(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseString(StubServer.body(exchange)).getAsJsonObject();
        JsonObject dealer;
        try {
            dealer = DealerServer.store().dealer(Integer.parseInt(DealerServer.text(request, "zallenoDealerId")));
        } catch (NumberFormatException e) {
            dealer = null;
        }
        String customerId = DealerServer.text(request, "zallenoCustomerId");
        String phone = DealerServer.text(request, "phoneNumber");
        String digits = phone == null ? "" : phone.replaceAll("\\D", "");
        if (digits.length() == 11 && digits.startsWith("1")) {
            digits = digits.substring(1);
        }
        if (dealer == null) {
            reply(exchange, false, "The dealer is not known to the lender.");
        } else if (customerId == null || customerId.isBlank()) {
            reply(exchange, false, "No customer was given.");
        } else if (digits.length() != 10) {
            reply(exchange, false, "The phone number is not valid.");
        } else {
            String link = "https://www.lender.example/prequal/" + UUID.randomUUID().toString().replace("-", "");
            send(digits, dealer.get("dealerName").getAsString() + " invites you to pre-qualify for financing: " + link);
            reply(exchange, true, null);
        }
    }

    private static synchronized void send(String phoneNumber, String text) {
        messages.add(new String[] {phoneNumber, text});
        System.out.println("[lender server] text to " + phoneNumber + ": " + text);
    }

    private static void reply(HttpExchange exchange, boolean success, String errorMessage) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", success);
        reply.addProperty("errorMessage", errorMessage);
        StubServer.reply(exchange, 200, "application/json", reply.toString());
    }
}
