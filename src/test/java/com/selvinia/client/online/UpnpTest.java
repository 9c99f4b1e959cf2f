/*
 * Runs Upnp discovery and TCP port mapping against a local UpnpGateway, pointing discovery at it
 * through the Upnp.DISCOVERY_PROPERTY system property as host:port. One case checks that discover
 * finds the gateway and that addTcp and removeTcp change its mapping table. The other checks that
 * discover returns null when nothing answers within its timeout.
 */
package com.selvinia.client.online;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.UpnpGateway;

/** Upnp against the stand-in router on 127.0.0.1; nothing goes to the real multicast group. */
class UpnpTest {

  @AfterEach
  void clearSetting() {
    // The system property is global to the JVM, so it is cleared after each case to keep later
    // code from discovering on the local address.
    System.clearProperty(Upnp.DISCOVERY_PROPERTY);
  }

  @Test
  void discoversGatewayAndMapsPort() throws Exception {
    try (UpnpGateway gateway = new UpnpGateway(0, 0)) {
      System.setProperty(Upnp.DISCOVERY_PROPERTY, "127.0.0.1:" + gateway.discoveryPort());
      Upnp router = Upnp.discover(3000);
      assertNotNull(router);

      assertTrue(router.addTcp(25570, "Tales from the Seed"));
      UpnpGateway.Mapping m = gateway.mappings.get(25570);
      assertEquals(new UpnpGateway.Mapping("127.0.0.1", 25570, "Tales from the Seed"), m);

      assertTrue(router.removeTcp(25570));
      assertTrue(gateway.mappings.isEmpty());
      // A second delete is refused by the router and reported, not thrown.
      assertFalse(router.removeTcp(25570));
    }
  }

  @Test
  void noAnswerGivesNull() throws Exception {
    int unused;
    // Binding port 0 and closing the socket at once yields a free loopback port with nothing
    // listening, so discovery gets no reply and returns null once its 200 timeout runs out.
    try (DatagramSocket s = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
      unused = s.getLocalPort();
    }
    System.setProperty(Upnp.DISCOVERY_PROPERTY, "127.0.0.1:" + unused);
    assertNull(Upnp.discover(200));
  }
}
