/*
 * Signed-in user as built by FizyManager.initWithUserDictionary and cached as Gson JSON: identity,
 * auth token, playlists, package expiry, ads flag, membership type and three display preferences.
 * Gson writes the fields by name, so renaming one orphans its value in existing caches.
 */
package com.velsalin.core;

import java.util.ArrayList;

public class FizyUser {
	
	private String userId;
	private String userName;
	private String userEmail;
	/**
	 * Kept as the int passed in; getIsverified maps it to a boolean.
	 */
	private int isverified;
	private String authToken;
	private ArrayList<FizyPlayList> fizyPlayLists;
	
	/**
	 * Stored in full as received; getFormattedPackageExpiryDate trims it for display.
	 */
	private String packageExpiry;
	private boolean packageAdsEnabled;
	
	//preferences
	private boolean prefsShowCoverArt;
	private boolean prefsShowCoverArtOn3G;
	private boolean prefsAutoCrossToPlayer;
	
	/**
	 * Null on a fresh object; initWithUserDictionary always sets either premium or the default
	 * kMembershipTypeGariban.
	 */
	private MembershipType membershipType;
	
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public boolean getIsverified()
	{
		
		// Only exactly 1 counts as verified; 0, 2 or -1 all give false.
		return isverified == 1 ? true : false;
	}
	
	public void setIsverified(int isverified)
	{
		this.isverified = isverified;
	}
	
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserEmail() {
		return userEmail;
	}
	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}
	public String getAuthToken() {
		return authToken;
	}
	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}
	public ArrayList<FizyPlayList> getFizyPlayLists() {
		return fizyPlayLists;
	}
	public void setFizyPlayLists(ArrayList<FizyPlayList> fizyPlayLists) {
		this.fizyPlayLists = fizyPlayLists;
	}
	
	/**
	 * The three preference flags mirror SharedPreferences keys and are refreshed from them by
	 * loadUser and initWithUserDictionary.
	 */
	public boolean getPrefsShowCoverArt() {
		return prefsShowCoverArt;
	}
	public void setPrefsShowCoverArt(boolean prefsShowCoverArt) {
		this.prefsShowCoverArt = prefsShowCoverArt;
	}
	public boolean getPrefsShowCoverArtOn3G() {
		return prefsShowCoverArtOn3G;
	}
	public void setPrefsShowCoverArtOn3G(boolean prefsShowCoverArtOn3G) {
		this.prefsShowCoverArtOn3G = prefsShowCoverArtOn3G;
	}
	public boolean getPrefsAutoCrossToPlayer() {
		return prefsAutoCrossToPlayer;
	}
	public void setPrefsAutoCrossToPlayer(boolean prefsAutoCrossToPlayer) {
		this.prefsAutoCrossToPlayer = prefsAutoCrossToPlayer;
	}
	public MembershipType getMembershipType() {
		return membershipType;
	}
	public void setMembershipType(MembershipType membershipType) {
		this.membershipType = membershipType;
	}
	public String getPackageExpiry() {
		return packageExpiry;
	}
	/**
	 * Returns the text before the first space, so "day time" gives "day". Null gives an empty
	 * string, and a value of only spaces splits to an empty array and also gives an empty string.
	 */
	public String getFormattedPackageExpiryDate()
	{
		String formatteddate="";
		if (packageExpiry != null)
		{
			String[] separateddate = packageExpiry.split(" ");
			if (separateddate.length > 0)
			{
				formatteddate = separateddate[0];
			}	
		}
		
		return formatteddate;
	}
	public void setPackageExpiry(String packageExpiry) {
		this.packageExpiry = packageExpiry;
	}
	public boolean getPackageAdsEnabled() {
		return packageAdsEnabled;
	}
	public void setPackageAdsEnabled(boolean packageAdsEnabled) {
		this.packageAdsEnabled = packageAdsEnabled;
	}

	
}
