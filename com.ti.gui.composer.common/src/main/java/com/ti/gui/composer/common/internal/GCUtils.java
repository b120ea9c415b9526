package com.ti.gui.composer.common.internal;

import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;

public class GCUtils
{
	public static final String LOCAL_HOST_IP4_ADDRESS = "127.0.0.1";
	
	/**
	 * Return first free port within given range.
	 * 
	 * @param min
	 *            min port number
	 * @param max
	 *            max port number
	 * @param host
	 *            the host name or IP address, default localhost is null
	 * @return the free port or -1 and none was found.
	 */
	public static int findFreePort(int min, int max, String host)
	{
		if (host == null)
			host = LOCAL_HOST_IP4_ADDRESS;
		// Both bounds are inclusive, and the result is -1 when min > max; a successful connect
		// means something listens, so the next port is tried.
		for (int port = min; port <= max; port++)
		{
			try
			{
				Socket socket = new Socket(host, port);
				socket.close();
				continue;
			}
			catch (ConnectException e)
			{
				return port;
			}
			catch (IOException e)
			{
				// Other I/O errors count as free only when the message says "refused"; any other
				// failure skips the port.
				if (e.getMessage().contains("refused")) //$NON-NLS-1$
					return port;
			}
		}
		return -1;
	}
	
	/**
	 * Return true if the port can be connected to.
	 * 
	 * @param host
	 *            the host name or IP address
	 * @param port
	 *            the port number
	 * @return true if a connection can be made
	 */
	public static boolean ping(String host, int port)
	{
		try
		{
			// Any failure, including an unknown host, gives false.
			Socket socket = new Socket(host, port);
			socket.close();
			return true;
		}
		catch (Exception e)
		{
		}
		return false;
	}
}
