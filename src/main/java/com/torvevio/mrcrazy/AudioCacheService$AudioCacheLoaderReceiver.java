/*
 * Takes the results of a cache load started by AudioCacheService.loadCache. Only a broadcast whose
 * FILENAME matches service.loadingFile is accepted, so late or unrelated results leave state
 * alone. On success the parcelled map becomes the service's cache and currentFile, and a listener
 * is attached before LOADED is re-broadcast. Cancel and error are only re-broadcast. Each accepted
 * outcome then clears loading and loadingFile.
 */
package com.torvevio.mrcrazy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver{
	final AudioCacheService service;
	public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service){super();this.service=service;}
	@Override
	public void onReceive(Context context,Intent intent
		)
	{
		String action=intent.getAction();
		if ("com.torvevio.mrcrazy.AudioCacheLoader.broadcast.LOADED".equals(action))
		{
			final String fileName=
				intent.getStringExtra("com.torvevio.mrcrazy.extra.FILENAME");
			// A null name or another file's name, such as a late result for an earlier request,
			// returns without any change.
			if (fileName==null || !fileName.equals(service.loadingFile)) return;

			service.currentFile=fileName;
			service.cache=
				(AudioCacheMap)intent.getParcelableExtra("com.torvevio.mrcrazy.extra.AUDIO_CACHE");

			// The load that switchCache queued is now done, so the saver receiver must not start
			// it again.
			if (service.currentFile.equals(service.pendingFile))
			{
				service.pendingFile="";
			}


			service.cache.setListener(new LoaderCacheListener(this));


			service.broadcastLoaded(fileName);
			service.loading=false;
			// Setting loadingFile back to "" lets a later loadCache with the same name go ahead,
			// since loadCache drops a name equal to loadingFile.
			service.loadingFile="";

		}else if ("com.torvevio.mrcrazy.AudioCacheLoader.broadcast.CANCELLED".equals(action)){
			final String fileName=
				intent.getStringExtra("com.torvevio.mrcrazy.extra.FILENAME");
			if (fileName==null || !fileName.equals(service.loadingFile)) return;

			service.broadcastCancelled(fileName);
			service.loading=false;
			service.loadingFile="";

		}else if ("com.torvevio.mrcrazy.AudioCacheLoader.broadcast.ERROR".equals(action))
		{
			final String fileName=
				intent.getStringExtra("com.torvevio.mrcrazy.extra.FILENAME");

			if (fileName==null || !fileName.equals(service.loadingFile)) return;

			service.broadcastError();

			service.loading=false;
			service.loadingFile="";

		}//if ("com.torvevio.mrcrazy.AudioCacheLoader.broadcast.LOADED".equals(action))
	}
}//class AudioCacheService.AudioCacheLoaderReceiver---------------
