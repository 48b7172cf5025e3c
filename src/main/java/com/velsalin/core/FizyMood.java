/*
 * Holds a mood as an int id, a title and an image address string, each read and written through a
 * plain getter and setter with no checks.
 */
package com.velsalin.core;

public class FizyMood {

	private int id;
	private String title;
	private String imageUrlString;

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

	public String getImageUrlString() {
		return imageUrlString;
	}
	public void setImageUrlString(String imageUrlString) {
		this.imageUrlString = imageUrlString;
	}

}
