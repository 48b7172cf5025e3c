/*
 * Shows song search results in a list with a header row (artist radio, shuffle play) and a footer
 * row (load more), and handles the results of the HTTP tasks it starts. Rows come from the static
 * list that SearchResultsHttpTask holds, so a song's list index is its ListView position minus
 * one, because the header sits at position 0. A tap plays the song either directly through
 * PlayerFragment's static methods or by opening the player page, depending on a user preference; a
 * long press or the row's dots icon opens a menu for artist radio, sharing or adding to a
 * playlist. Each task started here reports to onTaskFinished, which branches on the result code.
 * The list views, the selection and the observer are static, so changePlayingSong and
 * setplayericon act on the views of whichever instance last ran onCreateView.
 */
package com.velsalin.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velsalin.android.main.R;
import com.velsalin.core.FizyApplication;
import com.velsalin.core.FizyConst;
import com.velsalin.core.FizyDownloader;
import com.velsalin.core.FizyManager;
import com.velsalin.core.FizyPlayList;
import com.velsalin.core.FizyResult;
import com.velsalin.core.FizySong;
import com.velsalin.core.PreviousFragmentKey;
import com.velsalin.core.tasks.AddSongToPlaylistHttpTask;
import com.velsalin.core.tasks.CreateNewPlaylistHttpTask;
import com.velsalin.core.tasks.GetRecommendationHttpTask;
import com.velsalin.core.tasks.SearchResultsHttpTask;
import com.velsalin.core.tasks.Task;
import com.velsalin.core.tasks.TaskObserver;
import com.google.gson.Gson;
import com.fentavik.seamless.BannerManager;
import com.fentavik.seamless.listener.BannerManagerListener;
import com.fentavik.seamless.util.AdCategory;
import com.fentavik.seamless.view.SeamlessMMAView;
import com.turkcell.curio.CurioClient;

import java.util.ArrayList;

public class SearchResultsFragment extends BaseFragment implements TaskObserver {

	private FizyApplication fizyApplication;
	protected Gson gson;
	public static FragmentManager currentfm;
	public TextView headerpagetitleTextView;
	private static ListView listview;
	private static ListView userplaylistview;
	public static TextView artistradiotextview;
	public TextView shuffleplaytextview;
	private TextView loadmoretextview;
	/**
	 * Row of the add-to-playlist dialog to paint as selected; -1 matches no row, so nothing is
	 * highlighted until a playlist is tapped.
	 */
	private static int selectedUserPlaylistItemPosition = -1;
	/**
	 * Zero-based index into the song list, with the header row not counted; set by taps, long
	 * presses, the dots icon, shuffle and changePlayingSong, and read by the context menu and by
	 * the create-playlist result.
	 */
	private static int selectedItemPosition = -1;
	/**
	 * Short ID of the highlighted song; FizySongAdapter compares each row's ID with this to decide
	 * which row to paint blue.
	 */
	private static String selectedItemPositionSongShortId = "";
	public String searchtext;
	/**
	 * Offset sent with the next load-more request; it grows by 50 only after a page arrives, so
	 * the first load more asks for offset 50, the next for 100.
	 */
	public int currentoffset = 50;
	private Dialog customcontextdialog;
	private static FizySongAdapter currentfizySongAdapter;
	/**
	 * Holds the instance that last ran onCreateView; the create-playlist dialog reports its result
	 * to this observer.
	 */
	public static TaskObserver currenttaskobserver = null;
	public ImageView bok;
	public Dialog addsongtoplaylistdialog;
	public Dialog createplaylistdialog;
	public boolean isLongClick = false;
	public ImageView addtoplaylistbutton;
	public static ImageView nowplayingImageView;
	
	// Seamless Ads
	BannerManager bannerManager = null;
	SeamlessMMAView mAdView = null;
	/**
	 * Puts the loaded banner view into mAdView and shows it, or hides mAdView when loading fails.
	 */
	BannerManagerListener bannerManagerListener = new BannerManagerListener() {
		@Override
		public void onBannerLoad(FrameLayout view) {  // called when the banner is loaded successfully
			mAdView.setVisibility(View.VISIBLE);
			mAdView.removeAllViews();
			mAdView.addView(view);
		}
		@Override
		public void onBannerFailed(FrameLayout view, String failedMessage) {
			// called when the loading has failed
			mAdView.setVisibility(View.GONE);		}
	};
	
	/**
	 * Result callback for every task this fragment starts. It returns at once when the fragment is
	 * detached, because the branches below need getActivity and getString.
	 */
	@Override
	public void onTaskFinished(Task task, int resultCode) {
		
		// Check if fragment exists
		if(!isAdded())
		{
			return;
		}
		
		if (resultCode == FizyConst.FIZY_RESULT_CODE_SEARCH_DONE) {
			if (SearchResultsHttpTask.getFizySongs() != null && listview != null) {
				// init search result list view
				int extra = this.currentoffset;
				this.currentoffset = this.currentoffset + 50;
				listview.setAdapter(new FizySongAdapter(((SearchResultsHttpTask) task).getFizySongs()));
				((FizySongAdapter) (((HeaderViewListAdapter) listview.getAdapter()).getWrappedAdapter())).notifyDataSetChanged();
				listview.setSelection(extra);
			}
		} else if (resultCode == FizyConst.FIZY_RESULT_CODE_EMPTY_SEARCH_RESULT) {
			// if you do not have more result
			
			if (isAdded()) {
				FizyConst.displaytoastmessage(getActivity(),
						getString(R.string.endofsearchresult), true);
			}	
		} else if (resultCode == FizyConst.FIZY_START_ARTIST_RADIO_AT_PLAYER_SUCCESS_CODE) {
			// first song of artist radio at player page
			FizyManager.fizyplayer.setArtistRadioON(true);
			
			// The preference chooses between loading the recommendations straight into the player
			// from song 0 and opening the player page with them.
			if (FizyManager.fizyUser.getPrefsAutoCrossToPlayer())
			{
				if (GetRecommendationHttpTask.getFizySongs() != null && GetRecommendationHttpTask.getFizySongs().size() > 0) {
					FizyManager.fizyplayer.setFizyPlayList(GetRecommendationHttpTask.getFizySongs());
					FizyManager.fizyplayer.setFizyPlayListOffset(0);
					FizyManager.fizyplayer.setArtistRadioON(true);
					// PlayerFragment gets a new observer instance and the current activity before
					// getsonginfo runs, since the request is started from there.
					PlayerFragment.setcurrenttaskobserver(new PlayerFragment());
					PlayerFragment.setcurrenttactivity(getActivity());
					// Marks search results as the screen the player came from.
					FizyConst.currentpreviousfragment = PreviousFragmentKey.pfSearchResultsFragment;
					PlayerFragment.getsonginfo(0);
				}
			}
			else
			{
				// call player page
				if (GetRecommendationHttpTask.getFizySongs() != null && getFragmentManager() != null) {
					FizyConst.currentpreviousfragment = PreviousFragmentKey.pfSearchResultsFragment;
					FizyConst.callplayerpage(getFragmentManager(), GetRecommendationHttpTask.getFizySongs(),0,true);
				}
			}
			
		} else if (resultCode == FizyConst.FIZY_START_ARTIST_RADIO_AT_PLAYER_FAILED_CODE) {
			FizyResult fizyResult = ((GetRecommendationHttpTask) task)
					.getFizyResult();
			if (fizyResult != null) {
				if (isAdded()) {
					FizyConst.displaytoastmessage(getActivity(),
							fizyResult.getResultMessage(), true);
				}
			}
		} else if (resultCode == FizyConst.FIZY_GET_SONG_INFO_FAILED_CODE) {
			if (isAdded()) {
				FizyConst.displaytoastmessage(getActivity(),
						getString(R.string.error), true);
			}
			// Removes the loading drawable from the load-more row; the same call runs again after
			// the switch.
			loadmoretextview.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		} else {
			switch (resultCode) {
			case Task.TASK_RESULT_CANCELLED:
				break;
			case Task.TASK_RESULT_FAILED:
				if (isAdded()) {
					FizyConst.displaytoastmessage(getActivity(),
							getString(R.string.error), true);
				}
				break;
			case Task.TASK_RESULT_CONNECTION_PROBLEM:
				if (isAdded()) {
					FizyConst.displaytoastmessage(getActivity(),
							getString(R.string.connectionproblem), true);
				}
				break;
			case Task.TASK_RESULT_TIMEOUT:
				if (isAdded()) {
					FizyConst.displaytoastmessage(getActivity(),
							getString(R.string.timeoutmessage), true);
				}
				break;
			case FizyConst.FIZY_START_ARTIST_RADIO_AT_PLAYER_FAILED_CODE:
				FizyResult fizyResult = ((GetRecommendationHttpTask) task)
						.getFizyResult();
				if (fizyResult != null) {
					if (isAdded()) {
						FizyConst.displaytoastmessage(getActivity(),
								fizyResult.getResultMessage(), true);
					}
				}
				break;
			// Closes both dialogs, which covers adding to an existing playlist and adding to a
			// newly created one.
			case FizyConst.FIZY_ADD_SONG_TO_PLAYLIST_SUCCESS_CODE:
				if (addsongtoplaylistdialog != null && addsongtoplaylistdialog.isShowing())
				{
					addsongtoplaylistdialog.dismiss();
				}
				if (createplaylistdialog != null && createplaylistdialog.isShowing())
				{
					createplaylistdialog.dismiss();
				}
				break;
			case FizyConst.FIZY_ADD_SONG_TO_PLAYLIST_SONG_ALREADY_AT_LIST_ERROR_CODE:
				
				fizyResult = ((AddSongToPlaylistHttpTask) task).getFizyResult();
				if (fizyResult != null) {
					if (isAdded()) {
						FizyConst.displaytoastmessage(getActivity(), fizyResult.getResultMessage(), true);
					}
				}
				break;
			// The result message carries the new playlist's id. When it parses to a non-zero
			// value, the song at selectedItemPosition is added to that playlist, which finishes
			// the create-and-add flow started from the context menu.
			case FizyConst.FIZY_ADD_OR_UPDATE_PLAYLIST_SUCCESS_CODE:
				fizyResult = ((CreateNewPlaylistHttpTask) task).getFizyResult();
				int newPlayListId = 0;
				if (fizyResult != null) {
					if (isAdded()) {
						newPlayListId = Integer.parseInt(fizyResult.getResultMessage());
					}
				}
				if (newPlayListId != 0)
				{
					FizySong selectedfizysong = SearchResultsHttpTask.getFizySongs().get(selectedItemPosition);
					AddSongToPlaylistHttpTask addsongtoplaylistHttpTask = new AddSongToPlaylistHttpTask(getActivity(), 
							newPlayListId, selectedfizysong.getFizySongShortID(), selectedfizysong.getDuration(), 
							selectedfizysong.getArtistName(), selectedfizysong.getArtistId());
					addsongtoplaylistHttpTask.setCurrentActivity(getActivity());
					// This task reports back here, so on success the branch for
					// FIZY_ADD_SONG_TO_PLAYLIST_SUCCESS_CODE dismisses the dialogs.
					addsongtoplaylistHttpTask.start(getActivity(), this, false, "", false);
				}
				break;
			case FizyConst.FIZY_ADD_OR_UPDATE_PLAYLIST_FAILED_CODE:
				fizyResult = ((CreateNewPlaylistHttpTask) task)
						.getFizyResult();
				if (fizyResult != null) {
					if (isAdded()) {
						FizyConst.displaytoastmessage(getActivity(),
								fizyResult.getResultMessage(), true);
					}
				}
				break;
			default:
				// Any other code is read as the outcome of a search task, and its server message
				// is shown.
				fizyResult = ((SearchResultsHttpTask) task).getFizyResult();
				if (fizyResult != null) {
					if (isAdded()) {
						FizyConst.displaytoastmessage(getActivity(),
								fizyResult.getResultMessage(), true);
					}
				}
				break;
			}
		}
		// Runs after every result. Clearing the right drawable lets the load-more handler accept
		// taps again, because it starts a request only while that drawable is null; the context
		// menu is also closed.
		loadmoretextview.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		if (customcontextdialog != null && customcontextdialog.isShowing()) {
			customcontextdialog.dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Every view lookup and listener below needs an attached activity.
		fizyApplication = (FizyApplication) getActivity().getApplication();
		// Saved statically so that the now-playing button set up in setplayericon can open the
		// player page.
		currentfm = getFragmentManager();
		fizyApplication = (FizyApplication) getActivity().getApplication();
		currenttaskobserver = this;
		gson = new Gson();
		// The fragment must be created with an arguments Bundle; the text becomes the header title
		// and the query for load more.
		searchtext = getArguments().getString("searchtext");

		// Runs after searchtext is read, because it shows searchtext as the page title.
		setchangeheader(fizyApplication);

		View rootView = inflater.inflate(R.layout.fragment_list, container,
				false);

		listview = (ListView) rootView.findViewById(R.id.listviewresult);
		listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// Returning false lets the normal item click fire after a long press; isLongClick makes
		// onItemClick ignore that one click.
		listview.setOnItemLongClickListener(new OnItemLongClickListener()
		{

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the header row maps to the first song
				if (position == 0)
				{
					// Positions 0 and 1 both end up as index 0; position 3 gives index 2.
					position = position + 1;
				}
				selectedItemPosition = position - 1;
				isLongClick = true;
				openCustomContextMenu();
				
				return false;
			}

		});
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int selecteditemposition, long id) {
				
				// A click that follows a long press does nothing except clear the flag at the end.
				if(!isLongClick)
				{
					// Position 0 is the header row, so it is skipped, and the list must hold at
					// least one song.
					if (selecteditemposition > 0
							&& SearchResultsHttpTask.getFizySongs().size() > 0) {
						selectedItemPosition = selecteditemposition - 1;
						// Storing the short ID and notifying the adapter moves the blue highlight
						// to the tapped row.
						selectedItemPositionSongShortId = SearchResultsHttpTask
								.getFizySongs().get(selectedItemPosition)
								.getFizySongShortID();
						((FizySongAdapter) (((HeaderViewListAdapter) listview
								.getAdapter()).getWrappedAdapter()))
								.notifyDataSetChanged();

						// Without a network connection, only songs that FizyDownloader has offline
						// may play; any other song shows the connection toast.
						if (!FizyConst.isconnectednet(getActivity()) && !FizyDownloader.getInstance().isFizySongOffline(Integer.parseInt(selectedItemPositionSongShortId))
								&& isAdded())
						{
							FizyConst.displaytoastmessage(getActivity(),
									getString(R.string.connectionproblem),
									true);
						}
						else
						{
							// Same two paths as artist radio: load the search list straight into
							// the player at the tapped index, or open the player page with it.
							if (FizyManager.fizyUser.getPrefsAutoCrossToPlayer())
							{
								if (SearchResultsHttpTask.getFizySongs() != null) {
									FizyManager.fizyplayer.setFizyPlayList(SearchResultsHttpTask.getFizySongs());
									FizyManager.fizyplayer.setFizyPlayListOffset(selectedItemPosition);
									FizyManager.fizyplayer.setArtistRadioON(false);
									PlayerFragment.setcurrenttaskobserver(new PlayerFragment());
									PlayerFragment.setcurrenttactivity(getActivity());
									FizyConst.currentpreviousfragment = PreviousFragmentKey.pfSearchResultsFragment;
									PlayerFragment.getsonginfo(selectedItemPosition);
								}
							}
							else
							{	
								// call player page
								if (SearchResultsHttpTask.getFizySongs() != null && getFragmentManager() != null) {
									FizyConst.currentpreviousfragment = PreviousFragmentKey.pfSearchResultsFragment;
									FizyConst.callplayerpage(getFragmentManager(), SearchResultsHttpTask.getFizySongs(), selectedItemPosition,false);
								}
							}
						}
					}
				}
				
				isLongClick = false;
				
			}
		});

		LinearLayout listheaderviewlayout = (LinearLayout) inflater.inflate(
				R.layout.header_search_list_layout, null);

		artistradiotextview = (TextView) listheaderviewlayout
				.findViewById(R.id.artistradioTextView);
		artistradiotextview.setTypeface(fizyApplication.getLightTypeface());
		artistradiotextview.setTextSize(18);
		artistradiotextview.setTextColor(Color.parseColor("#666666"));

		// Taken from the activity layout, not from this fragment's view.
		nowplayingImageView = (ImageView) getActivity().findViewById(R.id.nowplayingbutton);
		// Must run after artistradiotextview and nowplayingImageView are assigned, because
		// setplayericon uses both.
		setplayericon();

		shuffleplaytextview = (TextView) listheaderviewlayout
				.findViewById(R.id.shuffleplayTextView);
		shuffleplaytextview.setTypeface(fizyApplication.getLightTypeface());
		shuffleplaytextview.setTextSize(18);
		shuffleplaytextview.setTextColor(Color.parseColor("#666666"));

		// ACTION_DOWN paints the pressed colours; ACTION_UP picks a random song and plays it like
		// a tap.
		shuffleplaytextview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean onTouch = false;
				if (event.getAction() == MotionEvent.ACTION_UP) {
					onTouch = true;
					// header and footer rows are not songs
					if (listview.getCount() > 2) {

						// Truncating random times songCount gives an index from 0 to songCount
						// minus 1; with 52 rows there are 50 songs, so the index is 0 to 49.
						selectedItemPosition = (new Double(
								(Math.random() * (listview.getCount() - 2)))
								.intValue());
						selectedItemPositionSongShortId = SearchResultsHttpTask
								.getFizySongs().get(selectedItemPosition)
								.getFizySongShortID();

						if (!FizyConst.isconnectednet(getActivity()) && !FizyDownloader.getInstance().isFizySongOffline(Integer.parseInt(selectedItemPositionSongShortId)))
						{
							FizyConst
									.displaytoastmessage(
											getActivity(),
											getString(R.string.connectionproblem),
											true);
							// On the offline path, the pressed colours are replaced by white and
							// black.
							shuffleplaytextview.setBackgroundColor(Color
									.parseColor("#FFFFFF"));
							shuffleplaytextview.setTextColor(Color
									.parseColor("#000000"));
						}
						else
						{
							if (FizyManager.fizyUser.getPrefsAutoCrossToPlayer())
							{
								if (SearchResultsHttpTask.getFizySongs() != null) {
									FizyManager.fizyplayer.setFizyPlayList(SearchResultsHttpTask.getFizySongs());
									FizyManager.fizyplayer.setFizyPlayListOffset(selectedItemPosition);
									FizyManager.fizyplayer.setArtistRadioON(false);
									PlayerFragment.setcurrenttaskobserver(new PlayerFragment());
									PlayerFragment.setcurrenttactivity(getActivity());
									FizyConst.currentpreviousfragment = PreviousFragmentKey.pfSearchResultsFragment;
									PlayerFragment.getsonginfo(selectedItemPosition);
								}
							}
							else
							{		
								// call player page
								if (SearchResultsHttpTask.getFizySongs() != null && getFragmentManager() != null) {
									FizyConst.currentpreviousfragment = PreviousFragmentKey.pfSearchResultsFragment;
									FizyConst.callplayerpage(getFragmentManager(), SearchResultsHttpTask.getFizySongs(), selectedItemPosition, false);
								}
							}
						}
					}
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					onTouch = true;

					shuffleplaytextview.setBackgroundColor(Color
							.parseColor("#D9D9D9"));
					shuffleplaytextview.setTextColor(Color
							.parseColor("#FFFFFF"));
				}
				return onTouch;
			}

		});

		// Starts radio for the artist of the first result; with an empty list the artist id stays
		// 0. The outcome arrives in onTaskFinished as the artist radio success or failure code.
		artistradiotextview.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean onTouch = false;

				if (event.getAction() == MotionEvent.ACTION_UP) {
					onTouch = true;
					if (!FizyConst.isconnectednet(getActivity())) {

						FizyConst
								.displaytoastmessage(getActivity(),
										getString(R.string.connectionproblem),
										true);
						artistradiotextview.setBackgroundColor(Color
								.parseColor("#FFFFFF"));
						artistradiotextview.setTextColor(Color
								.parseColor("#000000"));

					} else {
						int artistID = 0;

						if (SearchResultsHttpTask.getFizySongs().size() > 0) {
							artistID = SearchResultsHttpTask.getFizySongs()
									.get(0).getArtistId();
						}
						GetRecommendationHttpTask getrecommendationhttptask = new GetRecommendationHttpTask(
								getActivity(), artistID);
						getrecommendationhttptask
								.setCurrentActivity(getActivity());
						getrecommendationhttptask.start(getActivity(),
								SearchResultsFragment.this, true,
								getString(R.string.startingartistradio), false);
					}

				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					onTouch = true;
					artistradiotextview.setBackgroundColor(Color
							.parseColor("#D9D9D9"));
					artistradiotextview.setTextColor(Color
							.parseColor("#FFFFFF"));
				}

				return onTouch;
			}
		});

		// Header and footer are added before the adapter is set further down.
		listview.addHeaderView(listheaderviewlayout);

		LinearLayout footerview = (LinearLayout) inflater.inflate(
				R.layout.footer_search_list_layout, null);
		loadmoretextview = (TextView) footerview
				.findViewById(R.id.loadmoreTextView);
		loadmoretextview.setTextColor(Color.parseColor("#666666"));
		loadmoretextview.setTextSize(18);
		loadmoretextview.setTypeface(fizyApplication.getLightTypeface());

		// The right compound drawable, at index 2, is non-null while a page request is running, so
		// a tap in that state starts nothing and returns false.
		loadmoretextview.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean onTouch = false;
				// a loading drawable on the right means a request is still running
				LayerDrawable animatorRightDrawable = (LayerDrawable) loadmoretextview
						.getCompoundDrawables()[2];
				if (event.getAction() == MotionEvent.ACTION_UP
						&& animatorRightDrawable == null) {
					onTouch = true;
					loadmoretextview.setBackgroundColor(Color
							.parseColor("#FFFFFF"));
					loadmoretextview.setTextColor(Color.parseColor("#666666"));

					// when loadmoretextview clicked
					SearchResultsHttpTask searchresultshttptask = new SearchResultsHttpTask(
							getActivity(), searchtext, currentoffset);
					searchresultshttptask.setCurrentActivity(getActivity());
					searchresultshttptask.start(getActivity(),
							SearchResultsFragment.this, false, "", true);

					// The loadingimage drawable has to be a layer list whose first layer is
					// Animatable, or the casts here throw ClassCastException.
					loadmoretextview.setCompoundDrawablesWithIntrinsicBounds(0,
							0, R.drawable.loadingimage, 0);
					animatorRightDrawable = (LayerDrawable) loadmoretextview
							.getCompoundDrawables()[2];
					Drawable drawableone = animatorRightDrawable.getDrawable(0);
					((Animatable) drawableone).start();

				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					onTouch = true;
					loadmoretextview.setBackgroundColor(Color
							.parseColor("#D9D9D9"));
					loadmoretextview.setTextColor(Color.parseColor("#FFFFFF"));
				}
				return onTouch;
			}
		});
		listview.addFooterView(footerview);

		// Wraps the static result list in its current state; a later page replaces this adapter on
		// the list view.
		currentfizySongAdapter = new FizySongAdapter(SearchResultsHttpTask.getFizySongs());
		listview.setAdapter(currentfizySongAdapter);
		currentfizySongAdapter.notifyDataSetChanged();

		// Init Seamless
		mAdView = (SeamlessMMAView) rootView.findViewById(R.id.adView);
		// The banner manager is built only when the user's package has ads enabled, and otherwise
		// stays null.
		if (FizyManager.fizyUser.getPackageAdsEnabled())
		{
			prepareBannerManager(getActivity());
		}
		
		return rootView;
	}

	/**
	 * Builds the banner manager with bannerManagerListener, which puts the banner into mAdView or
	 * hides it.
	 */
	private void prepareBannerManager(android.app.Activity currentActivity) {
        // Build banner manager
        bannerManager = new BannerManager.Builder(currentActivity)
                .entity("Search Results Banner")
                .category(AdCategory.AdCategories.Uncategorised)
                .listener(bannerManagerListener)
                .build();
    }
	
	/**
	 * Shows a title-less dialog listing the searchresultmenu strings. It acts on the song at
	 * selectedItemPosition, so callers set that index first.
	 */
	protected void openCustomContextMenu() {

		customcontextdialog = new Dialog(getActivity());
		customcontextdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customcontextdialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		customcontextdialog.setContentView(R.layout.custom_contextmenu);
		customcontextdialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		ListView customcontextmenulistview = (ListView) customcontextdialog
				.findViewById(R.id.customcontextmenuListview);

		String[] items = getResources().getStringArray(
				R.array.searchresultmenu);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				R.layout.simple_list_each_item, items);
		customcontextmenulistview.setAdapter(adapter);

		customcontextmenulistview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// Read when a menu item is clicked; it is final so that the playlist listeners
				// nested below can use it.
				final FizySong selectedfizysong = SearchResultsHttpTask
						.getFizySongs().get(selectedItemPosition);
				
				TextView txt = (TextView) itemView.findViewById(R.id.functionname);

				// The menu index chooses the action: 0 artist radio, 1 share, 2 add to playlist.
				if (position == 0) {

					startArtistRadio();

				} else if (position == 1) {
					FizyConst.sharesongintent(getActivity(),
							selectedfizysong);

				} else if (position == 2) {

					// ADD TO PLAY LIST
					addsongtoplaylistdialog = new Dialog(getActivity());
					addsongtoplaylistdialog
							.requestWindowFeature(Window.FEATURE_NO_TITLE);
					addsongtoplaylistdialog
							.setContentView(R.layout.add_song_to_playlist);

					userplaylistview = (ListView) addsongtoplaylistdialog
							.findViewById(R.id.listviewresult);
					userplaylistview
							.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					userplaylistview
							.setOnItemClickListener(new OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									// when a playlist item is selected
									if (!FizyConst.isconnectednet(getActivity()))
									{
										FizyConst.displaytoastmessage(getActivity(),
												getString(R.string.connectionproblem),
												true);
									}
									else
									{
										// This dialog list has no header, so the position indexes
										// the user's playlists directly.
										selectedUserPlaylistItemPosition = position;
										FizyPlayList selectplaylist = FizyManager.fizyUser
												.getFizyPlayLists().get(
														selectedUserPlaylistItemPosition);
										((UserPlaylistAdapter) (userplaylistview
												.getAdapter()))
												.notifyDataSetChanged();

										// call add song to playlist method
										AddSongToPlaylistHttpTask addsongtoplaylistHttpTask = new AddSongToPlaylistHttpTask(getActivity(), 
												selectplaylist.getId(), selectedfizysong.getFizySongShortID(), selectedfizysong.getDuration(), 
												selectedfizysong.getArtistName(), selectedfizysong.getArtistId());
										addsongtoplaylistHttpTask.setCurrentActivity(getActivity());
										// The progress text puts the chosen playlist's title in
										// place of the [:playlistname] placeholder.
										addsongtoplaylistHttpTask.start(getActivity(), SearchResultsFragment.this, true, getString(R.string.addingsongtoplaylist).replace("[:playlistname]", selectplaylist.getTitle()), true);
									}
								}
							});

					final TextView createnewplaylisttextview = (TextView) addsongtoplaylistdialog
							.findViewById(R.id.createnewplaylistTextView);
					createnewplaylisttextview
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									
									createnewplaylisttextview
											.setTextColor(Color
													.parseColor("#000000"));
									createnewplaylisttextview
											.setBackgroundColor(Color
													.parseColor("#FFFFFF"));

									// A new dialog is handed to FizyConst.createplaylist with the
									// static observer; when creation succeeds, onTaskFinished adds
									// the selected song to the new playlist.
									createplaylistdialog = new Dialog(
											getActivity());
									if (currenttaskobserver != null)
									{
										FizyConst.createplaylist(
												getActivity(),
												fizyApplication,
												createplaylistdialog,
												currenttaskobserver);
									}
									
								}
							});

					// The adapter is set after the listeners, and the dialog is shown last.
					userplaylistview
							.setAdapter(new UserPlaylistAdapter(
									FizyManager.fizyUser
											.getFizyPlayLists()));
					((UserPlaylistAdapter) userplaylistview
							.getAdapter()).notifyDataSetChanged();
					addsongtoplaylistdialog.show();
				}
				
				// Turns the clicked menu row's text white.
				txt.setTextColor(Color.parseColor("#FFFFFF"));

			}
		});

		customcontextdialog.show();
	}

	/**
	 * Requests recommendations for the artist of the selected song; the success and failure codes
	 * are handled in onTaskFinished.
	 */
	protected void startArtistRadio() {
		FizySong selectedfizysong = SearchResultsHttpTask.getFizySongs().get(
				selectedItemPosition);
		if (!FizyConst.isconnectednet(getActivity())) {
			FizyConst.displaytoastmessage(getActivity(),
					getString(R.string.connectionproblem), true);
			
		} else {
			
			if (selectedfizysong != null) {
				GetRecommendationHttpTask getrecommendationhttptask = new GetRecommendationHttpTask(
						getActivity(), selectedfizysong.getArtistId());
				getrecommendationhttptask.setCurrentActivity(getActivity());
				getrecommendationhttptask.start(
						getActivity(), this,
						true, getString(R.string.startingartistradio), true);
			}
		}
	}

	/**
	 * Searches the player's current playlist, not the search list, for the given short ID. The
	 * last matching index becomes selectedItemPosition and the list scrolls to it; e.g. IDs a, b,
	 * c with "b" give index 1. The list view must already exist, and nothing changes while
	 * fizyplayer is null.
	 */
	public static void changePlayingSong(String SongShortId) {
		if (FizyManager.fizyplayer != null)
		{
			selectedItemPositionSongShortId = SongShortId;
			for (int i = 0; i< FizyManager.fizyplayer.getFizyPlayList().size(); i++)
			{
				if (TextUtils.equals(FizyManager.fizyplayer.getFizyPlayList().get(i).getFizySongShortID(), selectedItemPositionSongShortId))
				{
					selectedItemPosition = i;
					listview.smoothScrollToPosition(selectedItemPosition);
				}
			}
			setplayericon();
			((FizySongAdapter) (((HeaderViewListAdapter) listview
					.getAdapter()).getWrappedAdapter()))
					.notifyDataSetChanged();
		}
		else
		{
			return;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Hides the soft keyboard for this fragment's window.
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

	}

	@Override
	public void onStart() {

		// Starts the analytics screen that onStop ends.
		CurioClient.getInstance(getActivity()).startScreen(getActivity(), "Search Results Screen", "/searchResults");

		// While this screen is visible, the activity header shows the title and hides bok and the
		// add-to-playlist button; onStop shows bok again and hides the title.
		if (bok != null)
		{
			bok.setVisibility(View.GONE);
		}
		if (headerpagetitleTextView != null)
		{
			headerpagetitleTextView.setVisibility(View.VISIBLE);
		}
		if (addtoplaylistbutton != null)
		{
			addtoplaylistbutton.setVisibility(View.GONE);
		}
		super.onStart();
	}

	@Override
	public void onStop() {

		CurioClient.getInstance(getActivity()).endScreen(getActivity());

		if (bok != null)
		{
			bok.setVisibility(View.VISIBLE);
		}
		if (headerpagetitleTextView != null)
		{
			headerpagetitleTextView.setVisibility(View.GONE);
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// The banner manager exists only when ads were enabled in onCreateView.
		if (bannerManager != null) {
	        bannerManager.destroyAd();
	    }
		super.onDestroy();
		System.gc(); 
	}

	/**
	 * Looks up shared header views in the activity layout, so that layout must contain these ids;
	 * it also keeps them in fields for onStart and onStop.
	 */
	private void setchangeheader(FizyApplication fizyApplication) {
		bok = (ImageView) getActivity().findViewById(R.id.bok);
		bok.setVisibility(View.GONE);

		headerpagetitleTextView = (TextView) getActivity().findViewById(
				R.id.headerpagetitleTextView);
		headerpagetitleTextView.setText(searchtext);
		headerpagetitleTextView.setTextSize(18);
		headerpagetitleTextView.setTextColor(Color.parseColor("#666666"));
		headerpagetitleTextView.setTypeface(fizyApplication.getLightTypeface());
		headerpagetitleTextView.setVisibility(View.VISIBLE);

		addtoplaylistbutton = (ImageView) getActivity().findViewById(
				R.id.addtoplaylistbutton);

	}

	/**
	 * Acts only once the player has been activated: it resets the artist radio row's colours and
	 * makes the now-playing button open the player page through currentfm. Both static views must
	 * already be set by onCreateView.
	 */
	public static void setplayericon()
	{
		if (FizyConst.playeractivated)
		{
			artistradiotextview.setTextColor(Color.parseColor("#666666"));
			artistradiotextview.setBackgroundColor(Color.WHITE);
			nowplayingImageView.setImageResource(R.drawable.phone_navigationitem_nowplaying_default);
			nowplayingImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					FizyConst.openplayerpage(currentfm);
				}
			});
		}
	}
	
	/**
	 * Rows for the user's playlists in the add-to-playlist dialog, each showing the title and the
	 * song count.
	 */
	private class UserPlaylistAdapter extends BaseAdapter {

		private ArrayList<FizyPlayList> userplaylists;

		private LayoutInflater layoutInflater;

		public UserPlaylistAdapter(ArrayList<FizyPlayList> playlists) {
			this.userplaylists = playlists;
			layoutInflater = (LayoutInflater) getActivity().getSystemService(
					getActivity().LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			super.registerDataSetObserver(observer);

		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {

			super.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {

			return userplaylists.size();
		}

		@Override
		public Object getItem(int position) {

			return userplaylists.get(position);
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final FizyPlayList fizyPlaylist = (FizyPlayList) getItem(position);
			// Rows are recycled, so both branches below set every colour again.
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.list_with_each_item, parent, false);

			}

			TextView playlistsongnametextview = (TextView) convertView
					.findViewById(R.id.songName);
			TextView playlisttrackcount = (TextView) convertView.findViewById(R.id.songDuration);

			if (selectedUserPlaylistItemPosition == position) {
				convertView.setBackgroundColor(Color.parseColor("#157EFB"));
				playlistsongnametextview.setTextColor(Color.WHITE);
				playlisttrackcount.setTextColor(Color.WHITE);
			} else {
				convertView.setBackgroundColor(Color.WHITE);
				playlistsongnametextview.setTextColor(Color.BLACK);
				playlisttrackcount.setTextColor(Color.BLACK);
			}

			playlistsongnametextview.setTypeface(fizyApplication.getLightTypeface());
			playlistsongnametextview.setText(fizyPlaylist.getTitle());
			
			playlisttrackcount.setTypeface(fizyApplication.getRegularTypeface());
			playlisttrackcount.setTextSize(12);
			// getString needs an attached fragment, so the track count is filled in only while the
			// fragment is added.
			if (isAdded())
			{
				playlisttrackcount.setText(String.valueOf(fizyPlaylist.getFizySongs().size()) + " " + getString(R.string.tracks));
			}		
			
			return convertView;
		}
	}

	/**
	 * Rows for the search results: title, artist, an offline icon and a dots button that opens the
	 * context menu.
	 */
	private class FizySongAdapter extends BaseAdapter {

		private ArrayList<FizySong> fizySongs;

		private LayoutInflater layoutInflater;

		public FizySongAdapter(ArrayList<FizySong> fizySongs) {
			this.fizySongs = fizySongs;
			layoutInflater = (LayoutInflater) getActivity().getSystemService(
					getActivity().LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			super.registerDataSetObserver(observer);

		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {

			super.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {

			return fizySongs.size();
		}

		@Override
		public Object getItem(int position) {

			return fizySongs.get(position);
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final FizySong fizysong = (FizySong) getItem(position);
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.list_with_each_item, parent, false);
			}

			ImageView arrowImageView = (ImageView) convertView
					.findViewById(R.id.arrow);

			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setImageResource(R.drawable.dots);
			// The position here is counted within the adapter, with no header, so it can be used
			// directly as the song index.
			arrowImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					selectedItemPosition = position;
					openCustomContextMenu();

				}
			});

			TextView songnametextview = (TextView) convertView
					.findViewById(R.id.songName);
			TextView songdurationtextview = (TextView) convertView
					.findViewById(R.id.songDuration);
			View mylineview = convertView.findViewById(R.id.lineView);
			
			ImageView songdownloadimageview = (ImageView) convertView.findViewById(R.id.songdownloadImageView);
			// The plain offline icon is shown for downloaded songs; the selected branch below
			// swaps in the highlighted variant.
			if ( FizyDownloader.getInstance().isFizySongOffline(Integer.parseInt(fizysong.getFizySongShortID())) && isAdded())
			{
				songdownloadimageview.setImageDrawable(getResources().getDrawable(R.drawable.phone_icon_offline_ready));
				songdownloadimageview.setVisibility(View.VISIBLE);
			}
			else
			{
				songdownloadimageview.setVisibility(View.GONE);
			}
			
			if (selectedItemPositionSongShortId.equals(fizysong.getFizySongShortID())) {

				// hide the separator line of the row above the selected song
				if (parent != null && selectedItemPosition != 0)
				{
					// List position i belongs to song i-1, because the header is at 0, so passing
					// the selected index fetches the row directly above; e.g. with index 3 that is
					// song 2. Index 0 would point at the header and is skipped.
					View lineinvisiblelistitem = FizyConst.getViewByPosition(selectedItemPosition, listview);
					if (lineinvisiblelistitem != null)
					{
						View mylineviewinvisiblelistitem = lineinvisiblelistitem.findViewById(R.id.lineView);						
						mylineviewinvisiblelistitem.setVisibility(View.INVISIBLE);
					}						
				}
				
				// FIND FIZYDOWNLOADER
				if ( FizyDownloader.getInstance().isFizySongOffline(Integer.parseInt(fizysong.getFizySongShortID())))
				{
					songdownloadimageview.setImageDrawable(getResources().getDrawable(R.drawable.phone_icon_offline_selected));
					songdownloadimageview.setVisibility(View.VISIBLE);
				}
				else
				{
					songdownloadimageview.setVisibility(View.GONE);
				}
				
				// The selected row also hides its own separator and is painted blue with white
				// text.
				mylineview.setVisibility(View.INVISIBLE);
				convertView.setBackgroundColor(Color.parseColor("#157EFB"));
				songnametextview.setTextColor(Color.WHITE);
				songdurationtextview.setTextColor(Color.WHITE);
				

			} else {
				// The unselected path restores the separator and the grey colours, since recycled
				// rows may carry the highlight.
				mylineview.setVisibility(View.VISIBLE);
				convertView.setBackgroundColor(Color.WHITE);
				songnametextview.setTextColor(Color.parseColor("#666666"));
				songdurationtextview.setTextColor(Color.parseColor("#666666"));
			}

			songnametextview.setTextSize(18);
			songnametextview.setTypeface(fizyApplication.getLightTypeface());
			songnametextview.setText(FizyConst.lowertext(fizysong.getTitle()));

			songdurationtextview.setTypeface(fizyApplication.getRegularTypeface());
			songdurationtextview.setTextSize(14);
			songdurationtextview.setText(FizyConst.lowertext(fizysong.getArtistName()));
			
			return convertView;
		}

	}

}
