package com.torvevio.mrcrazy;

/**
 * Told the uri and its new status on each status change of a cache item.
 */
public interface AudioCacheListener
{
	/**
	 * Called after the item already holds the new status, so getStatus returns it during the call.
	 */
	void onStatusChange(String uri,ItemStatus status);
}// interface AudioCacheListener------------------------------------------
