/*
 * Shows the songs of one of the signed-in user's playlists, picked by an index kept in FizyConst.
 * From this screen the user can play a song, shuffle-play, switch offline listening on or off, or
 * open a pop-up menu to remove, share or add a song to another playlist, or start artist radio.
 * onCreateView builds either an empty-state layout or a list with a header row, and its listeners
 * start HTTP tasks whose results all come back to onTaskFinished. Selection state and views are
 * held in static fields, so static helpers such as changePlayingSong, refreshlist and
 * setplayericon can restyle the list without an instance.
 */
package com.velsalin.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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
import com.velsalin.core.MembershipType;
import com.velsalin.core.PreviousFragmentKey;
import com.velsalin.core.tasks.AddSongToPlaylistHttpTask;
import com.velsalin.core.tasks.CreateNewPlaylistHttpTask;
import com.velsalin.core.tasks.GetRecommendationHttpTask;
import com.velsalin.core.tasks.RemoveSongFromPlaylistHttpTask;
import com.velsalin.core.tasks.Task;
import com.velsalin.core.tasks.TaskObserver;
import com.velsalin.ui.MainActivity;
import com.fentavik.seamless.BannerManager;
import com.fentavik.seamless.listener.BannerManagerListener;
import com.fentavik.seamless.util.AdCategory;
import com.fentavik.seamless.view.SeamlessMMAView;
import com.turkcell.curio.CurioClient;

import de.ankri.views.Switch;

import java.util.ArrayList;

/**
 * Acts as the TaskObserver for every HTTP task it starts, so each task's result code is handled in
 * onTaskFinished.
 */
public class PlaylistDetailFragment extends BaseFragment implements TaskObserver{
	private View rootView;
	
	/**
	 * Dialog for creating a new playlist from the add-to-playlist dialog; onTaskFinished dismisses
	 * it once the song is added.
	 */
	public Dialog createplaylistdialog = null; 
	/**
	 * Static so changePlayingSong can recolour the shuffle-play header text; it is set only when
	 * the playlist has songs.
	 */
	public static TextView shuffleplaytextview;

	private Dialog confirmuserabout3gdownloadsongsdialog;

	private Dialog confirmalldownloadedsongswillremovewindow;
	
	/**
	 * Set by a long press so that the item click which can follow it skips playback; onItemClick
	 * clears it again.
	 */
	public boolean isLongClick = false;
	
	/**
	 * Static song list view used by the static helpers; it stays unset when the empty-playlist
	 * layout is shown.
	 */
	private static ListView listview;
	/**
	 * Playlist picker inside the add-to-playlist dialog; it is replaced each time that dialog is
	 * built.
	 */
	private static ListView userplaylistview;

	public TextView offlinelistentextview;

	/**
	 * Row of the add-to-playlist picker that was tapped last; UserPlaylistAdapter highlights it,
	 * and -1 means no row.
	 */
	private static int selectedUserPlaylistItemPosition = -1;
	private Dialog customcontextdialog;
	/**
	 * Index of the chosen song within the playlist's song list, not a ListView position, because
	 * the header row is excluded.
	 */
	private static int selectedItemPosition = -1;
	/**
	 * Short id of the song highlighted as playing; getView compares it, together with
	 * selectedItemPositionforPlaylistId, against each row.
	 */
	private static String selectedItemPositionSongShortId = "";
	/**
	 * Playlist index that was current when the highlighted song was picked, so the same song in
	 * another playlist is not highlighted.
	 */
	public static int selectedItemPositionforPlaylistId =-1;
	/**
	 * The playlist being shown, read from the user's playlist list at
	 * FizyConst.selectedplaylistIndex in onCreateView.
	 */
	public static FizyPlayList selectedplaylist=null;
	
	public static ImageView nowplayingImageView;
	private FizyApplication fizyApplication;
	public Dialog addsongtoplaylistdialog;
	public ImageView addtoplaylistbutton;
	public FizySong selectedfizysong;

	/**
	 * Latest instance created, passed to the create-playlist helper so the new playlist's result
	 * comes back to onTaskFinished here.
	 */
	public static TaskObserver currenttaskobserver = null;
	
	/**
	 * Fragment manager used by the static setplayericon click handler to open the player page.
	 */
	public static FragmentManager currentfm;

	public TextView headerpagetitleTextView;

	public ImageView bok;
	
	

	/**
	 * Decides the layout by song count, wires every list and header listener, then prepares the
	 * banner if ads are enabled for the user's package.
	 */
	@Override
	public View onCreateView(LayoutInflater layoutInflater,
			ViewGroup containerViewGroup, Bundle savedInstanceStateBundle) {
		// Both confirmation flags are reset whenever the view is created; the offline switch
		// listener checks them before showing its confirmation dialogs.
		FizyConst.notclickednoatconfirmuserabout3gdownloadsongsdialog = true;
		FizyConst.notclickednoatconfirmalldownloadedsongswillremovewindow = true;
		getActivity().overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
		// Registers this instance as the shared observer and fragment manager before any listener
		// can use them.
		currenttaskobserver = this;
		currentfm = getFragmentManager();
		fizyApplication = (FizyApplication) getActivity().getApplication();
		
		// The int stored under "selectedplaylistId" is used as a position in the user's playlist
		// list; with no arguments the previously stored index is reused.
		if(getArguments()!=null){
			FizyConst.selectedplaylistIndex = getArguments().getInt("selectedplaylistId");
		}
		
		selectedplaylist = FizyManager.fizyUser.getFizyPlayLists().get(FizyConst.selectedplaylistIndex);
		// Must run after selectedplaylist is assigned, because the header title is read from it.
		setchangeheader(fizyApplication);

		// An empty playlist gets a separate layout with no list, so listview and the header views
		// are not set on this path.
		if(selectedplaylist.getFizySongs().size()==0){
			rootView= layoutInflater.inflate(R.layout.fragment_empty_playlist_detail, containerViewGroup, false);
			Button makesearchButton = (Button) rootView.findViewById(R.id.makesearchButton);
			nowplayingImageView = (ImageView) getActivity().findViewById(R.id.nowplayingbutton);
			setplayericon();
			// Sends the user to the home screen: MainActivity clears its fragments and refreshes
			// the drawer, and then HomeFragment replaces the content frame.
			makesearchButton.setOnClickListener(new View.OnClickListener() {

				
				@Override
				public void onClick(View v) {
					HomeFragment homefragment = new HomeFragment();
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
						MainActivity.fragmentIX=0;
						MainActivity.cleanfragmentandaddhomefragment();
						MainActivity.notifydrawermenuchanged();
				    fragmentTransaction.setCustomAnimations(R.anim.trans_left_in, R.anim.trans_left_out, R.anim.trans_right_in, R.anim.trans_right_out);
				    fragmentTransaction.replace(R.id.contentFrameLayout,homefragment, homefragment.getClass().getName()); 	
				    fragmentTransaction.commitAllowingStateLoss();	
				}
			});
		}else{
			rootView= layoutInflater.inflate(R.layout.fragment_list, containerViewGroup, false);
			nowplayingImageView = (ImageView) getActivity().findViewById(R.id.nowplayingbutton);
			setplayericon();
			listview = (ListView) rootView.findViewById(R.id.listviewresult);

			// Single choice mode lets one row at a time count as selected.
			listview.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
			
			// Opens the song menu on a long press, using the song under the pressed row.
			listview.setOnItemLongClickListener(new OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View v, int pos, long id) {
					  // position 0 is the list header
					  if(pos==0) pos=1;
					  // List positions count the header as 0, so position 3 maps to song index 2.
					  selectedfizysong= selectedplaylist.getFizySongs().get(pos-1);
					  isLongClick = true;
					  openCustomContextMenu();
					  // Returning false leaves the event unconsumed, so a click may follow;
					  // isLongClick makes that click skip playback.
					  return false;
				}
				
			});
			// Plays the tapped song unless the tap follows a long press or hits the header row.
			listview.setOnItemClickListener(new OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> arg0, View view, int position,long arg3) {
				  if(!isLongClick && position > 0){	
					  // Converts the ListView position to a song index: tapping the first song row
					  // gives position 1 and index 0.
					  selectedItemPosition = position - 1;
					  selectedItemPositionSongShortId = selectedplaylist.getFizySongs().get(selectedItemPosition).getFizySongShortID();
					  selectedItemPositionforPlaylistId = FizyConst.selectedplaylistIndex;
					  ((PlaylistSongAdapter)((HeaderViewListAdapter)listview.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
					  // With no network, only songs already downloaded can play; the short id is
					  // parsed as an int for the downloader lookup, and isAdded guards getString.
					  if(!FizyConst.isconnectednet(getActivity()) && !FizyDownloader.getInstance().isFizySongOffline(Integer.parseInt(selectedItemPositionSongShortId)) && isAdded()) 
					  {
						  FizyConst.displaytoastmessage(getActivity(), getString(R.string.connectionproblem), true);
					  }else if(selectedplaylist.getFizySongs()!=null){
						if(getFragmentManager()!=null){
							FizyConst.currentpreviousfragment=PreviousFragmentKey.pfPlaylistDetailFragment;
							// Hands the whole song list and the chosen index to the player page,
							// with this screen recorded as the one to return to.
							FizyConst.callplayerpage(getFragmentManager(), selectedplaylist.getFizySongs(), selectedItemPosition, false);
						}
				      }
				  }
				  // Cleared on every click, so only the click that directly follows a long press
				  // is skipped.
				  isLongClick = false;
				}
				
			});
			// The header holds the offline switch and the shuffle-play text, and it shifts all
			// song positions up by one.
			LinearLayout listHeaderView = (LinearLayout) layoutInflater.inflate(R.layout.header_playlist_detail_layout, null);
			listview.addHeaderView(listHeaderView);

			offlinelistentextview = (TextView) listHeaderView.findViewById(R.id.offlinelistenTextView);
			offlinelistentextview.setTypeface(fizyApplication.getLightTypeface());
			offlinelistentextview.setTextSize(18f);
			offlinelistentextview.setTextColor(0xFF666666);
			
			final Switch switchButton = (Switch) listHeaderView.findViewById(R.id.offlinemoodToggleButton);
			// The switch starts from the stored offline state of this playlist.
			if(FizyConst.checkofflinelistenstate(selectedplaylist)){
				switchButton.setChecked(true);
			}else{
				switchButton.setChecked(false);
			}
			// Only premium members can change offline listening; for other users the switch is
			// forced back off and a premium-required dialog is shown.
			switchButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(FizyManager.fizyUser.getMembershipType()==MembershipType.kMembershipTypePremium){
					if(isChecked){ 
						// Turning offline on away from Wi-Fi shows a confirmation dialog while the
						// flag is still true; otherwise the playlist is reinitialised at once.
						if(!FizyConst.isConnectedWifi(getActivity()) && FizyConst.notclickednoatconfirmalldownloadedsongswillremovewindow){
							confirmuserabout3gdownloadsongsdialog = new Dialog(getActivity());
							FizyConst.confirmuserabout3gdownloadsongswindow(confirmuserabout3gdownloadsongsdialog, fizyApplication, getActivity(), selectedplaylist, isChecked, switchButton);
						}else{
							FizyConst.reinitiliazeplaylist(selectedplaylist, isChecked);
						}
					}else{
						// Turning offline off shows a confirmation dialog about removing
						// downloaded songs while its flag is true; otherwise nothing else happens
						// here.
						if(FizyConst.notclickednoatconfirmuserabout3gdownloadsongsdialog){
				        confirmalldownloadedsongswillremovewindow= new Dialog(getActivity());
						FizyConst.confirmalldownloadedsongswillremovewindow(confirmalldownloadedsongswillremovewindow, fizyApplication, getActivity(), selectedplaylist, isChecked, switchButton); 
						}
					}
					// Redraws the rows so the download icons follow the new offline state.
					refreshlist();
				}else{
					switchButton.setChecked(false);
					FizyConst.displaypremiumrequiredialog(getActivity());
				}
			}
		      });

			shuffleplaytextview = (TextView) listHeaderView.findViewById(R.id.shuffleplayTextView);
			shuffleplaytextview.setTypeface(fizyApplication.getLightTypeface());
			shuffleplaytextview.setTextSize(18f);
			shuffleplaytextview.setTextColor(0xFF666666);
		
			// A touch listener rather than a click listener: DOWN shows a pressed grey background,
			// and UP picks a random song and plays it.
			shuffleplaytextview.setOnTouchListener(new OnTouchListener(){

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_UP){
						// getCount includes the header, so with 5 songs it is 6, and
						// (int)(random*5) gives a song index from 0 to 4.
						selectedItemPosition=(int)(Math.random() * (listview.getCount()-1));
						if(selectedplaylist.getFizySongs().size()>0){
							selectedItemPositionSongShortId = selectedplaylist.getFizySongs().get(selectedItemPosition).getFizySongShortID();
							// Uses the same offline rule as a normal tap: no network and no
							// downloaded copy shows a toast instead of playing.
							if(!FizyConst.isconnectednet(getActivity()) && !FizyDownloader.getInstance().isFizySongOffline(Integer.parseInt(selectedItemPositionSongShortId))) 
							{
								FizyConst.displaytoastmessage(getActivity(), getString(R.string.connectionproblem), true);
							}else if(selectedplaylist.getFizySongs()!=null){
							if(getFragmentManager()!=null){
								 FizyConst.currentpreviousfragment = PreviousFragmentKey.pfPlaylistDetailFragment;
								FizyConst.callplayerpage(getFragmentManager(), selectedplaylist.getFizySongs(), selectedItemPosition, false);
							}
						    }
						}
						// Consuming UP and DOWN keeps the whole gesture in this listener; other
						// actions return false.
						return true;	
					}else if(event.getAction() == MotionEvent.ACTION_DOWN){
						shuffleplaytextview.setBackgroundColor(0xFFD9D9D9);	
						shuffleplaytextview.setTextColor(0xFF666666);
			        return true;
					}
						return false; 
				}
				 	
			});
				// setAdapter is called after addHeaderView, so getAdapter returns a
				// HeaderViewListAdapter that wraps this adapter, which the casts elsewhere rely
				// on.
				listview.setAdapter(new PlaylistSongAdapter(selectedplaylist.getFizySongs()));
				((PlaylistSongAdapter)((HeaderViewListAdapter)listview.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		}
	
	
	// The ad container is looked up in either layout, but banner loading only starts for users
	// whose package has ads enabled.
	mAdView = (SeamlessMMAView) rootView.findViewById(R.id.adView);
    if (FizyManager.fizyUser.getPackageAdsEnabled()) {
			prepareBannerManager(getActivity());

    }
    
		return rootView;
	  }
	

	/**
	 * Builds the banner manager with a fixed entity name and category; load results arrive in
	 * bannerManagerListener.
	 */
	private void prepareBannerManager(Activity currentActivity) {
		bannerManager =
			new BannerManager.Builder(currentActivity)
				.entity("Playlist Tracks Banner")
				.category(AdCategory.AdCategories.Uncategorised)
				.listener(bannerManagerListener).build();

	}

	SeamlessMMAView mAdView = null;
	BannerManager bannerManager = null;

	/**
	 * Loaded banners replace whatever mAdView held and make it visible, and a failed load hides
	 * the container.
	 */
	BannerManagerListener bannerManagerListener = new BannerManagerListener() {

		public void onBannerLoad(FrameLayout bannerView) {

			mAdView.setVisibility(View.VISIBLE);
			mAdView.removeAllViews();
			mAdView.addView(bannerView);
		}

		public void onBannerFailed(FrameLayout bannerView, String message) {

			mAdView.setVisibility(View.GONE);
		}
	};
	
	

	/**
	 * Builds a titleless, transparent, wrap-content dialog that lists the playlistdetailmenu
	 * strings and acts on selectedfizysong, which the caller must set first.
	 */
	protected void openCustomContextMenu() {
		customcontextdialog= new Dialog(getActivity());
		customcontextdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customcontextdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);  
		customcontextdialog.setContentView(R.layout.custom_contextmenu);
		customcontextdialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT);
		ListView customcontextmenulistview = (ListView) customcontextdialog.findViewById(R.id.customcontextmenuListview);
		
        String[] menuItems = getResources().getStringArray(R.array.playlistdetailmenu);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_list_each_item, menuItems); 
        customcontextmenulistview.setAdapter(adapter);
        
        customcontextmenulistview.setOnItemClickListener(new OnItemClickListener(){

			public void onItemClick(AdapterView<?> adapter, View v, int position,
					long arg3) {
				
				// Looked up before the branches so the tapped label can be turned white after any
				// action.
				TextView text = (TextView)v.findViewById(R.id.functionname);
				// Menu positions map to actions: 0 removes the song, 1 shares it, 2 opens the
				// add-to-playlist dialog, and 3 starts artist radio.
				if(position==0){
					if(selectedfizysong!=null && selectedplaylist!=null){
					// Removal goes through the server; on success onTaskFinished rebuilds the list
					// and replaces this fragment.
					RemoveSongFromPlaylistHttpTask removesongfromplaylisthttptask = new RemoveSongFromPlaylistHttpTask(selectedplaylist.getId(), selectedfizysong.getFizySongShortID());
					removesongfromplaylisthttptask.setCurrentActivity(getActivity());
					removesongfromplaylisthttptask.start(getActivity(), PlaylistDetailFragment.this,true,getString(R.string.removing) , true);
					 }
				}else if(position==1){
					FizyConst.sharesongintent(getActivity(), selectedfizysong);	
				}else if(position==2){
					// Add-to-playlist dialog: tapping a playlist adds the song to it, and the
					// create-new entry makes a playlist first.
					addsongtoplaylistdialog= new Dialog(getActivity());
					addsongtoplaylistdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					addsongtoplaylistdialog.setContentView(R.layout.add_song_to_playlist);
					userplaylistview = (ListView) addsongtoplaylistdialog.findViewById(R.id.listviewresult);
					userplaylistview.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
					userplaylistview.setOnItemClickListener(new OnItemClickListener(){

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// Stored in the static field so UserPlaylistAdapter highlights this
							// row on its next redraw.
							selectedUserPlaylistItemPosition = position;
							FizyPlayList selectplaylist = FizyManager.fizyUser.getFizyPlayLists().get(PlaylistDetailFragment.selectedUserPlaylistItemPosition);
							((UserPlaylistAdapter)userplaylistview.getAdapter()).notifyDataSetChanged();
							AddSongToPlaylistHttpTask addsongtoplaylistHttpTask = new AddSongToPlaylistHttpTask(getActivity(), selectplaylist.getId(), selectedfizysong.getFizySongShortID(), selectedfizysong.getDuration(), selectedfizysong.getArtistName(), selectedfizysong.getArtistId());
							addsongtoplaylistHttpTask.setCurrentActivity(getActivity());
							// The progress text gets the target playlist's title in place of its
							// "[:playlistname]" token.
							addsongtoplaylistHttpTask.start(getActivity(), PlaylistDetailFragment.this,true,getString(R.string.addingsongtoplaylist).replace("[:playlistname]", selectplaylist.getTitle()), true);	
						}
						
							
					});
					final TextView createnewplaylisttextview = (TextView) addsongtoplaylistdialog.findViewById(R.id.createnewplaylistTextView);
					// Creating a playlist reports to currenttaskobserver; onTaskFinished then adds
					// selectedfizysong to the new playlist.
					createnewplaylisttextview.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
			                createnewplaylisttextview.setTextColor(Color.BLACK);
			                createnewplaylisttextview.setBackgroundColor(Color.WHITE);
							createplaylistdialog = new Dialog(getActivity());
							// The shared observer is passed rather than this instance; without one
							// the create-playlist helper is not called.
							if(currenttaskobserver!=null){
								FizyConst.createplaylist(getActivity(), fizyApplication, createplaylistdialog, currenttaskobserver);
							}
						}
						});
					
					userplaylistview.setAdapter(new UserPlaylistAdapter(FizyManager.fizyUser.getFizyPlayLists()));
					((UserPlaylistAdapter)userplaylistview.getAdapter()).notifyDataSetChanged();
					addsongtoplaylistdialog.show();
				}else if(position==3){
					startArtistRadio();
				}
				text.setTextColor(Color.WHITE);
				
			}
        	
        });
		// The menu dialog stays open until the end of onTaskFinished dismisses it.
		customcontextdialog.show();
	}

	/**
	 * Asks the server for recommendations by the selected song's artist; the result code arrives
	 * in onTaskFinished, which opens the player.
	 */
	protected void startArtistRadio() {
		// Artist radio needs the network, so with no connection only a toast is shown.
		if(!FizyConst.isconnectednet(getActivity())) 
		{
			FizyConst.displaytoastmessage(getActivity(), getString(R.string.connectionproblem), true);
			return;
		}
		
		if(selectedfizysong!=null){
		  GetRecommendationHttpTask getrecommendationhttptask = new GetRecommendationHttpTask(getActivity(),selectedfizysong.getArtistId());
		  getrecommendationhttptask.setCurrentActivity(getActivity());
		  getrecommendationhttptask.start(getActivity(), this, true, getString(R.string.startingartistradio), true);
		}
		
	}

	/**
	 * Draws one row per song in the given list; positions here exclude the header, unlike the
	 * ListView positions.
	 */
	private class PlaylistSongAdapter extends BaseAdapter {
		private ArrayList<FizySong> playlistsongs;
		private LayoutInflater layoutInflater;
		  public PlaylistSongAdapter(ArrayList<FizySong> playlistsongs) {
			  this.playlistsongs = playlistsongs;
				layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		  }
	      @Override
	      public int getCount() {
	    	  return playlistsongs.size(); 
	      }
		@Override
		public Object getItem(int position) {
			return playlistsongs.get(position);
		}
		@Override
		public long getItemId(int position) {
			    // Ids are not used, so every row reports 0.
			    return 0;
		 }

	@Override
	public View getView(final int position, View convertView, ViewGroup parentViewGroup) {
			FizySong fizySong = (FizySong) getItem(position); 
			if(convertView == null){
			convertView = layoutInflater.inflate(R.layout.list_with_each_item, parentViewGroup, false); 
			}

			ImageView phonearrow = (ImageView)convertView.findViewById(R.id.arrow);
			phonearrow.setImageResource(R.drawable.dots);
			phonearrow.setVisibility(View.VISIBLE);
            // The dots icon opens the same menu as a long press; position is already a song index,
            // so no header offset is subtracted.
            phonearrow.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					PlaylistDetailFragment.selectedItemPosition=position;
					selectedfizysong= selectedplaylist.getFizySongs().get(position);
					openCustomContextMenu();
				}
            	
            });
            
            TextView fizySongNameTextView = (TextView) convertView.findViewById(R.id.songName);
            TextView songdurationTextView = (TextView) convertView.findViewById(R.id.songDuration); 
            View lineView = convertView.findViewById(R.id.lineView);
            ImageView songdownloadImageView = (ImageView)convertView.findViewById(R.id.songdownloadImageView); 
            // Download icons appear only while offline listening is on: downloaded songs show the
            // ready icon, others the downloading icon.
            if(selectedplaylist!=null){
            	if(FizyConst.checkofflinelistenstate(selectedplaylist)){
            		if(FizyDownloader.getInstance().isFizySongOffline(Integer.parseInt(fizySong.getFizySongShortID()))){
            			// isAdded guards getResources, which needs the fragment to be attached.
            			if(isAdded())
            		    	songdownloadImageView.setImageDrawable(getResources().getDrawable(R.drawable.phone_icon_offline_ready)); 	
            		}
            		else{
            			if(isAdded())
        	          	songdownloadImageView.setImageDrawable(getResources().getDrawable(R.drawable.phone_icon_offline_downloading)); 	
            		}
            		songdownloadImageView.setVisibility(View.VISIBLE);
            	}else{
            		songdownloadImageView.setVisibility(View.GONE);
            	}
              }
            // A row is highlighted only when both the song id and the playlist index match the
            // stored selection.
            if(selectedItemPositionSongShortId.equals(fizySong.getFizySongShortID()) && selectedItemPositionforPlaylistId == FizyConst.selectedplaylistIndex){
            	// Hides the divider line of the list row found at selectedItemPosition so it does
            	// not show against the highlighted row.
            	if(parentViewGroup!=null && PlaylistDetailFragment.selectedItemPosition!=0){
					View previouslistitem = FizyConst.getViewByPosition(PlaylistDetailFragment.selectedItemPosition, PlaylistDetailFragment.listview);
					if(previouslistitem!=null)
					previouslistitem.findViewById(R.id.lineView).setVisibility(View.INVISIBLE);
            	}
			// A highlighted song that is already downloaded gets the selected offline icon, shown
			// even when offline mode is off.
			if(FizyDownloader.getInstance().isFizySongOffline(Integer.parseInt(fizySong.getFizySongShortID()))){
				if(isAdded())
    			songdownloadImageView.setImageDrawable(getResources().getDrawable(R.drawable.phone_icon_offline_selected));
    			songdownloadImageView.setVisibility(View.VISIBLE);
      			
    		}
            lineView.setVisibility(View.INVISIBLE);
			convertView.setBackgroundColor(0xFF157EFB);
			fizySongNameTextView.setTextColor(Color.WHITE);	
			songdurationTextView.setTextColor(Color.WHITE);
            }else{
            	lineView.setVisibility(View.VISIBLE);
            	convertView.setBackgroundColor(Color.WHITE);
            	fizySongNameTextView.setTextColor(0xFF666666); 
				songdurationTextView.setTextColor(0xFF666666); 
            }
			songdurationTextView.setVisibility(View.VISIBLE);
			fizySongNameTextView.setTextSize(18f);
			fizySongNameTextView.setTypeface(fizyApplication.getLightTypeface());
			// The title and artist are both passed through FizyConst.lowertext before display; the
			// duration view shows the artist name.
			fizySongNameTextView.setText(FizyConst.lowertext(fizySong.getTitle()));

			songdurationTextView.setTypeface(fizyApplication.getRegularTypeface());
			songdurationTextView.setTextSize(14.0f);
            songdurationTextView.setText(FizyConst.lowertext(fizySong.getArtistName()));

		return convertView;
}
 }

	/**
	 * Lists all of the user's playlists in the add-to-playlist dialog, with the last-tapped row
	 * highlighted.
	 */
	private class UserPlaylistAdapter extends BaseAdapter {
		private ArrayList<FizyPlayList> userplaylists;
		private LayoutInflater layoutInflater;
	  public UserPlaylistAdapter(ArrayList<FizyPlayList> fizyPlaylists) {
		  userplaylists = fizyPlaylists;
			layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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
	public View getView(final int position, View convertView, ViewGroup parentViewGroup) {
		FizyPlayList fizyPlaylist = (FizyPlayList) getItem(position); 
		if(convertView == null){
		convertView = layoutInflater.inflate(R.layout.list_with_each_item, parentViewGroup, false); 
		}

		
        TextView playlistNameTextView = (TextView) convertView.findViewById(R.id.songName);
        TextView playlisttrackcount = (TextView) convertView.findViewById(R.id.songDuration); 
        
        // Compares against the static selection, so a row tapped earlier stays highlighted when
        // the dialog is built again.
        if(selectedUserPlaylistItemPosition==position){
        	convertView.setBackgroundColor(0xFF157EFB);
            playlistNameTextView.setTextColor(Color.WHITE);
        	playlisttrackcount.setTextColor(Color.WHITE);
        }else{
            convertView.setBackgroundColor(Color.WHITE);
            playlistNameTextView.setTextColor(Color.BLACK);
            playlisttrackcount.setTextColor(Color.BLACK);
        }
        
        
		playlistNameTextView.setTypeface(fizyApplication.getLightTypeface());
        playlistNameTextView.setText(fizyPlaylist.getTitle());
        
        playlisttrackcount.setTypeface(fizyApplication.getRegularTypeface());
        playlisttrackcount.setTextSize(12f);
        // Shows the song count followed by a space and the tracks string, for example 12 songs
        // give "12 " and then that string; isAdded guards getString.
        if(isAdded())
        	playlisttrackcount.setText(fizyPlaylist.getFizySongs().size() + " " + getString(R.string.tracks));
        
        return convertView;
	  }
     }

	/**
	 * Dispatches on the result code of any task started here; whatever the code, the song menu
	 * dialog is dismissed at the end.
	 */
	@Override
	public void onTaskFinished(Task task, int taskResult) {
		if(taskResult == FizyConst.FIZY_REMOVE_SONG_FROM_PLAYLIST_SUCCESS_CODE){
			// Reads the playlist again from the user's list so the rebuilt adapter shows it after
			// the removal.
			FizyPlayList selectedplaylistdata = FizyManager.fizyUser.getFizyPlayLists().get(FizyConst.selectedplaylistIndex);
			listview.setAdapter(new PlaylistSongAdapter(selectedplaylistdata.getFizySongs()));
			((PlaylistSongAdapter)((HeaderViewListAdapter)listview.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
			// Replaces this fragment with a new one, which gets no arguments and so reuses the
			// stored playlist index.
			detachfragment();
		}else if(taskResult == Task.TASK_RESULT_FAILED || taskResult == FizyConst.FIZY_REMOVE_SONG_FROM_PLAYLIST_FAILED_CODE){
			if(isAdded())
				FizyConst.displaytoastmessage(getActivity(), getString(R.string.error), true);
		}else if(taskResult == Task.TASK_RESULT_CONNECTION_PROBLEM){
			if(isAdded())
			FizyConst.displaytoastmessage(getActivity(), getString(R.string.connectionproblem), true);
		}else if(taskResult == Task.TASK_RESULT_TIMEOUT){
			if(isAdded())
			FizyConst.displaytoastmessage(getActivity(), getString(R.string.timeoutmessage), true);
			
		}else if(taskResult == FizyConst.FIZY_START_ARTIST_RADIO_AT_PLAYER_SUCCESS_CODE){
			if(GetRecommendationHttpTask.getFizySongs()!=null){
				if(getFragmentManager()!=null){
					// Recommendations are read from a static getter on the task class and opened
					// in the player starting at index 0.
					FizyConst.callplayerpage(getFragmentManager(), GetRecommendationHttpTask.getFizySongs(), 0, true);	
					FizyConst.currentpreviousfragment=PreviousFragmentKey.pfPlaylistDetailFragment;
				}
			}
		}else if(taskResult == FizyConst.FIZY_START_ARTIST_RADIO_AT_PLAYER_FAILED_CODE){
			FizyResult fizyresult = ((GetRecommendationHttpTask) task).getFizyResult();
			if(fizyresult != null){
				if(isAdded())				
					FizyConst.displaytoastmessage(getActivity(), fizyresult.getResultMessage(), true);
			}
		}else if(taskResult == FizyConst.FIZY_ADD_SONG_TO_PLAYLIST_SUCCESS_CODE){
			if(addsongtoplaylistdialog!=null && addsongtoplaylistdialog.isShowing()){
			  addsongtoplaylistdialog.dismiss();	
			}
			if(createplaylistdialog!=null && createplaylistdialog.isShowing()){
				createplaylistdialog.dismiss();
			}
		}else if(taskResult == FizyConst.FIZY_ADD_SONG_TO_PLAYLIST_SONG_ALREADY_AT_LIST_ERROR_CODE){
			FizyResult fizyresult = ((AddSongToPlaylistHttpTask)task).getFizyResult();
			if(fizyresult != null){
				if(isAdded())				
				FizyConst.displaytoastmessage(getActivity(), fizyresult.getResultMessage(), true);
			}
		}else if(taskResult == FizyConst.FIZY_ADD_OR_UPDATE_PLAYLIST_SUCCESS_CODE){
			// On playlist creation the result message is parsed as the new playlist's id; the id
			// stays 0 when the fragment is detached.
			FizyResult fizyresult = ((CreateNewPlaylistHttpTask)task).getFizyResult();
			int newplaylistid=0;
			if(fizyresult!=null){
				if(isAdded())
			    newplaylistid = Integer.parseInt(fizyresult.getResultMessage());
			}
			if(newplaylistid!=0){
				// Adds the pending song to the newly created playlist, started with false flags
				// and an empty message, unlike the other tasks here.
				AddSongToPlaylistHttpTask addsongtoplaylistHttpTask = new AddSongToPlaylistHttpTask(getActivity(), newplaylistid, selectedfizysong.getFizySongShortID(), selectedfizysong.getDuration(), selectedfizysong.getArtistName(), selectedfizysong.getArtistId());
				addsongtoplaylistHttpTask.setCurrentActivity(getActivity());
				addsongtoplaylistHttpTask.start(getActivity(), this,false,"" , false);
			}
		}else if(taskResult == FizyConst.FIZY_ADD_OR_UPDATE_PLAYLIST_FAILED_CODE){
			FizyResult fizyresult = ((CreateNewPlaylistHttpTask)task).getFizyResult();
			if(fizyresult!=null){
				if(isAdded())
				FizyConst.displaytoastmessage(getActivity(), fizyresult.getResultMessage(), true);
			}
		}
		if(customcontextdialog!=null && customcontextdialog.isShowing()){
			customcontextdialog.dismiss();
		}	
	}

	/**
	 * Reports the screen to the analytics client and sets the shared header: title shown, while
	 * bok and the add-to-playlist button are hidden.
	 */
	@Override
	public void onStart() {

		CurioClient.getInstance(getActivity()).startScreen(getActivity(),
				"Play List Screen", "/playList");
		
        if(bok!=null) bok.setVisibility(View.GONE);
		
		
        if(headerpagetitleTextView!=null) {
        	headerpagetitleTextView.setVisibility(View.VISIBLE);
        }
        
        if(addtoplaylistbutton!=null) {
        	addtoplaylistbutton.setVisibility(View.GONE);
        }
		super.onStart();
	}


	/**
	 * Ends the analytics screen and gives the shared header back: bok is shown again and the title
	 * hidden.
	 */
	@Override
	public void onStop() {
	    
		CurioClient.getInstance(getActivity()).endScreen(getActivity());

		if(bok!=null) bok.setVisibility(View.VISIBLE);
		
        if(headerpagetitleTextView!=null) headerpagetitleTextView.setVisibility(View.GONE);
		super.onStop();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	/**
	 * Releases the banner ad, if one was prepared, before the fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		if(bannerManager != null){
			bannerManager.destroyAd();
		}
		super.onDestroy();
		System.gc();
	}

	
	/**
	 * Finds the host activity's header views and shows this playlist's title there.
	 * Activity.runOnUiThread runs the code at once when called on the UI thread, so onCreateView
	 * finds the views already set.
	 */
	private void setchangeheader(final FizyApplication fizyApplication) {
		if(FizyManager.fizyactivity!=null){
			FizyManager.fizyactivity.runOnUiThread(new Runnable(){

				@Override
				public void run() {
					bok = (ImageView) getActivity().findViewById(R.id.bok);
					bok.setVisibility(View.GONE);
					headerpagetitleTextView = (TextView) getActivity().findViewById(R.id.headerpagetitleTextView);
					headerpagetitleTextView.setText(selectedplaylist.getTitle());
					headerpagetitleTextView.setTextSize(18f);
					headerpagetitleTextView.setTextColor(0xFF666666);
					headerpagetitleTextView.setTypeface(fizyApplication.getLightTypeface());	
					headerpagetitleTextView.setVisibility(View.VISIBLE);	
					addtoplaylistbutton = (ImageView) getActivity().findViewById(R.id.addtoplaylistbutton);
				}});
		}
		     
	}
	
	/**
	 * Only runs while attached; the new instance rebuilds the view from the playlist data as it
	 * now stands.
	 */
	private void detachfragment() {
		if(getActivity()!=null){
		 FragmentManager fragmentManager = getFragmentManager();
		 FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		 PlaylistDetailFragment f = new PlaylistDetailFragment();
		 fragmentTransaction.replace(R.id.contentFrameLayout,f, f.getClass().getName());
		 fragmentTransaction.commitAllowingStateLoss();   
	    }
	}
	
	/**
	 * Static redraw of the song rows, posted to the UI thread so other threads can call it; it
	 * does nothing before the list view exists.
	 */
	public static void refreshlist(){
		if(FizyManager.fizyactivity!=null){
			FizyManager.fizyactivity.runOnUiThread(new Runnable(){

				@Override
				public void run() {
					if(listview!=null)
		            ((PlaylistSongAdapter)((HeaderViewListAdapter)listview.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
				}});
		}
	}

	/**
	 * Marks the given short id as playing and scans the player's current queue, not the shown
	 * playlist, for it. When the id matches, the song index is stored, the shuffle text recoloured
	 * and the list scrolled there; if several songs match, the last one wins. It uses listview and
	 * shuffleplaytextview directly, so it expects the song-list layout to have been built.
	 */
	public static void changePlayingSong(String playingsong) {
			selectedItemPositionSongShortId = playingsong;
		    for(int i=0;i<FizyManager.fizyplayer.getFizyPlayList().size();i++){
		    	if(selectedItemPositionSongShortId!=null && selectedItemPositionSongShortId.equals(FizyManager.fizyplayer.getFizyPlayList().get(i).getFizySongShortID())){
		    		selectedItemPosition=i;
		    		shuffleplaytextview.setTextColor(0xFFD9D9D9);
					shuffleplaytextview.setBackgroundColor(Color.WHITE);
					listview.smoothScrollToPosition(selectedItemPosition);
		    	}
		}
		setplayericon();
		((PlaylistSongAdapter)((HeaderViewListAdapter)listview.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
    }

	 /**
	  * Only acts while the player is active: it shows the now-playing icon and lets a tap open the
	  * player page when the player's queue is not empty.
	  */
	 public static void setplayericon() {
			if(FizyConst.playeractivated) {
				nowplayingImageView.setImageResource(R.drawable.phone_navigationitem_nowplaying_default);
				nowplayingImageView.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View view) {
						if(FizyManager.fizyplayer.getFizyPlayList().size()>0){
							FizyConst.openplayerpage(currentfm);
						}
					}});
				}
			}

}
