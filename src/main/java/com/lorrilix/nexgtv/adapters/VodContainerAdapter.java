/*
 * Supplies the pages of a VOD pager from a list of menu tabs, each titled by its menu_name. A tab
 * whose menu_fix_flag matches "Browse Category", ignoring case, gets a VODCategoryFragment. Any
 * other tab gets a VODFragment built from the tab's name and id, with type and a "vod" origin as
 * arguments. Attached pages are tracked by position through instantiateItem and destroyItem for
 * getRegisteredFragment.
 */
package com.lorrilix.nexgtv.adapters;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lorrilix.nexgtv.fragments.VODCategoryFragment;
import com.lorrilix.nexgtv.fragments.VODFragment;
import com.lorrilix.nexgtv.models.MenuTabModel;

import java.util.List;

public class VodContainerAdapter extends FragmentPagerAdapter {

    private List<MenuTabModel> titles;
    SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

    public VodContainerAdapter(FragmentManager fm, List<MenuTabModel> titles) {
        super(fm);
        this.titles = titles;
    }

    public void setTitles(List<MenuTabModel> titles) {
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position).menu_name;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super reuses a fragment the manager still holds, so getItem runs only on first creation;
        // the map is refreshed either way.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The entry is removed before super tears the page down, so a lookup never returns a page
        // being destroyed.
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


        // This is checked before the bundle is filled, so the category page gets no arguments.
        if (titles.get(position).menu_fix_flag.equalsIgnoreCase("Browse Category")){

            return new VODCategoryFragment();
        }

        bundle.putString("type",titles.get(position).menu_name);
        bundle.putString("from","vod");


        // Name and id go to the constructor, and the bundle adds type and origin on top.
        VODFragment vodFragment = new VODFragment(titles.get(position).menu_name,titles.get(position).menu_id);
        vodFragment.setArguments(bundle);

        return vodFragment;
    }
}
