/*
 * Reuses the movie tab pager for the spotlight section by overriding its three hooks. Category
 * tabs open SpotlightCategoryFragment, other tabs open SpotlightContentFragment, and content pages
 * receive "spotlight" as their from argument.
 */
package com.lorrilix.nexgtv.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lorrilix.nexgtv.fragments.SpotlightCategoryFragment;
import com.lorrilix.nexgtv.fragments.SpotlightContentFragment;
import com.lorrilix.nexgtv.models.MenuTabModel;

import java.util.List;

/**
 * Pager of spotlight tabs, laid out like the movie tabs with the spotlight screens.
 */
public class SpotlightContainerAdapter extends MoviesContainerAdapter {

    public SpotlightContainerAdapter(FragmentManager fm, List<MenuTabModel> titles) {
        super(fm, titles);
    }

    @Override
    protected Fragment newCategoryPage() {
        return new SpotlightCategoryFragment();
    }

    @Override
    protected Fragment newContentPage() {
        return new SpotlightContentFragment();
    }

    @Override
    protected String from() {
        // Goes into the "from" argument of each content page, in place of "movie".
        return "spotlight";
    }
}
