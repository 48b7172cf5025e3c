/*
 * Keeps the app-wide session in static fields and persists it in a private SharedPreferences file:
 * the signed-in user, termination data and a package expiry date. It also holds request path
 * templates whose [:NAME] placeholders are not filled here. initWithUserDictionary turns a server
 * user object into a FizyUser through handleplaylist, caches it as Gson JSON and makes it current.
 * loadUser restores that user on a later start, saveUser rewrites it, and deleteUser clears it
 * along with radio, mood and player state. setfizyapplication must run before any persistence
 * method, because each one reads preferences through fizyapplication.
 */
package com.velsalin.core;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FizyManager {

	/**
	 * Shared player state object, created when the class loads and reached through this static
	 * field.
	 */
	public static FizyPlayer fizyplayer = new FizyPlayer();
	
	/**
	 * Null until assigned elsewhere; deleteUser resets this list and fizyMoods to null.
	 */
	public static ArrayList<FizyRadio> fizyRadios;
	public static ArrayList<FizyMood> fizyMoods;
	
	/**
	 * One Gson instance serves every cache read and write. It maps FizyUser and
	 * FizyTerminationData by field name, so renaming their fields changes the cached JSON keys.
	 */
	private static Gson GSON = new Gson();
	
	public static Activity fizyactivity = null;
	public static FizyUser fizyUser = null;
	
	public static FizyApplication fizyapplication = null;
	public static void setfizyapplication(FizyApplication fizyapp)
	{
		fizyapplication = fizyapp;
	}
	
	public static void setfizyactivity(Activity currentactivity)
	{
		fizyactivity = currentactivity;
	}
	
	/**
	 * Both are reassigned at the start of every persistence method, and the editor is replaced
	 * each time, so no uncommitted edit carries over from one method to the next.
	 */
	private static SharedPreferences fizyprefs;
	private static SharedPreferences.Editor fizyprefseditor;
	
	public static String FIZY_REQUEST_LOGIN_WITH_USERNAME = "/v1/me?fields=package,playlists_with_tracks";
	public static String FIZY_REQUEST_LOGIN_WITH_EMAIL = "/v1/me?fields=package,playlists_with_tracks";
	
	public static String FIZY_REQUEST_SENDVERIFICATIONMAIL = "/v1/me/verify?email=[:EMAIL]";
	
	public static String FIZY_REQUEST_GETARTISTRADIOS = "/v1/artists?featured=1";
	
	public static String FIZY_REQUEST_LISTFIZYMIX = "/v1/fizymixes";
	
	public static String FIZY_REQUEST_GETMOODS = "/v1/moods";
	
	public static String FIZY_REQUEST_SEARCH = "/v1/search/tracks?query=[:SEARCHTEXT]&offset=[:START]&limit=50&type=A&platform=android";
	public static String FIZY_REQUEST_RECOMMENDATION = "/v1/artists/[:ARTIST_ID]/radio";
	
	public static String FIZY_REQUEST_GETSONGINFO = "/v1/tracks/[:SONGID]?fields=secure_url,artist,album&user_id=[:USERID]";
	public static String FIZY_REQUEST_GETMOODSONGS = "/v1/moods/[:MOOD_ID]/?fields=tracks";
	public static String FIZY_REQUEST_GETRADIOSONGINFO = "/v1/fizymixes/[:SONGID]?fields=secure_url&user_id=[:USERID]";
	
	public static String FIZY_REQUEST_CONNECTWITHFACE = "/v1/me?facebook_access_token=[:ACCESSTOKEN]&fields=package,playlists_with_tracks";
	
	public static String FIZY_REQUEST_GETUSERINFO = "/v1/users/[:USERID]?fields=package,playlists_with_tracks";
	
	/**
	 * The base address can be overridden by the fizy.web.url system property, which is read once,
	 * when the class initializes.
	 */
	public static String FIZY_CHECK_VERSION = System.getProperty("fizy.web.url", "http://musicapp.example") + "/api/android/information";
	public static String FIZY_CHECK_TERMINATION = System.getProperty("fizy.web.url", "http://musicapp.example") + "/api/termination";
	
	/**
	 * Reset to an empty string by deleteUser.
	 */
	public static String FACEBOOK_ID = "";
	
	public static String FIZY_PREFS = "fizyprefs";
	/**
	 * Key of the cached user JSON; changing this string makes loadUser ignore users cached under
	 * the old key.
	 */
	private static String UDKEY_CACHED_FIZY_USER = "UDKEY_CACHED_USER_JSON_V32";
	private static String UDKEY_CACHED_FACEBOOK_ID = "UDKEY_CACHED_FACEBOOK_ID";
	public static String UDKEY_CACHED_EXPIRE_DATE = "UDKEY_CACHED_EXPIRE_DATE";
	private static String UDKEY_TERMINATION_DATA = "UDKEY_TERMINATION_DATA";
	private static String UDKEY_CACHED_ARTISTRECOMMENDATIONS = "UDKEY_CACHED_ARTISTRECOMMENDATIONS";
	public static String UDKEY_PREFS_SHOWCOVERART = "UDKEY_PREFS_SHOWCOVERART";
	public static String UDKEY_PREFS_SHOWCOVERARTON3G = "UDKEY_PREFS_SHOWCOVERARTON3G";
	public static String UDKEY_PREFS_AUTOCROSSTOPLAYER = "UDKEY_PREFS_AUTOCROSSTOPLAYER";
	
	//user
	public static void loadUser()
	{
		// Restores fizyUser from the cached JSON; when nothing is cached, fizyUser keeps whatever
		// value it already had. The three display preferences are then overlaid from their own
		// keys, defaulting to true, true and false, the same defaults initWithUserDictionary uses.
		fizyprefs = fizyapplication.getSharedPreferences(FIZY_PREFS, 0);
		
		String isfizyuserexists = fizyprefs.getString(UDKEY_CACHED_FIZY_USER, null);
		if (isfizyuserexists != null)
		{
			fizyUser = GSON.fromJson(isfizyuserexists, FizyUser.class);
			boolean isshowcoverartexist = fizyprefs.getBoolean(UDKEY_PREFS_SHOWCOVERART, true);
			fizyUser.setPrefsShowCoverArt(isshowcoverartexist);
			boolean isshowcoverarton3gexist = fizyprefs.getBoolean(UDKEY_PREFS_SHOWCOVERARTON3G, true);
			fizyUser.setPrefsShowCoverArtOn3G(isshowcoverarton3gexist);
			boolean isautocrossplayerexist = fizyprefs.getBoolean(UDKEY_PREFS_AUTOCROSSTOPLAYER, false);
			fizyUser.setPrefsAutoCrossToPlayer(isautocrossplayerexist);
		}
	}
	
	public static void saveUser()
	{
		// Only overwrites an existing cache entry: if no user JSON is stored yet, for example
		// after deleteUser, nothing is written.
		fizyprefs = fizyapplication.getSharedPreferences(FIZY_PREFS, 0);
		fizyprefseditor = fizyprefs.edit();
		
		String isfizyuserexists = fizyprefs.getString(UDKEY_CACHED_FIZY_USER, null);
		if (isfizyuserexists != null)
		{
			fizyprefseditor.putString(UDKEY_CACHED_FIZY_USER, GSON.toJson(fizyUser));
			fizyprefseditor.commit();
		}
	}
	
	/**
	 * Stores only the text before the first space, so a value of the form "day time" keeps just
	 * "day". A null value is passed to putString unchanged, and a string of only spaces splits to
	 * an empty array and is kept as given.
	 */
	public static void saveExpireDate(String expiredate)
	{
		fizyprefs = fizyapplication.getSharedPreferences(FIZY_PREFS, 0);
		fizyprefseditor = fizyprefs.edit();
		
		if (expiredate != null)
		{
			String[] separateddate = expiredate.split(" ");
			if (separateddate.length > 0)
			{
				expiredate = separateddate[0];
			}
		}
		
		fizyprefseditor.putString(UDKEY_CACHED_EXPIRE_DATE, expiredate);
		fizyprefseditor.commit();
	}
	
	/**
	 * Preference keys are removed only when a cached user exists, but the in-memory session is
	 * cleared either way. The player service is stopped through the given activity, and only when
	 * FizyConst.fizyPlayer is set.
	 */
	public static void deleteUser(Activity currentactivity)
	{
		fizyprefs = fizyapplication.getSharedPreferences(FIZY_PREFS, 0);
		fizyprefseditor = fizyprefs.edit();
		
		String isfizyuserexists = fizyprefs.getString(UDKEY_CACHED_FIZY_USER, null);
		if (isfizyuserexists != null)
		{
			fizyprefseditor.remove(UDKEY_CACHED_FIZY_USER);
			fizyprefseditor.remove(UDKEY_CACHED_FACEBOOK_ID);
			fizyprefseditor.remove(UDKEY_CACHED_ARTISTRECOMMENDATIONS);
			fizyprefseditor.commit();
		}
		
		//radios
		fizyRadios = null;
		//moods
		fizyMoods = null;
		//user objects
		fizyUser = null;
		FACEBOOK_ID = "";
		//player 
		if (FizyConst.fizyPlayer != null)
		{
			FizyConst.playeractivated = false;
			Intent stopintent = new Intent(currentactivity, FizyPlayerService.class);
			currentactivity.stopService(stopintent);
		}
	}
	
	/**
	 * id, username, email and playlists are required. A missing one throws JSONException, which is
	 * logged and leaves fizyUser and the cached user unchanged, although an expiry date parsed
	 * before the failure has already been saved. The downloader is woken in both cases.
	 */
	public static void initWithUserDictionary(JSONObject userDictionary, int isverificated, String authtoken)
	{
		fizyprefs = fizyapplication.getSharedPreferences(FIZY_PREFS, 0);
		fizyprefseditor = fizyprefs.edit();
		
		try
		{
			String userId;
			String userName;
			String userEmail;
			String userAuthToken;
			String packageExpiry = null;
			boolean packageAdsEnabled = true;
			
			boolean prefsShowCoverArt = true;
			boolean prefsShowCoverArtOn3G = true;
			boolean prefsAutoCrossToPlayer = false;
			
			MembershipType membershipType = MembershipType.kMembershipTypeGariban;
			
			FizyUser currentfizyuser = new FizyUser();
			
			userId = userDictionary.getString("id");
			userName = userDictionary.getString("username");
			userEmail = userDictionary.getString("email");
			// A token inside the dictionary wins over the authtoken argument; with neither, the
			// user gets an empty token.
			userAuthToken = "";
			if (userDictionary.has("auth_token"))
				userAuthToken = userDictionary.getString("auth_token");
			else if (authtoken != null)
				userAuthToken = authtoken;
			
			// A JSON null package comes back as a sentinel whose toString is "null", which the
			// second check skips. Without a package, ads stay enabled and expiry stays null.
			if (userDictionary.has("package") && !userDictionary.get("package").toString().equals("null"))
			{
				JSONObject packageinfo = userDictionary.getJSONObject("package");
				packageExpiry = packageinfo.getString("end_time");
				saveExpireDate(packageExpiry);
				
				packageAdsEnabled = packageinfo.getBoolean("has_ads");
			}
			// Only an explicit is_premium of true gives premium; otherwise the offline playlist is
			// reset. That reset runs before handleplaylist, so the playlists' offline flags are
			// read after it.
			if (userDictionary.has("is_premium") && userDictionary.getBoolean("is_premium"))
				membershipType = MembershipType.kMembershipTypePremium;
			else
			{
				FizyConst.resetofflineplaylist();
			}
			
			JSONArray playlists = userDictionary.getJSONArray("playlists");
			
			ArrayList<FizyPlayList> fizyPlaylists = handleplaylist(playlists);
			
			// Display preferences come from the stored keys, not from the server, so settings
			// chosen on the device survive a fresh login.
			prefsAutoCrossToPlayer = fizyprefs.getBoolean(UDKEY_PREFS_AUTOCROSSTOPLAYER, prefsAutoCrossToPlayer);
			prefsShowCoverArt = fizyprefs.getBoolean(UDKEY_PREFS_SHOWCOVERART, prefsShowCoverArt);
			prefsShowCoverArtOn3G = fizyprefs.getBoolean(UDKEY_PREFS_SHOWCOVERARTON3G, prefsShowCoverArtOn3G);
			
			currentfizyuser.setUserId(userId);
			currentfizyuser.setIsverified(isverificated);
			currentfizyuser.setUserName(userName);
			currentfizyuser.setUserEmail(userEmail);
			currentfizyuser.setAuthToken(userAuthToken);
			currentfizyuser.setMembershipType(membershipType);
			currentfizyuser.setFizyPlayLists(fizyPlaylists);
			currentfizyuser.setPackageAdsEnabled(packageAdsEnabled);
			currentfizyuser.setPackageExpiry(packageExpiry);
			
			currentfizyuser.setPrefsShowCoverArt(prefsShowCoverArt);
			currentfizyuser.setPrefsShowCoverArtOn3G(prefsShowCoverArtOn3G);
			currentfizyuser.setPrefsAutoCrossToPlayer(prefsAutoCrossToPlayer);
			
			// Committed synchronously, so the cache is written before fizyUser switches to the new
			// object.
			fizyprefseditor.putString(UDKEY_CACHED_FIZY_USER, GSON.toJson(currentfizyuser));
			fizyprefseditor.commit();
			
			fizyUser = currentfizyuser;
			
		} catch (JSONException e)
		{
			Log.e("json exception", e.toString());
			e.printStackTrace();
		}
		
		FizyDownloader.getInstance().wake();
	}
	
	/**
	 * Builds one FizyPlayList per entry; each song takes its id, name, artist id and name, and
	 * duration from the JSON and is marked as not a mix. A malformed entry throws JSONException
	 * and the list built so far is returned, so the bad playlist and every later one are dropped.
	 * An empty array gives an empty list.
	 */
	public static ArrayList<FizyPlayList> handleplaylist(JSONArray playlists)
	{
		ArrayList<FizyPlayList> fizyPlaylists = new ArrayList<FizyPlayList>();
		try
		{
			for (int i = 0; i < playlists.length(); i++)
			{
				JSONObject userplaylist = playlists.getJSONObject(i);
				FizyPlayList playlist = new FizyPlayList();
				playlist.setTitle(userplaylist.getString("name"));
				playlist.setId(userplaylist.getInt("id"));
				// Offline state is computed once title and id are set, before the songs are
				// attached.
				playlist.setOffline(FizyConst.checkofflinelistenstate(playlist));
				
				ArrayList<FizySong> fizyplaylistsongs = new ArrayList<FizySong>();
				JSONArray playlistsongs = userplaylist.getJSONArray("tracks");
				
				for (int j = 0; j < playlistsongs.length(); j++)
				{
					JSONObject userplaylistsong = playlistsongs.getJSONObject(j);
					FizySong fizysong = new FizySong();
					fizysong.setFizySongShortID(userplaylistsong.getString("id"));
					fizysong.setTitle(userplaylistsong.getString("name"));
					
					JSONObject artist = userplaylistsong.getJSONObject("artist");
					
					fizysong.setArtistId(artist.getInt("id"));
					fizysong.setArtistName(artist.getString("name"));
					fizysong.setDuration(userplaylistsong.getInt("duration"));
					fizysong.setIsFizyMix(false);
					
					fizyplaylistsongs.add(fizysong);
				}
				
				playlist.setFizySongs(fizyplaylistsongs);
				
				fizyPlaylists.add(playlist);
			}
			return fizyPlaylists;
		} catch (JSONException e)
		{
			e.printStackTrace();
			return fizyPlaylists;
		}
	}
	
	/**
	 * Replaces any earlier termination record, which getTerminationData reads back.
	 */
	public static void setTerminationData(boolean terminationState, String terminationLink)
	{
		fizyprefs = fizyapplication.getSharedPreferences(FIZY_PREFS, 0);
		fizyprefseditor = fizyprefs.edit();
		
		FizyTerminationData fizyTerminationData = new FizyTerminationData();
		fizyTerminationData.setTerminationState(terminationState);
		fizyTerminationData.setTerminationLink(terminationLink);
		
		fizyprefseditor.putString(UDKEY_TERMINATION_DATA, GSON.toJson(fizyTerminationData));
		fizyprefseditor.commit();
	}
	
	/**
	 * Returns null when setTerminationData has never run.
	 */
	public static FizyTerminationData getTerminationData()
	{
		FizyTerminationData data = null;
		fizyprefs = fizyapplication.getSharedPreferences(FIZY_PREFS, 0);
		
		String terminationdataexists = fizyprefs.getString(UDKEY_TERMINATION_DATA, null);
		if (terminationdataexists != null)
		{
			Type terminationDataType = new TypeToken<FizyTerminationData>()
			{
			}.getType();
			data = GSON.fromJson(terminationdataexists, terminationDataType);
		}
		
		return data;
	}
	
}
