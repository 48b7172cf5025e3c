/*
 * Runs the now-playing screen. It drives FizyPlayerService by sending it intents with start, next,
 * previous, pause and restart flags, and it loads song details through HTTP tasks whose results
 * come back to onTaskFinished. The playlist, offset, repeat, shuffle and artist-radio state live
 * on FizyManager.fizyplayer, which this fragment both reads and writes. Most views, the current
 * activity, the task observer and the playback flags are static fields, so static helpers such as
 * getsonginfo and enableCustomElements act on the views of the most recently created instance. For
 * that reason onCreateView must run before those helpers have anything to update. A
 * once-per-second runnable keeps the seek bar, the elapsed time and the listening counter current.
 */
package com.velsalin.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velsalin.android.main.R;
import com.velsalin.core.FizyApplication;
import com.velsalin.core.FizyConst;
import com.velsalin.core.FizyDownloader;
import com.velsalin.core.FizyManager;
import com.velsalin.core.FizyPlayList;
import com.velsalin.core.FizyPlayerService;
import com.velsalin.core.FizyResult;
import com.velsalin.core.FizySong;
import com.velsalin.core.PreviousFragmentKey;
import com.velsalin.core.tasks.AddSongToPlaylistHttpTask;
import com.velsalin.core.tasks.CreateNewPlaylistHttpTask;
import com.velsalin.core.tasks.GetFizySongImageInfoHttpTask;
import com.velsalin.core.tasks.GetFizySongInfoHttpTask;
import com.velsalin.core.tasks.GetRecommendationHttpTask;
import com.velsalin.core.tasks.Task;
import com.velsalin.core.tasks.TaskObserver;
import com.velsalin.ui.adapters.UserPlaylistAdapter;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fentavik.seamless.BannerManager;
import com.fentavik.seamless.listener.BannerManagerListener;
import com.fentavik.seamless.util.AdCategory;
import com.fentavik.seamless.view.SeamlessMMAView;
import com.squareup.picasso.Picasso;
import com.turkcell.curio.CurioClient;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fizy Player Fragment it is main player and it holds all player activities
 */
public class PlayerFragment extends BaseFragment implements com.velsalin.core.tasks.TaskObserver{
    /**
     * Filled in by initBar each time it runs. The volume listener installed there reuses it to
     * write the stream volume.
     */
    public static AudioManager audiomgr;
    /**
     * Holds the offset last passed to getsonginfo. onTaskFinished writes it back to the player
     * when a song-info request is cancelled, fails or times out, or hits a connection problem for
     * an online song.
     */
    private static int backupoffset = 0;
    /**
     * Every static helper that sends a service intent, reads resources or starts a task first
     * checks this for null. When it is null those helpers do nothing.
     */
    protected static Activity currentactivity;
    /**
     * Receives the results of tasks started from the static getsonginfo. onCreateView sets it to
     * this fragment, and setcurrenttaskobserver can replace it.
     */
    public static TaskObserver currenttaskobserver;
    protected static TextView currentvolumeTextView;
    /**
     * Fizy Core application object
     */
    private static FizyApplication fizyApplication;
    /**
     * Its max is set to the song duration in milliseconds. mRunnable then sets its progress to the
     * playback position in milliseconds, so both use the same unit.
     */
    private static SeekBar fizyPlayerSeekBar;
    public static LinearLayout footerLinearLayout;
    public static LinearLayout playercontrolButtons;
    /**
     * Progress overlay. disableCustomElements shows it after a delay. enableCustomElements, the
     * failure branches of onTaskFinished and mRunnable (once playback is running) hide it again.
     */
    private static View mLoadingView;
    public static LinearLayout seektimeLinearLayout;
    protected static TextView starttimeTextView;
    public static LinearLayout volumecontrollinearlayout;
    public static SeekBar volumeseekbar;
    /**
     * True while playback is paused from this screen. The main button flips it, and pausedata and
     * restartdata set it from outside the fragment.
     */
    public static boolean stopped = false;
    /**
     * Last known playback position in milliseconds. It lets the seek bar and the previous button
     * keep a position while the player is not playing.
     */
    public static int lastplaybackposition = 0;
    /**
     * True when getsonginfo took the offline path for the current song. onTaskFinished then treats
     * a connection problem as an image-only failure, and addlistenlog reports the flag.
     */
    public static boolean songofflinestate = false;
    /**
     * Seconds of actual playback for the current song. mRunnable adds one each time oneSecondPass
     * reports a new whole second, and clearListeningCount resets it.
     */
    public static int listeningTimer;
    /**
     * Set by mRunnable while its once-per-second loop is scheduled. settextfieldvalues checks it
     * so it does not start a second loop.
     */
    public static boolean isRunning = false;
    public static int mCurrentPosition = 0;
    /**
     * True when the fragment was opened with arguments carrying a playlist, in which case
     * onCreateView requests the song right away. False means the screen only reflects what the
     * player is already doing.
     */
    public static boolean automaticloadsong = true;
    /**
     * Handler that reposts mRunnable every 1000 ms.
     */
    private static Handler mHandler = new Handler();
    /**
     * True between onAttach/onResume and onStop. mRunnable only moves the seek bar while it is
     * true.
     */
    public static boolean playerfragmentvisibility = false;
    /**
     * Delay in milliseconds before disableCustomElements shows the loading overlay. onCreateView
     * sets it to 1000, and the next and previous actions set it to 0 so the overlay appears at
     * once.
     */
    public static int delaytimeforloadinganimation = 1200;
    public static boolean sendreportonce = true;
    /**
     * Local copies of the player's repeat and shuffle modes, used to draw the icons in the
     * more-functions dialog. Each toggle writes its new value back to FizyManager.fizyplayer.
     */
    protected boolean repeatList = false;
    protected boolean repeatOne = false;
    protected boolean moodIsOn = false;
    protected boolean isshuffle = false;
    protected Gson gson;
    public ImageButton addplaylistimagebutton;
    public Dialog addsongtoplaylistdialog;
    public ImageView addtoplaylistbutton;
    private ImageView albumcoverImageView;
    public ImageView bok, nowplayingImageView = null;
    public Dialog createplaylistdialog;
    private DataUpdateReceiver dataUpdateReceiver;
    protected TextView endtimeTextView;
    public TextView headerpagetitleTextView;
    private ListView listview;
    public Dialog liverailAdDialog;
    public Dialog morefunctionsdialog;
    public ImageButton morefunctionsimagebutton, playermainimagebutton, playervolumeimagebutton,
            playershareimagebutton;
    private TextView playingartistradioTextView;
    protected TextView singernameTextView;
    private ImageButton startartistradioImageButton;
    public UserPlaylistAdapter userPlaylistAdapter;
    /**
     * Row picked in the add-to-playlist dialog. -1 means none, and it is reset each time the
     * dialog opens.
     */
    private int selectedItemPosition = -1;
    public BannerManager bannerManager = null;
    public SeamlessMMAView mAdView = null;
    public ImageView closeAdImageView = null;
    /**
     * Callback handed to the BannerManager built in prepareBannerManager. It shows or hides the ad
     * container and its close icon depending on whether a banner arrived.
     */
    BannerManagerListener bannerManagerListener = new BannerManagerListener() {
        @Override
        public void onBannerLoad(FrameLayout frameLayout) {
            // The close icon appears only together with a loaded banner. Any previous banner
            // content is removed before the new frame is added.
            closeAdImageView.setVisibility(View.VISIBLE);
            mAdView.setVisibility(View.VISIBLE);
            mAdView.removeAllViews();
            mAdView.addView(frameLayout);
        }

        @Override
        public void onBannerFailed(FrameLayout frameLayout, String s) {
            // The close icon is made INVISIBLE rather than GONE, so it still takes up its layout
            // space.
            mAdView.setVisibility(View.GONE);
            closeAdImageView.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Builds the player view and wires up its controls
     *
     * @param layoutInflater      layoutInflater
     * @param containerViewGroup  containerViewGroup
     * @param savedInstanceStateB savedInstanceStateBundle
     * @return a view of the Fragment
     */

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup containerViewGroup,
            Bundle savedInstanceStateB) {

        // The static fields are set before any view work, because getsonginfo, startplayer and the
        // task callbacks triggered later in this method read currentactivity and
        // currenttaskobserver.
        fizyApplication = (FizyApplication) this.getActivity().getApplication();
        setchangeheader(fizyApplication);

        currentactivity = this.getActivity();
        currenttaskobserver = this;
        selectedItemPosition = -1;
        // A first load waits 1000 ms before the loading overlay shows, so a quick response never
        // flashes the spinner.
        delaytimeforloadinganimation = 1000;
        songofflinestate = false;
        View rootView = layoutInflater.inflate(
                R.layout.fragment_player, containerViewGroup, false);

        footerLinearLayout = (LinearLayout) rootView.findViewById(R.id.footerLinearLayout);
        playercontrolButtons = (LinearLayout) rootView
                .findViewById(R.id.playercontrolButtons);
        seektimeLinearLayout = (LinearLayout) rootView
                .findViewById(R.id.seektimeLinearLayout);

        playermainimagebutton = (ImageButton) rootView
                .findViewById(R.id.playerMainImageButton);
        playermainimagebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // stopped means paused. Here the service is told to resume, and the icon switches
                // to pause; the other branch does the reverse.
                if (stopped) {
                    restartplayer();
                    stopped = false;
                    playermainimagebutton
                            .setImageResource(R.drawable.phone_player_icon_pause_normal);
                } else {
                    pauseplayer();
                    stopped = true;
                    playermainimagebutton
                            .setImageResource(R.drawable.phone_player_icon_play_normal);
                }
            }
        });
        mLoadingView = rootView.findViewById(R.id.progressbarLinearLayout);
        // This now-playing button belongs to the activity, not to this layout. It is hidden while
        // this screen is up, and onStop shows it again.
        nowplayingImageView = (ImageView) this.getActivity()
                .findViewById(R.id.nowplayingbutton);
        nowplayingImageView.setVisibility(View.GONE);

        // songretrieving stays true while a song-info request started by getsonginfo is pending. A
        // view rebuilt during that wait starts with its controls disabled.
        if (FizyConst.songretrieving) {
            disableCustomElements();
        } else {
            enableCustomElements();
        }

        // Retrieve playlist, offset and artist radio state from the arguments
        if (this.getArguments() != null) {
            // The arguments carry the start offset, the artist-radio flag and the playlist as
            // JSON. They are applied to the shared player before the view loads the song.
            int selectedSongIndex = this.getArguments().getInt("selectedsongindex");
            FizyManager.fizyplayer.setFizyPlayListOffset(selectedSongIndex);
            boolean artistRadioON = this.getArguments().getBoolean("artistRadioON");
            FizyManager.fizyplayer.setArtistRadioON(artistRadioON);
            gson = new Gson();
            String songListType = this.getArguments().getString("songlist");
            Type type = new TypeToken<ArrayList<FizySong>>() {
            }.getType();
            // The TypeToken gives Gson the generic element type, so the JSON array is decoded into
            // FizySong objects instead of untyped maps.
            ArrayList<FizySong> selectedSongList = gson.fromJson(songListType.toString(), type);
            FizyManager.fizyplayer.setFizyPlayList(selectedSongList);
            // Opening the player with a new list turns repeat and shuffle off, both here and on
            // the shared player.
            repeatOne = false;
            repeatList = false;
            isshuffle = false;
            FizyManager.fizyplayer.setRepeatOne(repeatOne);
            FizyManager.fizyplayer.setRepeatList(repeatList);
            FizyManager.fizyplayer.setIsShuffleOn(isshuffle);
            automaticloadsong = true;
        } else {
            // With no arguments the screen only mirrors the current playback, and
            // settextfieldvalues later copies repeat and shuffle back from the player.
            automaticloadsong = false;
        }

        // Builds a fresh dialog on each tap that lists the user's playlists. Tapping a row adds
        // the current song to that playlist.
        addplaylistimagebutton = (ImageButton) rootView.findViewById(R.id.addplaylistImageButton);
        addplaylistimagebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedItemPosition = -1;
                addsongtoplaylistdialog = new Dialog(getActivity());
                addsongtoplaylistdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                addsongtoplaylistdialog.setContentView(R.layout.add_song_to_playlist);

                listview = (ListView) addsongtoplaylistdialog.findViewById(R.id.listviewresult);
                listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0,
                            View view, int position, long arg3) {

                        // The row position indexes the same list that feeds the adapter,
                        // FizyManager.fizyUser.getFizyPlayLists(). The adapter is told the
                        // position so it can mark that row.
                        selectedItemPosition = position;
                        FizyPlayList selectedFizyPlaylist;
                        selectedFizyPlaylist = FizyManager.fizyUser.getFizyPlayLists()
                                .get(selectedItemPosition);
                        userPlaylistAdapter.setSelectedItemPosition(selectedItemPosition);
                        userPlaylistAdapter.notifyDataSetChanged();
                        FizySong currentfizysong = FizyManager.fizyplayer.getFizyPlayList()
                                .get(FizyManager.fizyplayer.getFizyPlayListOffset());

                        // playedfrom also resets FizyConst.selectedmoodId for every source except
                        // a mood.
                        String playedFrom = playedfrom();
                        if (playedFrom.length() > 0) {
                            // Capitalises the first letter, lowercases the rest and turns
                            // underscores into spaces. For example, "artist_radio" becomes
                            // "Artist_radio" and then "Artist radio".
                            String gaplayedFrom =
                                    playedFrom.substring(0, 1).toUpperCase() + playedFrom
                                            .substring(1).toLowerCase();
                            gaplayedFrom = gaplayedFrom.replace("_", " ");
                            FizyApplication.getGaTracker().send(MapBuilder
                                    .createEvent("Player", "Playlist Adds",
                                            gaplayedFrom, null).build());
                        }

                        // The request identifies the current song by its short ID, duration and
                        // artist. Its result code reaches onTaskFinished, which dismisses the
                        // dialogs on success or shows the server message when the song is already
                        // in the list.
                        AddSongToPlaylistHttpTask addsongtoplaylistHttpTask =
                                new AddSongToPlaylistHttpTask(getActivity(),
                                        selectedFizyPlaylist.getId(),
                                        currentfizysong.getFizySongShortID(),
                                        currentfizysong.getDuration(),
                                        currentfizysong.getArtistName(),
                                        currentfizysong.getArtistId());
                        addsongtoplaylistHttpTask.setCurrentActivity(getActivity());
                        // The progress text replaces the [:playlistname] placeholder with the
                        // chosen playlist's title.
                        addsongtoplaylistHttpTask.start(getActivity(), PlayerFragment.this, true,
                                getString(R.string.addingsongtoplaylist)
                                        .replace("[:playlistname]",
                                                selectedFizyPlaylist.getTitle()), true);
                    }
                });

                final TextView createnewplaylisttextview =
                        (TextView) addsongtoplaylistdialog
                                .findViewById(R.id.createnewplaylistTextView);
                createnewplaylisttextview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The colour change marks the tapped text while FizyConst.createplaylist
                        // takes over with its own dialog.
                        createnewplaylisttextview.setTextColor(Color.BLACK);
                        createnewplaylisttextview.setBackgroundColor(Color.WHITE);
                        createplaylistdialog = new Dialog(getActivity());
                        // A new playlist's result arrives in onTaskFinished through
                        // currenttaskobserver. There, the add-or-update success branch adds the
                        // current song to the new playlist.
                        if ((PlayerFragment.currenttaskobserver != null) &&
                                (PlayerFragment.this.createplaylistdialog != null)
                                && (PlayerFragment.fizyApplication != null)) {
                            FizyConst.createplaylist(getActivity(), fizyApplication,
                                    PlayerFragment.this.createplaylistdialog,
                                    PlayerFragment.currenttaskobserver);
                        }
                    }
                });
                // Index -1 starts the list with no row marked.
                userPlaylistAdapter = new
                        UserPlaylistAdapter(getActivity(), fizyApplication,
                        FizyManager.fizyUser.getFizyPlayLists());
                userPlaylistAdapter.setSelectedItemPosition(-1);
                listview.setAdapter(userPlaylistAdapter);
                ((UserPlaylistAdapter) listview.getAdapter()).notifyDataSetChanged();
                addsongtoplaylistdialog.show();
            }
        });

        // Opens a bottom-anchored, full-width sheet with the shuffle, repeat-one and repeat-list
        // toggles.
        morefunctionsimagebutton =
                (ImageButton) rootView.findViewById(R.id.playermoreImageButton);
        morefunctionsimagebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                morefunctionsdialog =
                        new Dialog(getActivity(), R.style.DialogSlideAnim);
                morefunctionsdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                morefunctionsdialog.getWindow()
                        .setBackgroundDrawableResource(android.R.color.transparent);
                morefunctionsdialog.getWindow()
                        .setGravity(Gravity.BOTTOM);
                morefunctionsdialog.setContentView(R.layout.more_functions);
                morefunctionsdialog.getWindow()
                        .setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.WRAP_CONTENT);

                final LinearLayout listwrapperlinearlayout =
                        (LinearLayout) morefunctionsdialog.findViewById(R.id.ListWrapper);
                final RelativeLayout mainrelativelayout =
                        (RelativeLayout) morefunctionsdialog.findViewById(R.id.mainRelativeLayoout);
                final FrameLayout.LayoutParams head_params =
                        (FrameLayout.LayoutParams) mainrelativelayout.getLayoutParams();
                final TextView closeTextView =
                        (TextView) morefunctionsdialog.findViewById(R.id.closeTextView);
                // The screen height is read once here and used after layout to work out the top
                // margin.
                final int height = FizyConst.getScreenHeight(getActivity());

                // Push the dialog content to the bottom once its height is known
                final ViewTreeObserver vto = listwrapperlinearlayout.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first so the margin is computed a single
                        // time, after the first layout pass, when the heights are known.
                        listwrapperlinearlayout.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                        int listwrapperlinearlayoutheight = listwrapperlinearlayout.getHeight();
                        int fromtop = FizyConst.dpToPx(40, getActivity());
                        int closetextviewheight = closeTextView.getHeight();
                        // The top margin is what is left of the screen after the list, the close
                        // text and a 40 dp gap. For example, a 1920 px screen with a 600 px list,
                        // a 120 px close text and a 120 px gap gives a margin of 1080.
                        int totalementsize =
                                height - (listwrapperlinearlayoutheight + closetextviewheight +
                                        fromtop);

                        head_params.setMargins(0, totalementsize, 0, 0);
                        mainrelativelayout.setLayoutParams(head_params);
                    }
                });

                final LinearLayout shuffleLinearLayout =
                        (LinearLayout) morefunctionsdialog.findViewById(R.id.shuffleLinearLayout);
                final ImageView shuffleimageview =
                        (ImageView) morefunctionsdialog.findViewById(R.id.shuffleImageView);
                // The icons are drawn from the fragment's copies of the modes, which
                // settextfieldvalues fills from the player when the screen was not opened with a
                // new list.
                if (isshuffle) {
                    shuffleimageview.setImageDrawable(getResources()
                            .getDrawable(R.drawable.phone_player_shuffle_highlighted));
                } else {
                    shuffleimageview.setImageDrawable(getResources()
                            .getDrawable(R.drawable.phone_player_shuffle_normal));
                }
                shuffleLinearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The new flag is stored on the player before the list is reordered, and
                        // the dialog closes 500 ms later through closemorefunctionsdialog.
                        if (!isshuffle) {
                            shuffleimageview.setImageDrawable(getResources()
                                    .getDrawable(R.drawable.phone_player_shuffle_highlighted));
                            isshuffle = true;
                        } else {
                            shuffleimageview.setImageDrawable(getResources()
                                    .getDrawable(R.drawable.phone_player_shuffle_normal));
                            isshuffle = false;
                        }
                        FizyManager.fizyplayer.setIsShuffleOn(isshuffle);
                        shuffleplaylist();
                        CurioClient.getInstance(getActivity())
                                .sendEvent("Player", "Controls#Shuffle");
                        FizyApplication.getGaTracker()
                                .send(MapBuilder.createEvent("Player",
                                        "Controls", "Shuffle", null)
                                        .build());
                        closemorefunctionsdialog();
                    }

                    private void shuffleplaylist() {
                        if ((FizyManager.fizyplayer != null) && (FizyManager.fizyplayer
                                .getFizyPlayList().size() > 0)) {
                            // The playing song is captured before Collections.shuffle reorders the
                            // player's list in place. It is then found again so the offset keeps
                            // pointing at it.
                            FizySong currentfizysong =
                                    FizyManager.fizyplayer.getFizyPlayList()
                                            .get(FizyManager.fizyplayer
                                                    .getFizyPlayListOffset());
                            Collections.shuffle(FizyManager.fizyplayer.getFizyPlayList());
                            ArrayList<FizySong> shuffledplaylist =
                                    FizyManager.fizyplayer.getFizyPlayList();
                            FizyManager.fizyplayer.setFizyPlayList(shuffledplaylist);
                            // Keep the playing song selected after shuffling
                            for (int i = 0; i < FizyManager.fizyplayer.getFizyPlayList().size();
                                    i++) {
                                // Matches by object identity. For example, with [A, B, C] at
                                // offset 1 (B) shuffled to [C, A, B], the loop stops at 2 and
                                // stores that offset.
                                if (FizyManager.fizyplayer.getFizyPlayList().get(i) ==
                                        currentfizysong) {
                                    FizyManager.fizyplayer.setFizyPlayListOffset(i);
                                    break;
                                }
                            }
                        } else {
                            return;
                        }
                    }
                });
                final LinearLayout repeatlistLinearLayout =
                        (LinearLayout) morefunctionsdialog.findViewById(R.id.repeatlistLinearLayout);
                final ImageView repeatlistimageview =
                        (ImageView) morefunctionsdialog
                                .findViewById(R.id.repeatListImageView);
                final LinearLayout repeatoneLinearLayout =
                        (LinearLayout) morefunctionsdialog.findViewById(R.id.repeatoneLinearLayout);
                final ImageView repeatoneimageview =
                        (ImageView) morefunctionsdialog.findViewById(R.id.repeatoneImageView);
                if (repeatOne) {
                    repeatoneimageview.setImageDrawable(getResources()
                            .getDrawable(R.drawable.phone_player_repeatone_highlighted));
                } else {
                    repeatoneimageview.setImageDrawable(getResources()
                            .getDrawable(R.drawable.phone_player_repeatone_normal));
                }
                repeatoneLinearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Repeat-one and repeat-list cannot both be on. Turning one on clears the
                        // other and its icon, while turning one off leaves the other unchanged.
                        if (!repeatOne) {
                            repeatoneimageview.setImageDrawable(getResources()
                                    .getDrawable(R.drawable.phone_player_repeatone_highlighted));
                            repeatlistimageview.setImageDrawable(getResources()
                                    .getDrawable(R.drawable.phone_player_repeat_normal));
                            repeatOne = true;
                            repeatList = false;
                        } else {
                            repeatoneimageview.setImageDrawable(getResources()
                                    .getDrawable(R.drawable.phone_player_repeatone_normal));
                            repeatOne = false;
                        }
                        FizyManager.fizyplayer.setRepeatOne(repeatOne);
                        FizyManager.fizyplayer.setRepeatList(repeatList);
                        CurioClient.getInstance(getActivity())
                                .sendEvent("Player", "Controls#Repeat One");
                        FizyApplication.getGaTracker()
                                .send(MapBuilder.createEvent("Player",
                                        "Controls", "Repeat One", null)
                                        .build());
                        closemorefunctionsdialog();
                    }
                });

                if (repeatList) {
                    repeatlistimageview.setImageDrawable(getResources()
                            .getDrawable(R.drawable.phone_player_repeat_highlighted));
                } else {
                    repeatlistimageview.setImageDrawable(getResources()
                            .getDrawable(R.drawable.phone_player_repeat_normal));
                }
                repeatlistLinearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Mirrors the repeat-one handler with the roles swapped, and pushes both
                        // flags to the player.
                        if (!repeatList) {
                            repeatoneimageview.setImageDrawable(getResources()
                                    .getDrawable(R.drawable.phone_player_repeatone_normal));
                            repeatlistimageview.setImageDrawable(getResources()
                                    .getDrawable(R.drawable.phone_player_repeat_highlighted));
                            repeatList = true;
                            repeatOne = false;
                        } else {
                            repeatlistimageview.setImageDrawable(getResources()
                                    .getDrawable(R.drawable.phone_player_repeat_normal));
                            repeatList = false;
                        }
                        FizyManager.fizyplayer.setRepeatList(repeatList);
                        FizyManager.fizyplayer.setRepeatOne(repeatOne);
                        CurioClient.getInstance(getActivity())
                                .sendEvent("Player", "Controls#Repeat List");
                        FizyApplication.getGaTracker()
                                .send(MapBuilder.createEvent("Player",
                                        "Controls", "Repeat List", null)
                                        .build());
                        closemorefunctionsdialog();
                    }
                });
                closeTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (morefunctionsdialog != null) {
                            morefunctionsdialog.dismiss();
                        }
                    }
                });

                // Gravity is set again after show, so the sheet stays at the bottom once the
                // window is attached.
                morefunctionsdialog.show();
                morefunctionsdialog
                        .getWindow()
                        .setGravity(Gravity.BOTTOM);
            }
        });

        playershareimagebutton =
                (ImageButton) rootView.findViewById(R.id.playershareImageButton);
        playershareimagebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current song is the one at the player's offset. The share intent is built
                // from it.
                FizySong currentfizysong = FizyManager.fizyplayer.getFizyPlayList()
                        .get(FizyManager.fizyplayer.getFizyPlayListOffset());
                CurioClient.getInstance(getActivity())
                        .sendEvent("Player", "Controls#Social Media Sharing");
                FizyApplication.getGaTracker()
                        .send(MapBuilder.createEvent("Player", "Controls",
                                "Social Media Sharing", null).build());
                FizyConst.sharesongintent(getActivity(), currentfizysong);
            }
        });

        volumeseekbar = (SeekBar) rootView.findViewById(R.id.currentvolumeSeekBar);
        currentvolumeTextView = (TextView) rootView.findViewById(R.id.currentvolumeTextView);
        currentvolumeTextView.setTypeface(fizyApplication.getRegularTypeface());
        volumecontrollinearlayout =
                (LinearLayout) rootView.findViewById(R.id.volumecontrolLinearLayout);
        playervolumeimagebutton =
                (ImageButton) rootView.findViewById(R.id.playervolumeImageButton);
        playervolumeimagebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FizyConst.volumecontrolactivated is global, so settextfieldvalues can restore
                // the panel's visibility and icon on a rebuilt view.
                if (FizyConst.volumecontrolactivated) {
                    playervolumeimagebutton.setImageDrawable(getResources()
                            .getDrawable(R.drawable.phone_player_icon_volume_normal));
                    volumecontrollinearlayout.setVisibility(View.GONE);
                    FizyConst.volumecontrolactivated = false;
                } else {
                    playervolumeimagebutton.setImageDrawable(getResources()
                            .getDrawable(R.drawable.phone_player_icon_volume_highlighted));
                    volumecontrollinearlayout.setVisibility(View.VISIBLE);
                    FizyConst.volumecontrolactivated = true;
                }
            }
        });
        // changable is true here, so the bar and the percentage text start at the current stream
        // volume.
        initBar(volumeseekbar, AudioManager.STREAM_MUSIC, true);

        fizyPlayerSeekBar = (SeekBar) rootView.findViewById(R.id.playerseekBar);

        startartistradioImageButton =
                (ImageButton) rootView.findViewById(R.id.startartistradioImageButton);
        albumcoverImageView = (ImageView) rootView.findViewById(R.id.albumcoverImageView);
        startartistradioImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With artist radio off, a confirm dialog asks first. With it on, the tap leaves
                // artist radio.
                if (!(FizyManager.fizyplayer.getArtistRadioON())) {
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    dialog.setContentView(R.layout.custom_alert_window);
                    dialog.getWindow()
                            .setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                                    WindowManager.LayoutParams.WRAP_CONTENT);

                    final Button dialogButtonOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
                    dialogButtonOK.setTypeface(fizyApplication.getBoldTypeface());
                    dialogButtonOK.setText(getString(R.string.cancel));

                    TextView usermessagetextview =
                            (TextView) dialog.findViewById(R.id.emailverificationtitleTextView);
                    usermessagetextview.setText(getString(R.string.wanttostartartistradio));
                    usermessagetextview.setTypeface(fizyApplication.getRegularTypeface());

                    TextView usermessagedetailtextview =
                            (TextView) dialog
                                    .findViewById(R.id.emailverificationdescriptionTextView);
                    usermessagedetailtextview.setText(getString(R.string.artistradiodescription));
                    usermessagedetailtextview.setTypeface(fizyApplication.getRegularTypeface());

                    // Both touch events are consumed. The dialog reacts on ACTION_UP, and
                    // ACTION_DOWN only sets a pressed background colour.
                    dialogButtonOK.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            boolean handledHere = false;
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                dialog.dismiss();
                                handledHere = true;
                            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                dialogButtonOK.setBackgroundColor(0xFFD9D9D9);
                                handledHere = true;
                            }

                            return handledHere;
                        }

                    });

                    final Button dialogButtonResend = (Button) dialog.findViewById(R.id.dialogButtonResend);
                    dialogButtonResend.setTypeface(fizyApplication.getBoldTypeface());
                    dialogButtonResend.setText(getString(R.string.ok));

                    dialogButtonResend.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            boolean handledHere = false;
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                // isAdded guards getActivity and getString, because the fragment
                                // may have been detached while the dialog was open.
                                if (isAdded()) {
                                    FizySong currentfizysong =
                                            FizyManager.fizyplayer.getFizyPlayList()
                                                    .get(FizyManager.fizyplayer
                                                            .getFizyPlayListOffset());
                                    // Requests recommendations for the current artist. On success,
                                    // onTaskFinished passes
                                    // GetRecommendationHttpTask.getFizySongs() to
                                    // setbackupandnormalplaylist, which saves the current list as
                                    // backup.
                                    GetRecommendationHttpTask getrecommendationhttptask =
                                            new GetRecommendationHttpTask(
                                                    getActivity(),
                                                    currentfizysong.getArtistId());
                                    getrecommendationhttptask.setCurrentActivity(getActivity());
                                    getrecommendationhttptask.start(getActivity(),
                                            PlayerFragment.this,
                                            true, getString(R.string.startingartistradio), false);
                                }
                                dialog.dismiss();
                                handledHere = true;
                            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                dialogButtonResend.setBackgroundColor(0xFFD9D9D9);
                                handledHere = true;
                            }

                            return handledHere;
                        }

                    });
                    dialog.show();
                } else {
                    // A saved backup list means the radio was started from the player.
                    // stopArtistRadio restores that list and offset, and the restored song is then
                    // loaded.
                    if (FizyManager.fizyplayer.getBackupFizyPlayList() != null) {
                        stopArtistRadio();
                        getsonginfo(
                                FizyManager.fizyplayer.getFizyPlayListOffset());
                    } else if (FizyManager.fizyplayer != null && FizyManager.fizyplayer
                            .getFizyPlayList() != null
                            && FizyManager.fizyplayer.getFizyPlayListOffset() >= 0) {

                        // Without a backup, the playlist is cut down to the current song, that
                        // single-item list becomes the backup at offset 0, artist radio is turned
                        // off and the song is loaded again.
                        FizySong currentfizysong =
                                FizyManager.fizyplayer.getFizyPlayList()
                                        .get(FizyManager.fizyplayer.getFizyPlayListOffset());
                        if (currentfizysong != null) {
                            ArrayList<FizySong> currentlist = new ArrayList<FizySong>();
                            currentlist.add(currentfizysong);
                            FizyManager.fizyplayer.setFizyPlayList(currentlist);
                            FizyManager.fizyplayer.setFizyPlayListOffset(0);
                            FizyManager.fizyplayer.setBackupFizyPlayList(
                                    FizyManager.fizyplayer.getFizyPlayList());
                            FizyManager.fizyplayer.setBackupFizyPlayListOffset(0);
                            FizyManager.fizyplayer.setArtistRadioON(false);
                            getsonginfo(
                                    FizyManager.fizyplayer.getFizyPlayListOffset());
                        }
                    }
                }
                CurioClient.getInstance(getActivity())
                        .sendEvent("Player", "Controls#Artist Radio");
                FizyApplication.getGaTracker()
                        .send(MapBuilder
                                .createEvent("Player", "Controls",
                                        "Artist Radio", null).build());
            }
        });
        fizyPlayerSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                            boolean fromUser) {
                        // Only touches by the user seek. The progress that mRunnable sets every
                        // second reports fromUser false, so it does not seek the player back to
                        // its own position.
                        if (FizyConst.fizyPlayer != null) {
                            if (fromUser) {
                                FizyConst.fizyPlayer.seekTo(progress);
                            }
                        }
                    }
                });
        playingartistradioTextView = (TextView) rootView
                .findViewById(R.id.playingartistradioTextView);
        playingartistradioTextView.setTypeface(fizyApplication.getRegularTypeface());
        starttimeTextView = (TextView) rootView.findViewById(R.id.starttimeTextView);
        starttimeTextView.setTypeface(fizyApplication.getRegularTypeface());
        endtimeTextView = (TextView) rootView.findViewById(R.id.endtimeTextView);
        endtimeTextView.setTypeface(fizyApplication.getRegularTypeface());
        singernameTextView = (TextView) rootView.findViewById(R.id.singernameTextView);
        singernameTextView.setTypeface(fizyApplication.getRegularTypeface());
        ImageButton playerPreviousImageButton =
                (ImageButton) rootView.findViewById(R.id.playerPreviousImageButton);
        playerPreviousImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FizyConst.fizyPlayer != null) {
                    // The position comes from the player while it plays, otherwise from
                    // lastplaybackposition. It is converted from milliseconds to seconds before
                    // the 5-second check.
                    int mCurrentPositiondata = 0;
                    if (FizyConst.fizyPlayer.isPlaying()) {
                        mCurrentPositiondata =
                                FizyConst.safeLongToInt(FizyConst.fizyPlayer.getCurrentPosition());
                        lastplaybackposition = mCurrentPositiondata;
                    } else if (lastplaybackposition != 0) {
                        mCurrentPositiondata = lastplaybackposition;
                    }
                    // When checkcurrentsongduration returns true for the elapsed seconds and 5,
                    // the service moves to the previous song. Otherwise the current song restarts
                    // from 0.
                    if (FizyConst.checkcurrentsongduration(mCurrentPositiondata / 1000, 5)) {
                        previoussongplayer();
                    } else {
                        FizyConst.fizyPlayer.seekTo(0);
                    }
                }
            }
        });
        ImageButton playerNextImageButton =
                (ImageButton) rootView.findViewById(R.id.playerNextImageButton);
        playerNextImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextsongplayer();
            }
        });
        // A new list from the arguments starts loading at once. Otherwise the controls are only
        // filled from the current player state, with the play/pause icon taken from isPlaying.
        if (automaticloadsong) {
            getsonginfo(FizyManager.fizyplayer.getFizyPlayListOffset());
        } else {
            settextfieldvalues(false);
        }

        // adview integration
        mAdView = (SeamlessMMAView) rootView.findViewById(R.id.adView);
        closeAdImageView = (ImageView) rootView.findViewById(R.id.closeAdImageView);
        // Hides the banner and its close icon, but only while they are actually shown.
        closeAdImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mAdView != null && mAdView.isShown()) {
                    mAdView.setVisibility(View.GONE);
                }
                if(closeAdImageView != null && closeAdImageView.isShown()) {
                    closeAdImageView.setVisibility(View.INVISIBLE);
                }
            }
        });

        // The banner manager is built only for users whose package has ads enabled, and onDestroy
        // releases it.
        if (FizyManager.fizyUser.getPackageAdsEnabled()) {
            prepareBannerManager(getActivity());
        }
        return rootView;
    }

    /**
     * Picks the banner entity title from FizyConst.selectedmoodId: any non-zero mood ID uses the
     * mood banner, and 0 uses the cover banner.
     */
    private void prepareBannerManager(Activity currentActivity) {
        String entityTitle = "Player Cover Banner";
        if (FizyConst.selectedmoodId != 0) {
            entityTitle = "Player Mood Banner";
        }
        bannerManager = new BannerManager.Builder(currentActivity).entity(entityTitle)
                .category(AdCategory.AdCategories.Uncategorised).listener(bannerManagerListener)
                .build();
    }

    /**
     * Waits 500 ms so the tapped icon's new state is visible before the sheet closes. The Timer
     * cancels itself afterwards so its thread ends.
     */
    private void closemorefunctionsdialog() {
        Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                if (morefunctionsdialog != null) {
                    morefunctionsdialog.dismiss();
                }
                t.cancel();
            }
        }, 500);
    }

    /**
     * Init volume bar with the volume
     */
    private static void initBar(SeekBar bar, final int stream, boolean changable) {
        // Does nothing before currentactivity is set, because the AudioManager is taken from it.
        if (currentactivity != null) {
            audiomgr = (AudioManager) currentactivity.getSystemService(Context.AUDIO_SERVICE);
            final int maxvolume = audiomgr.getStreamMaxVolume(stream);
            final int currentvolume = audiomgr.getStreamVolume(stream);
            // A maximum of 0 is treated as 1 so the percentage below never divides by zero.
            int maxVolume = maxvolume == 0 ? 1 : maxvolume;
            // Converts the stream volume to 0..100. For example, volume 7 of 15 gives 700 / 15 =
            // 46 after integer division.
            final int seekcurrentvol = 100 * currentvolume / maxVolume;
            if (changable) {
                if (bar != null) {
                    // The old listener is taken off first, so showing the volume read here does
                    // not write a rounded-down volume back.
                    bar.setOnSeekBarChangeListener(null);
                    bar.setMax(100);
                    bar.setProgress(seekcurrentvol);
                }
                if (currentvolumeTextView != null) {
                    currentvolumeTextView.setText("" + seekcurrentvol);
                }
            }
            // The listener is installed even when changable is false, so the bar keeps controlling
            // the stream while its displayed value is left alone.
            if (bar != null) {
                bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                        // Maps the percentage back to stream steps. For example, progress 50 with
                        // a maximum of 15 gives 750 / 100 = 7.
                        int seekcurrentvolprogress = maxvolume * progress / 100;
                        audiomgr.setStreamVolume(stream, seekcurrentvolprogress,
                                AudioManager.FLAG_PLAY_SOUND);
                        if (currentvolumeTextView != null) {
                            currentvolumeTextView.setText("" + progress);
                        }
                    }

                    public void onStartTrackingTouch(SeekBar bar) {
                    }

                    public void onStopTrackingTouch(SeekBar bar) {
                    }
                });
            }
        }
    }

    /**
     * Hides the soft keyboard
     *
     * @param savedInstanceStateActivity savedInstanceStateActivity
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceStateActivity) {
        super.onActivityCreated(savedInstanceStateActivity);
        // Hides any keyboard left open by the previous screen, using the window token of this
        // fragment's view.
        InputMethodManager imm =
                (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    /**
     * Add to listen log
     */
    public static void checklisteninglog() {
        FizySong currentsong = null;
        // The current song is read only when the shared player exists. Without it, nothing is
        // logged.
        if (FizyManager.fizyplayer != null) {
            currentsong =
                    FizyManager.fizyplayer.getFizyPlayList()
                            .get(FizyManager.fizyplayer.getFizyPlayListOffset());
        }
        // Logs only when checkreportduration(listeningTimer, 30) returns false and the song is not
        // a prelisten. Logging clears the counter, so the same listen is not logged twice.
        if (!FizyConst.checkreportduration(listeningTimer, 30) && currentsong != null && !currentsong.getPrelisten()) {
            addlistenlog();
            clearListeningCount();
        }
    }

    private static void startplayer(boolean ispagevisible) {
        if (currentactivity != null) {
            // Marks the player as active, tells the service to start playing, and then updates the
            // source list so it highlights the now-playing song.
            FizyConst.playeractivated = true;
            Intent intent = new Intent(currentactivity, FizyPlayerService.class);
            intent.putExtra(FizyPlayerService.START_PLAY, true);
            currentactivity.startService(intent);
            setselectedplaylistByPreviousFragment();
        }
    }

    /**
     * One seconds pass
     *
     * @param currentPosition currentPosition the mCurrentPosition value inside player
     * @return is one second pass
     */
    protected static boolean oneSecondPass(int currentPosition) {
        // Reports whether playback has reached a new whole second compared with
        // FizyConst.currentPlayerPosition. For example, a position of 3500 ms gives 3; with 2
        // stored, it stores 3 and returns true, and at 3900 ms it returns false.
        boolean Ispass = false;
        int currentplayerposition = currentPosition / 1000;
        if (currentplayerposition > FizyConst.currentPlayerPosition) {
            FizyConst.currentPlayerPosition = currentplayerposition;
            Ispass = true;
        }
        return Ispass;
    }

    /**
     * @see #listeningTimer
     */
    protected static void increaseListeningCount() {
        listeningTimer += 1;
    }

    /**
     * @see #listeningTimer
     */
    protected static void clearListeningCount() {
        // Both counters are reset together. Otherwise a new song starting at 0 s would not count
        // again until it passed the previous song's stored second.
        listeningTimer = 0;
        FizyConst.currentPlayerPosition = 0;
    }

    private static void updatewidgetimage() {
        if (currentactivity != null) {
            Intent intent = new Intent(currentactivity, FizyPlayerService.class);
            intent.putExtra(FizyPlayerService.UPDATE_WIDGET_IMAGE, true);
            currentactivity.startService(intent);
        }
    }

    private void nextsongplayer() {
        // The next song's load shows the overlay with no delay. The service picks the song and
        // loads it.
        if (currentactivity != null) {
            Intent intent = new Intent(currentactivity, FizyPlayerService.class);
            intent.putExtra(FizyPlayerService.NEXT_PLAY, true);
            delaytimeforloadinganimation = 0;
            currentactivity.startService(intent);
        }
    }

    private void previoussongplayer() {
        if (currentactivity != null) {
            Intent intent = new Intent(currentactivity, FizyPlayerService.class);
            intent.putExtra(FizyPlayerService.PREVIOUS_PLAY, true);
            delaytimeforloadinganimation = 0;
            currentactivity.startService(intent);
        }
    }

    private void stopplayer() {
        if (currentactivity != null) {
            Intent intent = new Intent(currentactivity, FizyPlayerService.class);
            currentactivity.stopService(intent);
        }
    }

    public void pauseplayer() {
        // Only sends the pause request. Callers update stopped and the icon themselves.
        if (currentactivity != null) {
            Intent intent = new Intent(currentactivity, FizyPlayerService.class);
            intent.putExtra(FizyPlayerService.PAUSE_PLAY, true);
            currentactivity.startService(intent);
        }
    }

    /**
     * Marks the player as paused
     */
    public static void pausedata() {
        // Lets code outside the fragment keep the paused flag in step with the service, so the
        // main button's next tap resumes.
        stopped = true;
    }

    /**
     * Marks the player as no longer paused
     */
    public static void restartdata() {
        stopped = false;
    }

    public void restartplayer() {
        if (currentactivity != null) {
            Intent intent = new Intent(currentactivity, FizyPlayerService.class);
            intent.putExtra(FizyPlayerService.RESTART_PLAY, true);
            currentactivity.startService(intent);
        }
    }

    private void stopArtistRadio() {
        // Restores the list and offset saved by setbackupandnormalplaylist or by the no-backup
        // branch of the artist-radio button, then clears the backup with offset -1 and turns the
        // radio flag off.
        FizyManager.fizyplayer.setFizyPlayList(FizyManager.fizyplayer
                .getBackupFizyPlayList());
        FizyManager.fizyplayer.setFizyPlayListOffset(FizyManager.fizyplayer
                .getBackupFizyPlayListOffset());
        FizyManager.fizyplayer.setBackupFizyPlayList(null);
        FizyManager.fizyplayer.setBackupFizyPlayListOffset(-1);
        FizyManager.fizyplayer.setArtistRadioON(false);
    }

    /**
     * Set the text field values
     *
     * @param isautoload is the automatic load
     */
    public void settextfieldvalues(final boolean isautoload) {
        // Does nothing for an empty playlist or when FizyManager.fizyactivity is null. The work is
        // posted to the UI thread because the receiver and task callbacks may call it.
        if (FizyManager.fizyplayer.getFizyPlayList().size() > 0) {
            if (FizyManager.fizyactivity != null) {
                FizyManager.fizyactivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FizySong currentfizysong =
                                FizyManager.fizyplayer.getFizyPlayList()
                                        .get(FizyManager.fizyplayer.getFizyPlayListOffset());

                        // Songs opened from the radios screen cannot start artist radio, be added
                        // to a playlist or be shared. Mood songs lose the more-functions sheet.
                        if (FizyConst.currentpreviousfragment == PreviousFragmentKey.pfRadiosFragment) {
                            if (startartistradioImageButton != null) {
                                startartistradioImageButton.setEnabled(false);
                                startartistradioImageButton
                                        .setImageResource(
                                                R.drawable.phone_player_icon_radio_normal_transparent);
                            }
                            if (addplaylistimagebutton != null) {
                                addplaylistimagebutton.setEnabled(false);
                                addplaylistimagebutton
                                        .setImageResource(
                                                R.drawable.phone_player_icon_addtolist_normal_transparent);
                            }
                            if (playershareimagebutton != null) {
                                playershareimagebutton.setEnabled(false);
                                playershareimagebutton
                                        .setImageResource(R.drawable.phone_player_icon_share_transparent);
                            }
                        } else if (FizyConst.currentpreviousfragment ==
                                PreviousFragmentKey.pfMoodsFragment) {
                            if (morefunctionsimagebutton != null) {
                                morefunctionsimagebutton.setEnabled(false);
                                morefunctionsimagebutton
                                        .setImageResource(
                                                R.drawable.phone_player_icon_more_normal_transparent);
                            }
                        }

                        // Resets the cover to the default image first, so a stale cover from the
                        // previous song does not stay if no new image loads.
                        setdefaultalbumcover();

                        if (endtimeTextView != null) {
                            if (FizyConst.fizyPlayer != null) {
                                // The end time and the seek bar max both come from the player's
                                // duration in milliseconds. The seek bar is set back to 0 for the
                                // new song.
                                endtimeTextView
                                        .setText(
                                                FizyConst
                                                        .getsongDuration(
                                                                FizyConst.safeLongToInt(FizyConst.fizyPlayer.getDuration())));
                            }
                        }
                        if (singernameTextView != null) {
                            singernameTextView
                                    .setText(FizyConst.songtitlewithartistname(
                                            currentfizysong.getArtistName(),
                                            currentfizysong.getTitle()));
                        }

                        if (fizyPlayerSeekBar != null) {
                            if (FizyConst.fizyPlayer != null) {
                                fizyPlayerSeekBar.setMax(FizyConst.safeLongToInt(FizyConst.fizyPlayer.getDuration()));
                                fizyPlayerSeekBar.setProgress(0);
                            }
                        }
                        if (FizyConst.volumecontrolactivated) {
                            if (playervolumeimagebutton != null && currentactivity != null) {
                                playervolumeimagebutton.setImageDrawable(currentactivity
                                        .getResources().getDrawable(
                                                R.drawable.phone_player_icon_volume_highlighted));
                            }
                            if (volumecontrollinearlayout != null) {
                                volumecontrollinearlayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (playervolumeimagebutton != null && currentactivity != null) {
                                playervolumeimagebutton.setImageDrawable(currentactivity
                                        .getResources().getDrawable(
                                                R.drawable.phone_player_icon_volume_normal));
                            }
                            if (volumecontrollinearlayout != null) {
                                volumecontrollinearlayout.setVisibility(View.GONE);
                            }
                        }
                        // Without a new list, the fragment's mode flags are copied from the player
                        // so the more-functions sheet shows the real state. With a new list, the
                        // elapsed time starts at "00:00".
                        if (!automaticloadsong) {
                            repeatOne = FizyManager.fizyplayer.getRepeatOne();
                            repeatList = FizyManager.fizyplayer.getRepeatList();
                            isshuffle = FizyManager.fizyplayer.getIsShuffleOn();
                        } else {
                            if (starttimeTextView != null) {
                                starttimeTextView.setText("00:00");
                            }
                        }

                        // Starts the once-per-second ticker only if it is not already running, so
                        // each refresh does not add another loop.
                        if ((mRunnable != null) && (!isRunning)) {
                            mRunnable.run();
                        }

                        // The measured cover size is cached in FizyConst only when it is above 0.
                        // Before layout the view reports 0, and the last good size is kept for
                        // Picasso's resize.
                        if ((albumcoverImageView != null) && (albumcoverImageView.getHeight() > 0)) {
                            FizyConst.albumcoverImageViewHeight = albumcoverImageView.getHeight();
                        }
                        if ((albumcoverImageView != null) && (albumcoverImageView.getWidth() > 0)) {
                            FizyConst.albumcoverImageViewWidth = albumcoverImageView.getWidth();
                        }
                        // The cover is loaded only when either cover-art preference is on and a
                        // non-blank cover URL is known. A failed load falls back to the speaker
                        // drawable.
                        if ((FizyManager.fizyUser != null) && ((FizyManager.fizyUser
                                .getPrefsShowCoverArt()) || (FizyManager.fizyUser
                                .getPrefsShowCoverArtOn3G())) &&
                                (FizyConst.fizycurrentSongAlbumPicUrl != null) &&
                                (FizyConst.fizycurrentSongAlbumPicUrl.trim().length() != 0)) {
                            if ((albumcoverImageView != null) && (currentactivity != null)) {
                                Picasso.with(currentactivity)
                                        .load(FizyConst.fizycurrentSongAlbumPicUrl)
                                        .resize(FizyConst.albumcoverImageViewWidth,
                                                FizyConst.albumcoverImageViewHeight).centerCrop()
                                        .error(R.drawable.phone_speaker).into(albumcoverImageView);
                            }
                        }
                        if (FizyManager.fizyplayer.getArtistRadioON()) {
                            if (startartistradioImageButton != null) {
                                startartistradioImageButton
                                        .setImageResource(R.drawable.phone_player_icon_radio_highlighted);
                            }
                            // The radio title replaces [:singername] with the lowercased current
                            // artist-radio name. It stays empty when there is no activity to read
                            // the string from.
                            String artistradiotitle = "";
                            if (currentactivity != null) {
                                artistradiotitle =
                                        currentactivity.getResources()
                                                .getString(R.string.playingsingerradio)
                                                .replace("[:singername]",
                                                        FizyConst.lowertext(FizyConst.currentArtistRadioName));
                            }
                            if (playingartistradioTextView != null) {
                                playingartistradioTextView
                                        .setText(artistradiotitle);
                                playingartistradioTextView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (startartistradioImageButton != null) {
                                startartistradioImageButton
                                        .setImageResource(R.drawable.phone_player_icon_radio_normal);
                            }
                            if (playingartistradioTextView != null) {
                                playingartistradioTextView.setText("");
                                playingartistradioTextView.setVisibility(View.GONE);
                            }
                        }


                        if (playermainimagebutton != null) {
                            // isautoload forces the pause icon. Otherwise the icon follows whether
                            // the player is playing right now.
                            if (isautoload) {
                                playermainimagebutton
                                        .setImageResource(R.drawable.phone_player_icon_pause_normal);
                            } else {
                                if (FizyConst.fizyPlayer != null && FizyConst.fizyPlayer.isPlaying()) {
                                    playermainimagebutton
                                            .setImageResource(R.drawable.phone_player_icon_pause_normal);
                                } else {
                                    playermainimagebutton
                                            .setImageResource(R.drawable.phone_player_icon_play_normal);
                                }
                            }
                        }

                        // changable is false, so the bar's position is left as is and only a fresh
                        // listener is attached.
                        initBar(volumeseekbar, AudioManager.STREAM_MUSIC, false);
                    }

                });
            }
        }
    }

    protected void setdefaultalbumcover() {
        // Replaces the cover with the phone_speaker drawable, when both the activity and the cover
        // view exist.
        if (currentactivity != null) {
            Drawable coverdrawable =
                    currentactivity.getResources().getDrawable(R.drawable.phone_speaker);
            if ((albumcoverImageView != null) && (coverdrawable != null)) {
                albumcoverImageView.setImageDrawable(coverdrawable);
            }
        }
    }

    /**
     * Dispatches on the task result code. Song-info success starts the service, and cancel,
     * failure, timeout and online connection problems write backupoffset back to the player and
     * re-enable the controls. After whichever branch runs, FizyConst.songretrieving is cleared.
     */
    @Override
    public void onTaskFinished(Task task, int taskResult) {
        if (taskResult == FizyConst.FIZY_GET_SONG_INFO_SUCCESS_CODE) {
            enableCustomElements();
            clearListeningCount();
            // The listening counter is cleared before playback starts so the new song's seconds
            // count from zero.
            sendreportonce = true;
            startplayer(playerfragmentvisibility);
        } else if (taskResult == FizyConst.FIZY_GET_SONG_INFO_FAILED_CODE) {
            clearListeningCount();
            if (isAdded()) {
                FizyConst.displaytoastmessage(getActivity(), getString(R.string.error), true);
            }
            enableCustomElements();
            if (mLoadingView != null) {
                mLoadingView.setVisibility(View.GONE);
            }
        } else if (taskResult == FizyConst.FIZY_ADD_SONG_TO_PLAYLIST_SUCCESS_CODE) {
            if ((addsongtoplaylistdialog != null) && (addsongtoplaylistdialog.isShowing())) {
                addsongtoplaylistdialog.dismiss();
            }
            if ((createplaylistdialog != null) && (createplaylistdialog.isShowing())) {
                createplaylistdialog.dismiss();
            }
        } else if (taskResult == FizyConst.FIZY_START_ARTIST_RADIO_AT_PLAYER_SUCCESS_CODE) {
            // The recommended songs replace the current list, the old list is kept as backup and
            // the first recommendation is requested.
            setbackupandnormalplaylist(GetRecommendationHttpTask.getFizySongs(), true);
        } else if (taskResult == FizyConst.FIZY_START_ARTIST_RADIO_AT_PLAYER_FAILED_CODE) {
            FizyResult fizyresult = ((GetRecommendationHttpTask) task).getFizyResult();
            if (fizyresult != null) {
                if (isAdded()) {
                    FizyConst.displaytoastmessage(getActivity(), fizyresult.getResultMessage(),
                            true);
                }
            }
            if (mLoadingView != null) {
                mLoadingView.setVisibility(View.GONE);
            }
        } else if (taskResult == FizyConst.FIZY_ADD_SONG_TO_PLAYLIST_SONG_ALREADY_AT_LIST_ERROR_CODE) {
            FizyResult fizyresult = ((AddSongToPlaylistHttpTask) task).getFizyResult();
            if (fizyresult != null) {
                if (isAdded()) {
                    FizyConst.displaytoastmessage(getActivity(), fizyresult.getResultMessage(),
                            true);
                }
            }
        } else if (taskResult == Task.TASK_RESULT_CANCELLED) {
            // Returning to backupoffset puts the player back on the offset that getsonginfo was
            // asked to load.
            FizyManager.fizyplayer.setFizyPlayListOffset(backupoffset);
            enableCustomElements();
            if (mLoadingView != null) {
                mLoadingView.setVisibility(View.GONE);
            }
        } else if (taskResult == Task.TASK_RESULT_FAILED) {
            FizyManager.fizyplayer.setFizyPlayListOffset(backupoffset);
            if (isAdded()) {
                FizyConst.displaytoastmessage(getActivity(), getString(R.string.error), true);
            }
            enableCustomElements();
            if (mLoadingView != null) {
                mLoadingView.setVisibility(View.GONE);
            }
        } else if (taskResult == Task.TASK_RESULT_CONNECTION_PROBLEM &&
                !songofflinestate) {
            FizyManager.fizyplayer.setFizyPlayListOffset(backupoffset);
            if (isAdded()) {
                FizyConst.displaytoastmessage(getActivity(), getString(
                        R.string.connectionproblem), true);
            }
            enableCustomElements();
            if (mLoadingView != null) {
                mLoadingView.setVisibility(View.GONE);
            }
        } else if (taskResult == Task.TASK_RESULT_CONNECTION_PROBLEM &&
                songofflinestate) {
            if (currentactivity != null) {
                FizyConst.fizycurrentSongAlbumPicUrl = "http://fizy.example/defaultimage";
                Picasso.with(currentactivity)
                        .load(FizyConst.fizycurrentSongAlbumPicUrl)
                        .resize(FizyConst.albumcoverImageViewWidth,
                                FizyConst.albumcoverImageViewHeight)
                        .centerCrop().into(albumcoverImageView);
            }
        } else if (taskResult == Task.TASK_RESULT_TIMEOUT) {
            FizyManager.fizyplayer.setFizyPlayListOffset(backupoffset);
            if (isAdded()) {
                FizyConst.displaytoastmessage(getActivity(), getString(
                        R.string.timeoutmessage), true);
            }
            enableCustomElements();
            if (mLoadingView != null) {
                mLoadingView.setVisibility(View.GONE);
            }
        } else if (taskResult == FizyConst.FIZY_ADD_OR_UPDATE_PLAYLIST_SUCCESS_CODE) {
            FizyResult fizyresult = ((CreateNewPlaylistHttpTask) task).getFizyResult();
            // The new playlist's ID arrives as the result message. It stays 0, and no song is
            // added, when there is no result or the fragment is detached.
            int newplaylistid = 0;
            if (fizyresult != null) {
                if (isAdded()) {
                    newplaylistid = Integer.parseInt(fizyresult.getResultMessage());
                }
            }
            if (newplaylistid != 0) {
                FizySong currentfizysong = FizyManager.fizyplayer.getFizyPlayList()
                        .get(FizyManager.fizyplayer.getFizyPlayListOffset());
                AddSongToPlaylistHttpTask addsongtoplaylistHttpTask =
                        new AddSongToPlaylistHttpTask(getActivity(),
                                newplaylistid, currentfizysong.getFizySongShortID(),
                                currentfizysong.getDuration(), currentfizysong.getArtistName(),
                                currentfizysong.getArtistId());
                addsongtoplaylistHttpTask.setCurrentActivity(getActivity());
                // Adds the current song to the playlist that was just created. Its result returns
                // to this same method.
                addsongtoplaylistHttpTask.start(getActivity(), this, false, "", false);
            }
        } else if (taskResult == FizyConst.FIZY_ADD_OR_UPDATE_PLAYLIST_FAILED_CODE) {
            FizyResult fizyresult = ((CreateNewPlaylistHttpTask) task).getFizyResult();
            if (fizyresult != null) {
                if (isAdded()) {
                    FizyConst.displaytoastmessage(getActivity(), fizyresult.getResultMessage(),
                            true);
                }
            }
        } else if (taskResult == FizyConst.FIZY_GET_SONG_IMAGE_SUCCESS_CODE ||
                taskResult == FizyConst.FIZY_GET_SONG_IMAGE_FAILED_CODE) {
            // Success and failure of the image request are handled alike. The cover loads from
            // whatever URL is set, and with both cover preferences off the URL is cleared before
            // the load is requested.
            if (FizyManager.fizyUser.getPrefsShowCoverArt() || FizyManager.fizyUser
                    .getPrefsShowCoverArtOn3G()) {
                if ((FizyConst.fizycurrentSongAlbumPicUrl != null) && (FizyConst.fizycurrentSongAlbumPicUrl
                        .trim().length() != 0)) {
                    if ((albumcoverImageView != null) && (currentactivity != null)) {
                        Picasso.with(currentactivity)
                                .load(FizyConst.fizycurrentSongAlbumPicUrl)
                                .resize(FizyConst.albumcoverImageViewWidth,
                                        FizyConst.albumcoverImageViewHeight).centerCrop()
                                .into(albumcoverImageView);
                    }
                }
            } else {
                if (currentactivity != null) {
                    FizyConst.fizycurrentSongAlbumPicUrl = null;
                    Picasso.with(currentactivity)
                            .load(FizyConst.fizycurrentSongAlbumPicUrl)
                            .resize(FizyConst.albumcoverImageViewWidth,
                                    FizyConst.albumcoverImageViewHeight).centerCrop()
                            .into(albumcoverImageView);
                }
            }
        }
        // Clearing this lets a view created after the request finishes start with its controls
        // enabled.
        FizyConst.songretrieving = false;
    }

    private static String playedfrom() {
        // Artist radio sets "artist_radio", but a matching previous-screen key overrides it. The
        // mood ID is kept only for the mood source, and an unknown source returns "".
        String playedFrom = "";
        if (FizyManager.fizyplayer.getArtistRadioON()) {
            playedFrom = "artist_radio";
            FizyConst.selectedmoodId = 0;
        }

        if (FizyConst.currentpreviousfragment == PreviousFragmentKey.pfSearchResultsFragment) {
            playedFrom = "search";
            FizyConst.selectedmoodId = 0;
        } else if (FizyConst.currentpreviousfragment == PreviousFragmentKey.pfPlaylistDetailFragment) {
            playedFrom = "playlist";
            FizyConst.selectedmoodId = 0;
        } else if (FizyConst.currentpreviousfragment == PreviousFragmentKey.pfMoodsFragment) {
            playedFrom = "mood";
        } else if (FizyConst.currentpreviousfragment == PreviousFragmentKey.pfRadiosFragment) {
            playedFrom = "radio";
            FizyConst.selectedmoodId = 0;
        }
        return playedFrom;
    }

    private static void addlistenlog() {
        // Sends the play event only for a known source, then always records the listen log for the
        // current song's short ID, source, seconds played and offline flag.
        String playedFrom = playedfrom();
        if (playedFrom.length() > 0) {
            String gaplayedFrom =
                    playedFrom.substring(0, 1).toUpperCase() + playedFrom.substring(1).toLowerCase();
            gaplayedFrom = gaplayedFrom.replace("_", " ");
            if (currentactivity != null) {
                CurioClient.getInstance(currentactivity)
                        .sendEvent("Player", "Play#" + gaplayedFrom);
            }
            FizyApplication.getGaTracker().send(MapBuilder
                    .createEvent("Player", "Play", gaplayedFrom,
                            FizyConst.getuserstate()).build());
        }
        FizySong currentfizysong = FizyManager.fizyplayer.getFizyPlayList()
                .get(FizyManager.fizyplayer.getFizyPlayListOffset());
        FizyConst.addlistenlog(currentfizysong.getFizySongShortID(), playedFrom, listeningTimer,
                songofflinestate);
    }

    public static void setbackupandnormalplaylist(ArrayList<FizySong> fizysongs,
            boolean isartistradioON) {
        // The current list and offset are saved as backup before the new songs replace them at
        // offset 0. Loading then starts with the first new song.
        FizyManager.fizyplayer.setBackupFizyPlayList(FizyManager.fizyplayer
                .getFizyPlayList());
        FizyManager.fizyplayer.setBackupFizyPlayListOffset(FizyManager.fizyplayer
                .getFizyPlayListOffset());
        FizyManager.fizyplayer.setFizyPlayList(fizysongs);
        FizyManager.fizyplayer.setFizyPlayListOffset(0);
        FizyManager.fizyplayer.setArtistRadioON(isartistradioON);
        getsonginfo(FizyManager.fizyplayer.getFizyPlayListOffset());
    }

    public static void shuffleplay(ArrayList<FizySong> fizyPlaylist, boolean isArtistRadioOn) {
        // Only replaces the list and resets the offset and radio flag. Nothing is loaded until
        // getsonginfo or the service is called.
        FizyManager.fizyplayer.setFizyPlayListOffset(0);
        FizyManager.fizyplayer.setArtistRadioON(isArtistRadioOn);
        FizyManager.fizyplayer.setFizyPlayList(fizyPlaylist);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        playerfragmentvisibility = true;
    }

    @Override
    public void onStart() {
        // While this screen is shown, the activity's now-playing button, bok and the
        // add-to-playlist button are hidden and the page title is shown. onStop undoes all but the
        // add-to-playlist button.
        CurioClient.getInstance(this.getActivity())
                .startScreen(this.getActivity(), "Now Playing Screen",
                        "/nowPlaying");
        if (nowplayingImageView != null) {
            nowplayingImageView.setVisibility(View.GONE);
        }
        if (bok != null) {
            bok.setVisibility(View.GONE);
        }
        if (headerpagetitleTextView != null) {
            headerpagetitleTextView.setVisibility(View.VISIBLE);
        }

        if (addtoplaylistbutton != null) {
            addtoplaylistbutton.setVisibility(View.GONE);
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        CurioClient.getInstance(this.getActivity()).endScreen(this.getActivity());
        if (nowplayingImageView != null) {
            nowplayingImageView.setVisibility(View.VISIBLE);
        }
        if (bok != null) {
            bok.setVisibility(View.VISIBLE);
        }
        if (headerpagetitleTextView != null) {
            headerpagetitleTextView.setVisibility(View.GONE);
        }
        super.onStop();
        // Cleared after super.onStop, so mRunnable stops moving the seek bar while the screen is
        // not visible.
        playerfragmentvisibility = false;
    }

    /**
     * Sets up the activity header for the player screen
     *
     * @param fizyApplicationLoc fizyApplicationLoc object
     */
    private void setchangeheader(FizyApplication fizyApplicationLoc) {
        // Header views are looked up on the activity, not in this fragment's layout. The title
        // shows the now-playing text in the light typeface.
        bok = (ImageView) this.getActivity().findViewById(R.id.bok);
        bok.setVisibility(View.GONE);
        headerpagetitleTextView =
                (TextView) this.getActivity().findViewById(R.id.headerpagetitleTextView);
        headerpagetitleTextView.setText(getString(R.string.nowplaying));
        headerpagetitleTextView.setTextSize(18);
        headerpagetitleTextView.setTextColor(0xFF666666);
        headerpagetitleTextView.setTypeface(fizyApplicationLoc.getLightTypeface());
        headerpagetitleTextView.setVisibility(View.VISIBLE);

        addtoplaylistbutton =
                (ImageView) this.getActivity().findViewById(R.id.addtoplaylistbutton);
    }

    /**
     * Set the current task observer
     *
     * @param to to object
     */
    public static void setcurrenttaskobserver(TaskObserver to) {
        // Lets another screen receive the results of tasks started by the static getsonginfo.
        currenttaskobserver = to;
    }

    /**
     * Set the current activity
     *
     * @param act act object
     */
    public static void setcurrenttactivity(Activity act) {
        // Lets another screen supply the activity that the static helpers use for intents and
        // resources.
        currentactivity = act;
    }

    /**
     * Get the current song's info, or play it directly when it is available offline
     *
     * @param songOffset the playlist offset of the song to load
     */
    public static void getsonginfo(int songOffset) {
        // Without a logged-in user, nothing loads. The user is logged out and afterloggedsystem is
        // cleared.
        if (FizyManager.fizyUser != null) {
            // The parameter is kept only as the offset to restore on failure. The song loaded is
            // the one at the player's current offset.
            backupoffset = songOffset;
            // Skips loading when the offset is at or past the end of the list.
            if (FizyManager.fizyplayer.getFizyPlayList().size() > FizyManager.fizyplayer.getFizyPlayListOffset()) {
                FizySong currentfizysong =
                        FizyManager.fizyplayer.getFizyPlayList()
                                .get(FizyManager.fizyplayer.getFizyPlayListOffset());
                // Offline songs play straight from the downloader, unless the expiry date has
                // passed, in which case the expiry window is shown. Online songs first need their
                // info from the server.
                if (FizyDownloader.getInstance().isFizySongOffline(
                        Integer.parseInt(currentfizysong.getFizySongShortID()))) {
                    if (FizyConst.isexpiredatepass()) {
                        if (currentactivity != null) {
                            FizyConst.showexpiredategonewindow(currentactivity);
                        }
                    } else {
                        if (currentactivity != null) {
                            songofflinestate = true;
                            sendreportonce = true;
                            // Playback starts before any server call. Only the cover is fetched,
                            // and its result arrives as the image success or failure code.
                            startplayer(playerfragmentvisibility);
                            GetFizySongImageInfoHttpTask getfizysongimagehttptask =
                                    new GetFizySongImageInfoHttpTask(
                                            currentactivity, currentfizysong.getIsFizyMix(),
                                            currentfizysong);
                            getfizysongimagehttptask.setCurrentActivity(currentactivity);
                            getfizysongimagehttptask
                                    .start(currentactivity,
                                            currenttaskobserver, false, "", false);
                            enableCustomElements();
                            FizyConst.songretrieving = false;
                        }
                    }
                } else {
                    if (currentactivity != null) {
                        songofflinestate = false;
                        // Playback for online songs starts later, in onTaskFinished's success
                        // branch. Until then, the controls stay disabled and songretrieving is
                        // true.
                        GetFizySongInfoHttpTask getfizysonginfohttptask =
                                new GetFizySongInfoHttpTask(currentactivity,
                                        currentfizysong.getIsFizyMix(), currentfizysong);
                        getfizysonginfohttptask.setCurrentActivity(currentactivity);
                        if (playerfragmentvisibility) {
                            getfizysonginfohttptask
                                    .start(currentactivity,
                                            currenttaskobserver, false, "", false);
                        } else {
                            getfizysonginfohttptask
                                    .start(currentactivity,
                                            currenttaskobserver, false, "", false);
                        }
                        disableCustomElements();
                        FizyConst.songretrieving = true;
                    }
                }
            }
        } else {
            FizyConst.afterloggedsystem = false;
            FizyConst.logout(currentactivity);
        }
    }

    private static void disableCustomElements() {
        // Disables every child of the footer, control and seek-time rows, so the user cannot act
        // on a song that is still loading.
        int i = 0;
        if (footerLinearLayout != null) {
            for (i = 0; i < footerLinearLayout.getChildCount(); i++) {
                View view = footerLinearLayout.getChildAt(i);
                view.setEnabled(false);
            }
        }
        if (playercontrolButtons != null) {
            for (i = 0; i < playercontrolButtons.getChildCount(); i++) {
                View view = playercontrolButtons.getChildAt(i);
                view.setEnabled(false);
            }
        }
        if (seektimeLinearLayout != null) {
            for (i = 0; i < seektimeLinearLayout.getChildCount(); i++) {
                View view = seektimeLinearLayout.getChildAt(i);
                view.setEnabled(false);
            }
        }

        Handler handler = new Handler();
        // The delay is read when this is called. A load started from next or previous (0 ms) shows
        // the overlay at once, while a first load waits 1000 ms.
        final int delay = delaytimeforloadinganimation;

        handler.postDelayed(new Runnable() {

            public void run() {
                if (mLoadingView != null) {
                    mLoadingView.setVisibility(View.VISIBLE);
                }
            }
        }, delay);
    }

    public static void enableCustomElements() {
        // Re-enables every child of the same three rows and hides the loading overlay at once.
        int i = 0;
        if (footerLinearLayout != null) {
            for (i = 0; i < footerLinearLayout.getChildCount(); i++) {
                View view = footerLinearLayout.getChildAt(i);
                view.setEnabled(true);
            }
        }
        if (playercontrolButtons != null) {
            for (i = 0; i < playercontrolButtons.getChildCount(); i++) {
                View view = playercontrolButtons.getChildAt(i);
                view.setEnabled(true);
            }
        }
        if (seektimeLinearLayout != null) {
            for (i = 0; i < seektimeLinearLayout.getChildCount(); i++) {
                View view = seektimeLinearLayout.getChildAt(i);
                view.setEnabled(true);
            }
        }
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    public static void setselectedplaylistByPreviousFragment() {
        // Tells the screen the playlist came from which song is now playing, by short ID, so it
        // can mark that row. Other sources are left alone.
        FizySong currentsong =
                FizyManager.fizyplayer.getFizyPlayList()
                        .get(FizyManager.fizyplayer.getFizyPlayListOffset());
        if (FizyConst.currentpreviousfragment == PreviousFragmentKey.pfSearchResultsFragment) {
            SearchResultsFragment.changePlayingSong(
                    currentsong.getFizySongShortID());
        } else if (FizyConst.currentpreviousfragment == PreviousFragmentKey.pfRadiosFragment) {
            RadiosFragment.changePlayingSong(currentsong.getFizySongShortID());
        } else if (FizyConst.currentpreviousfragment == PreviousFragmentKey.pfPlaylistDetailFragment) {
            PlaylistDetailFragment.changePlayingSong(
                    currentsong.getFizySongShortID());
        } else if (FizyConst.currentpreviousfragment == PreviousFragmentKey.pfMoodsFragment) {
            MoodsFragment.changePlayingSong(currentsong.getFizySongShortID());
        }
    }

    public static void volumeOnKey(int key_code) {
        // Re-reads the stream volume and redraws the bar and percentage. changable is true, so the
        // old listener is removed before the bar moves.
        initBar(volumeseekbar, AudioManager.STREAM_MUSIC, true);
    }

    @Override
    public void onDestroy() {
        // An open sheet is dismissed before the fragment goes away. The banner is released only if
        // prepareBannerManager built one.
        if ((morefunctionsdialog != null)) {
            morefunctionsdialog.dismiss();
        }
        if(bannerManager != null) {
            bannerManager.destroyAd();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The sheet is also dismissed when only the view is torn down, since it was built from
        // this view's activity.
        if ((morefunctionsdialog != null)) {
            morefunctionsdialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // The receiver is registered on each resume and unregistered in onPause. Refresh
        // broadcasts reach this screen only while it is in the foreground.
        if (dataUpdateReceiver == null) {
            dataUpdateReceiver = new DataUpdateReceiver();
        }
        IntentFilter intentFilter = new IntentFilter(FizyConst.PLAYER_REFRESH_DATA_INTENT);
        this.getActivity().registerReceiver(dataUpdateReceiver, intentFilter);
        playerfragmentvisibility = true;
        super.onResume();
    }

    @Override
    public void onPause() {
        // The check keeps unregisterReceiver off a receiver that was never created.
        if (dataUpdateReceiver != null) {
            this.getActivity().unregisterReceiver(dataUpdateReceiver);
        }
        super.onPause();
    }

    /**
     * Updates the listening count, seek bar and elapsed time once a second
     */
    private static Runnable mRunnable = new Runnable() {
        // Each pass updates the listening count, seek bar and elapsed time from the player, then
        // reposts itself 1000 ms later. An exception before the repost ends the loop and clears
        // isRunning, so settextfieldvalues can start it again.
        @Override
        public void run() {
            try {
                isRunning = true;
                if (FizyConst.fizyPlayer != null) {
                    if (FizyConst.fizyPlayer.isPlaying()) {
                        mCurrentPosition = FizyConst.safeLongToInt(FizyConst.fizyPlayer.getCurrentPosition());
                        // A second is counted only when the position reaches a new whole second,
                        // so a pass that runs twice within one second adds one.
                        if (oneSecondPass(mCurrentPosition)) {
                            increaseListeningCount();
                        }
                        // Kept in milliseconds. The paused branch below and the previous button
                        // read it back when the player is not playing.
                        lastplaybackposition = mCurrentPosition;
                    } else {
                        // While paused, the last known position is kept, so the bar and time text
                        // do not jump back to 0.
                        if (lastplaybackposition != 0) {
                            mCurrentPosition = lastplaybackposition;
                        }
                    }
                    // The loading overlay is hidden as soon as the player reports that it is
                    // playing.
                    if ((mLoadingView != null) && (mLoadingView.isShown()) && (FizyConst.fizyPlayer.isPlaying())) {
                        mLoadingView.setVisibility(View.GONE);
                    }
                    if ((fizyPlayerSeekBar != null) && (playerfragmentvisibility)) {
                        fizyPlayerSeekBar.setProgress(mCurrentPosition);
                    }
                    if (starttimeTextView != null) {
                        // The elapsed time is formatted from whole seconds, so 65500 ms shows as
                        // 65 seconds.
                        starttimeTextView
                                .setText(FizyConst.secondstoduration(mCurrentPosition / 1000));
                    }
                }
                mHandler.postDelayed(this, 1000);
            } catch (Exception e) {
                e.printStackTrace();
                isRunning = false;
            }
        }
    };

    private class DataUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A player refresh broadcast redraws the screen, with the play/pause icon taken from
            // the player's current state.
            if (intent.getAction().equals(FizyConst.PLAYER_REFRESH_DATA_INTENT)) {
                settextfieldvalues(false);
            }
        }
    }

}
