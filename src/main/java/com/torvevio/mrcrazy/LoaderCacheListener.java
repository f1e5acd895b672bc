package com.torvevio.mrcrazy;

/**
 * The listener of a map that the loader receiver put in place: it serves that receiver's service.
 */
public class LoaderCacheListener extends ServiceCacheListener
{
	public LoaderCacheListener(AudioCacheService$AudioCacheLoaderReceiver receiver)
	{
		// Works as a ServiceCacheListener for the receiver's service.
		super(receiver.service);
	}
}// class LoaderCacheListener------------------------------------------
