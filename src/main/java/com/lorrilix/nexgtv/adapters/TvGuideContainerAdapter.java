/*
 * Supplies the fragments for a view pager with one page per title: page 0 is a CategoryFragment,
 * page 1 an AllChannelFragment, and any further page another CategoryFragment. It also keeps a
 * position-keyed record of the fragments the pager currently holds, so callers can reach a live
 * page through getRegisteredFragment.
 */
package com.lorrilix.nexgtv.adapters;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lorrilix.nexgtv.fragments.AllChannelFragment;
import com.lorrilix.nexgtv.fragments.CategoryFragment;

public class TvGuideContainerAdapter extends FragmentPagerAdapter {

    SparseArray<Fragment> registeredFragments = new SparseArray<>();
    private String titles[] = {"Title1", "Title2", "Title3"};


    public TvGuideContainerAdapter(FragmentManager fm, String titles[]) {
        super(fm);
        // The caller's array replaces the default titles, so the page count equals its length and
        // each title is read by position.
        this.titles = titles;

    }

    /**
     * Only the array is swapped; the pager picks up a new page count after notifyDataSetChanged.
     */
    public void setTitles(String[] titles) {
        this.titles = titles;
    }

    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Record the fragment the superclass created or restored; destroyItem removes it again, so
        // getRegisteredFragment returns null for any page not currently alive.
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
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new CategoryFragment();
            case 1:
                return new AllChannelFragment();
            default:
                return new CategoryFragment();
        }
    }
}
