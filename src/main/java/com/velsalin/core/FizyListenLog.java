/*
 * Holds one playback record as four plain fields: the track id, the listened seconds, where it was
 * played from and an offline flag. Each field has its own getter and setter with no checks, so
 * until set the strings stay null, the number zero and the flag false.
 */
package com.velsalin.core;

/**
 * One playback waiting to be reported; duration is the listened seconds.
 */
public class FizyListenLog {

	private String trackId;
	private int duration;
	private String playedFrom;
	private boolean offline;

	public String getTrackId() {
		return trackId;
	}
	public void setTrackId(String trackId) {
		this.trackId = trackId;
	}

	public int getDuration() {
		return duration;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getPlayedFrom() {
		return playedFrom;
	}
	public void setPlayedFrom(String playedFrom) {
		this.playedFrom = playedFrom;
	}

	public boolean getOffline() {
		return offline;
	}
	public void setOffline(boolean offline) {
		this.offline = offline;
	}

}
