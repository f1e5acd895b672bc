package com.torvevio.mrcrazy;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the given paths off the main thread and hands the callback true when all are gone.
 */
public class FileDeleteTask extends AsyncTask<String,Void,Boolean>
{
	private final DeleteCallback callback;
	public FileDeleteTask(DeleteCallback callback){super();this.callback=callback;}

	@Override
	protected Boolean doInBackground(String... paths)
	{
		boolean deleted=true;
		for (String path:paths)
		{
			// &= does not short-circuit, so every path is tried even after one fails. A path
			// already gone counts as a failure, and no paths at all gives true.
			deleted&=new File(path).delete();
		}
		return deleted;
	}//doInBackground

	@Override
	protected void onPostExecute(Boolean deleted)
	{
		callback.onDeleted(deleted);
	}
}// class FileDeleteTask------------------------------------------
