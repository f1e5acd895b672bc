package com.torvevio.mrcrazy;

/**
 * One entry of the audio cache: where the file lives, its status, its progress and whether it has
 * been downloaded.
 */
public class CacheItem
{
	/**
	 * These defaults (empty path, NONE, 0, false) match what AudioCacheMap getters return for an
	 * absent uri.
	 */
	public String path="";
	public ItemStatus status=ItemStatus.NONE;
	public int progress;
	public boolean downloaded;

	public static CacheItem empty()
	{
		return new CacheItem();
	}//empty-----------------------------------------------------------------
}// class CacheItem------------------------------------------
