/*
 * Holds one fizymix as plain fields set by the caller: id, title, duration in seconds, cover,
 * description and song short id. convertedDuration formats the duration for display.
 */
package com.velsalin.core;

/**
 * A fizymix. Its id is also kept as the song short id that the player plays.
 */
public class FizyRadio {

	private String id;
	private String title;
	private int duration;
	private String cover;
	private String description;
	private String fizySongShortID;

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}

	public int getDuration() {
		return duration;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFizySongShortID() {
		return fizySongShortID;
	}
	public void setFizySongShortID(String fizySongShortID) {
		this.fizySongShortID = fizySongShortID;
	}

	/**
	 * The duration (seconds) as mm:ss for the list row.
	 */
	public String convertedDuration() {
		// Gives whole minutes, then the remaining seconds, each padded to two digits. For example
		// 245 gives "04:05" and 59 gives "00:59". Minutes do not roll over into hours, so 3600
		// gives "60:00".
		return String.format("%02d:%02d", duration / 60, duration % 60);
	}

}
