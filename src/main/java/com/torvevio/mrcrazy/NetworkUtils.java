package com.torvevio.mrcrazy;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Network checks that need no Context.
 */
public final class NetworkUtils
{
	private NetworkUtils(){}

	/**
	 * True when a network interface other than loopback is up.
	 */
	public static boolean isAvailable()
	{
		try
		{
			for (NetworkInterface networkInterface:
				Collections.list(NetworkInterface.getNetworkInterfaces()))
			{
				// Any interface that is up and not loopback counts, whether or not it reaches
				// beyond the device.
				if (networkInterface.isUp() && !networkInterface.isLoopback()) return true;
			}
		}catch (SocketException e){
		}
		// A SocketException while listing interfaces also counts as no network.
		return false;
	}//isAvailable------------------------------------------------------------
}// class NetworkUtils------------------------------------------
