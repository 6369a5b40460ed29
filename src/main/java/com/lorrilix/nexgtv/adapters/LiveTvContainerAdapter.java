/*
 * Supplies the live TV pager with one page per MenuTabModel, titled by menu_name. A tab whose
 * menu_fix_flag is "Browse Channel" gets a ChannelFragment built with "epg"; every other tab gets
 * a LiveTvFragment with its id, name and source passed as arguments. Pages that currently exist
 * are tracked by position, added in instantiateItem and removed in destroyItem.
 */
package com.lorrilix.nexgtv.adapters;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lorrilix.nexgtv.fragments.ChannelFragment;
import com.lorrilix.nexgtv.fragments.LiveTvFragment;
import com.lorrilix.nexgtv.models.MenuTabModel;

import java.util.List;

public class LiveTvContainerAdapter extends FragmentPagerAdapter {

    private List<MenuTabModel> titles;
    SparseArray<Fragment> registeredFragments = new SparseArray<>();

    public LiveTvContainerAdapter(FragmentManager fm, List<MenuTabModel> data) {
        super(fm);
        titles = data;
    }

    /**
     * The pager is not told of the new list here; the caller has to call notifyDataSetChanged.
     */
    public void setTitles(List<MenuTabModel> titles) {
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position).menu_name;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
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
     * Returns null for positions whose fragment has not been created or has already been
     * destroyed.
     */
    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = null;
        // Compared ignoring case; a null menu_fix_flag throws NullPointerException.
        if (titles.get(position).menu_fix_flag.equalsIgnoreCase("Browse Channel")) {
            return new ChannelFragment("epg");
        } else {
            args = new Bundle();
            // LiveTvFragment reads the tab filter, type and source "livetv" from these arguments.
            args.putString("header_tab_filter", titles.get(position).menu_id);
            args.putString("type", titles.get(position).menu_name);
            args.putString("from", "livetv");
            Fragment frag = new LiveTvFragment();
            frag.setArguments(args);
            return frag;
        }


    }
}
