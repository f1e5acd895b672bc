package com.torvevio.mrcrazy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Android's part for the tests and AudioCacheExample: runs each service that the code starts as
 * Android does (one instance per class, created once, every intent handed to its onStartCommand)
 * and records the AudioCache broadcasts.
 */
class AndroidHost
{
	static final String EXTRA="com.torvevio.mrcrazy.extra.";
	static final String BROADCAST="com.torvevio.mrcrazy.AudioCache.broadcast.";
	static final String[] BROADCASTS={"ALREADY_IN_CACHE","CANCELLED","DELETED","DOWNLOADED",
		"DOWNLOADING","ERROR","LOADED","SAVED","STATUS_CHANGE"};

	final Application context=RuntimeEnvironment.getApplication();
	final List<Intent> broadcasts=new ArrayList<Intent>();
	private final HashMap<String,Service> services=new HashMap<String,Service>();
	private int startId;

	AndroidHost()
	{
		IntentFilter filter=new IntentFilter();
		// Records only AudioCache broadcasts. The filter needs DEFAULT because the senders add
		// that category, and a filter must hold every category of an intent to match it.
		for (String name:BROADCASTS) filter.addAction(BROADCAST+name);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		context.registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context,Intent intent)
			{
				broadcasts.add(intent);
			}
		},filter,Context.RECEIVER_NOT_EXPORTED);
	}

	/** The service as a bound client gets it through AudioCacheBinder. */
	AudioCacheService bind()
	{
		Intent intent=new Intent(context,AudioCacheService.class);
		// Calls onBind on the one kept instance, so bound calls and started intents share its
		// state.
		return ((AudioCacheBinder)service(AudioCacheService.class.getName()).onBind(intent))
			.getService();
	}

	/** A start intent for the service, to be sent with context.startService. */
	Intent action(String name)
	{
		return new Intent(context,AudioCacheService.class)
			.setAction("com.torvevio.mrcrazy.AudioCache.action."+name);
	}

	/** The last recorded broadcast of this action, or null. */
	Intent broadcast(String name)
	{
		for (int i=broadcasts.size()-1;i>=0;i--)
		{
			if (broadcasts.get(i).getAction().equals(BROADCAST+name)) return broadcasts.get(i);
		}
		return null;
	}

	/** Delivers started services and broadcasts until done holds; false after 30 s. */
	boolean runUntil(BooleanSupplier done) throws Exception
	{
		long end=System.currentTimeMillis()+30000;
		while (true)
		{
			Intent intent;
			// Drains queued starts before running the looper; starts that the looper work causes
			// are delivered in the next pass.
			while ((intent=shadowOf(context).getNextStartedService()) != null)
			{
				// Each start gets a new id, counted across all services.
				service(intent.getComponent().getClassName()).onStartCommand(intent,0,++startId);
			}
			// Runs queued broadcasts and main-thread work, such as AsyncTask results.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return true;
			if (System.currentTimeMillis()>end) return false;
			// Downloads run on real threads, so real time must pass between checks.
			Thread.sleep(10);
		}
	}

	Service service(String className)
	{
		Service service=services.get(className);
		if (service==null)
		{
			try
			{
				// Created once and kept, as Android keeps one running instance per service class.
				service=Robolectric.buildService(Class.forName(className).asSubclass(Service.class))
					.create().get();
			}catch (ClassNotFoundException e){
				throw new IllegalStateException(e);
			}
			services.put(className,service);
		}
		return service;
	}
}
