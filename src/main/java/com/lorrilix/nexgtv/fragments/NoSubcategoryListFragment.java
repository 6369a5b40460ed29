/*
 * Holds a swipe-refreshable list, a progress bar and an empty-state message, and gives callers
 * three visibility states to switch between around a load: loading, loaded with or without
 * content, and a plain loaded state.
 */
package com.lorrilix.nexgtv.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorrilix.nexgtv.R;

public class NoSubcategoryListFragment extends BaseFragment {
    ListView mlistView;
    ProgressBar bar;
    SwipeRefreshLayout swipeRefreshLayout;
    RelativeLayout parentLayout;
    TextView emptyText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored in the inherited mView field rather than a local variable.
        mView = inflater.inflate(R.layout.no_subcategory_fragment_list, container, false);
        mlistView = (ListView) mView.findViewById(R.id.listView);
        bar = (ProgressBar) mView.findViewById(R.id.bar);
        swipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_refresh_layout);
        parentLayout = (RelativeLayout) mView.findViewById(R.id.rl_parent);
        emptyText = (TextView) mView.findViewById(R.id.emptyText);
        return mView;
    }

    /**
     * Also hides the empty text, so an earlier message does not stay on screen during a reload.
     */
    public void showProgress() {
        mlistView.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        bar.setVisibility(View.VISIBLE);
    }
    /**
     * isEmpty true hides the list and shows the message
     * text, and false does the opposite.
     */
    public void hideProgress(boolean isEmpty, String message) {
        mlistView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        emptyText.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        emptyText.setText(message);
        bar.setVisibility(View.GONE);
    }
    /**
     * Unlike the two-argument form, this leaves emptyText's visibility and text as they were, so
     * an earlier empty message can stay visible next to the list.
     */
    public void hideProgress() {
        mlistView.setVisibility(View.VISIBLE);
        bar.setVisibility(View.GONE);
    }
}
