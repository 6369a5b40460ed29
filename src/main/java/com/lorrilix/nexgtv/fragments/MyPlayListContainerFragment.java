/*
 * Shows the user's playlists as tabbed pages. onCreateView sends a GET for the playlists, and when
 * a reply with error_code 200 and at least one entry is parsed, initViewPager builds one adapter
 * page per playlist and binds the tab strip to the pager. Page changes then switch the host
 * MainActivity's delete-playlist button: it is hidden on a page named "default" in any letter case
 * and shown on any other page. The host's later calls to confirmDeletePlayList and notifyAdapter
 * are forwarded to the FragmentPlayList on the current page, so they depend on that setup having
 * run.
 */
package com.lorrilix.nexgtv.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.activities.MainActivity;
import com.lorrilix.nexgtv.adapters.MyPlayListContainerAdapter;
import com.lorrilix.nexgtv.interfaces.ApiResponseListener;
import com.lorrilix.nexgtv.models.PlayListArrayListModel;
import com.lorrilix.nexgtv.models.PlayListModel;
import com.lorrilix.nexgtv.utils.ApiCall;
import com.lorrilix.nexgtv.utils.ApiConstants;
import com.lorrilix.nexgtv.utils.AppConstants;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;
import com.lorrilix.nexgtv.utils.MyViewPager;
import com.lorrilix.nexgtv.utils.PagerSlidingTabStrip;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 */
public class MyPlayListContainerFragment extends BasePagerFragment implements ApiResponseListener {

    private View view;
    private PagerSlidingTabStrip tabs;
    private Activity activity;
    private ObjectMapper objectMapper;
    private MyPlayListContainerAdapter adapter;
    private ProgressBar bar;
    /**
     * Kept across calls: each getPlayList call overwrites the same three keys, so repeated calls
     * send the same set rather than a growing one.
     */
    private HashMap<String, String> params = new HashMap();


    public MyPlayListContainerFragment() {
        // Required empty public constructor
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_my_playlist_container, container, false);
        activity = getActivity();
        bar = (ProgressBar) view.findViewById(R.id.pbar);
        // The request starts before pager and tabs are looked up; the response arrives
        // asynchronously, so initViewPager finds both assigned by then.
        getPlayList();
        pager = (MyViewPager) view.findViewById(R.id.pager);
        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        ((MainActivity) activity).hideDeletePlayListButton();
        return view;
    }

    public void getPlayList() {
        params.put("action", "getplaylist");
        params.put("plateform", "mobile_app");
        // The catalogue value is read from the static AppConstants.catID at call time, so whatever
        // category is stored there decides which playlists are fetched.
        params.put("catlogue", AppConstants.catID);
        Map<String,String> headers = new HashMap<>();
        headers.put("appinventiv", "examplevendor");
        headers.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        // Sent with apiCode 1, but onResponse does not check the code and treats every reply as a
        // playlist list.
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.PLAYLIST.path, params,headers, this, "playlist",
                1);
    }


    @Override
    public void onResponse(String response, int apiCode) {
        // The reply can arrive after the fragment is detached or while its activity is finishing;
        // both checks stop any view update then.
        if (isAdded() && !activity.isFinishing()) {
            ObjectMapper objectMapper = new ObjectMapper();
            try {
                PlayListArrayListModel model = objectMapper.readValue(response, PlayListArrayListModel.class);
                if (model.error_code == 200) {
                    List<PlayListModel> list = model.getResult();
                    // An empty result leaves the pager without an adapter and the tabs unchanged;
                    // only the progress bar is hidden.
                    if (list.size() > 0) {
                        initViewPager(list);
                    }
                }
                // Reached for any parsed response, including non-200 codes; a reply that fails to
                // parse hides it below, as an error does.
                bar.setVisibility(View.GONE);
            } catch (IOException e) {
                e.printStackTrace();
                // A reply that cannot be parsed is handled like a network error, which makes the
                // tab strip invisible.
                onError(response, apiCode);
            }
        }
    }

    @Override
    public void onError(String message, int apiCode) {
        if (isAdded() && !activity.isFinishing()) {
            // INVISIBLE hides the tab strip but keeps its space in the layout.
            tabs.setVisibility(View.INVISIBLE);
            bar.setVisibility(View.GONE);
        }
    }

    private void initViewPager(final List<PlayListModel> menuList) {
        tabs.setVisibility(View.VISIBLE);
        adapter = new MyPlayListContainerAdapter
                (getChildFragmentManager(), menuList);
        pager.setAdapter(adapter);
        tabs.setRestrictTabClick(false);
        tabs.setTextColor(getResources().getColor(R.color.tab_strip_text_color_normal));
        // The limit equals the number of playlists, e.g. 4 playlists give a limit of 4, so no page
        // is destroyed when it is swiped out of view.
        pager.setOffscreenPageLimit(menuList.size());
        tabs.setViewPager(pager);
        tabs.changeBackGroundColor();
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // During a drag, position is the first visible page, so the button follows that
                // page until the scroll settles; equalsIgnoreCase means "Default" or "DEFAULT"
                // also hides it.
                if (menuList.get(position).getName().equalsIgnoreCase("default")) {
                    ((MainActivity) activity).hideDeletePlayListButton();
                }
                else {
                    ((MainActivity) activity).showDeletePlayListButton();
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Restyles the tabs for the new selection, then applies the same rule on the
                // "default" name as onPageScrolled.
                tabs.updateTabStyles(true);
                if (menuList.get(position).getName().equalsIgnoreCase("default")) {
                    ((MainActivity) activity).hideDeletePlayListButton();
                }
                else {
                    ((MainActivity) activity).showDeletePlayListButton();
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the host activity's creation has finished; setFragmentTitle repeats the same
        // title for callers that need to set it again later.
        if (activity instanceof AppCompatActivity)
            ((MainActivity) activity).setScreenTitle(getString(R.string.my_playlist));
    }

    public void setFragmentTitle() {
        if (activity instanceof AppCompatActivity)
            ((MainActivity) activity).setScreenTitle(getString(R.string.my_playlist));
    }

    /**
     * Requires initViewPager to have run; before a non-empty response arrives, adapter is null.
     */
    public void confirmDeletePlayList(){
      ((FragmentPlayList) adapter.getRegisteredFragment(pager.getCurrentItem())).confirmDeletePlayList();
    }

    /**
     * Same precondition as confirmDeletePlayList: the current page must be a registered FragmentPlayList.
     */
    public void notifyAdapter(){
        ((FragmentPlayList) adapter.getRegisteredFragment(pager.getCurrentItem())).notifyAdapter();
    }
}
