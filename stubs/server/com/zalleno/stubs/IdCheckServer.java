/*
 * Stands in for the ID-check web service (IDCheckWS/IDCheckWS.asmx) that com.lanvetec.library's
 * ScanResultActivity calls over SOAP, told apart by the SOAPAction header: ProcessData (the ID check
 * of a scanned barcode) and RemoveDevice. Its API keys and accounts are the service's licence and
 * can't be had: no key or account exists here, so ProcessData is refused (Age 0) and RemoveDevice
 * answers false. A request without the fields the operation needs gets a SOAP fault.
 */
package com.zalleno.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class IdCheckServer {

    private static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String PROCESS_DATA = "http://idcheck.example/IDCheckWS/ProcessData";
    private static final String REMOVE_DEVICE = "http://tempuri.org/IService/RemoveDevice";

    /** The fields of the last request of each operation, for tests to see what the code sent. */
    private static final Map<String, Map<String, String>> LAST = new ConcurrentHashMap<>();

    private IdCheckServer() {
    }

    static void register(HttpsServer server) {
        server.createContext("/IDCheckWS/IDCheckWS.asmx", IdCheckServer::handle);
    }

    /** The fields (child element name to text) of the last ProcessData or RemoveDevice request. */
    public static Map<String, String> lastRequest(String operation) {
        return LAST.get(operation);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String action = String.valueOf(exchange.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
        Map<String, String> fields;
        try {
            fields = "POST".equals(exchange.getRequestMethod()) ? operation(StubServer.body(exchange), action) : null;
        } catch (Exception e) {
            fields = null;
        }
        // Only the presence of apiKey and base64Data is checked here; neither value is read, so
        // any key and any barcode get the same fixed Age 0 reply that the existing comment below
        // describes.
        if (PROCESS_DATA.equals(action) && fields != null && fields.containsKey("apiKey")
                && fields.containsKey("base64Data")) {
            LAST.put("ProcessData", fields);
            // No API key exists here, so every key is refused: the service answers with Age 0.
            reply(exchange, 200, "soap",
                    "<ProcessDataResponse xmlns=\"http://idcheck.example/IDCheckWS\"><ProcessDataResult>"
                            + "<Age>0</Age></ProcessDataResult></ProcessDataResponse>");
        } else if (REMOVE_DEVICE.equals(action) && fields != null && fields.containsKey("deviceId")
                && fields.containsKey("applicationIdentifier")) {
            LAST.put("RemoveDevice", fields);
            // No account exists here to sign in with, so no device is removed.
            reply(exchange, 200, "s",
                    "<RemoveDeviceResponse xmlns=\"http://tempuri.org/\">"
                            + "<RemoveDeviceResult>false</RemoveDeviceResult></RemoveDeviceResponse>");
        } else {
            reply(exchange, 500, "s", "<s:Fault><faultcode>s:Client</faultcode>"
                    + "<faultstring>Unknown SOAPAction or incomplete request</faultstring></s:Fault>");
        }
    }

    /**
     * Reads the operation element inside the SOAP body (its local name is the SOAPAction's last
     * part) and returns its children by local name.
     */
    private static Map<String, String> operation(String xml, String action) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element envelope = factory.newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        Element body = (Element) envelope.getElementsByTagNameNS(SOAP, "Body").item(0);
        String name = action.substring(action.lastIndexOf('/') + 1);
        for (Node node = body.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && name.equals(node.getLocalName())) {
                Map<String, String> fields = new HashMap<>();
                for (Node field = node.getFirstChild(); field != null; field = field.getNextSibling()) {
                    if (field instanceof Element) {
                        fields.put(field.getLocalName(), field.getTextContent());
                    }
                }
                return fields;
            }
        }
        return null;
    }

    private static void reply(HttpExchange exchange, int status, String prefix, String content) throws IOException {
        StubServer.reply(exchange, status, "text/xml; charset=utf-8",
                "<?xml version=\"1.0\" encoding=\"utf-8\"?><" + prefix + ":Envelope xmlns:" + prefix + "=\"" + SOAP
                        + "\"><" + prefix + ":Body>" + content + "</" + prefix + ":Body></" + prefix + ":Envelope>");
    }
}
