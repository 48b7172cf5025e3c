/*
 * Shows the list of radios: on view creation it either reuses the cached FizyManager.fizyRadios
 * list or starts a RadiosHttpTask, whose result comes back through onTaskFinished and picks
 * between the list and the retry panel. Tapping a row stores the selection in static fields, which
 * the inner adapter reads to highlight the matching row, and hands the task's song list to the
 * shared player. changePlayingSong and setplayericon are static so other code can update the
 * highlight and the now-playing button, but they need listview, nowplayingImageView and currentfm
 * to be set by onCreateView first. Lifecycle callbacks toggle header views owned by the activity,
 * and a banner is built only when the user's package enables ads.
 */
package com.velsalin.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.velsalin.core.FizyRadio;
import com.velsalin.core.PreviousFragmentKey;
import com.velsalin.core.tasks.RadiosHttpTask;
import com.velsalin.core.tasks.Task;
import com.velsalin.core.tasks.TaskObserver;
import com.fentavik.seamless.BannerManager;
import com.fentavik.seamless.listener.BannerManagerListener;
import com.fentavik.seamless.util.AdCategory;
import com.fentavik.seamless.view.SeamlessMMAView;
import com.turkcell.curio.CurioClient;

import java.util.ArrayList;

public class RadiosFragment extends BaseFragment implements TaskObserver {

    private View rootView;
    /**
     * Static so that the static changePlayingSong can reach it; it holds the list from the most
     * recent onCreateView.
     */
    private static ListView listview;
    public LinearLayout retryLinearLayout;
    public TextView headerpagetitleTextView;
    /**
     * Header views that belong to the host activity, looked up in setchangeheader and shown or
     * hidden again in onStart and onStop.
     */
    public ImageView addtoplaylistbutton,bok;
    public FizyApplication fizyApplication;
    /**
     * Static because setplayericon is static; it must be assigned before setplayericon runs.
     */
    public static ImageView nowplayingImageView;

    /**
     * Index into the song list without the header offset, -1 until a row is chosen; the adapter
     * compares rows by the short id below rather than by this index.
     */
    private static int selectedItemPosition = -1;
    /**
     * Short id of the selected or playing song; getView highlights any row whose radio has this
     * id.
     */
    private static String selectedItemPositionSongShortId = "";

    /**
     * Stays null unless ads are enabled, so onDestroy checks it before destroying the ad.
     */
    BannerManager bannerManager = null;
    BannerManagerListener bannerManagerListener;
    SeamlessMMAView mAdView = null;
    /**
     * Static fragment manager used by the now-playing button's click handler, set on each
     * onCreateView.
     */
    public static FragmentManager currentfm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built here because onCreate runs before onCreateView; the callbacks use mAdView, which
        // is only assigned in onCreateView, so a banner must not report back before the view
        // exists.
        bannerManagerListener = new BannerManagerListener() {
            @Override
            public void onBannerLoad(FrameLayout frameLayout) {
                // On a successful load the banner frame replaces anything already inside the ad
                // view.
                mAdView.setVisibility(View.VISIBLE);
                mAdView.removeAllViews();
                mAdView.addView(frameLayout);
            }
            @Override
            public void onBannerFailed(FrameLayout frameLayout, String s) {
                // A failed banner hides the ad slot entirely instead of leaving an empty frame.
                mAdView.setVisibility(View.GONE);
            }
        };
    }


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup containerViewGroup, Bundle savedInstanceStateBundle) {
        fizyApplication = (FizyApplication) getActivity().getApplication();
        currentfm = getFragmentManager();
        // Header setup runs before inflating because it only touches views of the activity, not of
        // this fragment.
        this.setchangeheader(fizyApplication);
        rootView = layoutInflater.inflate(R.layout.fragment_radio, containerViewGroup, false);
        nowplayingImageView = (ImageView) getActivity().findViewById(R.id.nowplayingbutton);
        setplayericon();

        retryLinearLayout = (LinearLayout) rootView.findViewById(R.id.retryLinearLayout);
        final ImageView retryimageView = (ImageView) rootView.findViewById(R.id.retryImageView);
        // Looked up a second time; the earlier lookup is already needed so setplayericon has a
        // view to update.
        nowplayingImageView = (ImageView) getActivity().findViewById(R.id.nowplayingbutton);

        retryimageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry spins the icon and restarts the download with this fragment as observer,
                // so the outcome arrives in onTaskFinished.
                FizyConst.rotateretryimageview(retryimageView);
                RadiosHttpTask radioshttptask = new RadiosHttpTask(getActivity());
                radioshttptask.setCurrentActivity(getActivity());
                radioshttptask.start(getActivity(), RadiosFragment.this, true, getString(R.string.loadingradios), true);
            }
        });

        listview = (ListView) rootView.findViewById(R.id.listviewresult);
        listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the list header
                if (position > 0) {
                    selectedItemPosition = position - 1;
                    // The id comes from the task's song list, not the adapter's radio list, so
                    // both lists must share the same order.
                    selectedItemPositionSongShortId = RadiosHttpTask.getFizySongs().get(selectedItemPosition).getFizySongShortID();
                    ((FizyRadioAdapter) ((HeaderViewListAdapter) listview.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
                    // The short id is parsed as an integer for the offline lookup, so it has to be
                    // numeric; without a network only songs already stored offline may play.
                    if (!FizyConst.isconnectednet(getActivity())&&!FizyDownloader.getInstance().isFizySongOffline(Integer.parseInt(selectedItemPositionSongShortId))) {
                        FizyConst.displaytoastmessage(getActivity(), getString(R.string.connectionproblem), true);
                    } else {
                        // With auto-cross on, the shared player gets the whole list and the tapped
                        // offset and a PlayerFragment fetches song info directly; otherwise
                        // FizyConst.callplayerpage navigates to the player page.
                        if (FizyManager.fizyUser.getPrefsAutoCrossToPlayer()) {
                            if (RadiosHttpTask.getFizySongs() != null) {
                                FizyManager.fizyplayer.setFizyPlayList(RadiosHttpTask.getFizySongs());
                                FizyManager.fizyplayer.setFizyPlayListOffset(selectedItemPosition);
                                // Playing from this list turns artist-radio mode off before the
                                // song info is requested.
                                FizyManager.fizyplayer.setArtistRadioON(false);
                                com.velsalin.ui.fragments.PlayerFragment pf = new com.velsalin.ui.fragments.PlayerFragment();
                                pf.setcurrenttaskobserver(pf);
                                pf.setcurrenttactivity(getActivity());
                                // Marks this fragment as the previous one before leaving for the
                                // player.
                                FizyConst.currentpreviousfragment = PreviousFragmentKey.pfRadiosFragment;
                                pf.getsonginfo(selectedItemPosition);
                            }
                        } else {
                            if (RadiosHttpTask.getFizySongs() != null && getFragmentManager()!=null) {
                                FizyConst.currentpreviousfragment = PreviousFragmentKey.pfRadiosFragment;
                                FizyConst.callplayerpage(getFragmentManager(), RadiosHttpTask.getFizySongs(), selectedItemPosition, false);
                            }
                        }
                    }
                }
            }
        });

        LinearLayout listHeaderView = (LinearLayout) layoutInflater.inflate(R.layout.header_radio_list_layout, null);
        // The header is added before any adapter is set, so every adapter on this list gets
        // wrapped in a HeaderViewListAdapter, which the casts to getWrappedAdapter rely on.
        listview.addHeaderView(listHeaderView);

        // Without a cached radio list a download starts and the list stays empty until
        // onTaskFinished sets an adapter.
        if (FizyManager.fizyRadios == null) {
            RadiosHttpTask radioshttptask = new RadiosHttpTask(getActivity());
            radioshttptask.setCurrentActivity(getActivity());
            radioshttptask.start(getActivity(), this, true, getString(R.string.loadingradios), true);
        } else {
            listview.setAdapter(new FizyRadioAdapter(FizyManager.fizyRadios));
            ((FizyRadioAdapter) ((HeaderViewListAdapter) listview.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
        }

        mAdView = (SeamlessMMAView) rootView.findViewById(R.id.adView);
        // The banner manager is only built when ads are enabled; otherwise bannerManager stays
        // null.
        if (FizyManager.fizyUser.getPackageAdsEnabled()) {
            prepareBannerManager(getActivity());
        }

        return rootView;
    }

    private void prepareBannerManager(Activity currentActivity) {

        bannerManager = new BannerManager.Builder(currentActivity)
                .entity("Radios Banner")
                .category(AdCategory.AdCategories.Uncategorised)
                .listener(bannerManagerListener)
                .build();
    }

    /**
     * Scans the player's current playlist for the given id; each match updates the index and
     * scrolls, so with duplicate ids the last match wins. Needs listview and nowplayingImageView
     * set by a prior onCreateView.
     */
    public static void changePlayingSong(String playingSongShortId){
        selectedItemPositionSongShortId = playingSongShortId;
        for (int i = 0; i < FizyManager.fizyplayer.getFizyPlayList().size();i++) {
            if (TextUtils.equals(FizyManager.fizyplayer.getFizyPlayList().get(i).getFizySongShortID(), selectedItemPositionSongShortId)) {
                selectedItemPosition = i;
                listview.smoothScrollToPosition(selectedItemPosition);
            }
        }
        setplayericon();
        ((FizyRadioAdapter) ((HeaderViewListAdapter) listview.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onTaskFinished(Task task, int taskResult) {
        // Ignores results that arrive after the fragment has been detached, since getString and
        // getActivity need an attached fragment.
        if (isAdded()) {
            if (taskResult == Task.TASK_RESULT_SUCCEED) {
                if (listview!=null) {
                    // A successful task may still return no radios; that case shows the retry
                    // panel like a missing list view.
                    if (((RadiosHttpTask) task).getFizyRadios() != null) {
                        listview.setAdapter(new FizyRadioAdapter(((RadiosHttpTask) task).getFizyRadios()));
                        ((FizyRadioAdapter) ((HeaderViewListAdapter) listview.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
                        displayretryPage(false);
                    }else {
                        displayretryPage(true);
                    }
                }
                else {
                    displayretryPage(true);
                }
            } else if (taskResult == Task.TASK_RESULT_FAILED) {
                // For failures, the cached FizyManager.fizyRadios list is shown again if one
                // exists; only when nothing is cached does the retry panel appear.
                if (FizyManager.fizyRadios==null&&isAdded()){
                    displayretryPage(true);
                }else {
                    displayretryPage(false);
                    listview.setAdapter(new FizyRadioAdapter(FizyManager.fizyRadios));
                    ((FizyRadioAdapter) ((HeaderViewListAdapter) listview.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
                }
                // Failed, connection-problem and timeout results each show their own toast; a
                // cancelled task shows none.
                if (isAdded()) FizyConst.displaytoastmessage(getActivity(), getString(R.string.error), true);
            } else if (taskResult == Task.TASK_RESULT_CONNECTION_PROBLEM) {
                if (FizyManager.fizyRadios==null&&isAdded()){
                    displayretryPage(true);
                }else {
                    displayretryPage(false);
                    listview.setAdapter(new FizyRadioAdapter(FizyManager.fizyRadios));
                    ((FizyRadioAdapter) ((HeaderViewListAdapter) listview.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
                }
                if (isAdded()) FizyConst.displaytoastmessage(getActivity(), getString(R.string.connectionproblem), true);
            } else if (taskResult == Task.TASK_RESULT_TIMEOUT) {
                if (FizyManager.fizyRadios==null&&isAdded()){
                    displayretryPage(true);
                }else {
                    displayretryPage(false);
                    listview.setAdapter(new FizyRadioAdapter(FizyManager.fizyRadios));
                    ((FizyRadioAdapter) ((HeaderViewListAdapter) listview.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
                }
                if (isAdded()) FizyConst.displaytoastmessage(getActivity(), getString(R.string.timeoutmessage), true);
            }else if (taskResult == Task.TASK_RESULT_CANCELLED) {
                if (FizyManager.fizyRadios==null&&isAdded()){
                    displayretryPage(true);
                }else {
                    displayretryPage(false);
                    listview.setAdapter(new FizyRadioAdapter(FizyManager.fizyRadios));
                    ((FizyRadioAdapter) ((HeaderViewListAdapter) listview.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Switches between the retry panel and the list so exactly one of them is visible.
     */
    private void displayretryPage(boolean isretryactive) {
        if (isretryactive) {
            retryLinearLayout.setVisibility(View.VISIBLE);
            listview.setVisibility(View.GONE);

        } else {
            retryLinearLayout.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);

        }
    }

    public void onStart() {
        // Starts screen tracking that onStop ends with endScreen, so the two calls stay paired.
        CurioClient.getInstance(getActivity()).startScreen(this.getActivity(), "FizyMix Screen", "/FizyMix");

        if ( bok!= null) {
            bok.setVisibility(View.GONE);
        }

        if (headerpagetitleTextView != null) {
            headerpagetitleTextView.setVisibility(View.VISIBLE);
        }

        if (addtoplaylistbutton != null) {
            addtoplaylistbutton.setVisibility(View.GONE);
        }

        // Hides the back and add-to-playlist buttons and shows the title while this screen is
        // visible; onStop shows the back button again and hides the title.
        super.onStart();
    }

    public void onStop() {
        CurioClient.getInstance(getActivity()).endScreen(getActivity());
        if ( bok != null) {
            bok.setVisibility(View.VISIBLE);
        }
        if (headerpagetitleTextView != null) {
            headerpagetitleTextView.setVisibility(View.GONE);
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (bannerManager != null) {
            bannerManager.destroyAd();
        }
        super.onDestroy();
        // Destroys the banner before the fragment itself is torn down.
        System.gc();
    }

    /**
     * Row adapter for radios; it reads the enclosing fragment's static selection fields to decide
     * which row is drawn as selected.
     */
    private class FizyRadioAdapter extends BaseAdapter {
        private ArrayList<FizyRadio> fizyRadios;
        private LayoutInflater layoutInflater;

        public FizyRadioAdapter(ArrayList<FizyRadio> fizyRadios) {
            this.fizyRadios = fizyRadios;
            layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return fizyRadios.size();
        }

        @Override
        public Object getItem(int position) {
            return this.fizyRadios.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; nothing in this file relies on item ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parentViewGroup) {

            FizyRadio fizyRadio = (FizyRadio) this.getItem(position);

            if (convertView == null) {
                // Rows are recycled, so every branch below sets both selected and unselected
                // styling to undo the previous row's state.
                convertView = layoutInflater.inflate(R.layout.list_with_each_item, parentViewGroup, false);
            }
            TextView radioNameTextView = (TextView) convertView.findViewById(R.id.songName);
            TextView radioDurationTextView = (TextView) convertView.findViewById(R.id.songDuration);
            View lineView = convertView.findViewById(R.id.lineView);

            // Selection is matched by short id, so the highlight follows the song even when the
            // list is rebuilt with a new adapter.
            if (selectedItemPositionSongShortId.equals(fizyRadio.getFizySongShortID())) {
                if (parentViewGroup!=null&&selectedItemPosition!=0){
                    // Also hides the separator on the view that FizyConst.getViewByPosition
                    // returns for the stored index, as long as the index is not 0.
                    View previouslistitem = FizyConst.getViewByPosition(selectedItemPosition, listview);
                    if (previouslistitem!=null) {
                        previouslistitem.findViewById(R.id.lineView).setVisibility(View.INVISIBLE);
                    }
                }
                lineView.setVisibility(View.INVISIBLE);
                // Selected rows get a blue background with white text and no separator; unselected
                // rows get white with grey text.
                convertView.setBackgroundColor(0xff157efb);
                radioNameTextView.setTextColor(Color.WHITE);
                radioDurationTextView.setTextColor(Color.WHITE);
            } else {
                lineView.setVisibility(View.VISIBLE);
                convertView.setBackgroundColor(Color.WHITE);
                radioNameTextView.setTextColor(0xff666666);
                radioDurationTextView.setTextColor(0xff666666);
            }

            // Typeface and size are set on every bind because recycled views may come from any
            // earlier row.
            radioNameTextView.setTypeface(fizyApplication.getLightTypeface());
            radioNameTextView.setText(fizyRadio.getTitle());
            radioNameTextView.setTextSize(18);

            radioDurationTextView.setTypeface(fizyApplication.getRegularTypeface());
            radioDurationTextView.setTextSize(14);
            radioDurationTextView.setText(fizyRadio.convertedDuration());

            return convertView;
        }
    }

    /**
     * Re-labels the activity's shared header for this screen; it relies on the activity layout
     * containing these ids.
     */
    private void setchangeheader(FizyApplication fizyApplication) {
        bok = (ImageView) getActivity().findViewById(R.id.bok);
        bok.setVisibility(View.GONE);

        headerpagetitleTextView = (TextView) getActivity().findViewById(R.id.headerpagetitleTextView);
        headerpagetitleTextView.setText(getString(R.string.radios));
        headerpagetitleTextView.setTextSize(18);
        headerpagetitleTextView.setTextColor(0xff666666);
        headerpagetitleTextView.setTypeface(fizyApplication.getLightTypeface());
        headerpagetitleTextView.setVisibility(View.VISIBLE);
        // Only looked up here; its visibility is handled in onStart and onStop.
        addtoplaylistbutton = (ImageView) getActivity().findViewById(R.id.addtoplaylistbutton);
    }

    /**
     * Only when a player has been activated does the now-playing button get its icon and a handler
     * that opens the player page through currentfm; otherwise the button is left as it is.
     */
    public static void setplayericon(){
        if (FizyConst.playeractivated){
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
