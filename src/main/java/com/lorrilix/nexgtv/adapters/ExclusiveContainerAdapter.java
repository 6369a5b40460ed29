/*
 * Supplies the pages of a ViewPager from a list of MenuTabModel tabs, building a different content
 * fragment for each tab's type string. getItem picks the fragment class from the type and passes
 * the tab's menu_id, and marks every page as coming from "exclusive". Page titles come from
 * show_type, not from type. instantiateItem and destroyItem keep a position-to-fragment map, so
 * callers can reach live pages through getRegisteredFragment.
 */
package com.lorrilix.nexgtv.adapters;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lorrilix.nexgtv.fragments.LiveTvFragment;
import com.lorrilix.nexgtv.fragments.MobisodeFragment;
import com.lorrilix.nexgtv.fragments.MoviesFragment;
import com.lorrilix.nexgtv.fragments.SpotlightContentFragment;
import com.lorrilix.nexgtv.fragments.TvShowsFragment;
import com.lorrilix.nexgtv.fragments.VODFragment;
import com.lorrilix.nexgtv.models.MenuTabModel;

import java.util.List;

/**
 * This Adapter is used for exclusive
 * Custom FragmentPagerAdapter implementation
 */
public class ExclusiveContainerAdapter extends FragmentPagerAdapter {

    /**
     * Holds only fragments currently attached to the pager, keyed by page position; an entry is
     * added in instantiateItem and dropped in destroyItem.
     */
    SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
    private List<MenuTabModel> titles = null;

    @SuppressWarnings("deprecation")
    public ExclusiveContainerAdapter(FragmentManager fm, List<MenuTabModel> titleslist) {
        super(fm);
        this.titles = titleslist;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass either reuses the fragment the FragmentManager already holds for this
        // position or calls getItem to create it; both cases are recorded here.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed before the superclass detaches the fragment, so getRegisteredFragment returns
        // null for a page that is no longer live.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getRegisteredFragment(int position) {
        // Returns null for any position not currently instantiated.
        return registeredFragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position).show_type;
    }

    @Override
    public int getCount() {
        // The page count equals the tab list size.
        return titles.size();
    }

    @Override
    public Fragment getItem(int position) {
        // A type matching none of the branches leaves f null, and null is returned for that
        // position.
        Fragment f = null;

        // Matching ignores case and accepts spaced and unspaced spellings, so both "Live TV" and
        // "LIVETV" reach LiveTvFragment.
        if (titles.get(position).type.equalsIgnoreCase("live tv") || titles.get(position).type.equalsIgnoreCase("livetv")) {
            Bundle arg = new Bundle();
            arg.putString("header_tab_filter", titles.get(position).menu_id);
            arg.putString("type", "exclusive");
            arg.putString("from", "exclusive");
            f = new LiveTvFragment();
            f.setArguments(arg);


        } else if (titles.get(position).type.equalsIgnoreCase("movies") || titles.get(position).type.equalsIgnoreCase("movie")) {
            Bundle arg = new Bundle();
            arg.putString("header_tab_filter", titles.get(position).menu_id);
            arg.putString("type", "exclusive");
            arg.putString("from", "exclusive");
            f = new MoviesFragment();
            f.setArguments(arg);

        } else if (titles.get(position).type.equalsIgnoreCase("tv shows") || titles.get(position).type.equalsIgnoreCase("tvshows")) {
            Bundle arg = new Bundle();
            arg.putString("header_tab_filter", titles.get(position).menu_id);
            arg.putString("type", "exclusive");
            arg.putString("from", "exclusive");
            f = new TvShowsFragment();
            f.setArguments(arg);

        } else if (titles.get(position).type.equalsIgnoreCase("vod")) {
            // The VOD page gets no header_tab_filter; its menu name and id go to the constructor
            // instead.
            Bundle arg = new Bundle();
            arg.putString("type", "exclusive");
            arg.putString("from", "exclusive");
            f = new VODFragment(titles.get(position).menu_name,titles.get(position).menu_id);
            f.setArguments(arg);

        }else if (titles.get(position).type.equalsIgnoreCase("mobisodes")) {
            Bundle arg = new Bundle();
            arg.putString("header_tab_filter", titles.get(position).menu_id);
            arg.putString("type", "exclusive");
            arg.putString("from", "exclusive");
            f = new MobisodeFragment(titles.get(position).menu_name,titles.get(position).menu_id);
            f.setArguments(arg);
        }else if (titles.get(position).type.equalsIgnoreCase("mobisode")) {
            Bundle arg = new Bundle();
            arg.putString("header_tab_filter", titles.get(position).menu_id);
            arg.putString("type", "exclusive");
            arg.putString("from", "exclusive");
            f = new MobisodeFragment(titles.get(position).menu_name,titles.get(position).menu_id);
            f.setArguments(arg);
        }else if (titles.get(position).type.equalsIgnoreCase("spotlight")) {
            Bundle arg = new Bundle();
            arg.putString("header_tab_filter", titles.get(position).menu_id);
            arg.putString("type", "exclusive");
            arg.putString("from", "exclusive");
            // The spotlight fragment gets menu_id both through its constructor and as
            // header_tab_filter in the bundle.
            f = new SpotlightContentFragment(titles.get(position).menu_id);
            f.setArguments(arg);

        }
        return f;
    }
}
