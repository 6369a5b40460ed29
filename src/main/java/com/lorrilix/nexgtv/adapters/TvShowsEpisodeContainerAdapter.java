package com.lorrilix.nexgtv.adapters;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lorrilix.nexgtv.fragments.TvShowEpisodeFragment;
import com.lorrilix.nexgtv.fragments.TvShowPopularFragment;
import com.lorrilix.nexgtv.fragments.TvShowSeasonFragment;
import com.lorrilix.nexgtv.models.TvShowModel;

import java.util.List;

/**
 * Pager of a show's tabs (episodes, popular, seasons). Titles come from R.array.episode_menu_tab,
 * filtered by the container, so each page is picked by its title rather than its position.
 */
public class TvShowsEpisodeContainerAdapter extends FragmentPagerAdapter {

    private List<String> titles;
    private TvShowModel model;
    /**
     * Pages now attached, by position, so callers can reach a live fragment. Entries are dropped
     * when the pager destroys a page.
     */
    SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

    public TvShowsEpisodeContainerAdapter(FragmentManager fm, List<String> titles, TvShowModel model) {
        super(fm);
        this.titles = titles;
        this.model = model;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super may return a fragment restored by the FragmentManager without calling getItem, so
        // pages are registered here rather than in getItem.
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
        Fragment fragment;
        // Titles match case-insensitively. Any title other than episodes or seasons gives the
        // popular page.
        if (titles.get(position).equalsIgnoreCase("episodes")) {
            fragment = new TvShowEpisodeFragment(model);
        } else if (titles.get(position).equalsIgnoreCase("seasons")) {
            fragment = new TvShowSeasonFragment(model);
        } else {
            fragment = new TvShowPopularFragment(model);
        }
        // The pages show "All " + type under the show header, e.g. "All Episodes". The type joins
        // the model that their constructors keep in the arguments.
        Bundle bundle = fragment.getArguments();
        // getArguments must be non-null here. The page constructors set the arguments.
        bundle.putString("type", titles.get(position));
        fragment.setArguments(bundle);
        return fragment;
    }
}
