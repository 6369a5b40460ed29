/*
 * Supplies the pages of a tabbed weekly schedule, creating a new WeeklyContentFragment for each
 * position with arguments for a type flag, the channel and one date string. Position 0 gets type
 * "1" and the rest "0". The date is the entry at the same index of AppUtils.getDate(7). Page count
 * and tab labels both come from titles, so titles longer than that date array make getItem throw
 * for the extra positions. instantiateItem and destroyItem keep registeredFragments in step with
 * the live pages, so callers can reach them by position.
 */
package com.lorrilix.nexgtv.adapters;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.lorrilix.nexgtv.fragments.WeeklyContentFragment;
import com.lorrilix.nexgtv.models.ChannelModel;
import com.lorrilix.nexgtv.utils.AppUtils;

public class WeeklyScheduleAdapter extends FragmentStatePagerAdapter {
    /**
     * The constructor overwrites this initial array.
     */
    private String titles[] = {"Title1", "Title2", "Title3"};
    private ChannelModel channelModel;
    /**
     * Holds only pages the pager has instantiated and not yet destroyed.
     */
    SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

    /**
     * getCount and getPageTitle read this array directly, so the pager picks up a new length only
     * after notifyDataSetChanged.
     */
    public void setTitles(String[] titles) {
        this.titles = titles;
    }

    public WeeklyScheduleAdapter(FragmentManager fm, String[] titles,ChannelModel channelModel) {
        super(fm);
        this.titles = titles;
        this.channelModel = channelModel;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may hand back a restored fragment without calling getItem, so recording
        // it here also covers pages rebuilt from saved state.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Returns null for a position whose page is not currently alive.
     */
    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        // A fresh Bundle per call keeps each page's arguments separate.
        Bundle bundle = new Bundle();
        // Recomputed every time a page is created, and indexed by the page position.
        String date[] = AppUtils.getDate(7);
        switch (position) {
            case 0:
                Fragment weeklyContentFragmentToday = new WeeklyContentFragment();
                bundle.putString("type", "1");
                bundle.putSerializable("channel", channelModel);
                bundle.putString("date",date[position]);
                weeklyContentFragmentToday.setArguments(bundle);
                return weeklyContentFragmentToday;
            case 1:
                Fragment weeklyContentFragmentDay1 = new WeeklyContentFragment();
                bundle.putString("type", "0");
                bundle.putSerializable("channel", channelModel);
                bundle.putString("date",date[position]);
                weeklyContentFragmentDay1.setArguments(bundle);
                return weeklyContentFragmentDay1;
            case 2:
                Fragment weeklyContentFragmentDay2 = new WeeklyContentFragment();
                bundle.putString("type", "0");
                bundle.putSerializable("channel", channelModel);
                bundle.putString("date",date[position]);
                weeklyContentFragmentDay2.setArguments(bundle);
                return weeklyContentFragmentDay2;
            case 3:
                Fragment weeklyContentFragmentDay3 = new WeeklyContentFragment();
                bundle.putString("type", "0");
                bundle.putSerializable("channel", channelModel);
                bundle.putString("date",date[position]);
                weeklyContentFragmentDay3.setArguments(bundle);
                return weeklyContentFragmentDay3;
            case 4:
                Fragment weeklyContentFragmentDay4 = new WeeklyContentFragment();
                bundle.putString("type", "0");
                bundle.putSerializable("channel", channelModel);
                bundle.putString("date",date[position]);
                weeklyContentFragmentDay4.setArguments(bundle);
                return weeklyContentFragmentDay4;
            case 5:
                Fragment weeklyContentFragmentDay5 = new WeeklyContentFragment();
                bundle.putString("type", "0");
                bundle.putSerializable("channel", channelModel);
                bundle.putString("date",date[position]);
                weeklyContentFragmentDay5.setArguments(bundle);
                return weeklyContentFragmentDay5;
            case 6:
                Fragment weeklyContentFragmentDay6 = new WeeklyContentFragment();
                bundle.putString("type", "0");
                bundle.putSerializable("channel", channelModel);
                bundle.putString("date",date[position]);
                weeklyContentFragmentDay6.setArguments(bundle);
                return weeklyContentFragmentDay6;
            // Positions past 6 build the same kind of page as 1 to 6 and still read
            // date[position].
            default:
                Fragment defFragment = new WeeklyContentFragment();
                bundle.putString("type", "0");
                bundle.putSerializable("channel", channelModel);
                bundle.putString("date",date[position]);
                defFragment.setArguments(bundle);
                return defFragment;
        }
    }


}
