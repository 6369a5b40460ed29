/*
 * Shows the seventh static intro page by inflating its layout; it loads no data and binds no
 * views.
 */
package com.lorrilix.nexgtv.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lorrilix.nexgtv.R;

public class AppIntroFragmentSeven extends Fragment {

    private Activity activity;

    /**
     * Empty public constructor so the system can recreate the page.
     */
    public AppIntroFragmentSeven() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_app_intro_seven, container, false);
        activity = getActivity();

        return view;
    }
}
