package com.torvevio.mrcrazy;

/**
 * Where one cache item stands, from no entry through download to ready, cancelled or failed.
 */
public enum ItemStatus
{
	/**
	 * Saved by name, so renaming a constant stops older files from loading.
	 */
	NONE,READY,QUEUED,DOWNLOADING,DOWNLOADED,CANCELLED,ERROR
}// enum ItemStatus------------------------------------------
