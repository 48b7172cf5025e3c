/*
 * Mutable playback state shared as FizyManager.fizyplayer: the current song queue with its offset,
 * a backup queue with its own offset, and artist radio, repeat-one, repeat-list and shuffle flags.
 * It only holds values. Nothing here keeps an offset within its list's range, links the backup to
 * the current queue or stops repeatOne and repeatList from both being true, so callers must keep
 * those rules. On a new instance both lists are null, both offsets are 0 and every flag is false.
 */
package com.velsalin.core;

import java.util.ArrayList;

public class FizyPlayer {
	
	private int fizyPlayListOffset;
	private int backupFizyPlayListOffset;
	
	private boolean artistRadioON;
	private boolean repeatOne;
	private boolean repeatList;
	private boolean isShuffleOn;
	
	private ArrayList<FizySong> fizyPlayList;
	private ArrayList<FizySong> backupFizyPlayList;
	
	public ArrayList<FizySong> getFizyPlayList() {
		return fizyPlayList;
	}
	public void setFizyPlayList(ArrayList<FizySong> fizyPlayList) {
		this.fizyPlayList = fizyPlayList;
	}
	public ArrayList<FizySong> getBackupFizyPlayList() {
		return backupFizyPlayList;
	}
	public void setBackupFizyPlayList(ArrayList<FizySong> backupFizyPlayList) {
		this.backupFizyPlayList = backupFizyPlayList;
	}
	
	public int getFizyPlayListOffset() {
		return fizyPlayListOffset;
	}
	public void setFizyPlayListOffset(int fizyPlayListOffset) {
		this.fizyPlayListOffset = fizyPlayListOffset;
	}
	public int getBackupFizyPlayListOffset() {
		return backupFizyPlayListOffset;
	}
	public void setBackupFizyPlayListOffset(int backupFizyPlayListOffset) {
		this.backupFizyPlayListOffset = backupFizyPlayListOffset;
	}
	public boolean getArtistRadioON() {
		return artistRadioON;
	}
	public void setArtistRadioON(boolean artistRadioON) {
		this.artistRadioON = artistRadioON;
	}
	public boolean getRepeatOne() {
		return repeatOne;
	}
	public void setRepeatOne(boolean repeatOne) {
		this.repeatOne = repeatOne;
	}
	public boolean getRepeatList() {
		return repeatList;
	}
	public void setRepeatList(boolean repeatList) {
		this.repeatList = repeatList;
	}
	public boolean getIsShuffleOn() {
		return isShuffleOn;
	}
	public void setIsShuffleOn(boolean isShuffleOn) {
		this.isShuffleOn = isShuffleOn;
	}
	
}
