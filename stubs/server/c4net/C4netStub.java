// Stand-in for the c4net card-payment service, which can't be had here: a small working replacement
// on loopback for AddCard, RemoveCard, GetCardList and InitPurchase. Cards are kept per customer,
// found through the token that the gateway stand-in issued (GetToken or InitMobilePayment).
// InitPurchase answers 5001 with 3-D Secure URLs on this server; the bank's 3-D page itself can't be
// had, so a run plays it by sending the web view to url3DSuccess or url3DError. The PAN arrives
// RSA-encrypted for the bank's key, which no stand-in holds, so saved cards show a masked number.
package c4net;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class C4netStub {
    private final ObjectMapper json = new ObjectMapper();
    private final HttpServer server;
    private final Function<String, String> customerOfToken;
    private final Map<String, List<ObjectNode>> cards = new ConcurrentHashMap<>();
    private int purchases;
    private volatile String lastAmount;

    private C4netStub(Function<String, String> customerOfToken) throws IOException {
        this.customerOfToken = customerOfToken;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/c4net/", this::handle);
        server.start();
    }

    public static C4netStub start(Function<String, String> customerOfToken) throws IOException {
        return new C4netStub(customerOfToken);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/c4net";
    }

    public void stop() {
        server.stop(0);
    }

    /** The amount, in kuruş, of the last purchase started. */
    public String lastAmount() {
        return lastAmount;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/c4net/".length());
        String type = "application/json; charset=utf-8";
        byte[] reply;
        // The 3-D pages served here show only an approve link and a reject link and ask for no
        // verification, whereas a real 3-D Secure page has the card's issuer authenticate the
        // cardholder before either outcome is reached.
        if (path.startsWith("3d/")) {
            type = "text/html; charset=utf-8";
            String base = url() + "/" + path;
            reply = ("<html><body><h3>3-D Secure</h3><a href=\"" + base + "/success\">Onayla</a> "
                    + "<a href=\"" + base + "/error\">Reddet</a></body></html>").getBytes(StandardCharsets.UTF_8);
        } else {
            JsonNode request = json.readTree(exchange.getRequestBody()).path("request");
            ObjectNode response = json.createObjectNode().put("url3D", "").put("url3DSuccess", "").put("url3DError", "");
            String customer = customerOfToken.apply(request.path("token").asText(null));
            if (customer == null) {
                result(response, "1001", "Invalid token");
            } else {
                synchronized (this) {
                    call(path, request, cards.computeIfAbsent(customer, c -> new ArrayList<>()), response);
                }
            }
            reply = json.writeValueAsBytes(response);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private void call(String operation, JsonNode request, List<ObjectNode> wallet, ObjectNode response) {
        String alias = request.path("cardAliasName").asText("");
        ObjectNode card = null;
        for (ObjectNode c : wallet) if (c.get("CardAlias").asText().equals(alias)) card = c;
        switch (operation) {
            case "GetCardList":
                result(response, "0", "Success").putArray("cardList").addAll(wallet);
                return;
            case "AddCard": {
                if (alias.isEmpty()) { result(response, "2001", "Card alias is empty"); return; }
                if (card != null) { result(response, "2002", "Card alias already exists"); return; }
                // The PAN and CVV are only checked to decode to 64 bytes and are never decrypted,
                // so any 64-byte block passes as card data.
                if (!encrypted(request.path("cardPan").asText("")) || !encrypted(request.path("cvv").asText(""))) {
                    result(response, "2006", "Card data is not encrypted");
                    return;
                }
                String expiry = request.path("cardExpiryDate").asText("");
                Calendar now = Calendar.getInstance();
                int month = expiry.matches("\\d{4}") ? Integer.parseInt(expiry.substring(0, 2)) : 0;
                int year = month > 0 ? 2000 + Integer.parseInt(expiry.substring(2)) : 0;
                if (month < 1 || month > 12 || year * 12 + month < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1) {
                    result(response, "2003", "Card is expired");
                    return;
                }
                wallet.add(json.createObjectNode().put("CardAlias", alias).put("MaskedPan", "**** **** **** ****")
                        .put("CardToken", "CT" + Integer.toHexString(alias.hashCode() & 0xFFFFFF) + wallet.size())
                        .put("CardId", String.valueOf(wallet.size() + 1)).put("CardStatus", "A").put("ProductName", "Kredi Kartı"));
                result(response, "0", "Success");
                return;
            }
            case "RemoveCard":
                if (card == null) { result(response, "2004", "Card not found"); return; }
                wallet.remove(card);
                result(response, "0", "Success");
                return;
            case "InitPurchase": {
                if (card == null) { result(response, "2004", "Card not found"); return; }
                if (!request.path("amount").asText("").matches("[1-9]\\d*")) { result(response, "2005", "Invalid amount"); return; }
                lastAmount = request.get("amount").asText();
                String page = url() + "/3d/" + (++purchases);
                result(response, "5001", "3-D Secure verification required")
                        .put("url3D", page).put("url3DSuccess", page + "/success").put("url3DError", page + "/error");
                return;
            }
            default:
                result(response, "9999", "Unknown operation");
        }
    }

    /** An RSA block for the 512-bit key the library embeds is 64 bytes long. */
    private static boolean encrypted(String base64) {
        try {
            return Base64.getDecoder().decode(base64).length == 64;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static ObjectNode result(ObjectNode response, String code, String description) {
        return response.put("responseCode", code).put("responseDesc", description);
    }
}
