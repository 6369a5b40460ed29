package com.lorrilix.nexgtv.fragments;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's list and pager fragments; mView holds the root view that a subclass inflates
 * in onCreateView.
 */
public class BaseFragment extends Fragment {

    /**
     * Package-private, so only fragments in this package set and read it.
     */
    View mView;
}
