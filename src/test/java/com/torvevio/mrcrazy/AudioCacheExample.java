package com.torvevio.mrcrazy;

import static com.torvevio.mrcrazy.AndroidHost.EXTRA;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the commands of -Dcommands (separated by ;) against the service, as its users
 * reach it, and prints every AudioCache broadcast. See the README.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheExample
{
	private AndroidHost host;
	private AudioCacheService service;
	private final Set<String> downloads=new HashSet<String>();
	private int printed;

	@Test
	public void run() throws Exception
	{
		host=new AndroidHost();
		service=host.bind();
		// A missing or empty property gives one empty command, which is printed as unknown.
		for (String command:System.getProperty("commands","").split(";"))
		{
			List<String> words=Arrays.asList(command.trim().split("\\s+"));
			// Only the second word is the argument. Any other word, such as overwrite or autoplay,
			// acts as a flag wherever it appears.
			String argument=words.size()>1 ? words.get(1) : null;
			// download returns once its download runs, so that a cancel can follow it; any other
			// command first lets running downloads end.
			if (!words.get(0).equals("cancel")) deliver(this::quiet);
			// Lets delete look only at broadcasts sent during this command.
			int mark=host.broadcasts.size();
			switch (words.get(0))
			{
			case "save":
			case "load":
				Intent intent=host.action(words.get(0).equals("save") ? "SAVE_CACHE" : "LOAD_CACHE");
				host.context.startService(intent.putExtra(EXTRA+"FILENAME",argument));
				deliver(this::quiet);
				break;
			case "download":
				host.context.startService(host.action("DOWNLOAD")
					.putExtra(EXTRA+"FROM_URI",argument)
					.putExtra(EXTRA+"OVERWRITE",words.contains("overwrite"))
					.putExtra(EXTRA+"AUTOPLAY",words.contains("autoplay")));
				// Kept so that quiet also waits for this download during later commands.
				downloads.add(argument);
				// Returns once the status has moved past QUEUED, not when the download ends.
				deliver(() -> service.getStatus(argument) != ItemStatus.QUEUED);
				break;
			case "delete":
				host.context.startService(host.action("DELETE").putExtra(EXTRA+"FROM_URI",argument));
				// Done when the item is no longer cached or an ERROR has come since mark, so a
				// failed delete does not wait the full 30 s.
				deliver(() -> quiet() && (!service.isCached(argument)
					|| host.broadcasts.subList(mark,host.broadcasts.size()).stream()
						.anyMatch(broadcast -> broadcast.getAction().endsWith(".ERROR"))));
				break;
			case "switch":
				service.switchCache(argument);
				deliver(this::quiet);
				break;
			case "cancel":
				service.cancelDownload(argument);
				deliver(this::quiet);
				break;
			case "status":
				File file=new File(service.getPath(argument));
				System.out.println("STATUS "+argument+": "+service.getStatus(argument)
					+" cached="+service.isCached(argument)+" path="+service.getPath(argument)
					+(file.isFile() ? " size="+file.length()+" bytes" : " no file"));
				break;
			default:
				System.out.println("unknown command, skipped: "+command.trim());
			}
		}
		// Ends the service as Android would, then delivers whatever that starts.
		service.onDestroy();
		deliver(this::quiet);
	}

	/** No started service waits and no download of this run is queued or running. */
	private boolean quiet()
	{
		// Uses peek, not get, so the waiting intent stays for runUntil to deliver.
		return shadowOf(host.context).peekNextStartedService()==null
			&& downloads.stream().noneMatch(uri -> service.getStatus(uri)==ItemStatus.QUEUED
				|| service.getStatus(uri)==ItemStatus.DOWNLOADING);
	}

	/** Delivers until done holds (30 s at most), printing each broadcast as one line. */
	private void deliver(BooleanSupplier done) throws Exception
	{
		boolean ended=host.runUntil(() -> {
			// printed carries over between calls, so each broadcast is printed once.
			for (;printed<host.broadcasts.size();printed++)
			{
				Intent broadcast=host.broadcasts.get(printed);
				StringBuilder line=new StringBuilder(broadcast.getAction().substring
					(AndroidHost.BROADCAST.length()));
				Bundle extras=broadcast.getExtras();
				for (String key:extras.keySet())
				{
					// The extra prefix is cut off, so a line reads, for example, "LOADED
					// FILENAME=other.dat AUDIO_CACHE=...".
					line.append(' ').append(key.substring(EXTRA.length())).append('=')
						.append(extras.get(key));
				}
				System.out.println(line);
			}
			return done.getAsBoolean();
		});
		if (!ended) System.out.println("(still running after 30 s)");
	}
}
