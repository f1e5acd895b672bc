package com.torvevio.mrcrazy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns FileDownloader broadcasts into cache status changes and service broadcasts, ignoring URIs
 * that have no cache item.
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver{
final AudioCacheService service;
public AudioCacheService$FileDownloaderReceiver(AudioCacheService service){super();this.service=service;}

@Override
public void onReceive(Context context,Intent intent
	)
{
	String action=intent.getAction();

	if ("com.torvevio.mrcrazy.FileDownloader.broadcast.DOWNLOADING".equals(action))
	{
		String fromUri=
			intent.getStringExtra("com.torvevio.mrcrazy.extra.FROM_URI");

		// An empty or missing URI is ignored. cache is used without a null check, so a broadcast
		// arriving after onDestroy would throw.
		if (fromUri==null || fromUri.length()==0)
		{
		}else if (!service.cache.hasItem(fromUri)){

			// No request to download fromUri at the moment, so this broadcast isn't intended for us
		}else{

			String toPath=
				intent.getStringExtra("com.torvevio.mrcrazy.extra.TO_PATH");
			service.cache.setStatus(fromUri,ItemStatus.DOWNLOADING);
			service.broadcastDownloading(fromUri,toPath);
		}
	}//--------------------------------------------------------------------------------


	// This is a separate if, not else-if, so a DOWNLOADING action reaches it and fails every test
	// below without effect.
	if ("com.torvevio.mrcrazy.FileDownloader.broadcast.DOWNLOADED".equals(action))
	{
		String fromUri=
			intent.getStringExtra("com.torvevio.mrcrazy.extra.FROM_URI");

		if (fromUri==null || fromUri.length()==0)
		{
		}else if (!service.cache.hasItem(fromUri)){
			// No request to download fromUri at the moment, so this broadcast isn't intended for us
		}else{

			String toPath=
				intent.getStringExtra("com.torvevio.mrcrazy.extra.TO_PATH");
			// Marked downloaded before the status change, so a listener that reacts to DOWNLOADED
			// sees the flag already set.
			service.cache.setDownloaded(fromUri,true);
			service.cache.setStatus(fromUri,ItemStatus.DOWNLOADED);

			boolean autoplay=intent.getBooleanExtra
				("com.torvevio.mrcrazy.extra.AUTOPLAY",false);
			service.broadcastDownloaded(fromUri,toPath,autoplay);
		}//--------------------------------------------------------------------------------


	}else if ("com.torvevio.mrcrazy.FileDownloader.broadcast.CANCELLED".equals(action)){
		String fromUri=
			intent.getStringExtra("com.torvevio.mrcrazy.extra.FROM_URI");

		if (fromUri==null || fromUri.length()==0)
		{
		}else if (!service.cache.hasItem(fromUri)){
			// No request to download fromUri at the moment, so this broadcast isn't intended for us
		}else{
			service.cache.setStatus(fromUri,ItemStatus.CANCELLED);
		}


	}else if ("com.torvevio.mrcrazy.FileDownloader.broadcast.ERROR".equals(action))
	{
		String fromUri=
			intent.getStringExtra("com.torvevio.mrcrazy.extra.FROM_URI");

		if (fromUri==null || fromUri.length()==0)
		{
		}else if (!service.cache.hasItem(fromUri)){
			// No request to download fromUri at the moment, so this broadcast isn't intended for us
		}else{

			service.cache.setStatus(fromUri,ItemStatus.ERROR);

			String error=
				intent.getStringExtra("com.torvevio.mrcrazy.extra.ERROR_MESSAGE");
			if (error != null && error.length() > 0)
			{
				// The error message goes out as ERROR_MESSAGE, with the uri as FILE.
				service.broadcastErrorMessage(fromUri,error);
			}else{
				service.broadcastError();
			}
		}//-------------------------------------------------------
	}//if ("com.torvevio.mrcrazy.FileDownloader.broadcast.DOWNLOADED".equals(action))
}//broadcastReciever.onReceive
}//class AudioCacheService.FileDownloaderReceiver
