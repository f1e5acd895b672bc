/*
 * Runs one HTTP GET per uri on its own thread, streams the body to a file and reports only through
 * broadcasts tagged with the uri. The downloads map is shared by onStartCommand on the main thread
 * and the worker threads. Its key marks a running download, and its value is a cancel flag checked
 * between reads. The final broadcast is chosen only when the worker removes the key, so a cancel
 * asked for before that point beats both an error and a finished download.
 */
package com.torvevio.mrcrazy;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads FROM_URI to TO_PATH on a worker thread per uri and broadcasts DOWNLOADING, then
 * DOWNLOADED, ERROR or CANCELLED. The CANCEL action stops a running download at its next read and
 * deletes the partial file.
 */
public class FileDownloader extends Service
{
	/**
	 * Running downloads: uri to whether a cancel has been asked for.
	 */
	private final ConcurrentHashMap<String,Boolean> downloads=new ConcurrentHashMap<String,Boolean>();

	/**
	 * The service can only be started, not bound.
	 */
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent,int flags,int startId)
	{
		final String fromUri=intent.getStringExtra("com.torvevio.mrcrazy.extra.FROM_URI");
		String toPath=intent.getStringExtra("com.torvevio.mrcrazy.extra.TO_PATH");
		if ("com.torvevio.mrcrazy.FileDownloader.action.CANCEL".equals(intent.getAction()))
		{
			// replace changes only a key that is present, so cancelling a uri that is not running
			// stores nothing and sends no broadcast.
			downloads.replace(fromUri,true);
		}else if (!intent.getBooleanExtra("com.torvevio.mrcrazy.extra.OVERWRITE",false)
			&& new File(toPath).exists()){
			// The file is kept and counts as downloaded.
			broadcastDownloaded(intent,fromUri);
		}else if (downloads.putIfAbsent(fromUri,false)==null){
			// putIfAbsent returns null only for the first request, so a second DOWNLOAD for a
			// running uri is dropped silently. The worker gets the whole intent and reads TO_PATH
			// and the other extras itself.
			new Thread(() -> download(intent,fromUri)).start();
		}
		// The system will not restart this service with a null intent after its process is killed.
		return Service.START_NOT_STICKY;
	}//onStartCommand


	private void download(Intent intent,String fromUri)
	{
		String toPath=intent.getStringExtra("com.torvevio.mrcrazy.extra.TO_PATH");
		File file=new File(toPath);
		String error=null;
		// Sent before connecting, so receivers see DOWNLOADING even when the connection then
		// fails.
		sendBroadcast(reply("DOWNLOADING",fromUri)
			.putExtra("com.torvevio.mrcrazy.extra.TO_PATH",toPath));
		try
		{
			HttpURLConnection connection=(HttpURLConnection)new URL(fromUri).openConnection();
			connection.setRequestProperty
				("Accept",intent.getStringExtra("com.torvevio.mrcrazy.extra.ACCEPT_HEADER"));
			ArrayList<String> unacceptableMimeTypes=intent.getStringArrayListExtra
				("com.torvevio.mrcrazy.extra.UNACCEPTABLE_MIME_TYPES");
			// String.valueOf turns a missing type into "null". For example, "text/html;
			// charset=utf-8" becomes "text/html".
			String mimeType=String.valueOf(connection.getContentType())
				.split(";")[0].trim().toLowerCase(Locale.ROOT);
			// Only 2xx passes: 404/100 is 4 and 204/100 is 2.
			if (connection.getResponseCode()/100 != 2)
			{
				error="HTTP "+connection.getResponseCode()+" "+connection.getResponseMessage();
			}else if (unacceptableMimeTypes != null && unacceptableMimeTypes.contains(mimeType)){
				error="Unacceptable content type "+mimeType;
			}else{
				try (InputStream in=connection.getInputStream();
					OutputStream out=new FileOutputStream(file))
				{
					byte[] buffer=new byte[8192];
					// The key stays present for the whole loop because only this thread removes
					// it, so get never returns null here. A cancel takes effect before the next
					// read.
					for (int count;!downloads.get(fromUri) && (count=in.read(buffer)) != -1;)
					{
						out.write(buffer,0,count);
					}
				}catch (IOException e){
					// The partial file is removed before rethrowing, so an ERROR leaves no file
					// behind.
					file.delete();
					throw e;
				}
			}
			connection.disconnect();
		}catch (IOException e){
			error=e.toString();
		}

		// remove returns the cancel flag and frees the uri for a new DOWNLOAD in the same step. A
		// true flag deletes the file even when the body was fully written.
		if (downloads.remove(fromUri))
		{
			file.delete();
			sendBroadcast(reply("CANCELLED",fromUri));
		}else if (error != null){
			sendBroadcast(reply("ERROR",fromUri)
				.putExtra("com.torvevio.mrcrazy.extra.ERROR_MESSAGE",error));
		}else{
			broadcastDownloaded(intent,fromUri);
		}
	}//download


	/**
	 * Used both for a kept existing file and for a finished download, echoing TO_PATH and AUTOPLAY
	 * from the request.
	 */
	private void broadcastDownloaded(Intent request,String fromUri)
	{
		sendBroadcast(reply("DOWNLOADED",fromUri)
			.putExtra("com.torvevio.mrcrazy.extra.TO_PATH",
				request.getStringExtra("com.torvevio.mrcrazy.extra.TO_PATH"))
			.putExtra("com.torvevio.mrcrazy.extra.AUTOPLAY",
				request.getBooleanExtra("com.torvevio.mrcrazy.extra.AUTOPLAY",false)));
	}


	/**
	 * For example, "ERROR" gives the action ending ".FileDownloader.broadcast.ERROR".
	 */
	private Intent reply(String result,String fromUri)
	{
		Intent reply=new Intent("com.torvevio.mrcrazy.FileDownloader.broadcast."+result);
		reply.addCategory(Intent.CATEGORY_DEFAULT);
		reply.putExtra("com.torvevio.mrcrazy.extra.FROM_URI",fromUri);
		return reply;
	}
}// class FileDownloader------------------------------------------
