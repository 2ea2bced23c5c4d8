/*
 * Stands in for the dealer's records behind its gateway and PhoneServices: the users, dealers and offered
 * app version read from stubs/dealer-data.json, the security tokens the gateway issues, and the one-time
 * sign-in codes, which are "sent" by writing them to this server's log (System.out and messagesTo(..)).
 * DealerServer answers the app's calls from it; other replacement services may call it too.
 */
package com.zalleno.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class DealerStore {

    /** How long a security token is good for the gateway's calls; GetServiceToken still renews it after. */
    static final long TOKEN_LIFETIME_MS = 30 * 60 * 1000L;
    /** How long a one-time code can be used. */
    static final long CODE_LIFETIME_MS = 3 * 60 * 1000L;

    /** What checkCode found. */
    public enum CodeCheck { VALID, WRONG, EXPIRED, NONE_SENT }

    /** An issued security token: whose it is and when it was issued. */
    public static final class Token {
        public final String userName;
        final long issued;

        Token(String userName, long issued) {
            this.userName = userName;
            this.issued = issued;
        }
    }

    private static final class Code {
        final String digits;
        final long expires;

        Code(String digits, long expires) {
            this.digits = digits;
            this.expires = expires;
        }
    }

    private final JsonObject data;
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<Integer, JsonObject> dealers = new HashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final List<String[]> messages = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    private DealerStore(JsonObject data) {
        this.data = data;
        for (JsonElement user : data.getAsJsonArray("users")) {
            users.put(user.getAsJsonObject().get("userName").getAsString(), user.getAsJsonObject());
        }
        for (JsonElement dealer : data.getAsJsonArray("dealers")) {
            dealers.put(dealer.getAsJsonObject().get("dealerId").getAsInt(), dealer.getAsJsonObject());
        }
    }

    /** Reads the data file (users, dealers, appVersion). */
    public static DealerStore load(String path) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        return new DealerStore(JsonParser.parseString(text).getAsJsonObject());
    }

    /** The user of that name, or null. */
    public synchronized JsonObject user(String userName) {
        return userName == null ? null : users.get(userName);
    }

    /** The user with that id, or null. */
    public synchronized JsonObject userById(int userId) {
        for (JsonObject user : users.values()) {
            if (user.get("userId").getAsInt() == userId) {
                return user;
            }
        }
        return null;
    }

    /** The user when the name and password match, else null. */
    public synchronized JsonObject checkPassword(String userName, String password) {
        JsonObject user = user(userName);
        if (user == null || password == null || !password.equals(user.get("password").getAsString())) {
            return null;
        }
        return user;
    }

    public synchronized JsonObject dealer(int dealerId) {
        return dealers.get(dealerId);
    }

    /** The version the server offers and its note. */
    public synchronized JsonObject appVersion() {
        return data.getAsJsonObject("appVersion");
    }

    /** A new token for the user's calls (the app asks a one-time code user for the code before it opens home). */
    public synchronized String issueToken(String userName) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, new Token(userName, System.currentTimeMillis()));
        return token;
    }

    /** The token named by an "Authorization: Bearer ..." header, if issued and not ended, expired or not. */
    public synchronized Token token(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return null;
        }
        return tokens.get(authorization.substring("Bearer ".length()).trim());
    }

    /** The token if it is also within its lifetime, else null. */
    public synchronized Token liveToken(String authorization) {
        Token token = token(authorization);
        if (token == null || System.currentTimeMillis() - token.issued >= TOKEN_LIFETIME_MS) {
            return null;
        }
        return token;
    }

    /** The user signed in with a live token, else null: what the gateway's data calls need. */
    public synchronized JsonObject signedInUser(String authorization) {
        Token token = liveToken(authorization);
        return token != null ? user(token.userName) : null;
    }

    /** A new token in place of a held one (even an expired one), or null when it was never issued or has ended. */
    public synchronized String renewToken(String authorization) {
        Token token = token(authorization);
        return token == null ? null : issueToken(token.userName);
    }

    /** Ends the token; false when there was none. */
    public synchronized boolean endToken(String authorization) {
        Token token = token(authorization);
        if (token == null) {
            return false;
        }
        tokens.values().remove(token);
        return true;
    }

    /**
     * Makes a new six-digit code for the user, replacing any earlier one, and sends it to the chosen
     * channels by writing it to the log.
     */
    public synchronized void sendCode(JsonObject user, boolean toPhone, boolean toEmail) {
        String digits = String.format("%06d", random.nextInt(1000000));
        codes.put(user.get("userName").getAsString(), new Code(digits, System.currentTimeMillis() + CODE_LIFETIME_MS));
        String text = "Your one-time sign-in code is " + digits + ". It expires in 3 minutes.";
        if (toPhone) {
            send(user.get("phoneNumber").getAsString(), text);
        }
        if (toEmail) {
            send(user.get("email").getAsString(), text);
        }
    }

    /**
     * Checks a code as the app sends it (a number, so leading zeros are gone) for the token's user; a valid
     * code is used up.
     */
    public synchronized CodeCheck checkCode(Token token, Integer otp) {
        Code code = codes.get(token.userName);
        if (code == null) {
            return CodeCheck.NONE_SENT;
        }
        if (System.currentTimeMillis() >= code.expires) {
            codes.remove(token.userName);
            return CodeCheck.EXPIRED;
        }
        if (otp == null || otp != Integer.parseInt(code.digits)) {
            return CodeCheck.WRONG;
        }
        codes.remove(token.userName);
        return CodeCheck.VALID;
    }

    /** The messages sent to a phone number or e-mail address, oldest first. */
    public synchronized List<String> messagesTo(String address) {
        List<String> sent = new ArrayList<>();
        for (String[] message : messages) {
            if (message[0].equals(address)) {
                sent.add(message[1]);
            }
        }
        return sent;
    }

    private void send(String address, String text) {
        messages.add(new String[] {address, text});
        System.out.println("[dealer server] message to " + address + ": " + text);
    }
}
