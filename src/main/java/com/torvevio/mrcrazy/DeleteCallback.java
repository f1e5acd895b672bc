package com.torvevio.mrcrazy;

/**
 * Ends a deleteItem for one file: on success the item is reset as for a missing file and DELETED
 * is broadcast; on failure an error names the file.
 */
public class DeleteCallback
{
	private final AudioCacheService service;
	private final String fromUri;
	private final String file;

	public DeleteCallback(AudioCacheService service,String fromUri,String file)
	{
		this.service=service;
		this.fromUri=fromUri;
		this.file=file;
	}

	final void onDeleted(boolean deleted)
	{
		if (deleted)
		{
			// downloaded is cleared before the status changes, so a listener told of NONE already
			// sees isCached false.
			service.setDownloaded(fromUri,false);
			service.setStatus(fromUri,ItemStatus.NONE);
			service.broadcastDeleted(fromUri,file);
		}else{
			service.broadcastFileError(file);
		}
	}//onDeleted------------------------------------------------------------
}// class DeleteCallback------------------------------------------
