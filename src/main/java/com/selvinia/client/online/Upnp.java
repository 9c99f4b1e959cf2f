/*
 * Finds an internet gateway and forwards TCP ports on it through UPnP. discover sends one SSDP
 * search, reads the LOCATION header of each reply, fetches that device description and keeps the
 * first WANIPConnection or WANPPPConnection service it finds. It then opens a TCP probe to the
 * service's control URL to learn which local address reaches the router. Instances come only from
 * discover, so the control URL, the service type and the local address always describe one parsed
 * service. addTcp and removeTcp then post SOAP actions to that URL through call, sharing one
 * static HTTP client.
 */
package com.selvinia.client.online;

import com.selvinia.SelviNia;

import java.io.ByteArrayInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import javax.annotation.Nullable;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The router's port forwarding over UPnP: SSDP discovery of an internet gateway device, then SOAP
 *  calls to its WAN IP (or PPP) connection service. Every failure is logged and returned, not thrown. */
public final class Upnp {

  /** "host:port" to send the discovery search to; runs and tests point it at a stand-in. */
  static final String DISCOVERY_PROPERTY = "selvinia.upnp.discovery";
  /**
   * The SSDP multicast group and port, used when the system property is unset.
   */
  private static final String DEFAULT_DISCOVERY = "239.255.255.250:1900";

  /**
   * A single HTTP/1.1 client serves both the description fetch and every SOAP call, with a
   * 5-second connect timeout.
   */
  private static final HttpClient HTTP = HttpClient.newBuilder()
      .version(HttpClient.Version.HTTP_1_1).connectTimeout(Duration.ofSeconds(5)).build();

  /**
   * An absolute URL, already resolved against URLBase or the description's location.
   */
  private final URI control;
  /**
   * Sent as the SOAP action's namespace and as the part of the SOAPAction header before '#'.
   */
  private final String serviceType;
  /** This computer's address as the router sees it, the target of the mapping. */
  private final String localAddress;

  private Upnp(URI control, String serviceType, String localAddress) {
    this.control = control;
    this.serviceType = serviceType;
    this.localAddress = localAddress;
  }

  /** Searches for a gateway for up to timeoutMs; null when none answers with a usable service. */
  public static @Nullable Upnp discover(int timeoutMs) {
    String setting = System.getProperty(DISCOVERY_PROPERTY, DEFAULT_DISCOVERY);
    int colon = setting.lastIndexOf(':');
    // One deadline covers the whole search, however many replies arrive.
    long deadline = System.currentTimeMillis() + timeoutMs;
    try (DatagramSocket socket = new DatagramSocket()) {
      InetSocketAddress target = new InetSocketAddress(setting.substring(0, colon),
          Integer.parseInt(setting.substring(colon + 1).trim()));
      // HOST repeats the setting as given. MX 2 lets devices wait up to two seconds before
      // answering, and ST asks only for version 1 internet gateway devices.
      byte[] search = ("M-SEARCH * HTTP/1.1\r\nHOST: " + setting + "\r\nMAN: \"ssdp:discover\"\r\nMX: 2\r\n"
          + "ST: urn:schemas-upnp-org:device:InternetGatewayDevice:1\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
      socket.send(new DatagramPacket(search, search.length, target));
      // The 2048-byte buffer is reused for every reply, and the datagram socket drops any bytes
      // beyond it.
      byte[] buf = new byte[2048];
      // Every answer is tried in turn until one leads to a connection service or time runs out.
      while (true) {
        long left = deadline - System.currentTimeMillis();
        if (left <= 0) return null;
        // The remaining time is always positive here because of the check above. Using it as the
        // receive timeout keeps each wait from running past the deadline.
        socket.setSoTimeout((int) left);
        DatagramPacket reply = new DatagramPacket(buf, buf.length);
        try {
          socket.receive(reply);
        } catch (SocketTimeoutException e) {
          return null;
        }
        // Only reply.getLength() bytes are decoded, so leftovers from an earlier, longer reply in
        // the shared buffer are ignored.
        String location = header(new String(buf, 0, reply.getLength(), StandardCharsets.US_ASCII), "LOCATION");
        if (location == null) continue;
        try {
          // The description fetch gets its own timeout rather than the time left before the
          // deadline.
          Upnp found = fromDescription(URI.create(location.trim()), timeoutMs);
          if (found != null) {
            SelviNia.LOG.info("[es] UPnP gateway at " + location.trim() + " (" + found.serviceType + ")");
            return found;
          }
        } catch (InterruptedException e) {
          // The interrupt flag is set again so callers still see the interruption; the search then
          // stops.
          Thread.currentThread().interrupt();
          return null;
        } catch (Exception e) {
          SelviNia.LOG.warn("[es] UPnP device at " + location + " could not be read: " + e);
        }
      }
    } catch (Exception e) {
      SelviNia.LOG.warn("[es] UPnP discovery failed: " + e);
      return null;
    }
  }

  /**
   * Matches the header name without regard to case and returns everything after the first colon,
   * untrimmed. For "LOCATION: <url>", any colons inside the URL stay in the value, and the caller
   * trims the leading space.
   */
  private static @Nullable String header(String response, String name) {
    for (String line : response.split("\r?\n")) {
      int colon = line.indexOf(':');
      if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) return line.substring(colon + 1);
    }
    return null;
  }

  /** Reads the device description and picks its WANIPConnection or WANPPPConnection service. */
  private static @Nullable Upnp fromDescription(URI location, int timeoutMs) throws Exception {
    // The request timeout is never below one second, even for a small timeoutMs.
    HttpResponse<byte[]> res = HTTP.send(HttpRequest.newBuilder(location)
        .timeout(Duration.ofMillis(Math.max(timeoutMs, 1000))).GET().build(), HttpResponse.BodyHandlers.ofByteArray());
    // A non-200 answer yields null, so discover moves on to the next reply.
    if (res.statusCode() != 200) return null;
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setExpandEntityReferences(false);
    // A description with a DOCTYPE makes parse throw, and discover logs that device as unreadable.
    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(res.body()));
    // Relative control URLs resolve against URLBase when the description gives one.
    NodeList base = doc.getElementsByTagName("URLBase");
    URI root = base.getLength() > 0 && !base.item(0).getTextContent().isBlank()
        ? URI.create(base.item(0).getTextContent().trim()) : location;
    // getElementsByTagName searches the whole document, including services of nested devices. The
    // first matching service in document order wins.
    NodeList services = doc.getElementsByTagName("service");
    for (int i = 0; i < services.getLength(); i++) {
      Element service = (Element) services.item(i);
      String type = text(service, "serviceType");
      String control = text(service, "controlURL");
      // For example, "urn:schemas-upnp-org:service:WANIPConnection:1" passes this check, while a
      // service lacking either child element is skipped.
      if (control == null || type == null
          || !(type.contains(":WANIPConnection:") || type.contains(":WANPPPConnection:"))) continue;
      URI url = root.resolve(control);
      // The mapping must name this computer by the address that reaches the router.
      try (Socket probe = new Socket()) {
        // A URL without a port is probed on 80. If the connect fails, the exception leaves this
        // method, so later services in the same description are not tried.
        probe.connect(new InetSocketAddress(url.getHost(), url.getPort() < 0 ? 80 : url.getPort()), 5000);
        return new Upnp(url, type, probe.getLocalAddress().getHostAddress());
      }
    }
    return null;
  }

  /**
   * Returns the trimmed text of the first descendant with that tag, or null when there is none.
   */
  private static @Nullable String text(Element parent, String tag) {
    NodeList list = parent.getElementsByTagName(tag);
    return list.getLength() == 0 ? null : list.item(0).getTextContent().trim();
  }

  /** Forwards the router's TCP port to the same port on this computer, with no lease limit. */
  public boolean addTcp(int port, String description) {
    // The external and internal ports are the same, and an empty remote host is sent. The lease of
    // 0 is what the method comment calls no lease limit, and only the description is escaped.
    boolean ok = call("AddPortMapping", "<NewRemoteHost></NewRemoteHost><NewExternalPort>" + port
        + "</NewExternalPort><NewProtocol>TCP</NewProtocol><NewInternalPort>" + port
        + "</NewInternalPort><NewInternalClient>" + localAddress + "</NewInternalClient><NewEnabled>1</NewEnabled>"
        + "<NewPortMappingDescription>" + escape(description) + "</NewPortMappingDescription>"
        + "<NewLeaseDuration>0</NewLeaseDuration>");
    if (ok) SelviNia.LOG.info("[es] UPnP mapped TCP port " + port + " to " + localAddress);
    return ok;
  }

  /**
   * Deletes the TCP mapping by its external port and returns true only when the router answers
   * 200.
   */
  public boolean removeTcp(int port) {
    boolean ok = call("DeletePortMapping", "<NewRemoteHost></NewRemoteHost><NewExternalPort>" + port
        + "</NewExternalPort><NewProtocol>TCP</NewProtocol>");
    if (ok) SelviNia.LOG.info("[es] UPnP removed the mapping of TCP port " + port);
    return ok;
  }

  /**
   * Wraps the arguments in a SOAP 1.1 envelope whose action element is in the service's namespace.
   * It returns true only on HTTP 200; a refusal is logged with its body, any exception is logged,
   * and both return false.
   */
  private boolean call(String action, String arguments) {
    String body = "<?xml version=\"1.0\"?>\r\n<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
        + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:" + action + " xmlns:u=\""
        + serviceType + "\">" + arguments + "</u:" + action + "></s:Body></s:Envelope>";
    try {
      HttpResponse<String> res = HTTP.send(HttpRequest.newBuilder(control).timeout(Duration.ofSeconds(5))
          .header("Content-Type", "text/xml; charset=\"utf-8\"")
          .header("SOAPAction", "\"" + serviceType + "#" + action + "\"")
          .POST(HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8)).build(),
          HttpResponse.BodyHandlers.ofString());
      if (res.statusCode() == 200) return true;
      SelviNia.LOG.warn("[es] UPnP " + action + " refused (" + res.statusCode() + "): " + res.body());
    } catch (InterruptedException e) {
      // The interrupt flag is restored and the method falls through to return false.
      Thread.currentThread().interrupt();
    } catch (Exception e) {
      SelviNia.LOG.warn("[es] UPnP " + action + " failed: " + e);
    }
    return false;
  }

  /**
   * '&' is replaced first so the entities added afterwards are not escaped again: "a<b" becomes
   * "a&lt;b" rather than "a&amp;lt;b".
   */
  private static String escape(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }
}
