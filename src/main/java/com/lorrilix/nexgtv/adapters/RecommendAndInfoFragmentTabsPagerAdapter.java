/*
 * Supplies a two-page tab pager for one AssetModel. Page 0 is a RecommendFragment built from the
 * asset's code, and page 1 is an InfoFragment built from the whole model.
 */
package com.lorrilix.nexgtv.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.lorrilix.nexgtv.fragments.InfoFragment;
import com.lorrilix.nexgtv.fragments.RecommendFragment;
import com.lorrilix.nexgtv.models.AssetModel;

public class RecommendAndInfoFragmentTabsPagerAdapter extends FragmentStatePagerAdapter {
    final int PAGE_COUNT = 2;
    private Fragment fragment;
    private AssetModel model ;

    public RecommendAndInfoFragmentTabsPagerAdapter(FragmentManager fm , AssetModel model) {
        super(fm);
        this.model = model;
    }

    @Override
    public Fragment getItem(int tab) {
        // A new fragment is created each time the pager asks; the field keeps only the latest one.
        // The default case is never reached while getCount returns 2.
        switch (tab) {
            case 0:
                fragment = new RecommendFragment(model.code);
                return fragment;
            case 1:
                fragment = new InfoFragment(model);
                return fragment;
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? "RECOMMENDED" : "INFO";
    }
}
