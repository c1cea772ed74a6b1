/*
 * Carries messaging limits: attachment size cap in bytes, maximum participants per thread,
 * forbidden file extensions and the SignalR hub endpoint, all exposed read-only.
 */
package seltavan.app.model.jsonclasses;

public class InstantMessageSettings extends BaseJsonClass{
	private long MaxAttachmentFileSizeInBytes;
	private int MaxParticipantsInAMessageThread;
	private String[] IllegalFileExtensions;
	private String SignalRHubEndpoint;

	public long getMaxAttachmentFileSizeInBytes(){ return MaxAttachmentFileSizeInBytes;}
	public int getMaxParticipantsInAMessageThread(){return MaxParticipantsInAMessageThread;}
	/**
	 * Returns the stored array itself, so a caller that changes it changes what later callers see.
	 */
	public String[] getIllegalFileExtensions(){return IllegalFileExtensions;}
	public String getSignalRHubEndpoint() { return SignalRHubEndpoint; }
}
