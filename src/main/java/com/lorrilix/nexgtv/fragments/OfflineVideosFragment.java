/*
 * Shows the under-development layout for offline videos and puts the offline-videos title on the
 * host MainActivity. The title is set when the activity is created and again each time
 * setFragmentTitle is called.
 */
package com.lorrilix.nexgtv.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.activities.MainActivity;

/**
 * This Fragment is the Offline Videos screen, showing the under development layout
 */
public class OfflineVideosFragment extends Fragment {

    private Activity activity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_under_development, container, false);
        // activity is captured here, so a setFragmentTitle call made before the view exists finds
        // it null and does nothing.
        activity = getActivity();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (activity instanceof AppCompatActivity) {
            ((MainActivity) activity).setScreenTitle(getString(R.string.offline_videos));
        }



    }

    /**
     * This method is used to set the Screen Title
     */
    public void setFragmentTitle() {

        if (activity instanceof AppCompatActivity) {
            ((MainActivity) activity).setScreenTitle(getString(R.string.offline_videos));

        }
    }
}
