/*
 * Plain holder for one user playlist: its id and title, a song list, a second backup song list, a
 * shuffle flag and an offline flag. handleplaylist fills id, title, offline state and songs; the
 * backup list stays null and shuffle stays false until set elsewhere. It is cached inside
 * FizyUser's Gson JSON, so field names act as stored keys.
 */
package com.velsalin.core;

import java.util.ArrayList;

public class FizyPlayList {
	
	private int id;
	private String title;
	private boolean isShuffleOn;
	private ArrayList<FizySong> fizySongs;
	private ArrayList<FizySong> backupFizySongs;
	private boolean isOffline;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public boolean getIsShuffleOn() {
		return isShuffleOn;
	}
	public void setIsShuffleOn(boolean isShuffleOn) {
		this.isShuffleOn = isShuffleOn;
	}
	public ArrayList<FizySong> getFizySongs() {
		return fizySongs;
	}
	public void setFizySongs(ArrayList<FizySong> fizySongs) {
		this.fizySongs = fizySongs;
	}
	public ArrayList<FizySong> getBackupFizySongs() {
		return backupFizySongs;
	}
	public void setBackupFizySongs(ArrayList<FizySong> backupFizySongs) {
		this.backupFizySongs = backupFizySongs;
	}
	public boolean isOffline() {
		return isOffline;
	}
	public void setOffline(boolean isOffline) {
		this.isOffline = isOffline;
	}
	
}
