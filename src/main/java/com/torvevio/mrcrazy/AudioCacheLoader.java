package com.torvevio.mrcrazy;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Reads FILENAME from the app's files folder back into a new AudioCacheMap and broadcasts LOADED
 * with it. A file that does not exist yet loads as an empty map; an unreadable one is ERROR.
 */
public class AudioCacheLoader extends Service
{
	/**
	 * The loader is only ever started. Binding to it gives no binder.
	 */
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent,int flags,int startId)
	{
		String fileName=intent.getStringExtra("com.torvevio.mrcrazy.extra.FILENAME");
		File file=new File(getFilesDir(),fileName);
		Intent reply;
		Parcel parcel=Parcel.obtain();
		try
		{
			AudioCacheMap cache=new AudioCacheMap();
			// A missing file is not an error: it broadcasts LOADED with an empty map.
			if (file.exists())
			{
				byte[] bytes=Files.readAllBytes(file.toPath());
				parcel.unmarshall(bytes,0,bytes.length);
				// unmarshall leaves the read position at the end of the data, so reading must be
				// moved back to 0.
				parcel.setDataPosition(0);
				cache=AudioCacheMap.CREATOR.createFromParcel(parcel);
			}
			reply=new Intent("com.torvevio.mrcrazy.AudioCacheLoader.broadcast.LOADED");
			reply.putExtra("com.torvevio.mrcrazy.extra.AUDIO_CACHE",cache);
		}catch (IOException | RuntimeException e){
			reply=new Intent("com.torvevio.mrcrazy.AudioCacheLoader.broadcast.ERROR");
		}finally{
			parcel.recycle();
		}

		reply.addCategory(Intent.CATEGORY_DEFAULT);
		// FILENAME is sent back with both results so the receiver can tell which file answered.
		reply.putExtra("com.torvevio.mrcrazy.extra.FILENAME",fileName);
		sendBroadcast(reply);
		// Stops only if no later start has come in since this one.
		stopSelf(startId);
		return Service.START_NOT_STICKY;
	}//onStartCommand
}// class AudioCacheLoader------------------------------------------
