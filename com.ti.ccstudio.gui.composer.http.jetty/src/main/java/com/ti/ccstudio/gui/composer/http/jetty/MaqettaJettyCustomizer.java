/*
 * Picks a free port for the Jetty HTTP connector that Equinox starts, binds it to localhost, and
 * records the port in a static field and in system properties, where the static getters and other
 * code can read it.
 */
package com.ti.ccstudio.gui.composer.http.jetty;

import com.ti.gui.composer.common.internal.GCUtils;

import java.util.Dictionary;

import org.eclipse.equinox.http.jetty.JettyCustomizer;
import org.eclipse.jetty.server.AbstractNetworkConnector;

/**
 * Customize the Jetty instance started by Equinox.
 */
public class MaqettaJettyCustomizer extends JettyCustomizer {

    private static String host = "localhost";

    /**
     * Stays null until customizeHttpConnector handles a network connector.
     */
    private static Integer port = null;
    
    public static String getHost() {
        return host;
    }
    
    public static Integer getPort() {
        return port;
    }
    
    @Override
    public Object customizeHttpConnector(Object connectorInstance, Dictionary<String, ?> settings) {
        // Other connector types are returned unchanged.
        if(connectorInstance instanceof AbstractNetworkConnector) {
            // Searches from 8081 to 9091 on the host.
            port = GCUtils.findFreePort(8081, 9091, host);
            AbstractNetworkConnector con = (AbstractNetworkConnector)connectorInstance;
            con.setPort(port);
            con.setHost(host);
            // Reads the port back from the connector, so the stored value matches what the
            // connector reports.
            port = con.getPort();
            
            // Publish the chosen port and host as system properties
            System.setProperty("org.eclipse.equinox.http.jetty.http.port", port.toString());
            System.setProperty("org.eclipse.equinox.http.jetty.http.host", host);
        }
        return connectorInstance;
    }
}
