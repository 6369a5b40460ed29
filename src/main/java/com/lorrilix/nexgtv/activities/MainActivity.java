/*
 * Hosts navigation and playback in one activity. Bottom tabs and drawer entries replace the
 * fragment in content_frame, and onBackStackChanged restores the toolbar colours, title and icons
 * for whichever fragment ends up on top. Fragments call its public methods to adjust the toolbar,
 * open screens and start playback. A play starts by setting the public play fields and calling
 * getVideoUrlFromChargeCode. Its answer opens the player panel or leads to number validation, pack
 * selection, a session refresh or logout, and the first two come back through onActivityResult
 * under 7004. Every server call shares one onResponse that branches on the request id constants.
 */
package com.lorrilix.nexgtv.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.adapters.PipAdapter;
import com.lorrilix.nexgtv.adapters.PlayListAdapter;
import com.lorrilix.nexgtv.adapters.RecommendAndInfoFragmentTabsPagerAdapter;
import com.lorrilix.nexgtv.adapters.WeeklyScheduleAdapter;
import com.lorrilix.nexgtv.firebase.FirebaseAnalyticsTracker;
import com.lorrilix.nexgtv.fragments.AllChannelFragment;
import com.lorrilix.nexgtv.fragments.CategoriesWiseChannelsFragment;
import com.lorrilix.nexgtv.fragments.ExclusiveFragment;
import com.lorrilix.nexgtv.fragments.HomeFragment;
import com.lorrilix.nexgtv.fragments.LiveTvContainerFragment;
import com.lorrilix.nexgtv.fragments.LiveTvFragment;
import com.lorrilix.nexgtv.fragments.MobisodeFragment;
import com.lorrilix.nexgtv.fragments.MobisodesFragment;
import com.lorrilix.nexgtv.fragments.MovieCategoryWiseFragment;
import com.lorrilix.nexgtv.fragments.MoviesContainerFragment;
import com.lorrilix.nexgtv.fragments.MoviesFragment;
import com.lorrilix.nexgtv.fragments.MyPlayListContainerFragment;
import com.lorrilix.nexgtv.fragments.NonStopNewsFragment;
import com.lorrilix.nexgtv.fragments.OfflineVideosFragment;
import com.lorrilix.nexgtv.fragments.OriginalFragment;
import com.lorrilix.nexgtv.fragments.QualityDialogFragment;
import com.lorrilix.nexgtv.fragments.SettingsFragment;
import com.lorrilix.nexgtv.fragments.SpotlightCategoryWiseFragment;
import com.lorrilix.nexgtv.fragments.SpotlightContainerFragment;
import com.lorrilix.nexgtv.fragments.SpotlightContentFragment;
import com.lorrilix.nexgtv.fragments.TvGuideFragment;
import com.lorrilix.nexgtv.fragments.TvShowSearchFragment;
import com.lorrilix.nexgtv.fragments.TvShowSeasonContentFragment;
import com.lorrilix.nexgtv.fragments.TvShowsContainerFragment;
import com.lorrilix.nexgtv.fragments.TvShowsEpisodeContainerFragment;
import com.lorrilix.nexgtv.fragments.TvShowsFragment;
import com.lorrilix.nexgtv.fragments.VODContainerFragment;
import com.lorrilix.nexgtv.fragments.VODFragment;
import com.lorrilix.nexgtv.fragments.WeeklyScheduleFragment;
import com.lorrilix.nexgtv.interfaces.ApiResponseListener;
import com.lorrilix.nexgtv.interfaces.PipSelectedListener;
import com.lorrilix.nexgtv.models.AssetModel;
import com.lorrilix.nexgtv.models.AssetResponseModel;
import com.lorrilix.nexgtv.models.CategoriesModel;
import com.lorrilix.nexgtv.models.ChannelModel;
import com.lorrilix.nexgtv.models.MoviesContentModel;
import com.lorrilix.nexgtv.models.MoviesModel;
import com.lorrilix.nexgtv.models.PlayListArrayListModel;
import com.lorrilix.nexgtv.models.ResumeModel;
import com.lorrilix.nexgtv.models.TvShowModel;
import com.lorrilix.nexgtv.models.TvShowSeasonModel;
import com.lorrilix.nexgtv.payment.SelectPackActivity;
import com.lorrilix.nexgtv.utils.ApiCall;
import com.lorrilix.nexgtv.utils.ApiConstants;
import com.lorrilix.nexgtv.utils.AppConstants;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;
import com.lorrilix.nexgtv.utils.AppUtils;
import com.lorrilix.nexgtv.utils.PagerSlidingTabStrip;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The main screen: toolbar (title, category spinner, filter, search, delete playlist), the
 * content_frame the sections load into, the bottom tabs Home / Live TV / Movies / TV Shows / VOD,
 * the drawer with the other screens, and the player panel (VideoView with RECOMMENDED / INFO tabs)
 * that every list starts through the public play fields and getVideoUrlFromChargeCode().
 */
public class MainActivity extends AppCompatActivity implements QualityDialogFragment.QualityChangeListener,
        ApiResponseListener, PipSelectedListener, FragmentManager.OnBackStackChangedListener, View.OnClickListener {

    /**
     * Request code for FilterActivity; a RESULT_OK answer triggers reloadWithFilter.
     */
    private static final int REQUEST_FILTER = 4101;
    /**
     * Request ids handed to ApiCall and echoed back to onResponse and onError, which branch on
     * them.
     */
    private static final int API_VIDEO_URL = 1, API_SESSION = 2, API_PLAYLISTS = 3, API_ADD_TO_PLAYLIST = 4,
            API_DELETE_FROM_PLAYLIST = 5, API_PIP = 6;
    /**
     * The four tab arrays are indexed in parallel by tab - 1: 0 Home, 1 Live TV, 2 Movies, 3 TV
     * Shows, 4 VOD. Reordering one array means reordering all four.
     */
    private static final int[] TAB_BUTTONS = {R.id.tab_btn_home, R.id.tab_btn_live_tv, R.id.tab_btn_movies, R.id.tab_btn_tv_shows, R.id.tab_btn_vod};
    private static final int[] TAB_COLORS = {R.color.tab_home, R.color.tab_live_tv, R.color.tab_movies, R.color.tab_tv_show, R.color.tab_vod};
    private static final int[] TAB_DARK_COLORS = {R.color.tab_home_dark, R.color.tab_live_tv_dark, R.color.tab_movies_dark, R.color.tab_tv_show_dark, R.color.tab_vod_dark};
    /**
     * Module name for each tab, used as the FilterActivity module and as the pref prefix; tab 3
     * gives "movie".
     */
    private static final String[] TAB_MODULES = {"home", "livetv", "movie", "tvshow", "vod"};

    public Toolbar toolbar;
    public DrawerLayout drawerLayout;
    /** What the next getVideoUrlFromChargeCode() plays; the lists set these before calling it. */
    public String charge_code = "";
    /**
     * addToPlayList also sends asset_id, and packs goes to SelectPackActivity when the server
     * answers 219.
     */
    public String asset_id = "";
    public String packs = "";
    /** Section the play started from: 1 Home, 2 Live TV, 3 Movies, 4 TV show episodes, 5 VOD, 6 news, 8 spotlight. */
    public String currentTab = "1";
    /**
     * openDraggableView reads this flag and resets it to false, so only the next play resumes.
     */
    public boolean isResume;
    /** Position in ms the next play seeks to when isResume is set. */
    public long resumeProgress;
    public ResumeModel resumeModel;
    /**
     * When it holds a drawable, the player shows that image as its thumbnail until the stream is
     * prepared; null falls back to the placeholder.
     */
    public ImageView iv_clicked_image;
    /** False while a show's SEASONS page is shown: the search then asks for a season number. */
    public boolean isEpisode = true;
    /** Selected bottom tab, 1..5 in the order of currentTab. */
    public int selectedTab = 1;

    private TextView tv_title, tv_player_title, tv_pip;
    private Spinner spinner_category;
    private EditText et_search;
    private ImageView iv_filter, iv_search, iv_delete_playlist, iv_player_thumb;
    private LinearLayout ll_bottom_tabs, ll_player;
    private VideoView video_view;
    private ProgressBar pb_player;
    private RecyclerView rv_pip;
    private PagerSlidingTabStrip player_tabs;
    private ViewPager vp_player;
    private Dialog playListDialog;
    /**
     * Asset kind remembered by getPlayList for the addToPlayList call that follows the user's
     * pick.
     */
    private String playListType = "";
    /**
     * navigationIsBack switches the toolbar icon between back and drawer. sessionRefreshed allows
     * one session refresh per failed play, so a repeated 220 logs out instead of looping.
     */
    private boolean navigationIsBack, sessionRefreshed;
    /**
     * Stream state of the panel: playingAsset is null while the panel is closed, and playingCode
     * holds charge_code as it was when the player opened.
     */
    private AssetModel playingAsset;
    private String playingUrl, playingCode;
    /**
     * Index into main_video_quality; 0 plays playingUrl unchanged.
     */
    private int qualityPosition;
    /**
     * Last recommendation list with adult items removed; onPipSelected indexes into it.
     */
    private MoviesContentModel pipModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        tv_title = (TextView) findViewById(R.id.tv_title);
        spinner_category = (Spinner) findViewById(R.id.spinner_category);
        et_search = (EditText) findViewById(R.id.et_search);
        iv_filter = (ImageView) findViewById(R.id.iv_filter);
        iv_search = (ImageView) findViewById(R.id.iv_search);
        iv_delete_playlist = (ImageView) findViewById(R.id.iv_delete_playlist);
        ll_bottom_tabs = (LinearLayout) findViewById(R.id.ll_bottom_tabs);
        ll_player = (LinearLayout) findViewById(R.id.ll_player);
        video_view = (VideoView) findViewById(R.id.video_view);
        iv_player_thumb = (ImageView) findViewById(R.id.iv_player_thumb);
        pb_player = (ProgressBar) findViewById(R.id.pb_player);
        tv_player_title = (TextView) findViewById(R.id.tv_player_title);
        tv_pip = (TextView) findViewById(R.id.tv_pip);
        rv_pip = (RecyclerView) findViewById(R.id.rv_pip);
        player_tabs = (PagerSlidingTabStrip) findViewById(R.id.player_tabs);
        vp_player = (ViewPager) findViewById(R.id.vp_player);

        // One navigation icon serves two roles: it goes back while a screen has set back mode, and
        // otherwise it opens or closes the drawer.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navigationIsBack) {
                    onBackPressed();
                } else if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            }
        });
        // The screen starts in drawer mode with the hamburger icon.
        setNavigationIcon(getResources().getDrawable(R.drawable.ic_title_hamburger_menu), false);
        for (int id : TAB_BUTTONS) {
            findViewById(id).setOnClickListener(this);
        }
        iv_filter.setOnClickListener(this);
        iv_search.setOnClickListener(this);
        iv_delete_playlist.setOnClickListener(this);
        tv_pip.setOnClickListener(this);
        findViewById(R.id.tv_quality).setOnClickListener(this);
        findViewById(R.id.tv_player_close).setOnClickListener(this);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter from a hardware keyboard also counts as a search; event can be null, hence
                // the null check.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    search(et_search.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });

        ListView lv_drawer = (ListView) findViewById(R.id.lv_drawer);
        lv_drawer.setAdapter(new ArrayAdapter<>(this, R.layout.row_drawer_item, R.id.tv_drawer_item, getResources().getStringArray(R.array.main_drawer_items)));
        lv_drawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawer(GravityCompat.START);
                // Position follows the order of the main_drawer_items array, which
                // openDrawerScreen maps to screens.
                openDrawerScreen(position);
            }
        });

        // Horizontal strip of related assets, filled by the API_PIP answer.
        rv_pip.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        MediaController mediaController = new MediaController(this);
        // The controller is anchored to the video, so its bar sits over the player.
        mediaController.setAnchorView(video_view);
        video_view.setMediaController(mediaController);
        video_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The thumbnail and spinner stay up until the stream is prepared.
                pb_player.setVisibility(View.GONE);
                iv_player_thumb.setVisibility(View.GONE);
            }
        });
        video_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Watched to the end: nothing is left to resume.
                if (playingCode != null && playingCode.equals(AppSharedPrefrence.getString(MainActivity.this, "charge_code"))) {
                    // The stored point is cleared only when it belongs to the asset that just
                    // ended, so a different asset's saved point survives.
                    AppSharedPrefrence.putString(MainActivity.this, "charge_code", "");
                    AppSharedPrefrence.putString(MainActivity.this, "resumeProgress", "");
                    resumeProgress = 0;
                }
            }
        });
        video_view.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                pb_player.setVisibility(View.GONE);
                AppUtils.showToast(MainActivity.this, getString(R.string.main_cant_play));
                // Returning true marks the error as handled, so VideoView shows no dialog of its
                // own and the completion listener is not called.
                return true;
            }
        });

        getSupportFragmentManager().addOnBackStackChangedListener(this);
        // On recreation the FragmentManager restores content_frame itself, so the Home tab is
        // opened only on a fresh start.
        if (savedInstanceState == null) {
            selectTab(1);
        }
        // Push extras are read here on launch, and again in onNewIntent when a running instance is
        // reused.
        readPushExtras(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new push rather than the launch intent.
        setIntent(intent);
        readPushExtras(intent);
    }

    /** A push carries the asset code as "code" (played at once) and may carry a "url" to open. */
    private void readPushExtras(Intent intent) {
        String code = intent.getStringExtra("code");
        String url = intent.getStringExtra("url");
        // A non-blank code wins over url. The play fields are reset so that no asset id, packs,
        // resume or thumbnail from an earlier play carries into this one.
        if (code != null && code.trim().length() > 0) {
            charge_code = code.trim();
            asset_id = "";
            packs = "";
            isResume = false;
            iv_clicked_image = null;
            getVideoUrlFromChargeCode();
        } else if (url != null && url.trim().length() > 0) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim())));
        }
    }

    @Override
    protected void onPause() {
        // Saved before super.onPause, while the VideoView still reports its position.
        saveResumePoint();
        super.onPause();
    }

    public void setScreenTitle(String title) {
        // A null or empty title falls back to the app name.
        tv_title.setText(title == null || title.length() == 0 ? getString(R.string.app_name) : title);
    }

    public Spinner getSpinnnerInActionBar() {
        return spinner_category;
    }

    /** isBack: the icon goes back instead of opening the drawer. */
    public void setNavigationIcon(Drawable icon, boolean isBack) {
        toolbar.setNavigationIcon(icon);
        navigationIsBack = isBack;
    }

    public void filterIcon(boolean show) {
        iv_filter.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void isFilterApplied(boolean applied) {
        iv_filter.setImageResource(applied ? R.drawable.ic_filter_applied : R.drawable.ic_filter);
    }

    public void hideFilterMenus() {
        iv_filter.setVisibility(View.GONE);
    }

    /** Shows the filter; the search too when showSearch (Exclusive and Original have no search). */
    public void showActionBarMenus(boolean showSearch) {
        iv_filter.setVisibility(View.VISIBLE);
        iv_search.setVisibility(showSearch ? View.VISIBLE : View.GONE);
        if (!showSearch) {
            // Screens without search also fold the search entry away.
            hideScreenDropdown();
        }
    }

    public void hideActionBarMenus() {
        iv_filter.setVisibility(View.GONE);
        iv_search.setVisibility(View.GONE);
        hideScreenDropdown();
    }

    /** Folds the search entry away and shows the title again. */
    public void hideScreenDropdown() {
        et_search.setVisibility(View.GONE);
        et_search.setText("");
        tv_title.setVisibility(View.VISIBLE);
    }

    public void showBottomTab() {
        ll_bottom_tabs.setVisibility(View.VISIBLE);
    }

    public void hideBottomTab() {
        ll_bottom_tabs.setVisibility(View.GONE);
    }

    /** TV guide colours, for the guide's category channel lists. */
    public void setTitleColorSetting() {
        applyColors(R.color.tab_tv_guide, R.color.tab_tv_guide_dark);
    }

    public void showDeletePlayListButton() {
        iv_delete_playlist.setVisibility(View.VISIBLE);
    }

    public void hideDeletePlayListButton() {
        iv_delete_playlist.setVisibility(View.GONE);
    }

    private void applyColors(int color, int darkColor) {
        // The dark shade goes to the status bar area drawn by the drawer, and the light shade to
        // the toolbar.
        drawerLayout.setStatusBarBackground(darkColor);
        toolbar.setBackgroundColor(getResources().getColor(color));
    }

    /** Toolbar state of a screen loaded from here that sets none itself. */
    private void plainScreen(String title, int color, int darkColor, boolean filter, boolean search) {
        spinner_category.setVisibility(View.GONE);
        applyColors(color, darkColor);
        setScreenTitle(title);
        showBottomTab();
        hideScreenDropdown();
        filterIcon(filter);
        iv_search.setVisibility(search ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_btn_home:
                selectTab(1);
                break;
            case R.id.tab_btn_live_tv:
                selectTab(2);
                break;
            case R.id.tab_btn_movies:
                selectTab(3);
                break;
            case R.id.tab_btn_tv_shows:
                selectTab(4);
                break;
            case R.id.tab_btn_vod:
                selectTab(5);
                break;
            case R.id.iv_filter:
                openFilter();
                break;
            case R.id.iv_search:
                // The first tap opens the entry. A second tap searches when there is text; with
                // empty text it only refocuses the entry.
                if (et_search.getVisibility() == View.VISIBLE && et_search.getText().toString().trim().length() > 0) {
                    search(et_search.getText().toString().trim());
                } else {
                    tv_title.setVisibility(View.GONE);
                    et_search.setVisibility(View.VISIBLE);
                    et_search.requestFocus();
                }
                break;
            case R.id.iv_delete_playlist:
                // The shown playlist page asks for confirmation and deletes itself.
                if (currentFragment() instanceof MyPlayListContainerFragment) {
                    ((MyPlayListContainerFragment) currentFragment()).confirmDeletePlayList();
                }
                break;
            case R.id.tv_player_close:
                closePlayer();
                break;
            case R.id.tv_quality:
                showQualityDialog();
                break;
            case R.id.tv_pip:
                // Toggles the related-assets strip over the player.
                rv_pip.setVisibility(rv_pip.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
        }
    }

    /** Opens bottom tab 1..5 as the root of content_frame. */
    private void selectTab(int tab) {
        selectedTab = tab;
        for (int i = 0; i < TAB_BUTTONS.length; i++) {
            // Only the chosen tab gets its colour; the others get 0, which is transparent.
            findViewById(TAB_BUTTONS[i]).setBackgroundColor(i == tab - 1 ? getResources().getColor(TAB_COLORS[i]) : 0);
        }
        FragmentManager fm = getSupportFragmentManager();
        // Empties the whole back stack synchronously so the replace below makes the tab the root;
        // back from a tab root then leaves the activity.
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        hideDeletePlayListButton();
        hideScreenDropdown();
        spinner_category.setVisibility(View.GONE);
        // Every tab root starts with search and filter shown.
        iv_search.setVisibility(View.VISIBLE);
        filterIcon(true);
        Fragment fragment;
        switch (tab) {
            case 2:
                fragment = new LiveTvContainerFragment();
                break;
            case 3:
                fragment = new MoviesContainerFragment();
                break;
            case 4:
                fragment = new TvShowsContainerFragment();
                break;
            case 5:
                fragment = new VODContainerFragment();
                break;
            default:
                fragment = new HomeFragment();
        }
        // Not added to the back stack. commitAllowingStateLoss lets the commit run even after
        // state is saved, at the cost of that change being lost on restore.
        fm.beginTransaction().replace(R.id.content_frame, fragment).commitAllowingStateLoss();
    }

    private void pushFragment(Fragment fragment, String name) {
        // Pushed screens go on the back stack under the given name, so back returns to the screen
        // below.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(name).commitAllowingStateLoss();
    }

    private Fragment currentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private void openDrawerScreen(int position) {
        switch (position) {
            case 0:
                loadTVGuideFragment();
                break;
            case 1:
                loadSpotlightFragment();
                break;
            case 2:
                pushFragment(new ExclusiveFragment(), "exclusive");
                break;
            case 3:
                loadOriginalFragment();
                break;
            case 4:
                pushFragment(new MyPlayListContainerFragment(), "playlist");
                // The playlist, offline and settings screens get Home colours with no filter and
                // no search.
                plainScreen(getString(R.string.my_playlist), R.color.tab_home, R.color.tab_home_dark, false, false);
                break;
            case 5:
                pushFragment(new OfflineVideosFragment(), "offline");
                plainScreen(getString(R.string.offline_videos), R.color.tab_home, R.color.tab_home_dark, false, false);
                break;
            case 6:
                // NewVouchersFragment finishes its host when done: it gets a screen of its own.
                startActivity(new Intent(this, VouchersActivity.class));
                break;
            case 7:
                pushFragment(new SettingsFragment(), "settings");
                plainScreen(getString(R.string.settings), R.color.tab_home, R.color.tab_home_dark, false, false);
                break;
        }
    }

    public void loadNonStopNewsFragment() {
        pushFragment(new NonStopNewsFragment(), "news");
        // News uses the same Home colours with no filter or search.
        plainScreen(getString(R.string.main_non_stop_news), R.color.tab_home, R.color.tab_home_dark, false, false);
    }

    public void loadSpotlightFragment() {
        pushFragment(new SpotlightContainerFragment(), "spotlight");
        // Spotlight keeps both filter and search.
        plainScreen(getString(R.string.spotlight), R.color.tab_home, R.color.tab_home_dark, true, true);
    }

    public void loadOriginalFragment() {
        // Unlike most drawer entries, this one makes no plainScreen call; the toolbar keeps its
        // state until onBackStackChanged calls the fragment's setFragmentTitle.
        pushFragment(new OriginalFragment(), "original");
    }

    /** The quicky list: every mobisode ("all" tab id). */
    public void loadQuickyFragment() {
        MobisodesFragment fragment = new MobisodesFragment();
        Bundle args = new Bundle();
        args.putString("header_tab_filter", "5682cc23cc95b319a65da892");
        args.putString("type", "mobisode");
        args.putString("from", "home");
        fragment.setArguments(args);
        pushFragment(fragment, "quicky");
        plainScreen(getString(R.string.mobisodes), R.color.tab_movies, R.color.tab_movies_dark, true, true);
    }

    public void loadTVGuideFragment() {
        pushFragment(new TvGuideFragment(), "tvguide");
        // The guide starts with search and no filter; on later back-stack changes the guide
        // fragment decides its own filter icon.
        plainScreen(getString(R.string.tv_guide), R.color.tab_tv_guide, R.color.tab_tv_guide_dark, false, true);
    }

    public void loadTvShowContentFragment(TvShowModel model, String from) {
        // Opening a show starts in episode mode, so typed text searches episodes until isEpisode
        // is set to false.
        isEpisode = true;
        pushFragment(new TvShowsEpisodeContainerFragment(model, from), "tvshow");
    }

    public void loadTvShowSeasonContentFragment(TvShowSeasonModel model, int position) {
        pushFragment(new TvShowSeasonContentFragment(model, position), "season");
    }

    public void showTvShowForSelectedChannel(ChannelModel channel) {
        TvShowsFragment fragment = new TvShowsFragment();
        Bundle args = new Bundle();
        args.putSerializable("channel", channel);
        fragment.setArguments(args);
        pushFragment(fragment, "channel");
        // The title is set straight away from the channel name.
        setScreenTitle(channel.channel_name);
    }

    public void showChannelWeeklySchedule(ChannelModel channel) {
        WeeklyScheduleFragment fragment = new WeeklyScheduleFragment();
        Bundle args = new Bundle();
        args.putSerializable("channel", channel);
        fragment.setArguments(args);
        pushFragment(fragment, "schedule");
        setScreenTitle(channel.channel_name);
    }

    public void showCategoriesWiseChannelFragmentSchedule(CategoriesModel categoriesModel, int position) {
        pushFragment(new CategoriesWiseChannelsFragment(categoriesModel, position), "Category");
    }

    @Override
    public void onBackStackChanged() {
        // Runs after every push and pop; the fragment now in content_frame decides the toolbar
        // state.
        Fragment fragment = currentFragment();
        if (!(fragment instanceof MyPlayListContainerFragment)) {
            hideDeletePlayListButton();
        }
        // Maps tab root fragments back to 1..5, and anything else to 0. Popping back to
        // MoviesContainerFragment gives 3, which restores the Movies colours.
        int root = fragment instanceof HomeFragment ? 1 : fragment instanceof LiveTvContainerFragment ? 2
                : fragment instanceof MoviesContainerFragment ? 3 : fragment instanceof TvShowsContainerFragment ? 4
                : fragment instanceof VODContainerFragment ? 5 : 0;
        if (root > 0) {
            // The arrays are 0-based, hence root - 1.
            applyColors(TAB_COLORS[root - 1], TAB_DARK_COLORS[root - 1]);
            spinner_category.setVisibility(View.GONE);
            showBottomTab();
            hideScreenDropdown();
            iv_search.setVisibility(View.VISIBLE);
            filterIcon(true);
        }
        if (fragment instanceof HomeFragment) {
            ((HomeFragment) fragment).setFragmentTitle();
        } else if (fragment instanceof LiveTvContainerFragment) {
            ((LiveTvContainerFragment) fragment).setFragmentTitle();
        } else if (fragment instanceof MoviesContainerFragment) {
            ((MoviesContainerFragment) fragment).setFragmentTitle();
            ((MoviesContainerFragment) fragment).hideFilterIcon();
        } else if (fragment instanceof TvShowsContainerFragment) {
            ((TvShowsContainerFragment) fragment).setFragmentTitle();
            ((TvShowsContainerFragment) fragment).hideTvShowFilterIcon();
        } else if (fragment instanceof VODContainerFragment) {
            ((VODContainerFragment) fragment).setFragmentTitle();
            ((VODContainerFragment) fragment).hideFilterIcon();
        } else if (fragment instanceof TvGuideFragment) {
            // The guide's colours and title are applied again here, since a screen popped from
            // above it may have changed them.
            setTitleColorSetting();
            setScreenTitle(getString(R.string.tv_guide));
            ((TvGuideFragment) fragment).setFragmentTitle();
            ((TvGuideFragment) fragment).showOrHideFilterIcon();
        } else if (fragment instanceof SpotlightContainerFragment) {
            ((SpotlightContainerFragment) fragment).setFragmentTitle();
            // Spotlight shows the filter whenever it comes back on top.
            filterIcon(true);
        } else if (fragment instanceof ExclusiveFragment) {
            ((ExclusiveFragment) fragment).setFragmentTitle();
        } else if (fragment instanceof OriginalFragment) {
            ((OriginalFragment) fragment).setFragmentTitle();
        } else if (fragment instanceof AllChannelFragment) {
            ((AllChannelFragment) fragment).setFragmentTitle();
        } else if (fragment instanceof CategoriesWiseChannelsFragment) {
            ((CategoriesWiseChannelsFragment) fragment).setFragmentTitle();
        } else if (fragment instanceof MobisodeFragment) {
            ((MobisodeFragment) fragment).setFragmentTitle();
        } else if (fragment instanceof MovieCategoryWiseFragment) {
            ((MovieCategoryWiseFragment) fragment).setFragmentTitle();
        } else if (fragment instanceof SpotlightCategoryWiseFragment) {
            ((SpotlightCategoryWiseFragment) fragment).setFragmentTitle();
        } else if (fragment instanceof TvShowsEpisodeContainerFragment) {
            ((TvShowsEpisodeContainerFragment) fragment).setFragmentTitle();
        } else if (fragment instanceof TvShowsFragment) {
            ((TvShowsFragment) fragment).setFragmentTitle();
        } else if (fragment instanceof MyPlayListContainerFragment) {
            ((MyPlayListContainerFragment) fragment).setFragmentTitle();
        } else if (fragment instanceof OfflineVideosFragment) {
            ((OfflineVideosFragment) fragment).setFragmentTitle();
        } else if (fragment instanceof LiveTvFragment) {
            ((LiveTvFragment) fragment).setFragmentTitle();
        } else if (fragment instanceof VODFragment) {
            ((VODFragment) fragment).setFragmentTitle();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is taken by the first matching layer, in this order: drawer, the show's search
        // list, player panel, search entry, then pushed screens. Only after all of these does the
        // activity close.
        Fragment fragment = currentFragment();
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (fragment instanceof TvShowsEpisodeContainerFragment && ((TvShowsEpisodeContainerFragment) fragment).isSearchListVisible()) {
            ((TvShowsEpisodeContainerFragment) fragment).hideSearchListView();
        } else if (ll_player.getVisibility() == View.VISIBLE) {
            closePlayer();
        } else if (et_search.getVisibility() == View.VISIBLE) {
            hideScreenDropdown();
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // Each press pops one pushed screen.
            getSupportFragmentManager().popBackStack();
        } else {
            // Nothing is left to close, so the activity's own back handling runs.
            super.onBackPressed();
        }
    }

    /** Searches the section the user is in; in a show it finds an episode, season or broadcast date. */
    private void search(String text) {
        // Blank input does nothing, and the keyboard stays open.
        if (text.length() == 0) {
            return;
        }
        AppUtils.hideKeyBoard(this);
        Fragment fragment = currentFragment();
        if (fragment instanceof TvShowsEpisodeContainerFragment) {
            TvShowsEpisodeContainerFragment show = (TvShowsEpisodeContainerFragment) fragment;
            // Four digits, a dash, one or two digits, a dash and one or two digits are taken as a
            // broadcast date. Other text is an episode, or a season when the seasons page is
            // shown.
            if (text.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
                show.hitServiceOnEpisodeBasis("", "", text);
            } else if (isEpisode) {
                show.hitServiceOnEpisodeBasis(text, "", "");
            } else {
                show.hitServiceOnEpisodeBasis("", text, "");
            }
            // The show screen runs the search itself, so nothing is pushed and the title is left
            // as it is.
            hideScreenDropdown();
            return;
        }
        Fragment result;
        // Spotlight screens search spotlight and the mobisode list searches mobisodes. Otherwise
        // the selected bottom tab picks the search fragment, and tabs 1 and 5 both fall to VOD.
        if (fragment instanceof SpotlightContainerFragment || fragment instanceof SpotlightContentFragment) {
            result = new SpotlightContentFragment(text, "");
        } else if (fragment instanceof MobisodesFragment) {
            result = new MobisodesFragment(text);
        } else {
            switch (selectedTab) {
                case 2:
                    result = new LiveTvFragment(text);
                    break;
                case 3:
                    result = new MoviesFragment(text);
                    break;
                case 4:
                    result = new TvShowSearchFragment(text);
                    break;
                default:
                    result = new VODFragment(text);
            }
        }
        // Results are pushed, so back returns to the list that was searched.
        pushFragment(result, "search");
        hideScreenDropdown();
        filterIcon(false);
        setScreenTitle(text);
    }

    private void openFilter() {
        Intent intent = new Intent(this, FilterActivity.class);
        // The module decides which pref keys FilterActivity writes.
        intent.putExtra("module", filterModule());
        startActivityForResult(intent, REQUEST_FILTER);
    }

    /**
     * Drawer screens use their own module names; anything else falls back to the selected tab's
     * module, so tab 2 gives "livetv".
     */
    private String filterModule() {
        Fragment fragment = currentFragment();
        if (fragment instanceof SpotlightContainerFragment) {
            return "spotlight";
        }
        if (fragment instanceof ExclusiveFragment) {
            return "exclusive";
        }
        if (fragment instanceof OriginalFragment) {
            return "original";
        }
        if (fragment instanceof TvGuideFragment || fragment instanceof AllChannelFragment) {
            return "tvguide";
        }
        if (fragment instanceof MobisodeFragment || fragment instanceof MobisodesFragment) {
            return "mobisodes";
        }
        return TAB_MODULES[selectedTab - 1];
    }

    /** Reloads the shown section with the saved filter. */
    private void reloadWithFilter(String module) {
        // Each known section reloads through its own call; any other fragment is detached and
        // attached again so that it rebuilds its view.
        Fragment fragment = currentFragment();
        if (fragment instanceof HomeFragment) {
            ((HomeFragment) fragment).hitServiceForHome();
        } else if (fragment instanceof LiveTvContainerFragment) {
            ((LiveTvContainerFragment) fragment).hitLiveTvFilterService();
        } else if (fragment instanceof MoviesContainerFragment) {
            ((MoviesContainerFragment) fragment).hitMoviesFilterService();
        } else if (fragment instanceof VODContainerFragment) {
            ((VODContainerFragment) fragment).hitVodFilterService();
        } else if (fragment instanceof TvShowsContainerFragment) {
            ((TvShowsContainerFragment) fragment).hitTvShowFilterService();
        } else if (fragment instanceof SpotlightContainerFragment) {
            ((SpotlightContainerFragment) fragment).hitSpotLightFilterService();
        } else if (fragment instanceof ExclusiveFragment) {
            ((ExclusiveFragment) fragment).hitExclusiveFilterService();
        } else if (fragment instanceof OriginalFragment) {
            ((OriginalFragment) fragment).hitOriginalFilterService();
        } else if (fragment instanceof TvGuideFragment) {
            ((TvGuideFragment) fragment).hitFilterService(this);
        } else if (fragment instanceof AllChannelFragment) {
            ((AllChannelFragment) fragment).hitWebservice(this);
        } else if (fragment != null) {
            // Detach and attach in one transaction leave the view as it is: two rebuild it.
            getSupportFragmentManager().beginTransaction().detach(fragment).commitNowAllowingStateLoss();
            getSupportFragmentManager().beginTransaction().attach(fragment).commitNowAllowingStateLoss();
        }
        String language = AppSharedPrefrence.getString(this, module + "language");
        String genre = AppSharedPrefrence.getString(this, module + "genre");
        // The filter icon shows as applied only when either stored list is longer than five
        // characters once trimmed; "3,7" alone counts as not applied.
        isFilterApplied(language.trim().length() > 5 || genre.trim().length() > 5);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = currentFragment();
        switch (requestCode) {
            // 7004 comes back from number validation or pack selection; on success the same
            // charge_code is requested again.
            case 7004:
                if (resultCode == RESULT_OK) {
                    getVideoUrlFromChargeCode();
                }
                break;
            case REQUEST_FILTER:
                if (resultCode == RESULT_OK) {
                    reloadWithFilter(filterModule());
                }
                break;
            // 2001 and 2011 refresh the subscription or the activation list, but only while
            // Settings is still on top.
            case 2001:
                if (resultCode == RESULT_OK && fragment instanceof SettingsFragment) {
                    ((SettingsFragment) fragment).getMySubscription();
                }
                break;
            case 2011:
                if (resultCode == RESULT_OK && fragment instanceof SettingsFragment) {
                    ((SettingsFragment) fragment).getMyActivation();
                }
                break;
            case 10203:
                // A code was activated: show the subscription it added.
                if (resultCode == RESULT_OK && fragment instanceof SettingsFragment) {
                    ((SettingsFragment) fragment).getMySubscription();
                }
                break;
            case 1111:
                // 1111 goes to the day page currently shown in the weekly schedule, not to the
                // schedule fragment itself.
                Fragment day = weeklyContentFragment();
                if (day != null) {
                    day.onActivityResult(requestCode, resultCode, data);
                }
                break;
            case 778:
                // 778 is forwarded to whatever fragment is on top.
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 215) {
            Fragment day = weeklyContentFragment();
            if (day != null) {
                // The permission outcome reaches the day page as an activity result: RESULT_OK
                // when the first permission was granted, and RESULT_CANCELED otherwise, including
                // an empty result array.
                day.onActivityResult(requestCode, grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ? RESULT_OK : RESULT_CANCELED, null);
            }
        }
    }

    /** The day page shown in the channel's weekly schedule. */
    private Fragment weeklyContentFragment() {
        Fragment fragment = currentFragment();
        if (!(fragment instanceof WeeklyScheduleFragment)) {
            return null;
        }
        ViewPager pager = ((WeeklyScheduleFragment) fragment).getViewPager();
        // Casts the pager's adapter to WeeklyScheduleAdapter to reach the fragment it registered
        // for the current page.
        return ((WeeklyScheduleAdapter) pager.getAdapter()).getRegisteredFragment(pager.getCurrentItem());
    }

    private Map<String, String> headers() {
        Map<String, String> headers = new HashMap<>();
        headers.put("appinventiv", "lorrilix");
        // The stored session id serves as authorization; a successful API_SESSION answer replaces
        // it.
        headers.put("authorization", AppSharedPrefrence.getString(this, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        return headers;
    }

    /** Asks the stream of charge_code; the answer opens the player, or the step that unlocks it. */
    public void getVideoUrlFromChargeCode() {
        HashMap<String, String> params = new HashMap<>();
        // charge_code is read when the request is built, so the play fields must be set before
        // this call.
        params.put("charge_code", charge_code);
        // The answer arrives in onResponse under API_VIDEO_URL.
        ApiCall.getInstance().makeGetRequest(this, ApiConstants.API_ADDRESS.GETVIDEOURL.path, params, headers(), this, "asset", API_VIDEO_URL);
    }

    /** Registers the device again for a new session (error 220), then plays charge_code again. */
    public void getUserSessionID() {
        HashMap<String, String> params = new HashMap<>();
        // The device id is sent with a _DEN suffix.
        params.put("device_id", AppUtils.getDeviceId(this) + "_DEN");
        params.put("device_token", AppSharedPrefrence.getString(this, AppSharedPrefrence.PREF_KEY.DEVICE_TOKEN));
        params.put("device_model", AppUtils.getDeviceName());
        params.put("plateform", "Android");
        params.put("catlogue", AppConstants.catID);
        params.put("os_version", "" + Build.VERSION.RELEASE);
        params.put("status", "firsttime");
        params.put("refresh", "true");
        params.put("sessionId", AppSharedPrefrence.getString(this, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        try {
            params.put("app_version", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String imei = AppUtils.getDeviceIMEI(this);
        // A null IMEI is sent as an empty string.
        params.put("imei", imei == null ? "" : imei.trim());
        // Answer comes under API_SESSION: 212 stores the new session id and retries the play, and
        // anything else logs out.
        ApiCall.getInstance().makePostRequest(this, ApiConstants.API_ADDRESS.DENSIGUP.path, params, headers(), this, "Opt", API_SESSION);
    }

    /** Opens the player panel on the stream with the asset's RECOMMENDED and INFO tabs below it. */
    public void openDraggableView(String videoUrl, AssetModel asset) {
        // The outgoing asset's resume point is saved before the fields switch to the new asset.
        saveResumePoint();
        playingAsset = asset;
        playingUrl = videoUrl;
        // Keeps the code being played now, since the lists may change charge_code before this
        // stream ends.
        playingCode = charge_code;
        qualityPosition = 0;
        ll_player.setVisibility(View.VISIBLE);
        // Prefers name, and falls back to title when name is null or empty.
        tv_player_title.setText(asset.name != null && asset.name.length() > 0 ? asset.name : asset.title);
        if (iv_clicked_image != null && iv_clicked_image.getDrawable() != null) {
            iv_player_thumb.setImageDrawable(iv_clicked_image.getDrawable());
        } else {
            iv_player_thumb.setImageResource(R.drawable.bigplaceholder);
        }
        // resumeProgress is a long in ms, cast to int for seekTo. isResume is cleared right after,
        // so only this play resumes.
        play(videoUrl, isResume ? (int) resumeProgress : 0);
        isResume = false;
        vp_player.setAdapter(new RecommendAndInfoFragmentTabsPagerAdapter(getSupportFragmentManager(), asset));
        player_tabs.setViewPager(vp_player);
        player_tabs.changeBackGroundColor();
        rv_pip.setVisibility(View.GONE);
        // The strip and its toggle stay hidden until the recommendation answer has at least one
        // non-adult item.
        tv_pip.setVisibility(View.GONE);
        getPipList(asset);
        FirebaseAnalyticsTracker.getInstance(this).trackEventForPlay(asset.name, asset._id, currentTab, asset.type);
    }

    /** Starts the stream; a position is applied by the VideoView once it is prepared. */
    private void play(String url, int position) {
        iv_player_thumb.setVisibility(View.VISIBLE);
        pb_player.setVisibility(View.VISIBLE);
        video_view.setVideoURI(Uri.parse(url));
        if (position > 0) {
            video_view.seekTo(position);
        }
        video_view.start();
        video_view.requestFocus();
    }

    /** Leaving a non-live asset part-way keeps its code and position for Home's resume row. */
    private void saveResumePoint() {
        if (playingAsset == null || ll_player.getVisibility() != View.VISIBLE) {
            return;
        }
        // Live assets, by type livetv or by a code containing "LIV", never get a resume point.
        boolean live = "livetv".equalsIgnoreCase(playingAsset.type) || playingCode.contains("LIV");
        int position = video_view.getCurrentPosition();
        int duration = video_view.getDuration();
        // Saved only part-way through: 30000 of 60000 ms is stored, while 0 or the full length is
        // not. An unknown duration of 0 or below still saves.
        if (!live && position > 0 && (duration <= 0 || position < duration)) {
            AppSharedPrefrence.putString(this, "charge_code", playingCode);
            AppSharedPrefrence.putString(this, "resumeProgress", String.valueOf(position));
            resumeProgress = position;
        }
    }

    private void closePlayer() {
        saveResumePoint();
        // The position is saved before stopPlayback releases the player.
        video_view.stopPlayback();
        ll_player.setVisibility(View.GONE);
        rv_pip.setVisibility(View.GONE);
        // Clearing the adapter drops the RECOMMENDED and INFO pages. A null playingAsset marks the
        // panel closed for saveResumePoint and for the recommendation answer.
        vp_player.setAdapter(null);
        playingAsset = null;
    }

    private void showQualityDialog() {
        QualityDialogFragment dialog = new QualityDialogFragment(getResources().getStringArray(R.array.main_video_quality));
        Bundle args = new Bundle();
        // The dialog opens on the current quality.
        args.putInt("position", qualityPosition);
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), "quality");
    }

    /** Plays the same stream again at the chosen quality from where it was. */
    @Override
    public void onQualityChangeClick(int position) {
        // Ignores negative picks, the quality already playing, and calls made when nothing has
        // played.
        if (position < 0 || position == qualityPosition || playingUrl == null) {
            return;
        }
        qualityPosition = position;
        String url = playingUrl;
        if (position > 0) {
            String quality = getResources().getStringArray(R.array.main_video_quality)[position].toLowerCase();
            // Appends the lower-cased item with the right separator. If the item read "High",
            // "a.m3u8" becomes "a.m3u8?quality=high", and "a.m3u8?x=1" becomes
            // "a.m3u8?x=1&quality=high".
            url = url + (url.contains("?") ? "&" : "?") + "quality=" + quality;
        }
        // Replays from the current position, so the switch continues where playback was.
        play(url, video_view.getCurrentPosition());
    }

    /** Related assets for the picture-in-picture strip over the video. */
    private void getPipList(AssetModel asset) {
        HashMap<String, String> params = new HashMap<>();
        params.put("charge_code", asset.code);
        params.put("asset_id", asset._id);
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catID);
        // Asks for the first page of up to 10 related assets.
        params.put("limit", "10");
        params.put("page_no", "1");
        ApiCall.getInstance().makeGetRequest(this, ApiConstants.API_ADDRESS.RECOMMEND.path, params, headers(), this, "pip", API_PIP);
    }

    @Override
    public void onPipSelected(int position) {
        // The position indexes the filtered list in pipModel, which is the same list the
        // PipAdapter shows.
        MoviesModel model = pipModel.result.get(position);
        charge_code = model.code;
        asset_id = model._id;
        packs = model.getPacks();
        isResume = false;
        iv_clicked_image = null;
        getVideoUrlFromChargeCode();
    }

    /** Lists the user's playlists to add asset_id to; type is the asset's kind (vod, livetv, ...). */
    public void getPlayList(String type) {
        // Stored for the addToPlayList call that follows the user's pick.
        playListType = type;
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "getplaylist");
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catID);
        ApiCall.getInstance().makeGetRequest(this, ApiConstants.API_ADDRESS.PLAYLIST.path, params, headers(), this, "playlist", API_PLAYLISTS);
    }

    public void saveVideoToPlayList(String playlistId) {
        // Adding to an existing playlist sends no name; creating a new one sends no id.
        addToPlayList(playlistId, null);
    }

    private void addToPlayList(String playlistId, String newPlaylistName) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "addtoplaylist");
        params.put("playlist_id", playlistId);
        params.put("playlist_name", newPlaylistName);
        params.put("asset_id", asset_id);
        params.put("type", playListType);
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catID);
        ApiCall.getInstance().makePostRequest(this, ApiConstants.API_ADDRESS.PLAYLIST.path, params, headers(), this, "playlist", API_ADD_TO_PLAYLIST);
    }

    public void deleteVideoFromPlayList(String assetId, String playlistId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "deletefromplaylist");
        params.put("playlist_id", playlistId);
        params.put("asset_id", assetId);
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catID);
        ApiCall.getInstance().makePostRequest(this, ApiConstants.API_ADDRESS.PLAYLIST.path, params, headers(), this, "playlist", API_DELETE_FROM_PLAYLIST);
    }

    private void showPlayListDialog(PlayListArrayListModel model) {
        // A dialog left from an earlier request is dismissed first, so only one dialog is shown.
        if (playListDialog != null) {
            playListDialog.dismiss();
        }
        playListDialog = new Dialog(this, R.style.Theme_CustomDialog);
        playListDialog.setContentView(R.layout.dialog_playlist);
        ((ListView) playListDialog.findViewById(R.id.lv_playlist)).setAdapter(new PlayListAdapter(this, model));
        final EditText et_playlist_name = (EditText) playListDialog.findViewById(R.id.et_playlist_name);
        playListDialog.findViewById(R.id.bt_create_playlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank names are refused with a toast; otherwise a new playlist is created
                // holding asset_id.
                String name = et_playlist_name.getText().toString().trim();
                if (name.length() == 0) {
                    AppUtils.showToast(MainActivity.this, getString(R.string.main_enter_playlist_name));
                } else {
                    addToPlayList(null, name);
                }
            }
        });
        playListDialog.show();
    }

    private void logout() {
        // Clears every stored preference, the session included, and restarts from the splash.
        AppSharedPrefrence.clearAllPrefs(this);
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }

    @Override
    public void onResponse(String response, int requestId) {
        if (isFinishing()) {
            return;
        }
        try {
            JSONObject json = new JSONObject(response);
            // optInt gives 0 when error_code is missing, so such an answer reaches only the
            // message branches.
            int errorCode = json.optInt("error_code");
            // The message comes from error_message, else from error_string, else it is empty.
            String message = json.optString("error_message", "");
            if (message.length() == 0) {
                message = json.optString("error_string", "");
            }
            switch (requestId) {
                case API_VIDEO_URL:
                    if (errorCode == 200) {
                        // A successful play resets the refresh guard, so a later 220 may refresh
                        // the session again.
                        sessionRefreshed = false;
                        AssetResponseModel model = new ObjectMapper().readValue(response, AssetResponseModel.class);
                        // result is bound as the stream URL, and assetData as the asset the panel
                        // shows.
                        openDraggableView(model.result, model.assetData);
                    } else if (errorCode == 214) {
                        // 214 sends the user to number validation and 219 to pack selection with
                        // the code and packs; both come back under 7004 and retry the play.
                        startActivityForResult(new Intent(this, NumberValidation.class), 7004);
                    } else if (errorCode == 219) {
                        Intent intent = new Intent(this, SelectPackActivity.class);
                        intent.putExtra("charge_code", charge_code);
                        intent.putExtra("packs", packs);
                        startActivityForResult(intent, 7004);
                    } else if (errorCode == 220 && !sessionRefreshed) {
                        getUserSessionID();
                    } else if (errorCode == 220 || errorCode == 201) {
                        logout();
                    } else if (message.length() > 0) {
                        AppUtils.showToast(this, message);
                    }
                    break;
                case API_SESSION:
                    // Compared as a string here, unlike the optInt used above.
                    if (json.getString("error_code").equalsIgnoreCase("212")) {
                        AppSharedPrefrence.putString(this, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID, json.getJSONObject("result").getString("sessionId"));
                        sessionRefreshed = true;
                        getVideoUrlFromChargeCode();
                    } else {
                        logout();
                    }
                    break;
                case API_PIP:
                    // Ignored when the player was closed before the answer came.
                    if (errorCode == 200 && playingAsset != null) {
                        pipModel = new ObjectMapper().readValue(response, MoviesContentModel.class);
                        // Adult assets ask for the PIN from their own lists, so they are left out here.
                        for (Iterator<MoviesModel> it = pipModel.result.iterator(); it.hasNext(); ) {
                            // Matches is_adult "yes" in any letter case.
                            if ("yes".equalsIgnoreCase(it.next().is_adult)) {
                                it.remove();
                            }
                        }
                        // This activity is passed as the listener, so a tap on the strip comes
                        // back to onPipSelected.
                        rv_pip.setAdapter(new PipAdapter(this, pipModel, this));
                        tv_pip.setVisibility(pipModel.result.size() > 0 ? View.VISIBLE : View.GONE);
                    }
                    break;
                default:
                    // For playlist calls, 220 and 201 log out.
                    if (errorCode == 220 || errorCode == 201) {
                        logout();
                        return;
                    }
                    if (requestId == API_PLAYLISTS) {
                        if (errorCode == 200) {
                            showPlayListDialog(new ObjectMapper().readValue(response, PlayListArrayListModel.class));
                        } else {
                            AppUtils.showToast(this, message);
                        }
                        return;
                    }
                    // Add and delete both toast the server message, whether or not they succeeded.
                    AppUtils.showToast(this, message);
                    if (errorCode != 200) {
                        return;
                    }
                    Fragment fragment = currentFragment();
                    if (requestId == API_ADD_TO_PLAYLIST) {
                        // On a successful add the dialog closes and an open playlist screen
                        // reloads; a successful delete refreshes that screen's list.
                        if (playListDialog != null) {
                            playListDialog.dismiss();
                        }
                        if (fragment instanceof MyPlayListContainerFragment) {
                            ((MyPlayListContainerFragment) fragment).getPlayList();
                        }
                    } else if (requestId == API_DELETE_FROM_PLAYLIST && fragment instanceof MyPlayListContainerFragment) {
                        ((MyPlayListContainerFragment) fragment).notifyAdapter();
                    }
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String response, int requestId) {
        // Recommendation failures stay silent, and every other failure shows a generic toast.
        if (isFinishing() || requestId == API_PIP) {
            return;
        }
        AppUtils.showToast(this, getString(R.string.main_something_wrong));
    }
}
