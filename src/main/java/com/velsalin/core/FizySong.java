/*
 * Holds one song as plain fields: a short id string, a title, an artist id and name, a duration,
 * flags for a fizymix and a prelisten, and a type string. Every setter stores its value with no
 * checks, so until set the strings stay null, the numbers zero and the flags false. The boolean
 * getters keep the get prefix, getIsFizyMix and getPrelisten.
 */
package com.velsalin.core;

public class FizySong {

	private String fizySongShortID;
	private String title;
	private int artistId;
	private String artistName;
	private int duration;
	private boolean isFizyMix;
	private boolean prelisten;
	private String type;

	public String getFizySongShortID() {
		return fizySongShortID;
	}
	public void setFizySongShortID(String fizySongShortID) {
		this.fizySongShortID = fizySongShortID;
	}

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}

	public int getArtistId() {
		return artistId;
	}
	public void setArtistId(int artistId) {
		this.artistId = artistId;
	}

	public String getArtistName() {
		return artistName;
	}
	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}

	public int getDuration() {
		return duration;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}

	public boolean getIsFizyMix() {
		return isFizyMix;
	}
	public void setIsFizyMix(boolean isFizyMix) {
		this.isFizyMix = isFizyMix;
	}

	public boolean getPrelisten() {
		return prelisten;
	}
	public void setPrelisten(boolean prelisten) {
		this.prelisten = prelisten;
	}

	public void setType(String type) {
		this.type = type;
	}

}
