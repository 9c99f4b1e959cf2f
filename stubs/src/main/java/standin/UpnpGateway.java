// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
// This one stands in for the router: a UPnP internet gateway device on 127.0.0.1 for Upnp.java.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Answers SSDP searches on a loopback UDP port and keeps port mappings in memory, added and deleted
 *  with SOAP over HTTP on 127.0.0.1. Start: java standin.UpnpGateway [udpPort [httpPort]]. */
public final class UpnpGateway implements AutoCloseable {
    /**
     * Unlike a real gateway, this stub keeps mappings only in memory and accepts only TCP.
     */
    static final String DEVICE = "urn:schemas-upnp-org:device:InternetGatewayDevice:1";
    static final String SERVICE = "urn:schemas-upnp-org:service:WANIPConnection:1";

    public record Mapping(String client, int internalPort, String description) {}

    /** External TCP port to its mapping. */
    public final Map<Integer, Mapping> mappings = new ConcurrentHashMap<>();
    private final DatagramSocket udp;
    private final HttpServer http;

    public UpnpGateway(int udpPort, int httpPort) throws IOException {
        InetAddress lo = InetAddress.getLoopbackAddress();
        udp = new DatagramSocket(new InetSocketAddress(lo, udpPort));
        http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
        http.createContext("/desc.xml", ex -> reply(ex, 200, "<?xml version=\"1.0\"?>"
                + "<root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device><deviceType>" + DEVICE + "</deviceType>"
                + "<friendlyName>Stand-in router</friendlyName><deviceList><device><deviceList><device>"
                + "<serviceList><service><serviceType>" + SERVICE + "</serviceType><controlURL>/ctl/ipconn</controlURL>"
                + "</service></serviceList></device></deviceList></device></deviceList></device></root>"));
        http.createContext("/ctl/ipconn", this::control);
        http.start();
        Thread t = new Thread(this::answer, "UpnpGateway ssdp");
        t.setDaemon(true);
        t.start();
    }

    public int discoveryPort() { return udp.getLocalPort(); }

    public int httpPort() { return http.getAddress().getPort(); }

    private void answer() {
        byte[] buf = new byte[2048];
        while (!udp.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                udp.receive(p);
                String q = new String(buf, 0, p.getLength(), StandardCharsets.US_ASCII);
                if (!q.startsWith("M-SEARCH") || !(q.contains(DEVICE) || q.contains("ssdp:all"))) continue;
                byte[] r = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=120\r\nST: " + DEVICE + "\r\nUSN: uuid:standin-gateway::"
                        + DEVICE + "\r\nLOCATION: http://127.0.0.1:" + httpPort() + "/desc.xml\r\n\r\n")
                        .getBytes(StandardCharsets.US_ASCII);
                udp.send(new DatagramPacket(r, r.length, p.getSocketAddress()));
            } catch (IOException e) {
                if (!udp.isClosed()) System.err.println("[gateway] " + e);
            }
        }
    }

    private void control(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String action = String.valueOf(ex.getRequestHeaders().getFirst("SOAPAction"));
        // NewRemoteHost, NewLeaseDuration and NewEnabled are never read, so mappings here never
        // expire, unlike a spec gateway that honours the lease.
        int port = Integer.parseInt(arg(body, "NewExternalPort", "-1"));
        if (!"TCP".equals(arg(body, "NewProtocol", "")) || port <= 0) {
            reply(ex, 500, fault(402, "Invalid Args"));
        } else if (action.endsWith("#AddPortMapping\"")) {
            Mapping m = new Mapping(arg(body, "NewInternalClient", ""),
                    Integer.parseInt(arg(body, "NewInternalPort", "-1")), arg(body, "NewPortMappingDescription", ""));
            // Replaces any existing mapping on the same external port without error, whereas an
            // IGD answers 718 ConflictInMappingEntry when the port is held for another client.
            mappings.put(port, m);
            System.out.println("[gateway] mapped TCP " + port + " -> " + m.client() + ":" + m.internalPort()
                    + " (" + m.description() + ")");
            reply(ex, 200, envelope("<u:AddPortMappingResponse xmlns:u=\"" + SERVICE + "\"/>"));
        } else if (action.endsWith("#DeletePortMapping\"")) {
            if (mappings.remove(port) == null) {
                reply(ex, 500, fault(714, "NoSuchEntryInArray"));
                return;
            }
            System.out.println("[gateway] removed TCP " + port);
            reply(ex, 200, envelope("<u:DeletePortMappingResponse xmlns:u=\"" + SERVICE + "\"/>"));
        } else {
            reply(ex, 500, fault(401, "Invalid Action"));
        }
    }

    private static String arg(String body, String tag, String fallback) {
        Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(body);
        return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&") : fallback;
    }

    private static String envelope(String inner) {
        return "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
                + inner + "</s:Body></s:Envelope>";
    }

    private static String fault(int code, String text) {
        return envelope("<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>"
                + "<UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + code + "</errorCode>"
                + "<errorDescription>" + text + "</errorDescription></UPnPError></detail></s:Fault>");
    }

    private static void reply(HttpExchange ex, int code, String xml) throws IOException {
        byte[] b = xml.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    @Override
    public void close() {
        udp.close();
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        UpnpGateway g = new UpnpGateway(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("UpnpGateway: discovery udp 127.0.0.1:" + g.discoveryPort() + ", http 127.0.0.1:"
                + g.httpPort() + "; point the mod at it with -D" + "selvinia.upnp.discovery=127.0.0.1:" + g.discoveryPort());
    }
}
