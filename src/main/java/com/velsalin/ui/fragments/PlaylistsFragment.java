/*
 * Shows the signed-in user's playlists as a list under a header row, or an empty-state screen with
 * a create button when there are none, and lets the user create, rename or delete playlists.
 * Long-pressing a row or tapping its dots icon stores the chosen playlist and opens a small menu
 * dialog; the menu then opens a name or confirm dialog. That dialog's OK starts an HTTP task, and
 * this fragment, as the task observer, gets the result in onTaskFinished. A success or a general
 * failure swaps in a fresh instance of this fragment so the screen is rebuilt from the shared
 * playlist list. The fragment also sets up the activity's shared header views, an optional banner,
 * and screen tracking that starts in onStart and ends in onStop.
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
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velsalin.android.main.R;
import com.velsalin.core.FizyApplication;
import com.velsalin.core.FizyConst;
import com.velsalin.core.FizyManager;
import com.velsalin.core.FizyPlayList;
import com.velsalin.core.FizyResult;
import com.velsalin.core.tasks.CreateNewPlaylistHttpTask;
import com.velsalin.core.tasks.DeletePlaylistHttpTask;
import com.velsalin.core.tasks.Task;
import com.velsalin.core.tasks.TaskObserver;
import com.velsalin.core.tasks.UpdatePlaylistHttpTask;
import com.velsalin.ui.MainActivity;
import com.fentavik.seamless.BannerManager;
import com.fentavik.seamless.listener.BannerManagerListener;
import com.fentavik.seamless.util.AdCategory;
import com.fentavik.seamless.view.SeamlessMMAView;
import com.turkcell.curio.CurioClient;

import java.util.ArrayList;

public class PlaylistsFragment extends BaseFragment implements TaskObserver {
	
	/**
	 * Menu dialog with the edit and delete choices, kept in a field so onTaskFinished can dismiss
	 * it if it is still showing.
	 */
	private Dialog customcontextdialog;
	/**
	 * Name entry or delete confirmation dialog, rebuilt on each popupplaylist call and dismissed
	 * both by its buttons and by onTaskFinished.
	 */
	private Dialog dialog;
	
	private FizyApplication fizyApplication;
	
	/**
	 * Holds the text read from the dialog's field on the last OK; it is passed to the create and
	 * update tasks.
	 */
	private String newplaylistname = "";
	
	private ListView listview;

	public TextView headerpagetitleTextView;
	public ImageView nowplayingImageView;
	
	private boolean editlinkclicked = false;
	/**
	 * Set by a long press so that the item click which can follow the same gesture is ignored; the
	 * click handler always resets it.
	 */
	public boolean isLongClick = false;
	
	private View rootView;
	/**
	 * Static, so every instance shares it and the last onCreateView to run wins; setplayericon's
	 * listener uses it to open the player page.
	 */
	public static FragmentManager currentfm;
	
	/**
	 * Playlist the menu acts on, set by a long press or a row's dots icon before
	 * openCustomContextMenu runs.
	 */
	public FizyPlayList selectedfizyplaylist;
	
	public ImageView bok;
	
	public ImageView addtoplaylistbutton;
	
	/**
	 * Adapter index of the highlighted row, with the header row not counted; -1 means no row
	 * matches, so none is highlighted.
	 */
	private int selectedItemPosition;
	
	BannerManager bannerManager = null;
	SeamlessMMAView mAdView = null;
	/**
	 * Fills the banner container when a banner loads and hides it when loading fails; both
	 * callbacks do nothing if the layout had no ad view.
	 */
	BannerManagerListener bannerManagerListener = new BannerManagerListener() {
		@Override
		public void onBannerLoad(FrameLayout bannerView) {
			if(mAdView != null) {
				mAdView.setVisibility(View.VISIBLE);
				mAdView.removeAllViews();
				mAdView.addView(bannerView);
			}
		}
		
		@Override
		public void onBannerFailed(FrameLayout bannerView, String error) {
			if(mAdView != null)
				mAdView.setVisibility(View.GONE);
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater layoutInflater,
			ViewGroup containerViewGroup, Bundle savedInstanceStateBundle) {
		
		// The application object supplies the typefaces used by the header, the dialogs and the
		// rows.
		fizyApplication = (FizyApplication) getActivity().getApplication();
		currentfm = getFragmentManager();
		selectedItemPosition = -1;
		
		setchangeheader(fizyApplication);
		
		// The add button belongs to the activity layout, not this fragment, so it works in both
		// the empty and the list layouts.
		addtoplaylistbutton = (ImageView) getActivity().findViewById(R.id.addtoplaylistbutton);
		addtoplaylistbutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupplaylist(null, false);
			}
		});
		
		// The layout is chosen once per view creation, so the screen switches between empty and
		// list only when a new instance is created, as detachfragment does.
		if(FizyManager.fizyUser.getFizyPlayLists().size() == 0) {
			rootView = layoutInflater.inflate(R.layout.fragment_empty_playlist, containerViewGroup, false);
			Button createplaylistButton = (Button) rootView.findViewById(R.id.createplaylistButton);
			
			nowplayingImageView = (ImageView) getActivity().findViewById(R.id.nowplayingbutton);
			setplayericon();
		
			createplaylistButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					popupplaylist(null, false);
				}
			});
		}
		else {
			rootView =  layoutInflater.inflate(R.layout.fragment_list, containerViewGroup, false);
			nowplayingImageView = (ImageView) getActivity().findViewById(R.id.nowplayingbutton);
			
			// Only if the player has been activated does the now-playing icon get an image and a
			// click listener; otherwise it keeps whatever state it had.
			if(FizyConst.playeractivated) {
				nowplayingImageView.setImageResource(R.drawable.phone_navigationitem_nowplaying_default);
				nowplayingImageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						FizyConst.openplayerpage(getFragmentManager());
					}
				});
			}
			
			listview = (ListView) rootView.findViewById(R.id.listviewresult);
			// Once the header view is added, list positions are adapter indices plus one; every
			// handler below subtracts 1 for that reason.
			listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			
			listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
					// position 0 is the list header, not a playlist
					if(position == 0)
						return false;
					
					// Turns the list position into an index into the shared list, for example the
					// second playlist row is list position 2 and index 1.
					selectedItemPosition = position - 1;
					
					selectedfizyplaylist = FizyManager.fizyUser.getFizyPlayLists().get(selectedItemPosition);
					isLongClick = true;
					
					openCustomContextMenu();
					// Returning false leaves the gesture unconsumed, so an item click may still
					// follow; isLongClick is what suppresses it.
					return false;
				}
			});
			
			listview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if(isLongClick) {
						// skip click if long click
					} else {
						if(position > 0) {
							selectedItemPosition = position - 1;
							((UserPlaylistAdapter)((HeaderViewListAdapter)listview.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
							
							Bundle arguments = new Bundle();
							// The value stored under this key is the adapter index into the user's
							// playlist list, not a server id.
							arguments.putInt("selectedplaylistId", selectedItemPosition);
							
							PlaylistDetailFragment playlistdetailfragment = new PlaylistDetailFragment();
							playlistdetailfragment.setArguments(arguments);
							
							MainActivity.setcachedfragments(playlistdetailfragment);
							
							FragmentManager fragmentManager = getFragmentManager();
							FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
							fragmentTransaction.setCustomAnimations(R.anim.trans_left_in, R.anim.trans_left_out, R.anim.trans_right_in, R.anim.trans_right_out);
							fragmentTransaction.replace(R.id.contentFrameLayout, playlistdetailfragment, playlistdetailfragment.getClass().getName());
							// commitAllowingStateLoss does not throw if the activity has already
							// saved its state, but the change can be lost if that state is later
							// restored.
							fragmentTransaction.commitAllowingStateLoss();
						}
					}
					isLongClick = false;
				}
	        });
			
			LinearLayout listHeaderView = (LinearLayout) layoutInflater.inflate(R.layout.header_playlist_list_layout, null);
	        listview.addHeaderView(listHeaderView);
			
	        // getAdapter then returns a HeaderViewListAdapter wrapping this one, which is why the
	        // code unwraps it before calling notifyDataSetChanged.
	        listview.setAdapter(new UserPlaylistAdapter(FizyManager.fizyUser.getFizyPlayLists()));
	        ((UserPlaylistAdapter)((HeaderViewListAdapter)listview.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
	        
		}
		
		// This lookup can return null in either layout; the banner listener checks for that before
		// using the view.
		mAdView = (SeamlessMMAView) rootView.findViewById(R.id.adView);
        // The banner manager is built only for users whose package has ads enabled; onDestroy
        // releases it only if it was built.
        if(FizyManager.fizyUser.getPackageAdsEnabled()) {
        	prepareBannerManager(getActivity());
        }
		
		return rootView;
	}

	private void prepareBannerManager(Activity currentActivity) {
        bannerManager = new BannerManager.Builder(currentActivity).entity("Playlists Banner").category(
                AdCategory.AdCategories.Uncategorised).listener(bannerManagerListener).build();
    }
	
	protected void openCustomContextMenu() {
		
		// A fresh dialog is built on every call and replaces the field's previous reference.
		customcontextdialog = new Dialog(getActivity());
		customcontextdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customcontextdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        customcontextdialog.setContentView(R.layout.custom_contextmenu);
		customcontextdialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		ListView customcontextmenulistview = (ListView) customcontextdialog.findViewById(R.id.customcontextmenuListview);
		
		String[] menuItems = getResources().getStringArray(R.array.playlistmenu);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), 
		      R.layout.simple_list_each_item, menuItems);

		customcontextmenulistview.setAdapter(adapter);

		customcontextmenulistview.setOnItemClickListener(new OnItemClickListener() {
			 @Override
			 public void onItemClick(AdapterView<?> adapter, View v,
			    int position, long arg3) {
			 TextView textView = (TextView) v.findViewById(R.id.functionname);
			 
			 // Menu row 0 edits and row 1 deletes, following the order of the playlistmenu string
			 // array; any other row only closes the menu.
			 if(position == 0) {
				 // edit
				 popupplaylist(selectedfizyplaylist, false);
				 
			 } else if(position == 1) {
				 // delete: show dialog to confirm
				 popupplaylist(selectedfizyplaylist, true);
			 }
			 
			 if(customcontextdialog != null && customcontextdialog.isShowing())
			    	customcontextdialog.dismiss();
			 
			 // The tapped row's text is set to white after the menu is closed.
			 textView.setTextColor(Color.WHITE);
			 }
		});

		customcontextdialog.show();
	}

	/**
	 * Mode follows the arguments: a null playlist without the delete flag creates a new one, a
	 * playlist without the flag renames it, and the flag asks to confirm deletion of the given
	 * playlist.
	 */
	protected void popupplaylist(final FizyPlayList currentplaylist, final boolean isdeleteact) {
		
		dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.add_playlist_window);
	        
        // The soft keyboard is requested only when there is a name to type; in delete mode the
        // text field is hidden.
        if(isdeleteact == false)
        	dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	
		dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	
		final EditText newplaylistEditText = (EditText) dialog.findViewById(R.id.addnewplaylistnameEditText);
		
		TextView playlistnameTextView =  (TextView) dialog.findViewById(R.id.playlistnameTextView);
		playlistnameTextView.setTypeface(fizyApplication.getBoldTypeface());
		
		if(isdeleteact) {
			newplaylistEditText.setVisibility(View.GONE);
			playlistnameTextView.setText(getString(R.string.areyousure));
		}
		else {
			if(currentplaylist != null) {
				newplaylistEditText.setText(currentplaylist.getTitle());
				// Puts the cursor after the last character of the current title so typing appends
				// to it.
				newplaylistEditText.setSelection(currentplaylist.getTitle().length(), currentplaylist.getTitle().length());
			}
		}
		
		final Button dialogButtonCancel = (Button) dialog.findViewById(R.id.dialogButtonCancel);
		dialogButtonCancel.setTypeface(fizyApplication.getBoldTypeface());
		// A touch listener stands in for a click listener: DOWN greys the button and UP acts on
		// it. Returning true for DOWN is what makes the view go on to receive the matching UP;
		// other actions return false.
		dialogButtonCancel.setOnTouchListener(new View.OnTouchListener() {
		            
		        public boolean onTouch(View v, MotionEvent event) {
		            if(event.getAction() == MotionEvent.ACTION_UP){
		            	if(dialog != null && dialog.isShowing())
		            		dialog.dismiss();
		            	
		                return true;
		            }
		            else if(event.getAction() == MotionEvent.ACTION_DOWN){
		            	dialogButtonCancel.setBackgroundColor(0xffd9d9d9);
		                return true;
		            }
		            return false;
		        }
		});
		
		final Button dialogButtonOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
		dialogButtonOK.setTypeface(fizyApplication.getBoldTypeface());
		dialogButtonOK.setOnTouchListener(new View.OnTouchListener() {
		            
		        public boolean onTouch(View v, MotionEvent event) {
		            if(event.getAction() == MotionEvent.ACTION_UP){
		            	if(dialog != null && dialog.isShowing())
		            		dialog.dismiss();
		                
		            	// In delete mode the field is hidden, so the name read here is not passed
		            	// to the delete task.
		            	newplaylistname = newplaylistEditText.getText().toString();
		            	
		            	if(isdeleteact) {
		            		// delete playlist
		            		DeletePlaylistHttpTask deleteplaylistHttpTask = new DeletePlaylistHttpTask(getActivity(), currentplaylist.getId());
							deleteplaylistHttpTask.setCurrentActivity(getActivity());
							// Each task is started with this fragment as observer and a progress
							// message naming the action; its outcome arrives in onTaskFinished.
							deleteplaylistHttpTask.start(getActivity(), PlaylistsFragment.this, true, getString(R.string.deletingplaylist), true);
		                    		            		
		            	}
		            	else {
		            		// create new playlist or update an old one
		            		if(currentplaylist == null) {
		            			// create new playlist
		            			CreateNewPlaylistHttpTask createnewplaylistHttpTask = new CreateNewPlaylistHttpTask(getActivity(), newplaylistname);
		            			createnewplaylistHttpTask.setCurrentActivity(getActivity());
		            			createnewplaylistHttpTask.start(getActivity(), PlaylistsFragment.this, true, getString(R.string.addingplaylist), true);
		            		}
		            		else {
		            			// update playlist
		            			UpdatePlaylistHttpTask updateplaylistHttpTask = new UpdatePlaylistHttpTask(getActivity(), currentplaylist.getId(), newplaylistname);
		            			updateplaylistHttpTask.setCurrentActivity(getActivity());
		            			updateplaylistHttpTask.start(getActivity(), PlaylistsFragment.this, true, getString(R.string.editingplaylist), true);
		            		}                    		            		
		            	}
		                
		                return true;
		            }
		            else if(event.getAction() == MotionEvent.ACTION_DOWN){
		            	dialogButtonOK.setBackgroundColor(0xffd9d9d9);
		                return true;
		            }
		            return false;
		        }
		});
		
		dialog.show();
	}

	@Override
	public void onTaskFinished(Task task, int taskResult) {
		// Result codes are compared one at a time; whichever branch runs, the two dialogs are
		// dismissed at the end.
		if(taskResult == FizyConst.FIZY_ADD_OR_UPDATE_PLAYLIST_SUCCESS_CODE) {
			
			// update list: fill data again
			if(listview != null) {
				// A new adapter over the shared playlist list makes the rows reflect the updated
				// list; this is skipped when the empty layout is showing, since listview is then
				// null.
				listview.setAdapter(new UserPlaylistAdapter(FizyManager.fizyUser.getFizyPlayLists()));
		        ((UserPlaylistAdapter)((HeaderViewListAdapter)listview.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
			}
			
			detachfragment();
	
		}
		else if(taskResult == Task.TASK_RESULT_FAILED) {
			// show result
			detachfragment();
			
			// Guards getString and getActivity, which need the fragment to be attached;
			// detachfragment has just removed it.
			if(isAdded()) {
				FizyConst.displaytoastmessage(getActivity(), getString(R.string.error), true);
			}
		}
		else if(taskResult == Task.TASK_RESULT_CONNECTION_PROBLEM) {
			// show result
			detachfragment();
			
			if(isAdded()) {
				FizyConst.displaytoastmessage(getActivity(), getString(R.string.connectionproblem), true);
			}
		}
		else if(taskResult == Task.TASK_RESULT_TIMEOUT) {
			// show result
			detachfragment();
			
			if(isAdded()) {
				FizyConst.displaytoastmessage(getActivity(), getString(R.string.timeoutmessage), true);
			}
		}
		else if(taskResult == FizyConst.FIZY_UPDATE_PLAYLIST_FAILED_CODE) {
			// show result
			FizyResult fizyresult = ((UpdatePlaylistHttpTask)task).getFizyResult();
			if(fizyresult != null) {
				if(isAdded())
					FizyConst.displaytoastmessage(getActivity(), fizyresult.getResultMessage(), true);
			}
		}
		else if(taskResult == FizyConst.FIZY_DELETE_PLAYLIST_FAILED_CODE) {
			// show result
			FizyResult fizyresult = ((DeletePlaylistHttpTask)task).getFizyResult();
			if(fizyresult != null){
				if(isAdded())
					FizyConst.displaytoastmessage(getActivity(), fizyresult.getResultMessage(), true);
			}
		}
		else if(taskResult == FizyConst.FIZY_ADD_OR_UPDATE_PLAYLIST_FAILED_CODE) {
			// show result
			FizyResult fizyresult = ((CreateNewPlaylistHttpTask)task).getFizyResult();
			if(fizyresult != null){
				if(isAdded())
					FizyConst.displaytoastmessage(getActivity(), fizyresult.getResultMessage(), true);
			}
		}
		// Runs for every result code, including ones no branch matches.
		if(customcontextdialog != null && customcontextdialog.isShowing())
    		customcontextdialog.dismiss();
		if(dialog != null && dialog.isShowing())
    		dialog.dismiss();
	}
	
	private void detachfragment() {
		// The task can finish after the fragment has left its activity, in which case nothing is
		// replaced.
		if(getActivity() != null) {
			// Removes this instance, then puts a new PlaylistsFragment into the content frame; the
			// new instance's onCreateView reads the playlist list again and picks the empty or
			// list layout afresh.
			getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			PlaylistsFragment f = new PlaylistsFragment();
			fragmentTransaction.detach(f);
			fragmentTransaction.attach(f);
			fragmentTransaction.replace(R.id.contentFrameLayout, f, f.getClass().getName());
			fragmentTransaction.commitAllowingStateLoss();
		}
	}
	
	/**
	 * Adapts the shared playlist list for the ListView; positions here are adapter indices and do
	 * not include the header row.
	 */
	private class UserPlaylistAdapter extends BaseAdapter {
		
		private LayoutInflater layoutInflater;
		private ArrayList<FizyPlayList> userplaylists;

		public UserPlaylistAdapter(ArrayList<FizyPlayList> fizyPlaylists) {
			// Keeps a reference to the list it is given, and getView reads it on each call.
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
			// Every row reports id 0, so click handlers rely on positions, not ids.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parentViewGroup) {
			FizyPlayList fizyPlaylist = (FizyPlayList)getItem(position);
			
			// Recycled row views keep whatever state they were last given, so each visual property
			// below is set in both the selected and unselected branches.
			if (convertView == null) {
	            convertView = layoutInflater.inflate(R.layout.list_with_each_item, parentViewGroup, false);
	        }
			
			ImageView phonearrow = (ImageView)convertView.findViewById(R.id.arrow);
			if(phonearrow != null) {
				phonearrow.setVisibility(View.VISIBLE);
				phonearrow.setImageResource(R.drawable.dots);
				phonearrow.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The dots icon selects by adapter index directly and does not change
						// selectedItemPosition or set isLongClick.
						selectedfizyplaylist = FizyManager.fizyUser.getFizyPlayLists().get(position);
						openCustomContextMenu();
					}
				});
			}
							
			TextView playlistNameTextView = (TextView) convertView.findViewById(R.id.songName);
			TextView playlisttrackcount = (TextView) convertView.findViewById(R.id.songDuration);
			View lineView = convertView.findViewById(R.id.lineView);
			ImageView songdownloadImageView = (ImageView)convertView.findViewById(R.id.songdownloadImageView);
			
			// Rows whose playlist passes FizyConst.checkofflinelistenstate show the offline-ready
			// icon; other rows hide it, which also clears the icon on a recycled view.
			if(FizyConst.checkofflinelistenstate(fizyPlaylist)) {
				songdownloadImageView.setImageDrawable(getResources().getDrawable(R.drawable.phone_icon_offline_ready));
				songdownloadImageView.setVisibility(View.VISIBLE);
			}
			else
				songdownloadImageView.setVisibility(View.GONE);
			
			if(selectedItemPosition == position) {
				if(parentViewGroup != null) {
					// No other row's divider is hidden when the selected index is 0.
					if(selectedItemPosition != 0) {
						View previouslistitem = FizyConst.getViewByPosition(selectedItemPosition, listview);
						if(previouslistitem != null) {
							previouslistitem.findViewById(R.id.lineView).setVisibility(View.INVISIBLE);
						}
					}
				}
				
				// The selected row swaps in the selected variant of the offline icon so it shows
				// against the blue background.
				if(FizyConst.checkofflinelistenstate(fizyPlaylist)) {
					songdownloadImageView.setImageDrawable(getResources().getDrawable(R.drawable.phone_icon_offline_selected));
					songdownloadImageView.setVisibility(View.VISIBLE);
				}
				
				lineView.setVisibility(View.INVISIBLE);
				
				convertView.setBackgroundColor(0xFF157EFB);
				playlistNameTextView.setTextColor(Color.WHITE);
				playlisttrackcount.setTextColor(Color.WHITE);
			}
			else {				
				// Unselected rows restore the divider, white background and grey text that a
				// recycled selected view may still carry.
				lineView.setVisibility(View.VISIBLE);
				
				convertView.setBackgroundColor(Color.WHITE);
				playlistNameTextView.setTextColor(0xFF666666);
				playlisttrackcount.setTextColor(0xFF666666);
			}
			
			playlistNameTextView.setTypeface(fizyApplication.getLightTypeface());
			playlistNameTextView.setText(fizyPlaylist.getTitle());
			playlistNameTextView.setTextSize(18);
			
			playlisttrackcount.setTypeface(fizyApplication.getRegularTypeface());
			playlisttrackcount.setTextSize(14);
			// Label is the song count, a space and the localized word, for example 12 songs give
			// "12 " followed by the tracks string.
			playlisttrackcount.setText(fizyPlaylist.getFizySongs().size() + " " + getString(R.string.tracks));
			
			return convertView;

		}
		
	}
	
	@Override
	public void onStart() {
    	// Starts screen tracking for this page; onStop ends it, so the two calls stay paired with
    	// the fragment's visible lifetime.
    	CurioClient.getInstance(getActivity()).startScreen(getActivity(),"Play Lists Screen","/playLists");
	
    	// Header views belong to the activity and are shared with other screens, so this screen
    	// shows its own title and add button and hides bok while it is started, and onStop
    	// reverses each of these.
    	if(bok != null)
			bok.setVisibility(View.GONE);
		
		if(headerpagetitleTextView != null) 
			headerpagetitleTextView.setVisibility(View.VISIBLE);
		
		if(addtoplaylistbutton != null)
			addtoplaylistbutton.setVisibility(View.VISIBLE);
    	
		super.onStart();
	}
	
	@Override
	public void onStop() {
		CurioClient.getInstance(getActivity()).endScreen(getActivity());
		
		if(bok != null)
			bok.setVisibility(View.VISIBLE);
		
		if(headerpagetitleTextView != null) 
			headerpagetitleTextView.setVisibility(View.GONE);
		
		if(addtoplaylistbutton != null)
			addtoplaylistbutton.setVisibility(View.GONE);
		
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
        // Releases the banner only when prepareBannerManager built one.
        if(bannerManager != null)
            bannerManager.destroyAd();
		
		super.onDestroy();
		// Requests a garbage collection after teardown; the runtime may ignore it.
		System.gc();
	}

	/**
	 * Must run before onStart, since it stores the header view fields that onStart and onStop then
	 * show and hide.
	 */
	private void setchangeheader(FizyApplication fizyApplication) {
		bok = (ImageView)getActivity().findViewById(R.id.bok);
		bok.setVisibility(View.GONE);
		
		headerpagetitleTextView = (TextView) getActivity().findViewById(R.id.headerpagetitleTextView);
		headerpagetitleTextView.setText(getString(R.string.playlists));
		headerpagetitleTextView.setTextSize(18);
		headerpagetitleTextView.setTextColor(0xFF666666);
		headerpagetitleTextView.setTypeface(fizyApplication.getLightTypeface());
		headerpagetitleTextView.setVisibility(View.VISIBLE);

	}
	
	/**
	 * Only used by the empty-state layout; the list layout sets up the same icon inline with
	 * getFragmentManager().
	 */
	public void setplayericon()
	{
		if(FizyConst.playeractivated) { 
			nowplayingImageView.setImageResource(R.drawable.phone_navigationitem_nowplaying_default);
			nowplayingImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					FizyConst.openplayerpage(currentfm);
				}
			});
		}
	}


}
