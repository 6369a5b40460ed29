/*
 * Builds the pages of the movie tab pager from its MenuTabModel list. A tab whose menu_fix_flag is
 * "Browse Category" (matched ignoring case) gets the category page. Every other tab gets a content
 * page whose arguments carry the tab's id, its name and a source string. Subclasses override
 * newCategoryPage, newContentPage and from to reuse this layout for other sections.
 */
package com.lorrilix.nexgtv.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lorrilix.nexgtv.fragments.MovieCategoryFragment;
import com.lorrilix.nexgtv.fragments.MoviesFragment;
import com.lorrilix.nexgtv.models.MenuTabModel;

import java.util.List;

/**
 * Pager of movie tabs: a "Browse Category" tab shows the category grid, any other tab the movies of
 * that tab.
 */
public class MoviesContainerAdapter extends VodContainerAdapter {

    /**
     * Kept next to the parent's copy so that getItem reads the same list; setTitles updates both.
     */
    private List<MenuTabModel> titles;

    public MoviesContainerAdapter(FragmentManager fm, List<MenuTabModel> titles) {
        super(fm, titles);
        this.titles = titles;
    }

    @Override
    public void setTitles(List<MenuTabModel> titles) {
        super.setTitles(titles);
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        MenuTabModel tab = titles.get(position);
        // Matched ignoring case, so "browse category" picks the category page as well.
        if (tab.menu_fix_flag.equalsIgnoreCase("Browse Category"))
            return newCategoryPage();
        // Example: a tab with menu_id "12" and menu_name "Action" gives a content page with
        // header_tab_filter "12", type "Action" and from "movie".
        Bundle bundle = new Bundle();
        bundle.putString("header_tab_filter", tab.menu_id);
        bundle.putString("type", tab.menu_name);
        bundle.putString("from", from());
        Fragment fragment = newContentPage();
        fragment.setArguments(bundle);
        return fragment;
    }

    protected Fragment newCategoryPage() {
        return new MovieCategoryFragment();
    }

    protected Fragment newContentPage() {
        return new MoviesFragment();
    }

    protected String from() {
        return "movie";
    }
}
