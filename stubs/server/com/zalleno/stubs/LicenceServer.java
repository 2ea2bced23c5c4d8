/*
 * Stand-in for the ID-scanning SDK's servers: the licence host (GetLicenseDetails), the card processing
 * endpoints (/CSSNService/CardProcessor/...) and the connect service (/AssureIDService: /subscriptions,
 * /Document/...). It is a licence server's stand-in and holds no key, account or subscription, so it
 * always refuses, in the forms the SDK reads: the licence reply carries every key with the key not
 * activated; the subscription list answers 401 and lists no subscription, for any credentials; the processing
 * reply's authorization code is negative (nothing is processed); the connect documents are forbidden.
 * It reads what each request brings (licence key, credentials, multipart images and barcode,
 * subscription id) and keeps it in received() for the tests.
 */
package com.zalleno.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LicenceServer {

    /** One request as the stand-in read it. */
    public static final class Received {
        public final String method;
        public final String path;
        /** The licence key or the "user:password" the Authorization header carried, else null. */
        public final String credential;
        /** Multipart parts by name (file name and bytes), or the whole body under "body". */
        public final Map<String, Part> parts;

        Received(String method, String path, String credential, Map<String, Part> parts) {
            this.method = method;
            this.path = path;
            this.credential = credential;
            this.parts = parts;
        }

        public String text(String part) {
            return parts.containsKey(part) ? new String(parts.get(part).bytes, StandardCharsets.UTF_8) : null;
        }
    }

    public static final class Part {
        public final String fileName;
        public final byte[] bytes;

        Part(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    private static final List<Received> received = new CopyOnWriteArrayList<>();
    private static final Pattern SUBSCRIPTION_ID = Pattern.compile("\"SubscriptionId\"\\s*:\\s*\"([^\"]*)\"");

    private LicenceServer() {
    }

    static void register(HttpsServer server) {
        server.createContext("/CSSNService/CardProcessor/", LicenceServer::cardProcessor);
        server.createContext("/AssureIDService/", LicenceServer::connect);
    }

    /** The requests read so far whose path starts with the prefix, oldest first. */
    public static List<Received> received(String pathPrefix) {
        List<Received> list = new ArrayList<>();
        for (Received r : received) {
            if (r.path.startsWith(pathPrefix)) {
                list.add(r);
            }
        }
        return list;
    }

    private static void cardProcessor(HttpExchange exchange) throws IOException {
        Received request = read(exchange, "LicenseKey ");
        String refusal = request.credential == null ? "No license key was sent." : "The license key is not activated.";
        if (request.path.endsWith("/GetLicenseDetails")) {
            StubServer.reply(exchange, 200, "application/json", "{\"AccountStatus\":false,\"AddressVerification\":false,"
                    + "\"AssureIDAllowed\":false,\"BarcodeAllowed\":false,\"BarcodeProcesses\":\"\",\"CompanyName\":\"\","
                    + "\"CustomerName\":\"\",\"DriversLicenseAllowed\":false,\"DriversLicenseProcesses\":\"\",\"Email\":\"\","
                    + "\"FacialAllowed\":false,\"InsuranceAllowed\":false,\"InsuranceProcesses\":\"\","
                    + "\"IsLicenseKeyActivated\":false,\"PassportAllowed\":false,\"PassportProcesses\":\"\","
                    + "\"ResponseCodeAuthorization\":\"-1\",\"ResponseMessageAuthorization\":\"" + refusal + "\","
                    + "\"SoftwareProvider\":\"\",\"WebResponseCode\":\"1\",\"WebResponseDescription\":\"" + refusal + "\"}");
        } else if (request.method.equals("POST")) {
            // Refused before any processing, so every processing code is empty and there is no match.
            StubServer.reply(exchange, 200, "application/json", "{\"ResponseCodeAuthorization\":\"-1\","
                    + "\"ResponseMessageAuthorization\":\"" + refusal + "\",\"WebResponseCode\":\"1\","
                    + "\"WebResponseDescription\":\"" + refusal + "\",\"ResponseCodeAutoDetectState\":\"\","
                    + "\"ResponseCodeAutoDetectStateDesc\":\"\",\"ResponseCodeProcState\":\"\",\"ResponseCodeProcStateDesc\":\"\","
                    + "\"ResponseCodeProcBarcode\":\"\",\"ResponseCodeProcMedicalCard\":\"\",\"ResponseCodeProcMedicalCardDesc\":\"\","
                    + "\"ResponseCodeProcPassport\":\"\",\"ResponseCodeProcPassportDesc\":\"\",\"TransactionId\":\"\","
                    + "\"FacialMatch\":false,\"FacialMatchConfidenceRating\":\"0\"}");
        } else {
            StubServer.reply(exchange, 405, "text/plain", "Method not allowed.");
        }
    }

    private static void connect(HttpExchange exchange) throws IOException {
        Received request = read(exchange, "Basic ");
        // Only the form of the credential is checked, that it decodes and holds a colon; no user
        // name or password is compared, so every account gets the same refusals below.
        if (request.credential == null || !request.credential.contains(":")) {
            StubServer.reply(exchange, 401, "application/json", "{\"Message\":\"Authorization has been denied for this request.\"}");
            return;
        }
        if (request.path.endsWith("/subscriptions") && request.method.equals("GET")) {
            // No account is held, so no subscription is listed; the SDK reads the empty list as its refusal.
            StubServer.reply(exchange, 401, "application/json", "[]");
        } else if (request.path.contains("/Document/")) {
            StubServer.reply(exchange, 403, "application/json", "{\"Message\":\"The subscription is not active.\"}");
        } else {
            StubServer.reply(exchange, 404, "application/json", "{\"Message\":\"No such resource.\"}");
        }
    }

    private static Received read(HttpExchange exchange, String scheme) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String credential = null;
        if (authorization != null && authorization.startsWith(scheme)) {
            try {
                credential = new String(Base64.getDecoder().decode(authorization.substring(scheme.length()).trim()), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                credential = null;
            }
        }
        Map<String, Part> parts = new LinkedHashMap<>();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("multipart/form-data") && contentType.contains("boundary=")) {
            readParts(body, contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", ""), parts);
        } else {
            parts.put("body", new Part(null, body));
            Matcher subscription = SUBSCRIPTION_ID.matcher(new String(body, StandardCharsets.UTF_8));
            if (subscription.find()) {
                parts.put("SubscriptionId", new Part(null, subscription.group(1).getBytes(StandardCharsets.UTF_8)));
            }
        }
        Received request = new Received(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), credential, parts);
        received.add(request);
        return request;
    }

    /** Splits a multipart/form-data body at its boundary into named parts. */
    private static void readParts(byte[] body, String boundary, Map<String, Part> parts) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd > 0 && headersEnd < next) {
                String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                if (name.find()) {
                    parts.put(name.group(1), new Part(fileName.find() ? fileName.group(1) : null,
                            Arrays.copyOfRange(body, headersEnd + 4, next - 2)));
                }
            }
            start = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
