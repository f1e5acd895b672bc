package com.torvevio.mrcrazy;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the AUDIO_CACHE map, as its Parcel bytes, to FILENAME in the app's files folder and
 * broadcasts SAVED, or ERROR when the file cannot be written.
 */
public class AudioCacheSaver extends Service
{
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent,int flags,int startId)
	{
		String fileName=intent.getStringExtra("com.torvevio.mrcrazy.extra.FILENAME");
		AudioCacheMap cache=intent.getParcelableExtra("com.torvevio.mrcrazy.extra.AUDIO_CACHE");
		// Becomes the last part of the broadcast action, SAVED or ERROR.
		String result="SAVED";
		Parcel parcel=Parcel.obtain();
		try (FileOutputStream out=new FileOutputStream(new File(getFilesDir(),fileName)))
		{
			cache.writeToParcel(parcel,0);
			// These raw Parcel bytes are what AudioCacheLoader unmarshalls. Both depend on
			// writeToParcel and CREATOR keeping the same layout.
			out.write(parcel.marshall());
		}catch (IOException e){
			result="ERROR";
		}finally{
			// Runs on both success and failure.
			parcel.recycle();
		}

		Intent reply=new Intent("com.torvevio.mrcrazy.AudioCacheSaver.broadcast."+result);
		reply.addCategory(Intent.CATEGORY_DEFAULT);
		reply.putExtra("com.torvevio.mrcrazy.extra.FILENAME",fileName);
		sendBroadcast(reply);
		stopSelf(startId);
		return Service.START_NOT_STICKY;
	}//onStartCommand
}// class AudioCacheSaver------------------------------------------
