/*
 * Robolectric tests that reach the service the way its clients do: by binding through AndroidHost
 * and by starting it with intents. A local HTTP server on a free port serves audio as audio/mpeg,
 * or as text/html for paths ending .html. For /slow.mp3 it keeps sending chunks so that a download
 * stays running long enough to cancel. Each test waits with runUntil for a broadcast or a store
 * state, then checks the files on disk and the store.
 */
package com.torvevio.mrcrazy;

import static com.torvevio.mrcrazy.AndroidHost.EXTRA;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import android.content.Intent;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest
{
	private HttpServer server;
	private String site;
	/**
	 * volatile because server handler threads read it while the test thread replaces it for the
	 * overwrite case.
	 */
	private volatile byte[] audio={1,2,3,4};
	private AndroidHost host;
	private AudioCacheService service;

	@Before
	public void setUp() throws Exception
	{
		// Port 0 lets the system pick a free port, which is read back for site.
		server=HttpServer.create(new InetSocketAddress("127.0.0.1",0),0);
		server.createContext("/",exchange -> {
			String path=exchange.getRequestURI().getPath();
			boolean slow=path.equals("/slow.mp3");
			exchange.getResponseHeaders().add("Content-Type",
				path.endsWith(".html") ? "text/html; charset=utf-8" : "audio/mpeg");
			// A length of 0 makes the response chunked with no Content-Length, so the slow body
			// can keep going; the other responses declare their exact length.
			exchange.sendResponseHeaders(200,slow ? 0 : audio.length);
			try (OutputStream body=exchange.getResponseBody())
			{
				body.write(audio);
				// The slow download goes on until the client stops reading (or 30 s pass).
				for (int i=0;slow && i<1500;i++)
				{
					// Each chunk is flushed so the client sees the file grow before it cancels.
					body.flush();
					Thread.sleep(20);
					body.write(audio);
				}
			}catch (Exception e){
			}
		});
		// A pool, so a slow response does not hold up the other requests.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		site="http://127.0.0.1:"+server.getAddress().getPort();
		host=new AndroidHost();
		service=host.bind();
	}

	@After
	public void tearDown()
	{
		server.stop(0);
	}

	/**
	 * Only FROM_URI is set; the tests read the file location back through service.getPath.
	 */
	private Intent downloadIntent(String uri)
	{
		return host.action("DOWNLOAD").putExtra(EXTRA+"FROM_URI",uri);
	}

	@Test
	public void boundStoreSetsItemsAndTellsTheListener() throws Exception
	{
		List<String> heard=new ArrayList<String>();
		// The listener runs inside setStatus, so heard is filled without running the looper, while
		// the STATUS_CHANGE broadcast needs runUntil.
		service.setListener((uri,status) -> heard.add(uri+" "+status));
		service.setPath("u","/a/b.mp3");
		service.setStatus("u",ItemStatus.QUEUED);

		assertEquals("/a/b.mp3",service.getItem("u").path);
		assertEquals(Collections.singletonList("u QUEUED"),heard);
		assertTrue(host.runUntil(() -> host.broadcast("STATUS_CHANGE") != null));
		assertEquals("QUEUED",host.broadcast("STATUS_CHANGE").getStringExtra(EXTRA+"STATUS"));
		assertEquals("u",host.broadcast("STATUS_CHANGE").getStringExtra(EXTRA+"FILE"));
	}

	@Test
	public void downloadCachesServedAudioAndRefusesHtml() throws Exception
	{
		String uri=site+"/song.mp3";
		host.context.startService(downloadIntent(uri));
		assertTrue(host.runUntil(() -> host.broadcast("DOWNLOADED") != null));
		assertTrue(service.isCached(uri));
		assertArrayEquals(audio,Files.readAllBytes(new File(service.getPath(uri)).toPath()));

		// The same uri again without OVERWRITE must report ALREADY_IN_CACHE.
		host.context.startService(downloadIntent(uri));
		assertTrue(host.runUntil(() -> host.broadcast("ALREADY_IN_CACHE") != null));

		// overwrite fetches the file again
		host.broadcasts.clear();
		// A different length and content, so a stale file would fail the byte comparison.
		audio=new byte[] {9,8,7};
		host.context.startService(downloadIntent(uri).putExtra(EXTRA+"OVERWRITE",true));
		assertTrue(host.runUntil(() -> host.broadcast("DOWNLOADED") != null));
		assertArrayEquals(audio,Files.readAllBytes(new File(service.getPath(uri)).toPath()));

		String page=site+"/page.html";
		host.context.startService(downloadIntent(page));
		assertTrue(host.runUntil(() -> host.broadcast("ERROR") != null));
		// For the ERROR broadcast, the FILE extra carries the uri.
		assertEquals(page,host.broadcast("ERROR").getStringExtra(EXTRA+"FILE"));
		assertNotNull(host.broadcast("ERROR").getStringExtra(EXTRA+"ERROR_MESSAGE"));
		assertEquals(ItemStatus.ERROR,service.getStatus(page));
		// A refused content type leaves no file at the target path.
		assertFalse(new File(service.getPath(page)).exists());
	}

	@Test
	public void cancelDownloadStopsItAndDeletesThePartialFile() throws Exception
	{
		String uri=site+"/slow.mp3";
		host.context.startService(downloadIntent(uri));
		// Waits for bytes on disk, so the cancel reaches a running read loop rather than a queued
		// request.
		assertTrue(host.runUntil(() -> service.getStatus(uri)==ItemStatus.DOWNLOADING
			&& new File(service.getPath(uri)).length()>0));

		service.cancelDownload(uri);
		assertTrue(host.runUntil(() -> service.getStatus(uri)==ItemStatus.CANCELLED));
		// The partial file must be gone after the cancel.
		assertFalse(new File(service.getPath(uri)).exists());
	}

	@Test
	public void deleteRemovesTheCachedFile() throws Exception
	{
		String uri=site+"/song.mp3";
		host.context.startService(downloadIntent(uri));
		assertTrue(host.runUntil(() -> service.isCached(uri)));
		File file=new File(service.getPath(uri));

		host.context.startService(host.action("DELETE").putExtra(EXTRA+"FROM_URI",uri));
		// DELETED comes only after the file removal succeeds.
		assertTrue(host.runUntil(() -> host.broadcast("DELETED") != null));
		assertFalse(file.exists());
		assertFalse(service.isCached(uri));
	}

	@Test
	public void savedCacheLoadsBackSwitchesAndSavesOnDestroy() throws Exception
	{
		service.setPath("u","/a/b.mp3");
		service.setDownloaded("u",true);
		host.context.startService(host.action("SAVE_CACHE"));
		assertTrue(host.runUntil(() -> host.broadcast("SAVED") != null));

		// Both hosts share one Application, so the started-service queue is common. The host whose
		// runUntil drains it hands each intent to its own service instance, so this LOAD_CACHE
		// reaches the new service, which reads the file the first one saved.
		AndroidHost second=new AndroidHost();
		AudioCacheService loaded=second.bind();
		host.context.startService(second.action("LOAD_CACHE"));
		assertTrue(second.runUntil(() -> second.broadcast("LOADED") != null));
		assertTrue(loaded.isCached("u"));
		assertEquals("/a/b.mp3",loaded.getPath("u"));

		// switching saves the current file, then loads the other (new, so empty)
		second.broadcasts.clear();
		loaded.switchCache("other.dat");
		assertTrue(second.runUntil(() -> second.broadcast("LOADED") != null));
		// The save made by the switch is expected to use this default file name.
		assertEquals("com.torvevio.mrcrazy_cache.dat",
			second.broadcast("SAVED").getStringExtra(EXTRA+"FILENAME"));
		assertEquals("other.dat",second.broadcast("LOADED").getStringExtra(EXTRA+"FILENAME"));
		assertFalse(loaded.hasItem("u"));

		File other=new File(host.context.getFilesDir(),"other.dat");
		// Called directly; waiting for other.dat to appear shows that destroying the service saves
		// to the current file.
		loaded.onDestroy();
		assertTrue(second.runUntil(other::exists));
	}
}
