/*
 * Builds one intro page per entry in the InstructionModel result list, each an AppIntroFragment
 * given that entry's image public id, which also serves as its page title.
 */
package com.lorrilix.nexgtv.adapters;

import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lorrilix.nexgtv.fragments.AppIntroFragment;
import com.lorrilix.nexgtv.models.InstructionContentModel;
import com.lorrilix.nexgtv.models.InstructionModel;

import java.util.ArrayList;

public class InstructionScreenAdapter extends FragmentPagerAdapter {

    private InstructionModel model;
    private AppIntroFragment appIntroFragment;
    private ArrayList<Fragment> fragmentsList = new ArrayList<>();
    SparseArray<Fragment> registeredFragments = new SparseArray<>();


    public InstructionScreenAdapter(FragmentManager fm, InstructionModel model) {
        super(fm);


        this.model = model;

    }

    @Override
    public CharSequence getPageTitle(int position) {

        return model.getResult().get(position).image_public_id;
    }

    @Override
    public int getCount() {
        return model.getResult().size();
    }

    @Override
    public Fragment getItem(int position) {

        // FragmentPagerAdapter calls this only when no fragment exists yet for the position; the
        // field keeps just the most recently created one.
        appIntroFragment = new AppIntroFragment();

        appIntroFragment.setImagePublicId(model.getResult().get(position).image_public_id);

        return appIntroFragment;

    }

}
