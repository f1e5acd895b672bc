package com.torvevio.mrcrazy;

import android.os.Binder;

/**
 * Hands a bound client the service itself.
 */
public class AudioCacheBinder extends Binder
{
	private final AudioCacheService service;
	public AudioCacheBinder(AudioCacheService service){super();this.service=service;}

	/**
	 * Only a client in the same process can cast the binder it gets back to this class and call
	 * the service directly.
	 */
	public AudioCacheService getService()
	{
		return service;
	}//getService-------------------------------------------------------------
}// class AudioCacheBinder------------------------------------------
