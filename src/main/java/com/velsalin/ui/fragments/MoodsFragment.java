/*
 * Shows a grid of moods and starts the songs of the chosen one. The mood list comes from
 * FizyManager.fizyMoods when it is already set, and otherwise from a MoodsHttpTask. A first tap on
 * a tile opens it, and a second tap or its play button starts a GetMoodSongsHttpTask. Both tasks
 * report back through onTaskFinished, which tells them apart by status code and either fills the
 * grid, opens the player page, or shows the retry panel with a toast. Static fields keep the
 * fragment manager, the now-playing icon and the open tile, so the static setplayericon can run
 * without an instance. The fragment also adjusts the activity's header widgets on start and stop,
 * and it builds a banner only when the user's package has ads enabled.
 */
package com.velsalin.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsalin.android.main.R;
import com.velsalin.core.FizyApplication;
import com.velsalin.core.FizyConst;
import com.velsalin.core.FizyManager;
import com.velsalin.core.FizyMood;
import com.velsalin.core.PreviousFragmentKey;
import com.velsalin.core.tasks.GetMoodSongsHttpTask;
import com.velsalin.core.tasks.MoodsHttpTask;
import com.velsalin.core.tasks.Task;
import com.velsalin.core.tasks.TaskObserver;
import com.velsalin.ui.SquareImageView;
import com.velsalin.ui.Workaround1View;
import com.fentavik.seamless.BannerManager;
import com.fentavik.seamless.listener.BannerManagerListener;
import com.fentavik.seamless.util.AdCategory;
import com.fentavik.seamless.view.SeamlessMMAView;
import com.squareup.picasso.Picasso;
import com.turkcell.curio.CurioClient;

import java.util.ArrayList;

public class MoodsFragment extends BaseFragment implements TaskObserver {

	/**
	 * Set in each onCreateView and read by the now-playing click listener, so it holds the
	 * fragment manager of the most recently created view.
	 */
	public static FragmentManager currentfm;
	/**
	 * Looked up in the activity, not in this fragment's layout; setplayericon dereferences it
	 * without a check, so it must be assigned before that method runs.
	 */
	public static ImageView nowplayingImageView;
	/**
	 * Index of the open tile, shared by every instance; -1 means no tile is open.
	 */
	private static int selectedItemPosition = -1;

	private View rootView;
	private GridView gridView;
	public FizyApplication fizyApplication;

	public LinearLayout retryLinearLayout;

	/**
	 * Built only when ads are enabled, so it stays null otherwise; onDestroy checks for that.
	 */
	BannerManager bannerManager = null;
	SeamlessMMAView mAdView = null;

	/**
	 * Header widgets owned by the activity; this fragment only changes their visibility and text.
	 */
	public ImageView bok,addtoplaylistbutton;
	public TextView headerpagetitleTextView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Assigned first because setchangeheader needs it for the typeface.
		fizyApplication = (FizyApplication) getActivity().getApplication();
		currentfm = getFragmentManager();
		setchangeheader(fizyApplication);
		rootView = inflater.inflate(R.layout.fragment_mood, container, false);

		gridView = (GridView) rootView.findViewById(R.id.gridView);

		// Resets the static selection so a newly created view starts with every tile closed.
		selectedItemPosition = -1;
		
		/*SETPLAYER*/
		nowplayingImageView = (ImageView) getActivity().findViewById(R.id.nowplayingbutton);
		setplayericon();

		retryLinearLayout = (LinearLayout)rootView.findViewById(R.id.retryLinearLayout);
		final ImageView retryimageView = (ImageView)rootView.findViewById(R.id.retryImageView);
		nowplayingImageView = (ImageView)getActivity().findViewById(R.id.nowplayingbutton);
		
		retryimageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry spins the icon and reruns the same mood load used on first display.
				FizyConst.rotateretryimageview(retryimageView);
				MoodsHttpTask moodshttptask = new MoodsHttpTask(getActivity());
				moodshttptask.setCurrentActivity(getActivity());
				moodshttptask.start(getActivity(),MoodsFragment.this, true, getString(R.string.loadingmoods), true);
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stores the position and then redraws every tile, so the tapped tile opens and
				// the one open before closes.
				selectedItemPosition = position;
				((FizyMoodAdapter) gridView.getAdapter())
						.notifyDataSetChanged();
			}
		});

		// A null shared list means no mood list has been loaded yet; otherwise the grid reuses it
		// without a request.
		if (FizyManager.fizyMoods == null) {
			MoodsHttpTask moodshttptask = new MoodsHttpTask(getActivity());
			moodshttptask.setCurrentActivity(getActivity());
			moodshttptask.start(getActivity(), MoodsFragment.this, true,
					getString(R.string.loadingmoods), true);
		} else {
			gridView.setAdapter(new FizyMoodAdapter(FizyManager.fizyMoods));
			((FizyMoodAdapter) gridView.getAdapter()).notifyDataSetChanged();
		}

		mAdView = (SeamlessMMAView) rootView
				.findViewById(R.id.adView);

		// Requires FizyManager.fizyUser to be set before this view is created.
		if (FizyManager.fizyUser.getPackageAdsEnabled()) {
			prepareBannerManager(getActivity());
		}

		return rootView;
	}

	private void prepareBannerManager(Activity currentActivity) {

		bannerManager = new BannerManager.Builder( 
				currentActivity)
		.entity("Moods Banner")
		.category(AdCategory.AdCategories.Uncategorised)
		.listener(bannerManagerListener)
		.build();

	}

	/**
	 * A loaded banner replaces whatever the container held before; a failed one hides the
	 * container.
	 */
	BannerManagerListener bannerManagerListener = new BannerManagerListener() {

		@Override
		public void onBannerLoad(FrameLayout bannerView) {
			mAdView.setVisibility(View.VISIBLE);
			mAdView.removeAllViews();
			mAdView.addView(bannerView);
		}

		@Override
		public void onBannerFailed(FrameLayout bannerView, String error) {
			mAdView.setVisibility(View.GONE);
		}



	};

	/**
	 * Draws one tile per mood from the list it is given; every item id is 0, which onItemClick
	 * ignores.
	 */
	private class FizyMoodAdapter extends BaseAdapter {

		private ArrayList<FizyMood> fizyMoods;
		private LayoutInflater layoutInflater;

		public FizyMoodAdapter(ArrayList<FizyMood> fizyMoods) {
			this.fizyMoods = fizyMoods;
			layoutInflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return fizyMoods.size();
		}

		@Override
		public Object getItem(int position) {
			return fizyMoods.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final FizyMood fizyMood = (FizyMood) this.getItem(position);

			// Recycled tiles keep their old layout, so every branch below must reset the overlay,
			// title and button.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.grid_item_moods,
						parent, false);
			}
			SquareImageView squareImageView = (SquareImageView) convertView
					.findViewById(R.id.squareImageView);
			Workaround1View workaround1View = (Workaround1View) convertView
					.findViewById(R.id.overlayView);
			TextView moodnameTextView = (TextView) convertView
					.findViewById(R.id.moodnameTextView);
			ImageButton playImageButton = (ImageButton) convertView
					.findViewById(R.id.playImageButton);

			// The open tile's overlay and title fill the whole tile and show the play button. A
			// closed tile has a bottom strip 30 dp high: at density 2.0 that is 60 px, and at 1.5
			// it is 45 px.
			if (selectedItemPosition == position) {
				workaround1View.setLayoutParams(new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,
						Gravity.FILL));
				workaround1View.setIsOpen(true);
				moodnameTextView.setLayoutParams(new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,
						Gravity.FILL));
				playImageButton.setVisibility(View.VISIBLE);
			} else {
				workaround1View
						.setLayoutParams(new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.MATCH_PARENT,
								(int) (30 * fizyApplication.getDisplayMetrics().density),
								Gravity.BOTTOM));
				workaround1View.setIsOpen(false);
				moodnameTextView
						.setLayoutParams(new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.MATCH_PARENT,
								(int) (30 * fizyApplication.getDisplayMetrics().density),
								Gravity.BOTTOM));
				playImageButton.setVisibility(View.GONE);
			}

			// Both listeners load songs for selectedItemPosition, which is this tile's position
			// once it is open: the title strip of a closed tile opens that tile, as a tap on the
			// rest of it does, and the play button shows only on the open tile.
			workaround1View.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// performItemClick goes through the grid's item listener, so opening from the
					// strip follows the same path as a direct tap.
					if (selectedItemPosition != position)
						gridView.performItemClick(v, position, 0);
					else
						loadmoodsongs();
				}
			});

			playImageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadmoodsongs();
				}
			});

			// Each bind starts a new 200x200 center-cropped load into the recycled image view.
			Picasso.with(getActivity()).load(fizyMood.getImageUrlString())
					.resize(200, 200).centerCrop().into(squareImageView);
			moodnameTextView.setTypeface(fizyApplication.getLightTypeface());
			moodnameTextView.setText(fizyMood.getTitle());

			return convertView;
		}
	}

	/**
	 * Reads the mood under the open tile. AdapterView.getItemAtPosition returns null for a
	 * negative position, so with no tile open (-1) nothing is started.
	 */
	protected void loadmoodsongs() {
		FizyMood selectedmood = FizyMood.class.cast(gridView
				.getItemAtPosition(selectedItemPosition));
		if (selectedmood != null) {
			GetMoodSongsHttpTask moodsongshttptask = new GetMoodSongsHttpTask(getActivity(),selectedmood.getId());
			moodsongshttptask.setCurrentActivity(getActivity());
			moodsongshttptask.start(getActivity(),MoodsFragment.this, true,
					getString(R.string.loadingsongs), true);
		}
	}

	/**
	 * Both tasks report here. A plain success is treated as the mood list and cast to
	 * MoodsHttpTask, so the songs task must report the dedicated songs code instead.
	 */
	@Override
	public void onTaskFinished(Task task, int taskStatus) {
		// Drops results that arrive after the fragment has left its activity, since getString and
		// getActivity below need it attached.
		if(isAdded()){
			if (taskStatus == Task.TASK_RESULT_SUCCEED) {
				if (gridView != null) {
					// A successful request with no list falls back to the retry panel.
					if (((MoodsHttpTask) task).getFizyMoods() != null) {
						gridView.setAdapter(new FizyMoodAdapter(((MoodsHttpTask) task).getFizyMoods()));
						((FizyMoodAdapter) gridView.getAdapter()).notifyDataSetChanged();
						displayretryPage(false);
					} else {
						displayretryPage(true);
					}
				} else {
					displayretryPage(true);
				}
			} else if (taskStatus == FizyConst.FIZY_LOAD_MOOD_SONGS_SUCCESS_CODE) {
				// The songs come from a static getter on the task class, not from the task
				// instance passed in.
				if (GetMoodSongsHttpTask.getFizySongs() != null) {
					FizyMood selectedmood = FizyMood.class.cast(gridView
							.getItemAtPosition(selectedItemPosition));
					if (selectedmood != null) {
						// The mood id and the previous-fragment key are written to FizyConst
						// before the player page opens with the first song, index 0.
						FizyConst.selectedmoodId = selectedmood.getId();
					}
					if ( getFragmentManager() != null) {
						FizyConst.currentpreviousfragment = PreviousFragmentKey.pfMoodsFragment;
						FizyConst.callplayerpage(getFragmentManager(), GetMoodSongsHttpTask.getFizySongs(), 0,false);
					}
				}
			}else if (taskStatus == Task.TASK_RESULT_FAILED) {
				// The failure, connection, timeout and cancel branches share a rule. With no
				// shared list, the retry panel shows. Otherwise the grid is rebuilt from
				// FizyManager.fizyMoods.
				if (FizyManager.fizyMoods == null && isAdded()) {
					displayretryPage(true);
				} else {
					displayretryPage(false);
					if (FizyManager.fizyMoods != null) {
						gridView.setAdapter(new FizyMoodAdapter(
								FizyManager.fizyMoods));
						((FizyMoodAdapter) gridView.getAdapter())
								.notifyDataSetChanged();
					}
				}
				// Only failures, connection problems and timeouts show a toast; a cancelled task
				// does not.
				if( isAdded())
					FizyConst.displaytoastmessage(getActivity(),
							getString(R.string.error), true);

			} else if (taskStatus == Task.TASK_RESULT_CONNECTION_PROBLEM) {
				if (FizyManager.fizyMoods == null && isAdded()) {
					displayretryPage(true);
				} else {
					displayretryPage(false);
					if (FizyManager.fizyMoods != null) {
						gridView.setAdapter(new FizyMoodAdapter(
								FizyManager.fizyMoods));
						((FizyMoodAdapter) gridView.getAdapter())
								.notifyDataSetChanged();
					}
				}
				if( isAdded())
					FizyConst.displaytoastmessage(getActivity(),
							getString(R.string.connectionproblem), true);

			} else if (taskStatus == Task.TASK_RESULT_TIMEOUT) {
				if (FizyManager.fizyMoods == null && isAdded()) {
					displayretryPage(true);
				} else {
					displayretryPage(false);
					if (FizyManager.fizyMoods != null) {
						gridView.setAdapter(new FizyMoodAdapter(
								FizyManager.fizyMoods));
						((FizyMoodAdapter) gridView.getAdapter())
								.notifyDataSetChanged();
					}
				}
				if(  isAdded())
					FizyConst.displaytoastmessage(getActivity(),
							getString(R.string.timeoutmessage), true);

			} else if (taskStatus == Task.TASK_RESULT_CANCELLED) {
				if (FizyManager.fizyMoods == null && isAdded()) {
					displayretryPage(true);
				} else {
					displayretryPage(false);
					if (FizyManager.fizyMoods != null) {
						gridView.setAdapter(new FizyMoodAdapter(
								FizyManager.fizyMoods));
						((FizyMoodAdapter) gridView.getAdapter())
								.notifyDataSetChanged();
					}
				}
			}
		}
	}

	/**
	 * The song id is not used; the call only refreshes the now-playing icon.
	 */
	static public void changePlayingSong(String playingSongShortId) {
		setplayericon();
	}

	/**
	 * Hides the back and add-to-playlist buttons and shows the title. onStop shows back again and
	 * hides the title, but leaves the add-to-playlist button hidden.
	 */
	@Override
	public void onStart() {
		CurioClient.getInstance(getActivity()).startScreen(getActivity(), "Mood+ Screen",
				"/moods");
		if (bok != null)
			bok.setVisibility(View.GONE);
		if (headerpagetitleTextView != null)
			headerpagetitleTextView.setVisibility(View.VISIBLE);
		if (addtoplaylistbutton != null) 
			addtoplaylistbutton.setVisibility(View.GONE);

		super.onStart();
	}

	@Override
	public void onStop() {
		CurioClient.getInstance(getActivity()).endScreen(getActivity());
		if (bok != null)
			bok.setVisibility(View.VISIBLE);
		if (headerpagetitleTextView != null)
			headerpagetitleTextView.setVisibility(View.GONE);

		super.onStop();
	}

	/**
	 * Assumes the activity layout holds bok and headerpagetitleTextView; the add-to-playlist
	 * button is only looked up here, not changed. The colour 0xFF666666 is an opaque grey, and the
	 * size 18 is in sp, the default unit of setTextSize(float).
	 */
	private void setchangeheader(FizyApplication fizyApplication) {
		bok = (ImageView) getActivity().findViewById(R.id.bok);
		bok.setVisibility(View.GONE);
		headerpagetitleTextView = (TextView) getActivity().findViewById(R.id.headerpagetitleTextView);
		headerpagetitleTextView.setText(getString(R.string.moods));
		headerpagetitleTextView.setTextSize(18);
		headerpagetitleTextView.setTextColor(0xFF666666);
		headerpagetitleTextView
				.setTypeface(fizyApplication.getLightTypeface());
		headerpagetitleTextView.setVisibility(View.VISIBLE);
		addtoplaylistbutton = (ImageView) getActivity().findViewById(
				R.id.addtoplaylistbutton);
	}

	/**
	 * Exactly one of the retry panel and the grid is visible after each call.
	 */
	private void displayretryPage(boolean isretryactive){
		if(isretryactive){
			retryLinearLayout.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
		}else{
			retryLinearLayout.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Acts only once the player is activated; it never resets the icon or removes the listener.
	 */
	public static void setplayericon(){
		if(FizyConst.playeractivated){
			nowplayingImageView.setImageResource(R.drawable.phone_navigationitem_nowplaying_default);
			nowplayingImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FizyConst.openplayerpage(currentfm);
				}
			});
		}
	}
	
	@Override
	public void onDestroy() {
		// Releases the banner before the fragment's own teardown.
		if (bannerManager != null) bannerManager.destroyAd();
		super.onDestroy();
		System.gc();
	}
}
