/*
 * Keeps one CacheItem per uri in a HashMap and serves it through AudioCacheStore; reads never add
 * entries, while writes go through itemFor and change the stored item in place. Only setStatus
 * reports to the listener. The Parcel form is a count followed by five fields per entry, read back
 * by CREATOR in the same order, and AudioCacheSaver and AudioCacheLoader rely on that to store the
 * map as raw bytes. File locations come from a name-based UUID of the uri under a folder in
 * external storage.
 */
package com.torvevio.mrcrazy;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The audio cache as a map from uri to CacheItem. Each setter creates the item when it is absent;
 * getters fall back to NONE, false, "" or an empty item. Parcelable, so the saver and loader can
 * carry it; the listener is not part of it.
 */
public class AudioCacheMap implements AudioCacheStore, Parcelable
{
	/**
	 * A single shared instance, not a fresh map for each use.
	 */
	static final AudioCacheMap EMPTY=new AudioCacheMap();

	private final HashMap<String,CacheItem> items=new HashMap<String,CacheItem>();
	/**
	 * Not written to the Parcel, so a map rebuilt by CREATOR has no listener until setListener is
	 * called.
	 */
	private AudioCacheListener listener;

	public AudioCacheMap()
	{
	}


	/**
	 * Get-or-create: returns the stored item itself, so callers write its fields directly; used by
	 * every setter and by CREATOR.
	 */
	private CacheItem itemFor(String uri)
	{
		CacheItem item=items.get(uri);
		if (item==null)
		{
			item=CacheItem.empty();
			items.put(uri,item);
		}
		return item;
	}//itemFor------------------------------------------------------------------


	@Override
	public ItemStatus getStatus(String uri)
	{
		CacheItem item=items.get(uri);
		return item==null ? ItemStatus.NONE : item.status;
	}//getStatus--------------------------------------------------------------


	/**
	 * Only the downloaded flag counts; an item whose status is DOWNLOADED but whose flag is false
	 * is not cached.
	 */
	@Override
	public boolean isCached(String uri)
	{
		CacheItem item=items.get(uri);
		return item != null && item.downloaded;
	}//isCached--------------------------------------------------------------


	@Override
	public void setListener(AudioCacheListener listener)
	{
		this.listener=listener;
	}//---------------------------------------------------------------------


	/**
	 * The status is stored before the listener runs, and the listener is called even when the
	 * status has not changed.
	 */
	@Override
	public void setStatus(String uri,ItemStatus status)
	{
		itemFor(uri).status=status;
		if (listener != null) listener.onStatusChange(uri,status);
	}//setStatus--------------------------------------------------------------


	/**
	 * An absent uri gets a fresh item that is not stored, so writes to it are lost; a present uri
	 * gets the live item.
	 */
	@Override
	public CacheItem getItem(String uri)
	{
		CacheItem item=items.get(uri);
		return item==null ? CacheItem.empty() : item;
	}//getItem-----------------------------------------------------------------


	@Override
	public boolean hasItem(String uri)
	{
		return items.containsKey(uri);
	}// hasItem-----------------------------------------------------------------


	/**
	 * Built again on each call; the folder is not created here.
	 */
	@Override
	public String getAudioCacheDir()
	{
		return new File(Environment.getExternalStorageDirectory(),"com.torvevio.mrcrazy_audio")
			.getPath();
	}//getAudioCacheDir------------------------------------------------------------


	/**
	 * A name-based UUID of the uri, so two different uris never share a file.
	 */
	@Override
	public String getFileName(String uri)
	{
		// A type-3 (MD5-based) UUID, so the same uri gives the same 36-character name in every run
		// and after a reload.
		return UUID.nameUUIDFromBytes(uri.getBytes(StandardCharsets.UTF_8)).toString();
	}//getFileName------------------------------------------------------------


	@Override
	public void setPath(String uri,String name)
	{
		itemFor(uri).path=name;
	}//setPath-----------------------------------------------------


	@Override
	public void setProgress(String uri,int progress)
	{
		itemFor(uri).progress=progress;
	}//setProgress------------------------------------------------------------


	/**
	 * Progress is stored first, so a listener reacting to the status already sees the new progress
	 * through getItem.
	 */
	@Override
	public void setProgressAndStatus(String uri,int progress,ItemStatus status)
	{
		setProgress(uri,progress);
		setStatus(uri,status);
	}//setProgressAndStatus---------------------------------------------------


	/**
	 * Gives "" for an unknown uri; use createPath to compute where a file would go.
	 */
	@Override
	public String getPath(String uri)
	{
		CacheItem item=items.get(uri);
		return item==null ? "" : item.path;
	}//getPath------------------------------------------------------------------


	/**
	 * Pure: nothing is stored, so the caller has to record the result with setPath.
	 */
	@Override
	public String createPath(String uri)
	{
		return new File(getAudioCacheDir(),getFileName(uri)).getPath();
	}//createPath-------------------------------------------------------------


	@Override
	public void setDownloaded(String uri,boolean downloaded)
	{
		itemFor(uri).downloaded=downloaded;
	}//--------------------------------------------------------------------------------


	@Override
	public int describeContents()
	{
		return 0;
	}


	/**
	 * The entry order follows HashMap iteration, not insertion, and CREATOR reads fields by
	 * position, so both methods must change together.
	 */
	@Override
	public void writeToParcel(Parcel out,int flags)
	{
		out.writeInt(items.size());
		for (Map.Entry<String,CacheItem> entry:items.entrySet())
		{
			CacheItem item=entry.getValue();
			out.writeString(entry.getKey());
			out.writeString(item.path);
			// Stored by name, so renaming an enum constant makes valueOf throw
			// IllegalArgumentException for older bytes, which the loader turns into ERROR.
			out.writeString(item.status.name());
			out.writeInt(item.progress);
			out.writeInt(item.downloaded ? 1 : 0);
		}
	}//writeToParcel------------------------------------------------------------


	public static final Parcelable.Creator<AudioCacheMap> CREATOR=
		new Parcelable.Creator<AudioCacheMap>()
	{
		@Override
		public AudioCacheMap createFromParcel(Parcel in)
		{
			AudioCacheMap map=new AudioCacheMap();
			// A count of zero or less gives an empty map.
			for (int count=in.readInt();count>0;count--)
			{
				// A key that appears twice ends as one item, and the later fields overwrite the
				// earlier ones.
				CacheItem item=map.itemFor(in.readString());
				item.path=in.readString();
				item.status=ItemStatus.valueOf(in.readString());
				item.progress=in.readInt();
				item.downloaded=in.readInt() != 0;
			}
			return map;
		}

		@Override
		public AudioCacheMap[] newArray(int size)
		{
			return new AudioCacheMap[size];
		}
	};
}// class AudioCacheMap------------------------------------------
