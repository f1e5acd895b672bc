/*
 * Keeps an in-memory map of audio items keyed by source URI, and serves it through AudioCacheStore
 * methods that pass each call to cache or return a default when it is null. It drives three worker
 * services by intent: FileDownloader fetches files, and AudioCacheSaver and AudioCacheLoader write
 * and read the map as a named file. Their results come back as broadcasts to the three receivers
 * registered in onCreate. The receivers update the shared package-private fields (cache,
 * currentFile, loadingFile, savingFile, pendingFile, loading, saving) and re-emit
 * AudioCache.broadcast actions for clients. Switching files saves the current one first and loads
 * the new one once the save reports back.
 */
package com.torvevio.mrcrazy;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service
	implements AudioCacheStore
{

	/**
	 * Starts with no current or pending file and an empty map, so the store methods work before
	 * onCreate, which keeps this map unless it is null or AudioCacheMap.EMPTY.
	 */
	public AudioCacheService()
	{
		currentFile = "";
		pendingFile = "";
		cache = new AudioCacheMap();
	}// -----------------------------------------------------------------------------


	/**
	 * This and the store methods below pass the call to cache. Once onDestroy sets cache to null
	 * they return NONE, false, "" or CacheItem.empty(), and the setters do nothing.
	 */
	@Override
	public final ItemStatus getStatus(String uri)
	{
		ItemStatus status=ItemStatus.NONE;
		if (cache != null) status=cache.getStatus(uri);
		return status;
	}//getStatus--------------------------------------------------------------


	@Override
	public final boolean isCached(String uri)
	{
		boolean isCached=false;
		if (cache != null) isCached=cache.isCached(uri);
		return isCached;
	}//isCached--------------------------------------------------------------


	@Override
	public final void setListener(AudioCacheListener listener)
	{
		this.listener=listener;
	}//---------------------------------------------------------------------


	@Override
	public final void setStatus(String uri,ItemStatus status)
	{
		if (cache != null) cache.setStatus(uri,status);
	}//setStatus--------------------------------------------------------------


	@Override
	public final CacheItem getItem(String uri){
		CacheItem item;
		if (cache != null) item=cache.getItem(uri);
		else item=CacheItem.empty();
		return item;
	}//getItem-----------------------------------------------------------------


	@Override
	public final boolean hasItem(String uri)
	{
		boolean hasItem=false;
		if (cache != null) hasItem=cache.hasItem(uri);
		return hasItem;
	}// hasItem-----------------------------------------------------------------


	@Override
	public final String getAudioCacheDir()
	{
		String cacheDir="";
		if (cache != null) cacheDir=cache.getAudioCacheDir();
		return cacheDir;
	}//getAudioCacheDir------------------------------------------------------------


	@Override
	public final String getFileName(String uri)
	{
		String filename="";
		if (cache != null) filename=cache.getFileName(uri);
		return filename;
	}//getFileName------------------------------------------------------------


	@Override
	public final void setPath(String uri,String name)
	{
		if (cache != null) cache.setPath(uri,name);
	}//setPath-----------------------------------------------------

	@Override
	public final void setProgress(String uri,int progress)
	{
		if (cache != null) cache.setProgress(uri,progress);
	}//setProgress------------------------------------------------------------


	@Override
	public final void setProgressAndStatus
		(String uri,int progress,ItemStatus status)
	{
		if (cache != null) cache.setProgressAndStatus(uri,progress,status);
	}//setProgressAndStatus---------------------------------------------------


	@Override
	public final String getPath(String uri){
		String path="";
		if (cache != null) path=cache.getPath(uri);
		return path;
	}//getPath------------------------------------------------------------------


	@Override
	public final String createPath(String uri)
	{
		String path="";
		if (cache != null) path=cache.createPath(uri);
		return path;
	}//createPath-------------------------------------------------------------


	@Override
	public final void setDownloaded(String uri,boolean downloaded)
	{
		if (cache != null) cache.setDownloaded(uri,downloaded);
	}//--------------------------------------------------------------------------------


	/**
	 * Sends the whole map to AudioCacheSaver as a parcelable extra with the target name, and
	 * records that name in savingFile. AudioCacheSaverReceiver matches the outcome against
	 * savingFile. A call for the name already in savingFile returns at once, so this method never
	 * starts a second save of that file while one is in flight.
	 */
	private void saveCache(String fileName)
	{
		if (fileName==null || fileName.length()==0) return;

		if (cache==null) return;

		if (fileName.equals(savingFile)) return;

		Intent intent=new Intent(this,AudioCacheSaver.class);

		// The cast holds because every assignment to cache shown here stores an AudioCacheMap: the
		// constructor, onCreate and the loader receiver.
		intent.putExtra("com.torvevio.mrcrazy.extra.AUDIO_CACHE",(AudioCacheMap)cache);

		intent.putExtra("com.torvevio.mrcrazy.extra.FILENAME",fileName);
		saving=true;
		savingFile=fileName;
		startService(intent);
	}//saveCache-------------------------------------------------------------------------------------


	/**
	 * Only the name goes to AudioCacheLoader; the map comes back in the LOADED broadcast, where
	 * the loader receiver installs it. The null check means no load starts after onDestroy, and a
	 * repeat of loadingFile returns early.
	 */
	final void loadCache(String fileName)
	{
		if (fileName==null || fileName.length()==0) return;

		if (cache==null) return;

		if (fileName.equals(loadingFile)) return;

		Intent intent=new Intent(this,AudioCacheLoader.class);
		intent.putExtra("com.torvevio.mrcrazy.extra.FILENAME",fileName);
		loading=true;
		loadingFile=fileName;
		startService(intent);
		// Clearing pendingFile marks the queued switch as started. The saver receiver clears it
		// too, which covers the case where this method returned early.
		if (fileName.equals(pendingFile)) pendingFile="";
	}//loadCache-------------------------------------------------------------------------------------


	/**
	 * There are three cases. With no current file it loads at once, so a first
	 * switchCache("a.dat") loads "a.dat". With a different file it records that file in
	 * pendingFile and saves the current one, and the saver receiver loads it afterwards. With the
	 * same file it drops any pending switch, so switching from a to b and back to a before the
	 * save ends leaves a current.
	 */
	public final void switchCache(String fileName)
	{
		if (fileName==null || fileName.length()==0) return;

		boolean nocache=(currentFile==null || currentFile.length()==0);
		if (nocache){ loadCache(fileName);return; }
		boolean load=!fileName.equals(currentFile);
		if (load){
			// The new cache is loaded once the current one has been saved
			pendingFile=fileName;
			saveCache(currentFile);
		}else{
			pendingFile="";
		}
	}//switchCache-------------------------------------------------------------------------------------


	/**
	 * Returns false only for a null cache, an empty URI or no network. True means either that
	 * ALREADY_IN_CACHE was sent or that a FileDownloader request was started, not that the
	 * download finished. The do/while(false) lets each check break to the single return.
	 */
	public final boolean download
		(String fromUri,boolean overwrite,boolean autoplay)
	{
		boolean success=true;

		do
		{
			if (cache==null || fromUri==null || fromUri.length()==0)
			{
				success=false;break;
			}

			// A cached entry whose file is gone from disk falls through to a fresh download, so
			// isCached alone never skips the network. With overwrite set, the check is skipped and
			// the file is fetched again.
			if (!overwrite && cache.isCached(fromUri))
			{
				String toPath=cache.getPath(fromUri);
				if (new File(toPath).exists())
				{

					//File has already been downloaded and can be played

					cache.setStatus(fromUri,ItemStatus.READY);
					Intent intent=new Intent();
					intent.setAction
						("com.torvevio.mrcrazy.AudioCache.broadcast.ALREADY_IN_CACHE");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.torvevio.mrcrazy.extra.FROM_URI",fromUri);
					intent.putExtra("com.torvevio.mrcrazy.extra.TO_PATH",toPath);
					intent.putExtra
						("com.torvevio.mrcrazy.extra.AUTOPLAY",autoplay);
					sendBroadcast(intent);
					break;
				}//if (new File(toPath).exists())
			}//if (!overwrite && cache.isCached(fromUri))

			boolean networkAvailable=NetworkUtils.isAvailable();
			// The item is marked QUEUED here. The downloader receiver later moves it to
			// DOWNLOADING, DOWNLOADED, CANCELLED or ERROR, but only for URIs that hasItem reports.
			if (networkAvailable)
			{

				// Download is available

				cache.setStatus(fromUri,ItemStatus.QUEUED);

				File dir=new File(cache.getAudioCacheDir());
				// The directory is created before the path is built so the downloader has
				// somewhere to write; the result of mkdirs is not checked.
				dir.mkdirs();

				String toPath=cache.createPath(fromUri);

				// The path is stored in the item first, and TO_PATH below is read back from the
				// item.
				cache.setPath(fromUri,toPath);

				Intent intent=new Intent(this,FileDownloader.class);

				intent.putExtra
					("com.torvevio.mrcrazy.extra.FROM_URI",fromUri);

				intent.putExtra
					("com.torvevio.mrcrazy.extra.TO_PATH",cache.getPath(fromUri));

				intent.putExtra
					("com.torvevio.mrcrazy.extra.ACCEPT_HEADER","audio/*");

				intent.putExtra
					("com.torvevio.mrcrazy.extra.AUTOPLAY",autoplay);

				intent.putExtra
					("com.torvevio.mrcrazy.extra.OVERWRITE",overwrite);

				ArrayList<String> unacceptableMimeTypes=new ArrayList<String>();
				unacceptableMimeTypes.add("text/html");

				intent.putStringArrayListExtra
					("com.torvevio.mrcrazy.extra.UNACCEPTABLE_MIME_TYPES",
					unacceptableMimeTypes);

				startService(intent);
			}else{
				success=false;
			}//if (networkAvailable)

		}while(false);

		return success;
	}//download


	/**
	 * A cancel is sent only while the item is DOWNLOADING, so an item still QUEUED, or in any
	 * other state, is left as it is. The downloader receiver sets CANCELLED when a matching
	 * CANCELLED broadcast arrives.
	 */
	public final void cancelDownload(String fromUri)
	{
		if (cache==null || fromUri==null || fromUri.length()==0) return;
		ItemStatus status=cache.getStatus(fromUri);
		if (status==ItemStatus.DOWNLOADING){
			String action="com.torvevio.mrcrazy.FileDownloader.action.CANCEL";
			Intent intent=new Intent(this,FileDownloader.class).setAction(action);
			intent.putExtra
				("com.torvevio.mrcrazy.extra.FROM_URI",fromUri);
			startService(intent);
		}
	}//cancelDownload--------------------------------------------------------------


	/**
	 * Returns false for a null cache, an empty URI, no network or an item that is not cached. An
	 * empty stored path returns true with nothing changed. A file already missing from disk only
	 * resets the item to not downloaded with status NONE. An existing file goes to a
	 * FileDeleteTask with a DeleteCallback for this service, URI and path, and true is returned
	 * without waiting for that task.
	 */
	public final boolean deleteItem(String fromUri)
	{
		boolean success=true;
		do
		{
			if (cache==null || fromUri==null || fromUri.length()==0)
			{
				success=false;break;
			}
			if (!NetworkUtils.isAvailable()){
				success=false;break;
			}
			if (!cache.isCached(fromUri)){
				success=false;break;
			}

			String file=cache.getPath(fromUri);
			if (file==null || file.length()==0){
				break;
			}

			if (new File(file).exists()==false){
				cache.setDownloaded(fromUri,false);
				cache.setStatus(fromUri,ItemStatus.NONE);
			}else{
				FileDeleteTask task=new FileDeleteTask
					(
					 new DeleteCallback(this,fromUri,file)
					);
				task.execute(file);
			}
		}while(false);
		return success;
	}//deleteItem


	@Override
	public IBinder onBind(Intent intent)
	{
		// Each bind gets a new AudioCacheBinder around this service.
		return new AudioCacheBinder(this);
	}

	@Override 
	public boolean onUnbind(Intent intent)
	{ 
		// Returning true makes the system call onRebind when clients bind again after all of them
		// have unbound.
		return true;
	}


	/**
	 * Each receiver is created and registered only while its field is null, so the fields double
	 * as registration flags. Registering the saver and loader receivers also clears the saving and
	 * loading markers, so saveCache and loadCache accept any name afterwards.
	 */
	@Override
	 public void onCreate()
	{
		do
		{
			// A map that already holds items is kept; only a null or EMPTY one is replaced, and
			// then the service's listener is attached.
			if (cache==null || cache==AudioCacheMap.EMPTY)
			{
				cache=new AudioCacheMap();
			}

			cache.setListener(new ServiceCacheListener(this));

			if (downloaderReceiver==null)
			{
				IntentFilter filter=
					new IntentFilter
					("com.torvevio.mrcrazy.FileDownloader.broadcast.DOWNLOADED");

				filter.addAction("com.torvevio.mrcrazy.FileDownloader.broadcast.DOWNLOADING");
				filter.addAction("com.torvevio.mrcrazy.FileDownloader.broadcast.CANCELLED");
				filter.addAction("com.torvevio.mrcrazy.FileDownloader.broadcast.ERROR");
				filter.addCategory(Intent.CATEGORY_DEFAULT);

				downloaderReceiver=new AudioCacheService$FileDownloaderReceiver(this);

				if (downloaderReceiver != null)
				{
					registerAppReceiver(downloaderReceiver,filter);
				}
			}

			if (saverReceiver==null)
			{
				IntentFilter filter=
					new IntentFilter
					("com.torvevio.mrcrazy.AudioCacheSaver.broadcast.SAVED");
				filter.addAction("com.torvevio.mrcrazy.AudioCacheSaver.broadcast.CANCELLED");
				filter.addAction("com.torvevio.mrcrazy.AudioCacheSaver.broadcast.ERROR");

				filter.addCategory(Intent.CATEGORY_DEFAULT);

				saverReceiver=new AudioCacheService$AudioCacheSaverReceiver(this);

				if (saverReceiver != null)
				{
					registerAppReceiver(saverReceiver,filter);
					saving=false;
					savingFile="";
				}
			}//-----------------------------------------------------

			if (loaderReceiver==null)
			{
				IntentFilter filter=
					new IntentFilter
					("com.torvevio.mrcrazy.AudioCacheLoader.broadcast.LOADED");
				filter.addAction("com.torvevio.mrcrazy.AudioCacheLoader.broadcast.CANCELLED");
				filter.addAction("com.torvevio.mrcrazy.AudioCacheLoader.broadcast.ERROR");

				filter.addCategory(Intent.CATEGORY_DEFAULT);

				loaderReceiver=new AudioCacheService$AudioCacheLoaderReceiver(this);

				if (loaderReceiver != null)
				{
					registerAppReceiver(loaderReceiver,filter);
					loading=false;
					loadingFile="";

				}
			}//-----------------------------------------------------

		}while(false);
	}//onCreate---------------------------------------------------------------------------


	/**
	 * From TIRAMISU on, the export flag is passed, and RECEIVER_NOT_EXPORTED keeps broadcasts from
	 * other apps out of these receivers.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver,IntentFilter filter)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			registerReceiver(receiver,filter,Context.RECEIVER_NOT_EXPORTED);
		}else{
			registerReceiver(receiver,filter);
		}
	}//registerAppReceiver-------------------------------------------------------


	/**
	 * Receivers are unregistered and the in-flight markers cleared first. Then currentFile is
	 * saved, and the map is dropped only after that, because saveCache returns early on a null
	 * cache. Afterwards the store methods return defaults, and loadCache, download and deleteItem
	 * return early.
	 */
	@Override
	public void onDestroy()
	{
		do
		{
			if (downloaderReceiver != null)
			{
				unregisterReceiver(downloaderReceiver);
				downloaderReceiver=null;
			}

			if (saverReceiver != null)
			{
				unregisterReceiver(saverReceiver);
				saverReceiver=null;
				saving=false;
				savingFile="";
			}

			if (loaderReceiver != null)
			{
				unregisterReceiver(loaderReceiver);
				loaderReceiver=null;
				loading=false;
				loadingFile="";
			}

			saveCache(currentFile);

			if (cache != null)
			{
				cache.setListener(null);
			}
			cache=null;

		}while(false);

	}//onDestroy---------------------------------------------------------------------------


	/**
	 * Dispatches on the intent action; START and SET_ITEM do nothing here. START_NOT_STICKY means
	 * the system does not restart the service with a null intent after killing it.
	 */
	@Override
	public int onStartCommand(Intent intent,int flags,int startId)
	{
		final String action = intent.getAction();
		if (action.equals("com.torvevio.mrcrazy.AudioCache.action.START"))
		{

		}else if (action.equals("com.torvevio.mrcrazy.AudioCache.action.SAVE_CACHE")){
			String fileName=
				intent.getStringExtra("com.torvevio.mrcrazy.extra.FILENAME");
			if (fileName==null || fileName.length()==0)
			{
				// SAVE_CACHE and LOAD_CACHE share this default, so a cache saved without a name
				// loads back without one.
				fileName="com.torvevio.mrcrazy_cache.dat";
			}
			saveCache(fileName);

		}else if (action.equals("com.torvevio.mrcrazy.AudioCache.action.LOAD_CACHE")){
			String fileName=
				intent.getStringExtra("com.torvevio.mrcrazy.extra.FILENAME");
			if (fileName==null || fileName.length()==0)
			{
				fileName="com.torvevio.mrcrazy_cache.dat";
			}
			loadCache(fileName);

		}else if (action.equals("com.torvevio.mrcrazy.AudioCache.action.SET_ITEM"))
		{

		}else if (action.equals("com.torvevio.mrcrazy.AudioCache.action.DOWNLOAD")){
			String fromUri=
				intent.getStringExtra("com.torvevio.mrcrazy.extra.FROM_URI");
			boolean overwrite=intent.getBooleanExtra
				("com.torvevio.mrcrazy.extra.OVERWRITE",false);
			boolean autoplay=intent.getBooleanExtra
				("com.torvevio.mrcrazy.extra.AUTOPLAY",false);

			// The results of download and deleteItem are discarded here. A false result, such as
			// no network, sends no broadcast from these methods, so the sender of the action
			// learns nothing of it.
			download(fromUri,overwrite,autoplay);

		}else if (action.equals("com.torvevio.mrcrazy.AudioCache.action.DELETE")){
			String fromUri=
				intent.getStringExtra("com.torvevio.mrcrazy.extra.FROM_URI");
			deleteItem(fromUri);
		}//if (action.equals("com.torvevio.mrcrazy.AudioCache.action.START"))

		return Service.START_NOT_STICKY;
	}//onStartCommand


	/**
	 * Sends ERROR with an empty FILE extra, so listeners cannot tell which file failed.
	 * broadcastFileError and broadcastErrorMessage send the same action with the file named, and
	 * the latter adds the message.
	 */
	final void broadcastError()
	{
		Intent intent=new Intent();
		intent.setAction("com.torvevio.mrcrazy.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.torvevio.mrcrazy.extra.FILE","");
		sendBroadcast(intent);
	}//broadcastError-------------------------------------------------


	final void broadcastFileError(String file)
	{
		Intent intent=new Intent();
		intent.setAction("com.torvevio.mrcrazy.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.torvevio.mrcrazy.extra.FILE",file);
		sendBroadcast(intent);
	}//broadcastFileError---------------------------------------------------


	final void broadcastErrorMessage(String file,String message)
	{
		Intent intent=new Intent();
		intent.setAction("com.torvevio.mrcrazy.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.torvevio.mrcrazy.extra.ERROR_MESSAGE",message);
		intent.putExtra("com.torvevio.mrcrazy.extra.FILE",file);
		sendBroadcast(intent);
	}//broadcastErrorMessage---------------------------------------------------------


	final void broadcastSaved(String fileName)
	{
		Intent intent=new Intent();
		intent.setAction("com.torvevio.mrcrazy.AudioCache.broadcast.SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.torvevio.mrcrazy.extra.FILENAME",fileName);
		sendBroadcast(intent);
	}//broadcastSaved------------------------------------------------------------


	final void broadcastLoaded(String fileName)
	{
		Intent intent=new Intent();
		intent.setAction("com.torvevio.mrcrazy.AudioCache.broadcast.LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.torvevio.mrcrazy.extra.FILENAME",fileName);
		sendBroadcast(intent);
	}//broadcastLoaded------------------------------------------------------------


	final void broadcastDeleted(String fromUri,String toPath)
	{
		Intent intent=new Intent();
		intent.setAction("com.torvevio.mrcrazy.AudioCache.broadcast.DELETED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.torvevio.mrcrazy.extra.FROM_URI",fromUri);
		intent.putExtra("com.torvevio.mrcrazy.extra.TO_PATH",toPath);
		sendBroadcast(intent);
		
	}//broadcastDeleted-------------------------------------------------------------


	/**
	 * Used for cancelled loads and saves alike, so a listener cannot tell which kind of request
	 * was cancelled.
	 */
	final void broadcastCancelled(String fileName)
	{
		Intent intent=new Intent();
		intent.setAction("com.torvevio.mrcrazy.AudioCache.broadcast.CANCELLED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.torvevio.mrcrazy.extra.FILENAME",fileName);
		sendBroadcast(intent);
	}//broadcastCancelled------------------------------------------------------------
	//==========================================================================
	
	final void broadcastDownloading(String fromUri,String toPath)
	{
		Intent intent=new Intent();
		intent.setAction("com.torvevio.mrcrazy.AudioCache.broadcast.DOWNLOADING");

		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra("com.torvevio.mrcrazy.extra.FROM_URI",fromUri);
		intent.putExtra("com.torvevio.mrcrazy.extra.TO_PATH",toPath);

		sendBroadcast(intent);
	}//broadcastDownloading------------------------------------------------------------

	
	final void broadcastDownloaded(String fromUri,String toPath,boolean autoplay)
	{
		Intent intent=new Intent();
		intent.setAction("com.torvevio.mrcrazy.AudioCache.broadcast.DOWNLOADED");

		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra("com.torvevio.mrcrazy.extra.FROM_URI",fromUri);
		intent.putExtra("com.torvevio.mrcrazy.extra.TO_PATH",toPath);
		intent.putExtra("com.torvevio.mrcrazy.extra.AUTOPLAY",autoplay);
		sendBroadcast(intent);

	}//broadcastDownloaded-------------------------------------------------------------


	final void broadcastStatusChange(String file,ItemStatus status)
	{
		Intent intent=new Intent();
		intent.setAction("com.torvevio.mrcrazy.AudioCache.broadcast.STATUS_CHANGE");

		intent.addCategory(Intent.CATEGORY_DEFAULT);

		// The status travels as a string, the name() of the enum constant.
		intent.putExtra("com.torvevio.mrcrazy.extra.STATUS",status.name());
		intent.putExtra("com.torvevio.mrcrazy.extra.FILE",file);
		sendBroadcast(intent);
	}//broadcastStatusChange------------------------------------------------------------

	
	/**
	 * Each receiver field is non-null exactly while that receiver is registered; onCreate and
	 * onDestroy test and reset it.
	 */
	private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
	private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
	private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;

	AudioCacheListener listener;
	/**
	 * Null only after onDestroy; every store method and every action above checks for that.
	 */
	AudioCacheStore cache;

	/**
	 * loadingFile and savingFile hold the name of the request in flight, or "" when there is none.
	 * Receivers accept only broadcasts that match them, and loadCache and saveCache drop a repeat
	 * of the same name.
	 */
	String loadingFile;
	boolean loading;

	/**
	 * The file the current map came from. Only an accepted LOADED broadcast sets it, so it stays
	 * "" until the first load completes, and until then switchCache loads directly.
	 */
	String currentFile;

	String savingFile;
	/**
	 * Holds the file switchCache wants next while the current one is being saved; "" means no
	 * switch is queued.
	 */
	String pendingFile;

	boolean saving;

	private final Handler handler=new Handler();


}// class AudioCacheService------------------------------------------
