/*
 * Hosts a tabbed pager of daily schedules for the channel in the "channel" argument, using the
 * tabs and pager fields inherited from BasePagerFragment. onCreateView only binds those two views;
 * onActivityCreated, which runs after it, logs the screen and wires the adapter, tabs and page
 * listener.
 */
package com.lorrilix.nexgtv.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.adapters.WeeklyScheduleAdapter;
import com.lorrilix.nexgtv.application.NexgTvApplication;
import com.lorrilix.nexgtv.firebase.FirebaseAnalyticsTracker;
import com.lorrilix.nexgtv.models.ChannelModel;
import com.lorrilix.nexgtv.utils.AppUtils;
import com.lorrilix.nexgtv.utils.MyViewPager;
import com.lorrilix.nexgtv.utils.PagerSlidingTabStrip;

public class WeeklyScheduleFragment extends BasePagerFragment {


    private View view;
    private Activity activity;
    private WeeklyScheduleAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_weekly_schedule, container, false);
        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        pager = (MyViewPager) view.findViewById(R.id.pager);
        return  view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ChannelModel channelModel = (ChannelModel) getArguments().getSerializable("channel");

        NexgTvApplication.getInstance().addScreenNameToExistingGAStack(channelModel.channel_name);
        // activity is only assigned further down, so the tracker is given getActivity() here.
        FirebaseAnalyticsTracker.getInstance(getActivity()).trackScreenView(this.getClass().getSimpleName());
        // The pages come from the list returned by AppUtils.getDaysAndDate(7), with the channel
        // passed to the adapter.
        adapter = new WeeklyScheduleAdapter(getChildFragmentManager(), AppUtils.getDaysAndDate(7),channelModel);
        pager.setAdapter(adapter);
        // Keeps up to four pages on each side of the current one alive; with the first tab
        // selected, pages 0 to 4 stay created.
        pager.setOffscreenPageLimit(4);
        tabs.setViewPager(pager);
        activity = getActivity();
        tabs.setTextColor(getResources().getColor(R.color.tab_strip_text_color_normal));
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Restyles the tabs on every page change so the tab strip follows the selected
                // page.
                tabs.updateTabStyles(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        AppUtils.getDaysAndDate(7);


    }


    /**
     * Gives other code access to the pager, for example to read or change the current page.
     */
    public MyViewPager getViewPager(){
        return pager;
    }

}
