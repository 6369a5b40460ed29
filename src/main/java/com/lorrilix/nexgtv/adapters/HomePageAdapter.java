/*
 * Supplies fragments to a pager with one page per entry in the titles array. Live fragments are
 * tracked by position in registeredFragments, added in instantiateItem and removed in destroyItem,
 * so callers can reach the page currently shown. Positions 0 to 2 each get an
 * UnderDevelopmentFragment; any later position gets null.
 */
package com.lorrilix.nexgtv.adapters;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.lorrilix.nexgtv.fragments.UnderDevelopmentFragment;

public class HomePageAdapter extends FragmentStatePagerAdapter  {
    SparseArray<Fragment> registeredFragments = new SparseArray<>();

    private String[] titles= {"Title1","Title2","Title3"};

    public HomePageAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        this.titles = titles;

    }

    /**
     * Page count follows the new array length, so the pager must be told of the change through
     * notifyDataSetChanged.
     */
    public void setTitles(String[] titles){

        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        return titles[position];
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
     * Returns null for a position whose fragment is not currently instantiated.
     */
    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
                        case 0:
                            return new UnderDevelopmentFragment();
                        case 1:
                            return new UnderDevelopmentFragment();
                        case 2:
                            return new UnderDevelopmentFragment();
                    }
                    return null;

    }

    @Override
    public int getCount() {
        return titles.length;
    }


}
