package pushserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the push server and its SMS gateway, which can't be had: a plain HTTP server on
 * 127.0.0.1, holding the services it is made with.
 * <ul>
 * <li>GET mp/getServices?appName= lists the app's services: name, id, content and the address of
 * each one's user service description (USD);</li>
 * <li>GET usd/&lt;service id&gt; answers that USD;</li>
 * <li>GET mp/userRegister?action=register|deregister&amp;serviceId=&amp;msisdn=&amp;port= records or
 * drops a registration.</li>
 * </ul>
 * Its SMS side answers a registration SMS with "ACK:" and the phone's MSISDN, and turns a push of
 * a text to a service into the SMS "t&lt;service id&gt;|&lt;text&gt;" for each MSISDN registered
 * to it.
 */
public class PushServer {

    /** The gateway's number, where phones send the registration SMS. */
    public static final String GATEWAY = "+15550100000";
    private static final String REGISTRATION_PREFIX = "labs mjp REG:";

    /** One push service. */
    public static class Service {
        final String appName, name, id, desc, image;

        public Service(String appName, String name, String id, String desc, String image) {
            this.appName = appName;
            this.name = name;
            this.id = id;
            this.desc = desc;
            this.image = image;
        }
    }

    /** One SMS from the gateway to a phone. */
    public static class Sms {
        public final String msisdn, text;

        public Sms(String msisdn, String text) {
            this.msisdn = msisdn;
            this.text = text;
        }

        /** The SMS as the phone receives it: an SMS-DELIVER PDU (3GPP TS 23.040), text in UCS-2. */
        public byte[] pdu() {
            byte[] data = text.getBytes(StandardCharsets.UTF_16BE);
            if (data.length > 140) {
                throw new IllegalArgumentException("Longer than one SMS: " + text);
            }
            String digits = GATEWAY.substring(1);
            ByteArrayOutputStream pdu = new ByteArrayOutputStream();
            pdu.write(0x00); // no service centre address
            pdu.write(0x04); // SMS-DELIVER, no more messages to send
            pdu.write(digits.length());
            pdu.write(0x91); // international number
            for (int i = 0; i < digits.length(); i += 2) {
                int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
                pdu.write(high << 4 | digits.charAt(i) - '0');
            }
            pdu.write(0x00); // protocol identifier
            pdu.write(0x08); // data coding: UCS-2
            LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
            int[] stamp = {now.getYear() % 100, now.getMonthValue(), now.getDayOfMonth(), now.getHour(),
                now.getMinute(), now.getSecond(), 0};
            for (int value : stamp) {
                pdu.write((value % 10) << 4 | value / 10);
            }
            pdu.write(data.length);
            pdu.write(data, 0, data.length);
            return pdu.toByteArray();
        }
    }

    private final Map<String, Service> services = new LinkedHashMap<String, Service>();
    private final Map<String, Set<String>> registrations = new ConcurrentHashMap<String, Set<String>>();
    private HttpServer http;

    public PushServer(Service... list) {
        for (Service service : list) {
            services.put(service.id, service);
        }
    }

    /** Starts listening on 127.0.0.1 at port, or at a free port for 0, and returns the port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/mp/getServices", exchange -> answer(exchange, 200, serviceList(query(exchange).get("appName"))));
        http.createContext("/usd/", exchange -> {
            Service service = services.get(exchange.getRequestURI().getPath().substring("/usd/".length()));
            answer(exchange, service == null ? 404 : 200, service == null ? "No such service" : usd(service));
        });
        http.createContext("/mp/userRegister", exchange -> {
            Map<String, String> query = query(exchange);
            answer(exchange, register(query.get("action"), query.get("serviceId"), query.get("msisdn"), query.get("port")), "");
        });
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The MSISDNs registered to a service. */
    public Set<String> registrations(String serviceId) {
        Set<String> msisdns = registrations.get(serviceId);
        return msisdns == null ? Collections.<String>emptySet() : msisdns;
    }

    /** Takes an SMS that a phone sent to the gateway and returns the gateway's answers. */
    public List<Sms> receiveSms(String fromMsisdn, String text) {
        List<Sms> answers = new ArrayList<Sms>();
        if (text.startsWith(REGISTRATION_PREFIX)) {
            answers.add(new Sms(fromMsisdn, "ACK:" + fromMsisdn));
        }
        return answers;
    }

    /** Pushes a text to a service: returns the SMS for each MSISDN registered to it. */
    public List<Sms> push(String serviceId, String text) {
        List<Sms> messages = new ArrayList<Sms>();
        for (String msisdn : registrations(serviceId)) {
            messages.add(new Sms(msisdn, "t" + serviceId + "|" + text));
        }
        return messages;
    }

    private int register(String action, String serviceId, String msisdn, String port) {
        if (msisdn == null || msisdn.isEmpty() || port == null) {
            return 400;
        }
        if (!services.containsKey(serviceId)) {
            return 404;
        }
        if ("register".equals(action)) {
            registrations.computeIfAbsent(serviceId, id -> ConcurrentHashMap.newKeySet()).add(msisdn);
        } else if ("deregister".equals(action)) {
            registrations(serviceId).remove(msisdn);
        } else {
            return 400;
        }
        return 200;
    }

    private String serviceList(String appName) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<services>\n");
        for (Service service : services.values()) {
            if (service.appName.equals(appName)) {
                xml.append("  <service name=\"").append(escape(service.name)).append("\" id=\"").append(service.id)
                        .append("\">\n    <content desc=\"").append(escape(service.desc)).append("\" image=\"")
                        .append(escape(service.image)).append("\"/>\n    <access mbms=\"http://127.0.0.1:")
                        .append(http.getAddress().getPort()).append("/usd/").append(service.id)
                        .append("\"/>\n  </service>\n");
            }
        }
        return xml.append("</services>\n").toString();
    }

    private static String usd(Service service) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<bundleDescription xmlns=\"urn:3GPP:metadata:2005:MBMS:userServiceDescription\">\n"
                + "  <userServiceDescription serviceId=\"" + service.id + "\">\n"
                + "    <name>" + escape(service.name) + "</name>\n"
                + "    <deliveryMethod accessGroupId=\"1\" sessionDescriptionURI=\"sdp/" + service.id + "\"/>\n"
                + "  </userServiceDescription>\n</bundleDescription>\n";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static Map<String, String> query(HttpExchange exchange) throws UnsupportedEncodingException {
        Map<String, String> values = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    values.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return values;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
