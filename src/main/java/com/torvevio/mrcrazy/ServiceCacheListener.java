package com.torvevio.mrcrazy;

/**
 * Broadcasts each status change of the service's map and hands it on to the listener that a bound
 * client set with setListener.
 */
public class ServiceCacheListener implements AudioCacheListener
{
	final AudioCacheService service;
	public ServiceCacheListener(AudioCacheService service){this.service=service;}

	@Override
	public void onStatusChange(String uri,ItemStatus status)
	{
		// Broadcasts first, then calls the client's listener. service.listener is read at each
		// change, so a later setListener applies at once.
		service.broadcastStatusChange(uri,status);
		if (service.listener != null) service.listener.onStatusChange(uri,status);
	}//onStatusChange---------------------------------------------------------
}// class ServiceCacheListener------------------------------------------
