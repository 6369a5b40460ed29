/*
 * Shows a fixed placeholder screen by inflating the under-development layout without attaching it
 * to the container; it holds no state and sends no requests.
 */
package com.lorrilix.nexgtv.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lorrilix.nexgtv.R;

public class UnderDevelopmentFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_under_development, container, false);
    }
}
