/*
 * Pages tabs built from a List of MenuTabModel entries and picks each page's fragment from the
 * entry's type, compared ignoring case. Most fragments get a Bundle with header_tab_filter set to
 * the entry's menu_id and with type and from both set to "original". The vod fragment gets no
 * header_tab_filter and instead receives the menu name and id through its constructor.
 * MobisodeFragment and SpotlightContentFragment also take menu values as constructor arguments.
 * FragmentPagerAdapter calls getItem only when the fragment for that position is not already in
 * the manager.
 */
package com.lorrilix.nexgtv.adapters;

import android.os.Bundle;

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

public class OriginalContainerAdapter  extends FragmentPagerAdapter {

    /**
     * Tab order, count, titles and fragment choice all come from this list, which is held by
     * reference.
     */
    private List<MenuTabModel> titles;

    // This contains the tab headers

    public OriginalContainerAdapter(FragmentManager fm, List<MenuTabModel> menus){
        super(fm);
        this.titles = menus;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The tab header uses show_type, while the fragment is chosen from type, so the two fields
        // can differ.
        return titles.get(position).show_type;
    }

    @Override
    public int getCount() {
        // One page per menu entry, including entries whose type matches no branch in getItem.
        return titles.size();
    }

    // menu_name, menu_id, show_type, type

    @Override
    public Fragment getItem(int position) {
        // Stays null when the type matches none of the branches, and null is what gets returned.
        Fragment fragment = null;
        // Both spellings are accepted, e.g. "Movie" and "movies" both open MoviesFragment.
        if ((titles.get(position).type.equalsIgnoreCase("movies")) || (titles.get(position).type.equalsIgnoreCase("movie"))) {
            Bundle args = new Bundle();
            args.putString("header_tab_filter", titles.get(position).menu_id);
            args.putString("type", "original");
            args.putString("from", "original");
            fragment = new MoviesFragment(); // movies.
            fragment.setArguments(args);
        } else if ((titles.get(position).type.equalsIgnoreCase("live tv")) || (titles.get(position).type.equalsIgnoreCase("livetv"))) {
            Bundle args = new Bundle();
            args.putString("header_tab_filter", titles.get(position).menu_id);
            args.putString("type", "original");
            args.putString("from", "original");
            fragment = new LiveTvFragment(); // live tv.
            fragment.setArguments(args);
        } else if ((titles.get(position).type.equalsIgnoreCase("tv shows")) || (titles.get(position).type.equalsIgnoreCase("tvshows"))) {
            Bundle args = new Bundle();
            args.putString("header_tab_filter", titles.get(position).menu_id);
            args.putString("type", "original");
            args.putString("from", "original");
            fragment = new TvShowsFragment(); // tvshows.
            fragment.setArguments(args);
        } else if (titles.get(position).type.equalsIgnoreCase("mobisodes")) {
            Bundle args = new Bundle();
            args.putString("header_tab_filter", titles.get(position).menu_id);
            args.putString("type", "original");
            args.putString("from", "original");
            fragment = new MobisodeFragment(titles.get(position).menu_name, titles.get(position).menu_id); // mobisodes.
            fragment.setArguments(args);
        }  else if (titles.get(position).type.equalsIgnoreCase("mobisode")) {
            Bundle args = new Bundle();
            args.putString("header_tab_filter", titles.get(position).menu_id);
            args.putString("type", "original");
            args.putString("from", "original");
            fragment = new MobisodeFragment(titles.get(position).menu_name, titles.get(position).menu_id); // mobisodes.
            fragment.setArguments(args);
        } else if (titles.get(position).type.equalsIgnoreCase("vod")) {
            Bundle args = new Bundle();
            args.putString("type", "original");
            args.putString("from", "original");
            fragment = new VODFragment(titles.get(position).menu_name, titles.get(position).menu_id); // vod.
            fragment.setArguments(args);

        } else if (titles.get(position).type.equalsIgnoreCase("spotlight")) {
            Bundle args = new Bundle();
            args.putString("header_tab_filter", titles.get(position).menu_id);
            args.putString("type", "original");
            args.putString("from", "original");
            // Gets menu_id both as a constructor argument and as header_tab_filter.
            fragment = new SpotlightContentFragment(titles.get(position).menu_id); // spotlight.
            fragment.setArguments(args);
        }
        return fragment;
    }

}
