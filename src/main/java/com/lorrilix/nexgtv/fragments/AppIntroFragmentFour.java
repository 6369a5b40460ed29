/*
 * Shows the fourth static intro page by inflating its layout, with nothing loaded or bound.
 */
package com.lorrilix.nexgtv.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lorrilix.nexgtv.R;

public class AppIntroFragmentFour extends Fragment {

    public AppIntroFragmentFour() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Returns the inflated layout directly, since nothing in it needs wiring.
        return inflater.inflate(R.layout.fragment_app_intro_four, container, false);
    }
}
