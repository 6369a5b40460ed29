/*
 * Hosts a two-tab pager, category and all channels, using the tabs and pager views inherited from
 * BasePagerFragment, and records screen views to the app's analytics stack and to Firebase. Page
 * changes keep the host MainActivity's action bar in step: the first tab hides the menus and the
 * other shows the filter icon. pos remembers the current page for setFragmentTitle, and the last
 * two methods find the live child page by its pager tag.
 */
package com.lorrilix.nexgtv.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.activities.MainActivity;
import com.lorrilix.nexgtv.adapters.TvGuideContainerAdapter;
import com.lorrilix.nexgtv.application.NexgTvApplication;
import com.lorrilix.nexgtv.firebase.FirebaseAnalyticsTracker;

public class TvGuideFragment extends BasePagerFragment {

    private TvGuideContainerAdapter adapter;
    private View view;
    private int pos = 0;
    private Activity activity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_tv_guide, container, false);

        // tabs and pager are inherited fields and must be assigned here before the pager or tab
        // strip is configured.
        tabs = view.findViewById(R.id.tabs);
        pager = view.findViewById(R.id.pager);

        activity = getActivity();

        //Google Analytics Tracker
        NexgTvApplication.getInstance().startNewGAStack(getString(R.string.tv_guide));
        //Firebase
        FirebaseAnalyticsTracker.getInstance(activity).trackScreenView(getClass().getSimpleName());

        // Clear channel list array before any tab click.
        NexgTvApplication.getInstance().clearChildList();

        // The index order matches the pos checks below: index 0 hides the menus, and index 1 shows
        // the filter icon and holds the channel list.
        final String tabTitles[] = {"CATEGORY", "ALL CHANNELS"};

        adapter = new TvGuideContainerAdapter(getChildFragmentManager(), tabTitles);

        // Bind the pager with the adapter
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                .getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        // A limit of 2 keeps both pages alive, so the tag lookups below can find either child
        // fragment while it is off screen.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(adapter);

        // Bind the tabs to the pager
        tabs.setViewPager(pager);

        tabs.setTextColor(getResources().getColor(R.color.tab_strip_text_color_normal));

        NexgTvApplication.getInstance().addScreenNameToExistingGAStack(tabTitles[0]);
        //Firebase
        FirebaseAnalyticsTracker.getInstance(activity).trackScreenView(getClass().getSimpleName());

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Updating pos during a drag, not only on selection, makes the action bar switch
                // as soon as the page starts moving.
                pos = position;
                if (position == 0) {
                    ((MainActivity) activity).hideActionBarMenus();
                } else {
                    ((MainActivity) activity).filterIcon(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int pos) {
                TvGuideFragment.this.pos = pos;
                tabs.updateTabStyles(true);
                if (pos == 0) {
                    ((MainActivity) activity).hideActionBarMenus();
                } else {
                    ((MainActivity) activity).filterIcon(true);
                }

                // Google Analytics Tracking
                if (NexgTvApplication.screensStrings.size() > 0) {
                    // Replaces the last entry of the analytics screen stack with the new tab name
                    // instead of stacking one entry per swipe.
                    NexgTvApplication.screensStrings.remove(NexgTvApplication.screensStrings.size() - 1);
                }
                NexgTvApplication.getInstance().addScreenNameToExistingGAStack(tabTitles[pos]);
                //Firebase
                FirebaseAnalyticsTracker.getInstance(activity).trackScreenView(TvGuideFragment.this.getClass().getSimpleName());

            }

        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Reapplies the action-bar state for the remembered page, e.g. when the host activity shows
     * this fragment again.
     */
    public void setFragmentTitle() {

        if (pos == 0) {
            ((MainActivity) activity).hideActionBarMenus();
        } else {
            ((MainActivity) activity).filterIcon(true);
        }
    }

    public void hitFilterService(Activity mActivity) {
        // Looks up the current page by the tag "android:switcher:<pager id>:<index>"; it returns
        // null if no fragment was registered under that tag.
        Fragment fragment = getChildFragmentManager().findFragmentByTag
                ("android:switcher:" + R.id.pager + ":" + pager.getCurrentItem());
        // Only the channel-list page is reloaded with the filter; for any other page nothing
        // happens.
        if (null != fragment && fragment instanceof AllChannelFragment) {
            ((AllChannelFragment) fragment).hitWebservice(mActivity);
        }
    }

    public void showOrHideFilterIcon() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag
                ("android:switcher:" + R.id.pager + ":" + pager.getCurrentItem());
        if (null != fragment) {
            if (fragment instanceof AllChannelFragment) {
                ((MainActivity) activity).filterIcon(true);
            } else
                ((MainActivity) activity).hideActionBarMenus();
        }
    }

}
