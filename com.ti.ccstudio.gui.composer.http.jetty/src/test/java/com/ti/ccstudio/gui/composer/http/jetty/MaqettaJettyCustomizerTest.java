/*
 * Checks that MaqettaJettyCustomizer gives a connector a port in 8081..9091 and publishes that
 * port and the connector's host as the Equinox Jetty system properties.
 */
package com.ti.ccstudio.gui.composer.http.jetty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.Test;

public class MaqettaJettyCustomizerTest
{
   // Equinox's Jetty gets a free localhost port in 8081..9091, published for MaqettaLoader
   @Test
   public void setsAFreePortAndPublishesIt() throws Exception
   {
      ServerConnector connector = new ServerConnector(new Server());
      new MaqettaJettyCustomizer().customizeHttpConnector(connector, null);
      int port = connector.getPort();
      assertTrue(port >= 8081 && port <= 9091);
      assertEquals(Integer.toString(port), System.getProperty("org.eclipse.equinox.http.jetty.http.port"));
      assertEquals(connector.getHost(), System.getProperty("org.eclipse.equinox.http.jetty.http.host"));
      // Opening and then closing shows that the chosen port can actually be bound.
      connector.open();
      connector.close();
   }
}
