package com.torvevio.mrcrazy;

/**
 * The audio cache as the service and its bound clients use it: one CacheItem per uri.
 */
public interface AudioCacheStore
{
	ItemStatus getStatus(String uri);
	/**
	 * In AudioCacheMap, true only if the item exists and is marked downloaded; the status is not
	 * consulted.
	 */
	boolean isCached(String uri);
	void setListener(AudioCacheListener listener);
	void setStatus(String uri,ItemStatus status);
	CacheItem getItem(String uri);
	boolean hasItem(String uri);
	String getAudioCacheDir();
	String getFileName(String uri);
	void setPath(String uri,String name);
	void setProgress(String uri,int progress);
	void setProgressAndStatus(String uri,int progress,ItemStatus status);
	String getPath(String uri);
	/**
	 * Returns the path without storing it; call setPath to keep it.
	 */
	String createPath(String uri);
	void setDownloaded(String uri,boolean downloaded);
}// interface AudioCacheStore------------------------------------------
