/*
 * Home screen that shows a grid of artist radios loaded from the server, a search field, and
 * optional ad banners. onCreateView inflates either a retry layout or the home layout, chosen by
 * the static isretryactivate flag. When no radio list is held it starts GetArtistRadiosHttpTask.
 * The search, artist-radio and list-loading tasks all report back to onTaskFinished, which tells
 * them apart by result code. A loaded list or a failed first load re-attaches the fragment, so
 * onCreateView runs again and shows the grid or the retry layout.
 */
package com.velsalin.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsalin.android.main.R;
import com.velsalin.core.FizyApplication;
import com.velsalin.core.FizyArtistRadio;
import com.velsalin.core.FizyConst;
import com.velsalin.core.FizyManager;
import com.velsalin.core.FizyResult;
import com.velsalin.core.PreviousFragmentKey;
import com.velsalin.core.tasks.GetArtistRadiosHttpTask;
import com.velsalin.core.tasks.GetRecommendationHttpTask;
import com.velsalin.core.tasks.SearchResultsHttpTask;
import com.velsalin.core.tasks.Task;
import com.velsalin.core.tasks.TaskObserver;
import com.velsalin.ui.MainActivity;
import com.velsalin.ui.SquareImageView;
import com.velsalin.ui.Workaround1View;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.gson.Gson;
import com.fentavik.seamless.BannerManager;
import com.fentavik.seamless.InterstitialManager;
import com.fentavik.seamless.listener.BannerManagerListener;
import com.fentavik.seamless.listener.InterstitialManagerListener;
import com.fentavik.seamless.mopub.mobileads.MoPubInterstitial;
import com.fentavik.seamless.util.AdCategory;
import com.fentavik.seamless.view.SeamlessMMAView;
import com.squareup.picasso.Picasso;
import com.turkcell.curio.CurioClient;

import java.util.ArrayList;

public class HomeFragment extends BaseFragment implements TaskObserver{

    /**
     * Static, so every instance shares it; it is reset in each onCreateView and read later by the
     * now-playing click listener set in setplayericon.
     */
    public static FragmentManager    currentfm;
    private View                     rootView;
    /**
     * Text of the latest search, passed to SearchResultsFragment as the "searchtext" argument once
     * the search task reports success.
     */
    public String                    searchtext;

    private FizyApplication          fizyApplication                      = null;
    protected Gson                   gson;
    /**
     * Static, so it survives the re-attach in detachfragment; true makes onCreateView inflate the
     * retry layout instead of the grid. Only a failed load with no list held sets it, and every
     * success code clears it.
     */
    private static boolean           isretryactivate                      = false;

    /**
     * Created at most once per shown view, and only when ads are enabled; released in onDestroy.
     */
    InterstitialManager              interstitialManager                  = null;
    BannerManager                    bannerManager                        = null;

    /**
     * Container found in whichever layout was inflated; bannerManagerListener puts loaded banners
     * into it.
     */
    SeamlessMMAView                  mAdView                              = null;


    //Views
    private GridView                 gridView;
    private EditText                 searchEditText;
    /**
     * Position of the opened grid cell, or -1 when none is open; ArtistRadioAdapter compares each
     * position against it.
     */
    private int                      selectedItemPosition;
    public ImageView                 nowplayingImageView;

    /**
     * Kept across re-created views; null means the list has not loaded yet. That decides whether
     * onCreateView fetches the list, and whether a failure switches to the retry layout.
     */
    private ArrayList<FizyArtistRadio> artistradio;

    /**
     * Header views owned by the activity, looked up in setchangeheader; onStart and onStop toggle
     * their visibility.
     */
    public ImageView                 bok;
    public TextView                  headerpagetitleTextView;
    public ImageView                 addtoplaylistbutton;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Must be set before setchangeheader and the adapter run, because both use the
        // application's typeface and display metrics.
        fizyApplication = (FizyApplication) getActivity().getApplication();
        setchangeheader(fizyApplication);
        currentfm = getFragmentManager();

        if(isretryactivate){
            rootView = inflater.inflate(R.layout.fragment_retry, container, false);
            nowplayingImageView = (ImageView)getActivity().findViewById(R.id.nowplayingbutton);
            setplayericon();
            final ImageView retryimageView = (ImageView)rootView.findViewById(R.id.retryImageView);
            retryimageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Spins the retry image, then requests the list again. On success
                    // onTaskFinished clears the retry flag and re-attaches, so the home layout is
                    // inflated.
                    FizyConst.rotateretryimageview(retryimageView);
                    GetArtistRadiosHttpTask getArtistRadiosHttpTask = new GetArtistRadiosHttpTask();
                    getArtistRadiosHttpTask.setCurrentActivity(getActivity());
                    getArtistRadiosHttpTask.start(getActivity(), HomeFragment.this, false, "", false);
                }
            });
            
        }else{

            rootView = inflater.inflate(R.layout.fragment_home, container, false);

            gson  = new Gson();
            searchEditText = (EditText) rootView.findViewById(R.id.searchEditText);
            gridView = (GridView) rootView.findViewById(R.id.gridView);

            // Each new view starts with no cell open, even when the list itself is reused.
            selectedItemPosition = -1;

            nowplayingImageView = (ImageView)getActivity().findViewById(R.id.nowplayingbutton);
            setplayericon();

            searchEditText.setTypeface(fizyApplication.getLightTypeface());
            searchEditText.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A tap on the left compound drawable (search icon) triggers the search
                    if(event.getAction() == MotionEvent.ACTION_UP)
                    {
                        // getX is relative to the field, like its left padding, and the 6 px slack
                        // widens the hit area. For example, with no left padding and a 40 px wide
                        // left drawable, any release up to x = 46 starts a search. The layout must
                        // set a left compound drawable for this lookup.
                        if(event.getX() - 6 <= (searchEditText.getPaddingLeft() + searchEditText.getCompoundDrawables()[0].getBounds().width()))
                        {
                            performSearch();
                        }
                    }
                    // Returning false lets the EditText still handle the touch itself, so focus
                    // and the cursor keep working.
                    return false;
                }
            });

            searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // The keyboard's search key also searches; returning true marks the action as
                    // consumed.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        performSearch();
                        handled = true;
                    }
                    return handled;
                }
            });

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    hidesoftkeyboard();
                    // Every cell is redrawn so that the previously opened one closes and the
                    // tapped one opens.
                    selectedItemPosition = position;
                    ((ArtistRadioAdapter)gridView.getAdapter()).notifyDataSetChanged();
                }
            });

            // No list yet means a request whose result re-attaches this fragment. Otherwise the
            // grid is built directly, as happens on the re-created view after a successful load.
            if(artistradio == null){
                GetArtistRadiosHttpTask getArtistRadiosHttpTask = new GetArtistRadiosHttpTask();
                getArtistRadiosHttpTask.setCurrentActivity(getActivity());
                getArtistRadiosHttpTask.start(getActivity(), this, false, "", false);
            }
            else{
                gridView.setAdapter(new ArtistRadioAdapter(artistradio));
                ((ArtistRadioAdapter)gridView.getAdapter()).notifyDataSetChanged();
            }
        }

        mAdView = (SeamlessMMAView) rootView.findViewById(R.id.adView);

        // FizyConst.firstRun is cleared here, so the interstitial is prepared only by the first
        // view created while it is true.
        if(FizyManager.fizyUser.getPackageAdsEnabled() && FizyConst.firstRun){
            FizyConst.firstRun = false;
            prepareFullScreenBanner(getActivity());
        }
        // The banner, unlike the interstitial, is prepared for every new view while ads are
        // enabled.
        if(FizyManager.fizyUser.getPackageAdsEnabled())
            prepareBannerManager(getActivity());
            return rootView;
    }

    /**
     * Builds the banner manager; its listener, bannerManagerListener, fills or hides mAdView.
     */
    private void prepareBannerManager(Activity currentActivity){
        // A re-created view replaces the manager, so the one it replaces is released first.
        if (bannerManager != null)
            bannerManager.destroyAd();
        bannerManager = new BannerManager.Builder(currentActivity)
        .entity("Home Banner")
        .category(AdCategory.AdCategories.Uncategorised)
        .listener(bannerManagerListener)
        .build();
    }

    /**
     * Builds the full-page ad manager; intersititalManagerListener shows the ad as soon as it
     * reports ready.
     */
    private void prepareFullScreenBanner(Activity currentActivity){
        interstitialManager =  new InterstitialManager.Builder(currentActivity)
        .entity("Home-fullpagelayer")
        .listener(intersititalManagerListener)
        .category(AdCategory.AdCategories.Uncategorised)
        .build();
    }

    /**
     * AdapterView.getItemAtPosition returns null for a negative position. With
     * selectedItemPosition at -1, nothing is started and no analytics are sent.
     */
    protected void startArtistRadio(){

        FizyArtistRadio selectedartistradio = (FizyArtistRadio)gridView.getItemAtPosition(selectedItemPosition);

        if(selectedartistradio != null){
            // The result comes back to onTaskFinished as
            // FIZY_START_ARTIST_RADIO_AT_PLAYER_SUCCESS_CODE or
            // FIZY_START_ARTIST_RADIO_AT_PLAYER_FAILED_CODE.
            GetRecommendationHttpTask getrecommendationhttptask = new GetRecommendationHttpTask(getActivity(), selectedartistradio.getArtistId());
            getrecommendationhttptask.setCurrentActivity(getActivity());
            getrecommendationhttptask.start(getActivity(), this, true, getString(R.string.startingartistradio), true);
            CurioClient.getInstance(getActivity()).sendEvent("Homepage", "Controls#Artist Radio");
            FizyApplication.getGaTracker().send(MapBuilder.createEvent("Homepage", "Controls", "Artist Radio", null).build());
        }
    }

    protected void performSearch() {

        searchtext = searchEditText.getText().toString();
        // searchtext is captured first, because onTaskFinished reads it to build the result
        // screen's arguments.
        SearchResultsHttpTask searchResultsHttpTask = new SearchResultsHttpTask(getActivity(), searchtext, 0);
        searchResultsHttpTask.setCurrentActivity(getActivity());
        // getString needs an attached fragment, so the task starts only while added. The two
        // analytics events below are sent either way.
        if(isAdded())
            searchResultsHttpTask.start(getActivity(), this, true, getString(R.string.searching), true);
        CurioClient.getInstance(getActivity()).sendEvent("Homepage", "Search#Search Term");
        FizyApplication.getGaTracker().send(MapBuilder.createEvent("Homepage", "Search", "Search Term", null).build());
    }

    @Override
    public void onTaskFinished(Task task, int taskResult) {
        // Results that arrive after the fragment left its activity are dropped, because every
        // branch needs the activity or its resources.
        if(isAdded()){
            // Casts the task to GetArtistRadiosHttpTask, so this code is reserved for the list
            // load. The re-attach transaction is only queued, so artistradio is already assigned
            // when onCreateView runs again.
            if(taskResult == Task.TASK_RESULT_SUCCEED){
                isretryactivate = false;
                if(isAdded()){
                    detachfragment();
                    artistradio = ((GetArtistRadiosHttpTask)task).getFizyArtistRadios();
                }
            }else if(taskResult == FizyConst.FIZY_RESULT_CODE_SEARCH_DONE){
                isretryactivate = false;
                // Registers the new fragment with MainActivity's cache, then swaps it into the
                // content frame, tagged with its class name. commitAllowingStateLoss avoids an
                // exception when the activity state is already saved.
                Bundle arguments = new Bundle();
                arguments.putString("searchtext", searchtext);
                SearchResultsFragment  searchresultfragment = new SearchResultsFragment();
                searchresultfragment.setArguments(arguments);

                MainActivity.setcachedfragments(searchresultfragment);

                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.trans_left_in, R.anim.trans_left_out, R.anim.trans_right_in, R.anim.trans_right_out);
                fragmentTransaction.replace(R.id.contentFrameLayout, searchresultfragment, searchresultfragment.getClass().getName());
                fragmentTransaction.commitAllowingStateLoss();

            }else if(taskResult == FizyConst.FIZY_START_ARTIST_RADIO_AT_PLAYER_SUCCESS_CODE){
                isretryactivate = false;
                // Opens the player with the songs held statically by GetRecommendationHttpTask,
                // starting at index 0, and records home as the screen to return to.
                if(getFragmentManager() != null && GetRecommendationHttpTask.getFizySongs() != null){
                    FizyConst.callplayerpage(getFragmentManager(),GetRecommendationHttpTask.getFizySongs(), 0, true);
                    FizyConst.currentpreviousfragment = PreviousFragmentKey.pfHomeFragment;
                }
            }else if(taskResult == FizyConst.FIZY_RESULT_CODE_EMPTY_SEARCH_RESULT){
                isretryactivate = false;
                if(isAdded())
                    FizyConst.displaytoastmessage(getActivity(), getString(R.string.emptysearchresult), true);
            }
            else if(taskResult == Task.TASK_RESULT_FAILED){
                if(artistradio == null && isAdded()){
                    isretryactivate = true;
                    detachfragment();
                }
                if(isAdded())
                    FizyConst.displaytoastmessage(getActivity(), getString(R.string.error), true);
            }
            else if(taskResult == Task.TASK_RESULT_CONNECTION_PROBLEM){
                if(artistradio == null && isAdded()){
                    isretryactivate = true;
                    detachfragment();
                }
                if(isAdded())
                    FizyConst.displaytoastmessage(getActivity(), getString(R.string.connectionproblem), true);
            }
            else if(taskResult == Task.TASK_RESULT_TIMEOUT){
                if(artistradio == null && isAdded()){
                    isretryactivate = true;
                    detachfragment();
                }
                if(isAdded())
                    FizyConst.displaytoastmessage(getActivity(), getString(R.string.timeoutmessage), true);
            }
            else if(taskResult == FizyConst.FIZY_START_ARTIST_RADIO_AT_PLAYER_FAILED_CODE){
                // The server's own message for a failed radio start is shown, when the task has
                // one.
                FizyResult fizyresult = ((GetRecommendationHttpTask)task).getFizyResult();
                if (isAdded() && fizyresult != null)
                    FizyConst.displaytoastmessage(getActivity(), fizyresult.getResultMessage(), true);
            }
            else if(taskResult != Task.TASK_RESULT_CANCELLED){
                FizyResult fizyresult = ((SearchResultsHttpTask) task).getFizyResult();
                if (isAdded() && fizyresult != null)
                    FizyConst.displaytoastmessage(getActivity(), fizyresult.getResultMessage(), true);
            }
        }
    }

    @Override
    public void onStart(){
        // Starts the Curio screen session that onStop ends, and hides the header title while this
        // screen is visible.
        CurioClient.getInstance(getActivity()).startScreen(getActivity(), "Search Screen", "/search");
        if(bok != null)
            bok.setVisibility(View.VISIBLE);
        if(headerpagetitleTextView != null)
            headerpagetitleTextView.setVisibility(View.GONE);

        if(addtoplaylistbutton != null)
            addtoplaylistbutton.setVisibility(View.GONE);
        super.onStart();
    }

    @Override
    public void onStop(){
        // Reverses onStart: the session ends and the header title is shown again.
        // addtoplaylistbutton is left hidden.
        CurioClient.getInstance(getActivity()).endScreen(getActivity());
        if(bok != null)
            bok.setVisibility(View.GONE);
        if(headerpagetitleTextView != null)
            headerpagetitleTextView.setVisibility(View.VISIBLE);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Releases both ad managers, which were built against the activity.
        if (interstitialManager != null)
            interstitialManager.destroy();
        if (bannerManager != null)
            bannerManager.destroyAd();
        super.onDestroy();
        System.gc();
    }

    /**
     * Serves the artist radio list to the grid and draws each cell open or closed according to
     * selectedItemPosition.
     */
    private class ArtistRadioAdapter extends BaseAdapter{

        private ArrayList<FizyArtistRadio> fizyArtistRadios;
        private LayoutInflater layoutInflater;

        public ArtistRadioAdapter(ArrayList<FizyArtistRadio> fizyArtistRadios) {
            this.fizyArtistRadios = fizyArtistRadios;
            // Without an attached activity the inflater stays null, and getView could not then
            // inflate new cells.
            if(getActivity() != null)
                layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return fizyArtistRadios.size();
        }

        @Override
        public Object getItem(int position) {
            return fizyArtistRadios.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            FizyArtistRadio fizyArtistRadio = (FizyArtistRadio) getItem(position);
            View view = null;

            // Recycled cells are reused, so the layout params, visibility and listeners below are
            // reset on every call rather than only on inflation.
            if(convertView == null)
                convertView = layoutInflater.inflate(R.layout.grid_item_artist_radios, parent, false);

            view = convertView;

            SquareImageView squareImageView = (SquareImageView)view.findViewById(R.id.squareImageView);
            Workaround1View overlayView = (Workaround1View)view.findViewById(R.id.overlayView);
            TextView artistNameTextView = (TextView)view.findViewById(R.id.artistNameTextView);
            ImageButton playImageButton = (ImageButton)view.findViewById(R.id.playImageButton);

            // The selected item gets a full-size overlay with a play button; others a 30dp bottom strip
            if(selectedItemPosition == position){
                overlayView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.FILL));
                overlayView.setIsOpen(true);
                artistNameTextView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.FILL));
                playImageButton.setVisibility(View.VISIBLE);
            }
            else{
                // The 30dp strip height is converted to pixels; for example, a density of 2.0
                // gives 60 px.
                overlayView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(30 * fizyApplication.getDisplayMetrics().density), Gravity.BOTTOM));
                overlayView.setIsOpen(false);
                artistNameTextView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(30 * fizyApplication.getDisplayMetrics().density), Gravity.BOTTOM));
                playImageButton.setVisibility(View.GONE);
            }

            overlayView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The name strip of a closed cell opens that cell, as a tap on the rest of it
                    // does.
                    if (selectedItemPosition != position)
                        gridView.performItemClick(v, position, 0);
                    else
                        startArtistRadio();
                }
            });

            playImageButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    startArtistRadio();
                }
            });
            // Each image is fetched at 200×200 and centre-cropped into the square view.
            Picasso.with(getActivity())
            .load(fizyArtistRadio.getImageUrlString())
            .resize(200, 200)
            .centerCrop()
            .into(squareImageView);
            artistNameTextView.setTypeface(fizyApplication.getLightTypeface());
            artistNameTextView.setText(FizyConst.lowertext(fizyArtistRadio.getArtistName()));
            return view;
        }
    }


    /**
     * A loaded banner replaces whatever banner the container held before; a failed load hides the
     * container.
     */
    BannerManagerListener bannerManagerListener = new BannerManagerListener() {

        @Override
        public void onBannerLoad(FrameLayout bannerView) {
            if(mAdView != null){
                mAdView.setVisibility(View.VISIBLE);
                mAdView.removeAllViews();
                if(bannerView != null){
                    mAdView.addView(bannerView);
                }
            }
        }

        @Override
        public void onBannerFailed(FrameLayout bannerView, String responseString) {
            if(mAdView != null)
                mAdView.setVisibility(View.GONE);
        }
    };
    InterstitialManagerListener intersititalManagerListener = new InterstitialManagerListener() {

        @Override
        public void onInterstitialLoad(MoPubInterstitial mInterstitial, boolean isReady) {
            // The ad is shown immediately once ready; load failures below are ignored.
            if(isReady)
                mInterstitial.show();
        }

        @Override
        public void onInterstitialFailed(String responseString) {

        }
    };


    // Re-attaches this fragment so that onCreateView runs again with the current state
    private void detachfragment() {
        // With no activity there is no manager to run the transaction, so nothing happens.
        if(getActivity() != null)
            getActivity().getSupportFragmentManager().beginTransaction().detach(this).attach(this).commitAllowingStateLoss();
    }

    /**
     * Only while a player session is active does the activity's now-playing button get its icon
     * and open the player. Otherwise the button is left unchanged.
     */
    public void setplayericon(){
        if(FizyConst.playeractivated){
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
     * Shows the back image and hides the page title in the activity's header; the add-to-playlist
     * button is only looked up here and is hidden in onStart.
     */
    private void setchangeheader(FizyApplication fizyApplication){
        bok = (ImageView)getActivity().findViewById(R.id.bok);
        bok.setVisibility(View.VISIBLE);
        headerpagetitleTextView = (TextView)getActivity().findViewById(R.id.headerpagetitleTextView);
        headerpagetitleTextView.setVisibility(View.GONE);
        addtoplaylistbutton = (ImageView)getActivity().findViewById(R.id.addtoplaylistbutton);
    }

    public void hidesoftkeyboard(){
        // The focused view supplies the window token; when nothing has focus, there is no keyboard
        // to hide.
        if(getActivity().getCurrentFocus() != null){
            InputMethodManager manager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }
}
