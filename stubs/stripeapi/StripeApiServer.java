/*
 * Keeps every object it creates in one in-memory map and answers only the routes in route(). It
 * reads no Authorization header, unlike Stripe, which answers a request without a valid API key
 * with status 401.
 */
package stripeapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for Stripe's API (a billing service): a small HTTPS server for api.stripe.com on
 * 127.0.0.1:443, which stripe-android reaches through the settings in surefire's argLine
 * (jdk.net.hosts.file, and a trust store holding the certificate that the build makes for
 * api.stripe.com; the server's key is in the key store named by stripe.keystore). It keeps what it
 * is sent and answers from it, as Stripe's test mode does: card tokens, payment methods from a
 * token or card data, setup intents and their confirmation. It charges nothing; a card numbered as
 * Stripe's test card 4000000000000002 is declined.
 */
public final class StripeApiServer {
    private static final String DECLINED_CARD = "4000000000000002";
    private static HttpsServer server;
    private static final Map<String, JSONObject> objects = new ConcurrentHashMap<>();

    /** Starts the server once; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (server != null) return;
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("stripe.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/v1/", StripeApiServer::handle);
        server.start();
    }

    private static final class StripeError extends Exception {
        final int status;
        final JSONObject error = new JSONObject();

        StripeError(int status, String type, String code, String message) throws JSONException {
            super(message);
            this.status = status;
            error.put("type", type).put("code", code).put("message", message);
        }
    }

    private static void handle(HttpExchange exchange) {
        int status = 200;
        JSONObject body;
        try {
            try {
                String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String query = exchange.getRequestURI().getRawQuery();
                Map<String, String> params = parse(query == null ? form : query + "&" + form);
                body = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath().split("/"), params);
            } catch (StripeError e) {
                status = e.status;
                body = new JSONObject().put("error", e.error);
            }
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            exchange.close();
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    /** Path parts: "", "v1", resource, id, action. */
    private static JSONObject route(String method, String[] path, Map<String, String> params) throws Exception {
        String resource = path.length > 2 ? path[2] : "";
        if (method.equals("POST") && path.length == 3 && resource.equals("tokens")) {
            JSONObject card = card(params, "card");
            return store(new JSONObject().put("id", id("tok")).put("object", "token").put("type", "card")
                    .put("created", now()).put("livemode", false).put("used", false).put("card", card));
        }
        if (method.equals("POST") && path.length == 3 && resource.equals("payment_methods")) {
            return paymentMethod(params, "");
        }
        // The new setup intent ignores every parameter sent, so usage and payment method types are
        // fixed here, whereas Stripe sets them from the request.
        if (method.equals("POST") && path.length == 3 && resource.equals("setup_intents")) {
            String id = id("seti");
            return store(new JSONObject().put("id", id).put("object", "setup_intent")
                    .put("client_secret", id + "_secret_" + id("").substring(1)).put("created", now())
                    .put("livemode", false).put("payment_method_types", new JSONArray().put("card"))
                    .put("status", "requires_payment_method").put("usage", "off_session"));
        }
        if (resource.equals("setup_intents") && path.length >= 4) {
            JSONObject intent = find(path[3], "setup_intent");
            if (!intent.getString("client_secret").equals(params.get("client_secret"))) {
                throw new StripeError(400, "invalid_request_error", "setup_intent_invalid_parameter",
                        "The client_secret provided does not match the client_secret associated with the SetupIntent.");
            }
            if (method.equals("POST") && path.length == 5 && path[4].equals("confirm")) {
                return confirm(intent, params);
            }
            if (method.equals("GET") && path.length == 4) {
                JSONObject answer = new JSONObject(intent.toString());
                if ("payment_method".equals(params.get("expand[]")) && intent.has("payment_method")) {
                    answer.put("payment_method", objects.get(intent.getString("payment_method")));
                }
                return answer;
            }
        }
        throw new StripeError(404, "invalid_request_error", null, "Unrecognized request URL (" + method + ")");
    }

    private static JSONObject confirm(JSONObject intent, Map<String, String> params) throws Exception {
        // Builds the payment method only from payment_method_data. Stripe also confirms with an
        // existing payment_method id, but a confirm that names only such an id fails here with
        // incorrect_number.
        JSONObject paymentMethod = paymentMethod(params, "payment_method_data");
        // Only raw card data with this number is declined; a token made from it confirms
        // successfully here, while Stripe declines that test card at confirmation however it
        // arrives.
        if (DECLINED_CARD.equals(params.get("payment_method_data[card][number]"))) {
            StripeError declined = new StripeError(402, "card_error", "card_declined", "Your card was declined.");
            declined.error.put("decline_code", "generic_decline");
            intent.put("status", "requires_payment_method").put("last_setup_error", declined.error);
            throw declined;
        }
        return intent.put("payment_method", paymentMethod.getString("id")).put("status", "succeeded")
                .put("last_setup_error", JSONObject.NULL);
    }

    /** A card payment method from card[token] or card data under the given prefix. */
    private static JSONObject paymentMethod(Map<String, String> params, String prefix) throws Exception {
        String card = prefix.isEmpty() ? "card" : prefix + "[card]";
        JSONObject details;
        if (params.containsKey(card + "[token]")) {
            JSONObject token = find(params.get(card + "[token]"), "token");
            if (token.getBoolean("used")) {
                throw new StripeError(400, "invalid_request_error", "token_already_used",
                        "You cannot use a Stripe token more than once: " + token.getString("id") + ".");
            }
            token.put("used", true);
            details = token.getJSONObject("card");
        } else {
            details = card(params, card);
        }
        return store(new JSONObject().put("id", id("pm")).put("object", "payment_method").put("type", "card")
                .put("created", now()).put("livemode", false).put("card", details)
                .put("billing_details", new JSONObject().put("address", new JSONObject())));
    }

    /** Validates the card data under the prefix, as Stripe would. */
    private static JSONObject card(Map<String, String> params, String prefix) throws Exception {
        String number = params.getOrDefault(prefix + "[number]", "");
        int month = Integer.parseInt(params.getOrDefault(prefix + "[exp_month]", "0"));
        int year = Integer.parseInt(params.getOrDefault(prefix + "[exp_year]", "0"));
        if (!number.matches("\\d{13,19}") || !luhn(number)) {
            throw cardError("incorrect_number", "Your card number is incorrect.");
        }
        // A month outside 1 to 12 gives invalid_expiry_year here, where Stripe uses
        // invalid_expiry_month.
        if (month < 1 || month > 12 || year * 12 + month < java.time.YearMonth.now().getYear() * 12
                + java.time.YearMonth.now().getMonthValue()) {
            throw cardError("invalid_expiry_year", "Your card's expiration date is invalid.");
        }
        if (!params.getOrDefault(prefix + "[cvc]", "").matches("\\d{3,4}")) {
            throw cardError("invalid_cvc", "Your card's security code is invalid.");
        }
        String brand = number.startsWith("4") ? "visa" : number.matches("(5[1-5]|2[2-7]).*") ? "mastercard"
                : number.matches("3[47].*") ? "amex" : number.matches("(6011|65).*") ? "discover"
                : number.startsWith("35") ? "jcb" : "unknown";
        // Funding and country are fixed, unlike Stripe, which derives them from the card number's
        // range.
        return new JSONObject().put("id", id("card")).put("object", "card").put("brand", brand)
                .put("last4", number.substring(number.length() - 4)).put("exp_month", month).put("exp_year", year)
                .put("funding", "credit").put("country", "US");
    }

    private static StripeError cardError(String code, String message) throws JSONException {
        return new StripeError(402, "card_error", code, message);
    }

    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (digit * 2 > 9 ? digit * 2 - 9 : digit * 2) : digit;
        }
        return sum % 10 == 0;
    }

    private static JSONObject find(String id, String object) throws Exception {
        JSONObject found = objects.get(id == null ? "" : id);
        if (found == null || !found.getString("object").equals(object)) {
            throw new StripeError(404, "invalid_request_error", "resource_missing",
                    "No such " + object + ": '" + id + "'");
        }
        return found;
    }

    private static JSONObject store(JSONObject object) throws JSONException {
        objects.put(object.getString("id"), object);
        return object;
    }

    private static String id(String prefix) {
        return prefix + "_" + UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
