/*
 * Plain data holder for an artist radio. It carries the artist's numeric id, display name and
 * image URL string, each read and written through its own getter and setter.
 */
package com.velsalin.core;

public class FizyArtistRadio {

	private int artistId;
	private String artistName;
	private String imageUrlString;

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

	public String getImageUrlString() {
		return imageUrlString;
	}
	public void setImageUrlString(String imageUrlString) {
		this.imageUrlString = imageUrlString;
	}

}
