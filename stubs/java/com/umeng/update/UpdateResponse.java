package com.umeng.update;

/**
 * Stand-in for the Umeng update SDK's answer (not served; the update service is not rebuilt): whether a
 * newer version is published, which one, and its release notes.
 */
public class UpdateResponse {

	public final boolean hasUpdate;
	/** The newest version: the published one, or the app's own ("name (code)") when there is no newer one. */
	public final String version;
	public final String updateLog;

	public UpdateResponse(boolean hasUpdate, String version, String updateLog) {
		this.hasUpdate = hasUpdate;
		this.version = version;
		this.updateLog = updateLog;
	}
}
