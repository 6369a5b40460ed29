/*
 * Supplies the pages of a show-browsing pager from a list of menu tabs, one page per entry, each
 * titled by its menu_name. A tab flagged "Browse Channel" gets a ChannelFragment; every other tab
 * gets a TvShowsFragment with the tab id, name and a "tvshows" origin as arguments.
 * instantiateItem and destroyItem keep a position-to-fragment map of the pages currently attached,
 * which getRegisteredFragment reads.
 */
package com.lorrilix.nexgtv.adapters;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lorrilix.nexgtv.fragments.ChannelFragment;
import com.lorrilix.nexgtv.fragments.TvShowsFragment;
import com.lorrilix.nexgtv.models.MenuTabModel;

import java.util.List;

public class TvShowsContainerAdapter extends FragmentPagerAdapter {

    private List<MenuTabModel> titles;
    /**
     * Holds only live pages; a lookup returns null for a position not yet created or already
     * destroyed.
     */
    SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

    public TvShowsContainerAdapter(FragmentManager fm, List<MenuTabModel> titles) {
        super(fm);
        this.titles = titles;
    }

    /**
     * Only the list is swapped here; notifyDataSetChanged is not called.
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
        // super hands back the fragment the manager still holds for this position, so getItem runs
        // only when none exists; the map is updated either way.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Fragment getItem(int position) {

        Bundle bundle=new Bundle();


        // The match ignores case, so "browse channel" also selects the channel page, which is
        // given no bundle.
        if (titles.get(position).menu_fix_flag.equalsIgnoreCase("Browse Channel")){

            return new ChannelFragment("tvshows");
        }

        bundle.putString("header_tab_filter",titles.get(position).menu_id);
        bundle.putString("type",titles.get(position).menu_name);
        bundle.putString("from","tvshows");

        TvShowsFragment tvShowsMainFragment = new TvShowsFragment();
        tvShowsMainFragment.setArguments(bundle);
        return tvShowsMainFragment;
    }
}
