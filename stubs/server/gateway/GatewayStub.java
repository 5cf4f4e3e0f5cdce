// Stand-in for the app's mobile gateway, which can't be had here: a small working replacement that
// serves every path of ApiService on loopback, in memory, seeded from stubs/data/gateway.json. It
// checks password hashes and OTPs for real, keeps devices, sessions, assets, car records, orders and
// feedback, and answers RC 9994 to a call that needs a session without a valid one. The SMS it would
// send (OTP, new password) is kept for a run to read with lastSms.
package gateway;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class GatewayStub {
    public static final String BASE = "/ocsv2/Services/Mobile/";
    private static final String PSP = "TPP000010000000766";

    private final ObjectMapper json = new ObjectMapper();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final JsonNode seed;
    private final Map<String, Customer> customers = new ConcurrentHashMap<>();
    private final Map<String, String> devices = new ConcurrentHashMap<>();      // device id -> fingerprint
    private final Map<String, String> pushTokens = new ConcurrentHashMap<>();   // device id -> push token
    private final Map<String, String> sessions = new ConcurrentHashMap<>();     // OCSSId -> phone
    private final Map<String, String> sessionKeys = new ConcurrentHashMap<>();  // OCSSId -> fingerprint
    private final Map<String, String> paymentTokens = new ConcurrentHashMap<>(); // token -> phone
    private final Map<String, String> sms = new ConcurrentHashMap<>();
    private final List<ObjectNode> orders = new ArrayList<>();
    private final List<JsonNode> feedback = new ArrayList<>();
    private volatile int latency;

    static class Customer {
        ObjectNode info;
        String passwordHex;
        boolean validated = true;
        boolean disabled;
        String otp;
        String acceptance = "0";
        final List<ObjectNode> plates = new ArrayList<>();
        final List<ObjectNode> loyalty = new ArrayList<>();
        final Map<String, ObjectNode> carInfo = new ConcurrentHashMap<>();
    }

    static class Failure extends Exception {
        final int rc;

        Failure(int rc, String description) {
            super(description);
            this.rc = rc;
        }
    }

    private GatewayStub(int port) throws IOException {
        try (InputStream in = GatewayStub.class.getResourceAsStream("/stubdata/gateway.json")) {
            seed = json.readTree(in);
        }
        for (JsonNode c : seed.get("customers")) {
            Customer customer = new Customer();
            customer.info = (ObjectNode) c.get("CustomerInfo").deepCopy();
            customer.passwordHex = hex(sha512(c.get("Password").asText().getBytes(StandardCharsets.UTF_8)));
            for (JsonNode plate : c.get("Plates")) customer.plates.add(plate(plate.asText()));
            for (JsonNode card : c.get("LoyaltyCards")) customer.loyalty.add((ObjectNode) card.deepCopy());
            customers.put(customer.info.get("PhoneNumber").asText(), customer);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(BASE, this::handle);
        server.start();
    }

    public static GatewayStub start(int port) throws IOException {
        return new GatewayStub(port);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + BASE;
    }

    public void stop() {
        server.stop(0);
    }

    /** The SMS and e-mail consent the customer last sent ("3" given, "0" refused). */
    public String acceptance(String phone) {
        return customers.get(phone).acceptance;
    }

    /** The last SMS the gateway sent to this phone (an OTP or a new password). */
    public String lastSms(String phone) {
        return sms.get(phone);
    }

    public boolean hasPushToken(String token) {
        return pushTokens.containsValue(token);
    }

    /** The phone of the customer a payment token (GetToken or InitMobilePayment) was issued to. */
    public String customerOfToken(String token) {
        return token == null ? null : paymentTokens.get(token);
    }

    public synchronized List<JsonNode> feedback() {
        return new ArrayList<>(feedback);
    }

    /** Answers each call this many milliseconds late, one after another, as over a slow mobile network. */
    public void latency(int millis) {
        latency = millis;
    }

    /** Ends every session, as the gateway does when they time out. */
    public void expireSessions() {
        sessions.clear();
    }

    /**
     * What a station's pump does: opens a waiting order for a plate; amount in kuruş, unit price in
     * thousandths of TL, loyalty type 0 none, 1 discount, 2 points, 3 both.
     */
    public synchronized String createOrder(String plate, String merchantCode, long amount, long unitPrice, int typeOfLoyality) {
        Customer owner = null;
        for (Customer c : customers.values()) {
            for (ObjectNode p : c.plates) if (p.get("Identifier").asText().equals(plate)) owner = c;
        }
        if (owner == null) throw new IllegalArgumentException("no customer has plate " + plate);
        JsonNode merchant = station(merchantCode);
        Date now = new Date();
        ObjectNode order = json.createObjectNode()
                .put("OrderId", "O" + (100000 + orders.size()))
                .put("Phone", owner.info.get("PhoneNumber").asText())
                .put("AssetIdentifier", plate)
                .put("MerchantCode", merchantCode)
                .put("MerchantName", merchant.get("MerchantName").asText())
                .put("ProductName", "Kurşunsuz Benzin 95")
                .put("Amount", amount)
                .put("ProductUnitPrice", unitPrice)
                .put("DiscountedUnitPrice", unitPrice * 97 / 100)
                .put("CurrencyCode", "949")
                .put("StartDate", new SimpleDateFormat("yyyyMMdd").format(now))
                .put("StartTime", new SimpleDateFormat("HHmm").format(now))
                .put("State", 1)
                .put("TypeOfLoyality", typeOfLoyality)
                .put("MaskedPan", "");
        orders.add(order);
        return order.get("OrderId").asText();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath().substring(BASE.length());
        byte[] reply;
        String type = "application/json; charset=utf-8";
        try {
            if (path.startsWith("images/")) {
                try (InputStream in = GatewayStub.class.getResourceAsStream("/stubdata/" + path.substring(7))) {
                    if (in == null) throw new IOException(path);
                    reply = in.readAllBytes();
                }
                type = "image/png";
            } else if (exchange.getRequestMethod().equals("GET")) {
                reply = json.writeValueAsBytes(get(java.net.URLDecoder.decode(path, "UTF-8").split("/")));
            } else {
                String[] parts = path.split("/");
                String endpoint = parts[parts.length - 1];
                JsonNode body = json.readTree(exchange.getRequestBody());
                try {
                    Thread.sleep(latency);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                ObjectNode response = json.createObjectNode();
                try {
                    JsonNode request = body.get(endpoint);
                    if (request == null) throw new Failure(9999, "Beklenen istek: " + endpoint);
                    post(endpoint, request, response);
                    response.put("RC", 0).put("RCDesc", "İşlem başarılı");
                } catch (Failure f) {
                    response.removeAll();
                    response.put("RC", f.rc).put("RCDesc", f.getMessage());
                }
                reply = json.writeValueAsBytes(response);
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, reply.length);
        } catch (Failure | IOException | RuntimeException e) {
            reply = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(404, reply.length);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private synchronized Object get(String[] p) throws Failure {
        // p[0] is the service, p[1] "json", then the resource and its arguments.
        switch (p[2]) {
            case "Cities":
                return seed.get("cities");
            case "Towns":
                return seed.get("towns").has(p[4]) ? seed.get("towns").get(p[4]) : json.createArrayNode();
            case "RecommendedPrices": {
                String town = p.length > 6 ? p[6] : "";
                ArrayNode prices = json.createArrayNode();
                for (String wanted : new String[]{town, ""}) {
                    for (JsonNode price : seed.get("prices")) {
                        if (price.get("CityCode").asText().equals(p[5]) && price.get("TownCode").asText().equals(wanted)) {
                            prices.add(json.createObjectNode().put("ProductName", price.get("ProductName").asText())
                                    .put("RecommendedPrice", price.get("RecommendedPrice").asText()).put("TownCode", wanted));
                        }
                    }
                    if (prices.size() > 0) break;
                }
                return prices;
            }
            case "Banners": {
                ArrayNode banners = json.createArrayNode();
                for (JsonNode name : seed.get("banners")) {
                    banners.add(json.createObjectNode().put("ImageUrl", url() + "images/" + name.asText()).put("Version", "1"));
                }
                return banners;
            }
            case "Resources": {
                ArrayNode contents = json.createArrayNode();
                for (JsonNode content : seed.get("contents")) {
                    if (!content.get("Type").asText().equals(p[4])) continue;
                    ObjectNode item = ((ObjectNode) content.deepCopy());
                    item.remove("Type");
                    item.remove("Stations");
                    for (String image : new String[]{"ImageLowResURL", "ImageHiResURL"}) {
                        if (!item.get(image).asText().isEmpty()) item.put(image, url() + item.get(image).asText());
                    }
                    ArrayNode stations = item.putArray("stationList");
                    for (JsonNode code : content.get("Stations")) stations.add(station(code.asText()));
                    contents.add(item);
                }
                return contents;
            }
            case "user": {
                Customer customer = customers.get(sessionPhone(p[4]));
                ArrayNode transactions = json.createArrayNode();
                for (ObjectNode card : customer.loyalty) {
                    for (JsonNode t : card.withArray("Transactions")) {
                        transactions.add(((ObjectNode) t.deepCopy()).put("LoyaltyCardNo", card.get("LoyalityIdentifier").asText())
                                .put("ResponseCode", "00").put("ResponseDescription", "İşlem başarılı").put("Canceled", false));
                    }
                }
                return transactions;
            }
            case "lpoint":
                for (Customer c : customers.values()) {
                    for (ObjectNode card : c.loyalty) {
                        if (card.get("LoyalityIdentifier").asText().equals(p[4])) return points(card);
                    }
                }
                return 0;
            default:
                throw new Failure(404, p[2]);
        }
    }

    private void post(String endpoint, JsonNode r, ObjectNode out) throws Failure {
        JsonNode header = r.get("Header");
        switch (endpoint) {
            case "MobileActivation": {
                // A device keeps the fingerprint it was given, however often it activates.
                out.put("FingerPrint", devices.computeIfAbsent(r.get("DeviceId").asText(), id -> token(16)));
                return;
            }
            case "Uptivation":
                if (!devices.containsKey(r.get("DeviceId").asText())) throw new Failure(9992, "Cihaz aktive edilmemiş");
                pushTokens.put(r.get("DeviceId").asText(), r.get("PushToken").asText());
                return;
            case "CreateUser": {
                JsonNode info = r.get("CustomerInfo");
                String phone = info.get("PhoneNumber").asText();
                if (!phone.matches("5\\d{9}")) throw new Failure(1004, "Telefon numarası geçersiz");
                if (customers.containsKey(phone)) throw new Failure(1001, "Bu telefon numarası ile kayıtlı bir kullanıcı var");
                Customer customer = new Customer();
                customer.passwordHex = hex(bytes(info.get("Password")));
                customer.info = ((ObjectNode) info.deepCopy());
                customer.info.remove("Password");
                customer.info.remove("Dfp");
                customer.validated = false;
                customer.otp = String.format("%06d", random.nextInt(1000000));
                customer.acceptance = r.path("AcceptanceInfoMessage").asText("0");
                synchronized (this) {
                    customers.put(phone, customer);
                }
                sms.put(phone, "Doğrulama kodunuz: " + customer.otp);
                out.put("CustomerId", phone).put("CustomerIdType", "2");
                return;
            }
            case "ValidateUser": {
                Customer customer = customer(r.get("CustomerId").asText());
                if (customer.validated) return;
                if (!r.get("ValidationData").asText().equals(customer.otp)) throw new Failure(1010, "Doğrulama kodu hatalı");
                customer.validated = true;
                return;
            }
            case "LoginUser": {
                String fingerprint = r.path("Dfp").asText();
                if (!devices.containsValue(fingerprint)) throw new Failure(9992, "Cihaz aktive edilmemiş");
                Customer customer = customers.get(r.get("CustomerId").asText());
                if (customer == null || !hex(bytes(r.get("Password"))).equals(signedPassword(customer, header))) {
                    throw new Failure(1003, "Telefon numarası veya şifre hatalı");
                }
                if (customer.disabled) throw new Failure(1009, "Kullanıcı aktif değil");
                if (!customer.validated) throw new Failure(1012, "Kullanıcı doğrulanmamış");
                String session = token(16);
                sessions.put(session, r.get("CustomerId").asText());
                sessionKeys.put(session, fingerprint);
                out.put("OCSSId", session).put("FingerPrint", fingerprint).set("CustomerInfo", customer.info);
                return;
            }
            case "ResetUserPassword": {
                String phone = r.get("ChannelValue").asText();
                Customer customer = customer(phone);
                String password = String.format("%06d", random.nextInt(1000000));
                customer.passwordHex = hex(sha512(password.getBytes(StandardCharsets.UTF_8)));
                sms.put(phone, "Yeni şifreniz: " + password);
                return;
            }
            case "GetMerchants": {
                ArrayNode merchants = out.putArray("MerchantInfos");
                for (JsonNode station : seed.get("stations")) {
                    if (station.get("CityCode").asText().equals(r.get("CityCode").asText())
                            && (r.path("TownCode").asText().isEmpty() || station.get("TownCode").asText().equals(r.get("TownCode").asText()))) {
                        merchants.add(station);
                    }
                }
                return;
            }
            case "CreateFeedback":
                if (r.path("Subject").asText().isEmpty() || r.path("Body").asText().isEmpty()) throw new Failure(1040, "Konu ve mesaj gereklidir");
                synchronized (this) {
                    feedback.add(((ObjectNode) r.deepCopy()).put("CustomerId", sessions.get(header.path("OCSSId").asText())));
                }
                return;
            default:
                sessionCall(endpoint, r, header, out);
        }
    }

    /** The calls that need a session: RC 9994 without one, 9992 when the header is not signed with the device's key. */
    private synchronized void sessionCall(String endpoint, JsonNode r, JsonNode header, ObjectNode out) throws Failure {
        String session = header.path("OCSSId").asText();
        String phone = sessionPhone(session);
        if (!signed(header, sessionKeys.get(session))) throw new Failure(9992, "Cihaz aktive edilmemiş");
        Customer customer = customers.get(phone);
        switch (endpoint) {
            case "ChangeUserPassword":
                if (!hex(bytes(r.get("OldPassword"))).equals(customer.passwordHex)) throw new Failure(1003, "Mevcut şifre hatalı");
                customer.passwordHex = hex(bytes(r.get("Password")));
                return;
            case "UpdateUser": {
                JsonNode info = r.get("CustomerInfo");
                String expected = signedPassword(customer, header);
                if (!hex(bytes(info.get("Password"))).equals(expected)) throw new Failure(1003, "Şifre hatalı");
                String newPhone = info.get("PhoneNumber").asText();
                if (!newPhone.equals(phone) && customers.containsKey(newPhone)) throw new Failure(1001, "Bu telefon numarası ile kayıtlı bir kullanıcı var");
                for (String field : new String[]{"FirstName", "LastName", "Email", "PhoneNumber"}) customer.info.put(field, info.get(field).asText());
                customer.acceptance = r.path("AcceptanceInfoMessage").asText("0");
                if (!newPhone.equals(phone)) {
                    customers.remove(phone);
                    customers.put(newPhone, customer);
                    sessions.replaceAll((s, p) -> p.equals(phone) ? newPhone : p);
                }
                return;
            }
            case "DisableUser": {
                // The password travels as the text of its unsigned bytes' list: "[12, 250, ...]".
                String expected = signedPassword(customer, header);
                JsonNode sent;
                try {
                    sent = json.readTree(r.path("Password").asText());
                } catch (IOException e) {
                    throw new Failure(1003, "Şifre hatalı");
                }
                if (!hex(bytes(sent)).equals(expected)) throw new Failure(1003, "Şifre hatalı");
                customer.disabled = true;
                sessions.values().removeIf(phone::equals);
                return;
            }
            case "GetAssets": {
                ArrayNode plates = out.putArray("AssetList");
                plates.addAll(customer.plates);
                ArrayNode cards = out.putArray("LoyalityAssetList");
                for (ObjectNode card : customer.loyalty) {
                    cards.add(json.createObjectNode().put("LoyalityIdentifier", card.get("LoyalityIdentifier").asText())
                            .put("LoyalityMrcCode", PSP).put("IdentifierDescription", card.get("IdentifierDescription").asText())
                            .put("Point", points(card)).put("State", 1));
                }
                return;
            }
            case "CreateUserAsset": {
                String plate = r.get("Identifier").asText().toUpperCase().replace(" ", "");
                if (!plate.matches("\\d{2}[A-Z]{1,3}\\d{2,4}")) throw new Failure(1019, "Plaka geçersiz");
                for (ObjectNode p : customer.plates) if (p.get("Identifier").asText().equals(plate)) throw new Failure(1020, "Bu plaka zaten kayıtlı");
                customer.plates.add(plate(plate));
                return;
            }
            case "UpdateAsset": {
                List<ObjectNode> assets = r.get("AssetType").asInt() == 0 ? customer.plates : customer.loyalty;
                String field = r.get("AssetType").asInt() == 0 ? "AssetToken" : "LoyalityIdentifier";
                Iterator<ObjectNode> it = assets.iterator();
                while (it.hasNext()) {
                    if (it.next().get(field).asText().equals(r.get("Key").asText())) {
                        if (r.get("State").asInt() == 2) it.remove();
                        return;
                    }
                }
                throw new Failure(1021, "Varlık bulunamadı");
            }
            case "ManageAssetLimits":
                for (ObjectNode p : customer.plates) {
                    if (p.get("AssetToken").asText().equals(r.get("AssetToken").asText())) {
                        p.put("DefaultCardToken", r.path("DefaultCardToken").asText());
                        return;
                    }
                }
                throw new Failure(1021, "Varlık bulunamadı");
            case "CreateLoyalityAsset": {
                String id = r.get("LoyalityIdentifier").asText();
                if (id.equals("yenikart")) id = "7001" + String.format("%012d", random.nextInt(1000000000));
                for (Customer c : customers.values()) {
                    for (ObjectNode card : c.loyalty) if (card.get("LoyalityIdentifier").asText().equals(id)) throw new Failure(1022, "Bu kart zaten kayıtlı");
                }
                ObjectNode card = json.createObjectNode().put("LoyalityIdentifier", id).put("IdentifierDescription", r.path("IdentifierDescription").asText());
                card.putArray("Transactions");
                customer.loyalty.add(card);
                return;
            }
            case "CreateCustomerCarInfo": {
                String key = r.get("Plate").asText() + "/" + r.get("InfoType").asInt();
                String operation = r.get("OperationType").asText();
                if (operation.equals("D")) {
                    if (customer.carInfo.remove(key) == null) throw new Failure(1023, "Kayıt bulunamadı");
                } else if (operation.equals("A") || operation.equals("U")) {
                    customer.carInfo.put(key, (ObjectNode) r.get("CarInfo").deepCopy());
                } else {
                    throw new Failure(1024, "Geçersiz işlem tipi");
                }
                return;
            }
            case "GetCustomerCarInfo": {
                ArrayNode records = out.putArray("CarInfo");
                ObjectNode record = customer.carInfo.get(r.get("Plate").asText() + "/" + r.get("InfoType").asInt());
                if (record != null) records.add(record);
                return;
            }
            case "CheckUserOrder": {
                ArrayNode list = out.putArray("OrderList");
                for (ObjectNode order : orders) {
                    if (!order.get("Phone").asText().equals(phone)) continue;
                    ObjectNode item = order.deepCopy();
                    item.remove("Phone");
                    item.remove("MobileToken");
                    // A point is worth 0.01 TL: the points redeemable are the customer's points in hundredths of TL.
                    item.put("AvailablePoints", points(customer)).put("RedemptionPoints", points(customer));
                    list.add(item);
                }
                return;
            }
            case "GetUserOrder": {
                ObjectNode order = order(r.get("OrderId").asText(), phone);
                out.setAll(order);
                out.remove("Phone");
                out.remove("MobileToken");
                out.put("State", order.get("State").asText());
                return;
            }
            case "GetToken": {
                String token = token(16);
                paymentTokens.put(token, phone);
                out.put("Token", token);
                return;
            }
            case "InitMobilePayment": {
                ObjectNode order = order(r.get("OrderId").asText(), phone);
                int state = order.get("State").asInt();
                if (state != 0 && state != 1 && state != 2 && state != 5) throw new Failure(1030, "Sipariş ödemeye uygun değil");
                long amount = r.get("Amount").asLong();
                // An amount of -1 cancels the waiting order.
                if (amount == -1) {
                    order.put("State", 14).remove("MobileToken");
                    return;
                }
                long redeem = r.path("RedemptPoints").asLong();
                if (redeem > points(customer)) throw new Failure(1032, "Yetersiz puan");
                // The customer picks the amount to fuel on the phone; the order takes it.
                if (amount + redeem <= 0) throw new Failure(1031, "Ödeme tutarı hatalı");
                order.put("Amount", amount + redeem);
                String token = token(16);
                paymentTokens.put(token, phone);
                order.put("State", 2).put("MobileToken", token).put("Redeem", redeem).put("Selected", r.path("SelectedTypeOfLoyality").asInt());
                out.put("MobileToken", token);
                return;
            }
            case "CloseMobilePayment": {
                ObjectNode order = order(r.get("OrderId").asText(), phone);
                if (!r.path("PaymentToken").asText().equals(order.path("MobileToken").asText())) throw new Failure(1033, "Ödeme anahtarı hatalı");
                if (r.get("Result").asBoolean()) {
                    // The paid order carries the loyalty option it was paid with.
                    order.put("State", 10).put("MaskedPan", r.path("MaskedPan").asText()).put("TypeOfLoyality", order.path("Selected").asInt());
                    long redeem = order.path("Redeem").asLong();
                    if (redeem > 0 && !customer.loyalty.isEmpty()) {
                        customer.loyalty.get(0).withArray("Transactions").add(json.createObjectNode()
                                .put("ReqDate", order.get("StartDate").asText()).put("ReqTime", 0)
                                .put("MerchantName", order.get("MerchantName").asText()).put("PointAmount", -(int) redeem)
                                .put("BenefitType", 2).put("CampaignCode", "").put("MonetaryAmount", order.get("Amount").asLong()).put("BenefitAmount", redeem));
                    }
                } else {
                    order.put("State", 5);
                }
                order.remove("MobileToken");
                return;
            }
            default:
                throw new Failure(9999, "Bilinmeyen işlem: " + endpoint);
        }
    }

    private String sessionPhone(String session) throws Failure {
        String phone = sessions.get(session);
        if (phone == null) throw new Failure(9994, "Oturum gerekli");
        return phone;
    }

    private Customer customer(String phone) throws Failure {
        Customer customer = customers.get(phone);
        if (customer == null) throw new Failure(1002, "Kayıtlı kullanıcı bulunamadı");
        return customer;
    }

    private ObjectNode order(String orderId, String phone) throws Failure {
        for (ObjectNode order : orders) {
            if (order.get("OrderId").asText().equals(orderId) && order.get("Phone").asText().equals(phone)) return order;
        }
        throw new Failure(1034, "Sipariş bulunamadı");
    }

    private JsonNode station(String code) {
        for (JsonNode station : seed.get("stations")) if (station.get("MerchantCode").asText().equals(code)) return station;
        throw new IllegalArgumentException("no station " + code);
    }

    private ObjectNode plate(String plate) {
        return json.createObjectNode().put("AssetToken", token(8)).put("IdentifierType", "1").put("Identifier", plate)
                .put("DefaultCardToken", "").put("State", 1).put("ExpireDate", "").put("Personal", 1).put("RelatedAsset", "");
    }

    private static int points(Customer customer) {
        int sum = 0;
        for (ObjectNode card : customer.loyalty) sum += points(card);
        return sum;
    }

    private static int points(JsonNode card) {
        int sum = 0;
        for (JsonNode t : card.path("Transactions")) sum += t.get("PointAmount").asInt();
        return sum;
    }

    /** The header's Sha1 is HMAC-SHA1 of its fields, keyed with the device's fingerprint or, before activation, its time. */
    private static boolean signed(JsonNode h, String fingerprint) throws Failure {
        String text = String.join("-", h.path("PspCode").asText(), h.path("MerchantCode").asText(), h.path("OCSSId").asText(),
                h.path("DateTimeUTC").asText(), h.path("RequestId").asText(), h.path("Lang").asText(), h.path("IV").asText());
        String sha1 = h.path("Sha1").asText();
        return sha1.equals(hmac(text, h.path("DateTimeUTC").asText())) || (fingerprint != null && sha1.equals(hmac(text, fingerprint)));
    }

    private static String hmac(String text, String key) throws Failure {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new Failure(9998, "İmza hesaplanamadı");
        }
    }

    /** The password as a signed call carries it: sha512 of the stored hash and the header's DateTimeUTC, in hex. */
    private static String signedPassword(Customer customer, JsonNode header) {
        return hex(sha512((customer.passwordHex + header.get("DateTimeUTC").asText()).getBytes(StandardCharsets.UTF_8)));
    }

    private static byte[] bytes(JsonNode unsignedBytes) throws Failure {
        if (unsignedBytes == null || !unsignedBytes.isArray()) throw new Failure(1005, "Şifre eksik");
        byte[] out = new byte[unsignedBytes.size()];
        for (int i = 0; i < out.length; i++) out[i] = (byte) unsignedBytes.get(i).asInt();
        return out;
    }

    static byte[] sha512(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-512").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] data) {
        StringBuilder s = new StringBuilder();
        for (byte b : data) s.append(String.format("%02X", b & 0xFF));
        return s.toString();
    }

    private String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }
}
