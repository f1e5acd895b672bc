/*
 * Takes the outcome of a save started by AudioCacheService.saveCache, and accepts only broadcasts
 * whose FILENAME equals service.savingFile. Saved, cancelled and error are each re-broadcast and
 * clear the saving state. Each then starts loading pendingFile if switchCache queued one. A cache
 * switch is therefore a chain: save the current file, then load the pending one, even when the
 * save did not complete.
 */
package com.torvevio.mrcrazy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver
{
final AudioCacheService service;
public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service){super();this.service=service;}
@Override
public void onReceive(Context context, Intent intent
	)
{
	String action=intent.getAction();
	if ("com.torvevio.mrcrazy.AudioCacheSaver.broadcast.SAVED".equals(action))
	{
		final String fileName=
			intent.getStringExtra("com.torvevio.mrcrazy.extra.FILENAME");

		// A result for any file other than the one being saved is ignored, so the saving state is
		// not cleared by a stale broadcast.
		if (fileName==null || !fileName.equals(service.savingFile)) return;

		service.broadcastSaved(fileName);
		service.saving=false;
		// Clearing savingFile lets a later saveCache for the same name start, since saveCache
		// drops a name equal to savingFile.
		service.savingFile="";

		if (service.pendingFile!=null && service.pendingFile.length()>0)
		{
			// Example: switchCache("b.dat") while "a.dat" is current sets pendingFile to "b.dat"
			// and saves "a.dat", and this SAVED for "a.dat" loads "b.dat". loadCache clears
			// pendingFile itself once it starts, so the next line matters only when loadCache
			// returns early.
			service.loadCache(service.pendingFile);
			service.pendingFile="";
		}

	}else if ("com.torvevio.mrcrazy.AudioCacheSaver.broadcast.CANCELLED".equals(action)){
		final String fileName=
			intent.getStringExtra("com.torvevio.mrcrazy.extra.FILENAME");

		if (fileName==null || !fileName.equals(service.savingFile)) return;

		service.broadcastCancelled(fileName);
		service.saving=false;
		service.savingFile="";

		if (service.pendingFile!=null && service.pendingFile.length()>0)
		{
			// A cancelled save still goes on to the pending load, so the switch is not stalled,
			// and the save is not retried.
			service.loadCache(service.pendingFile);
			service.pendingFile="";
		}

	}else if ("com.torvevio.mrcrazy.AudioCacheSaver.broadcast.ERROR".equals(action)){
		final String fileName=
			intent.getStringExtra("com.torvevio.mrcrazy.extra.FILENAME");

		if (fileName==null || !fileName.equals(service.savingFile)) return;

		service.broadcastError();

		service.saving=false;
		service.savingFile="";

		if (service.pendingFile!=null && service.pendingFile.length()>0)
		{
			// The same hand-off happens after a failed save.
			service.loadCache(service.pendingFile);
			service.pendingFile="";
		}

	}//if ("com.torvevio.mrcrazy.AudioCacheSaver.broadcast.SAVED".equals(action))
}
}//class AudioCacheService.AudioCacheSaverReceiver---------------
