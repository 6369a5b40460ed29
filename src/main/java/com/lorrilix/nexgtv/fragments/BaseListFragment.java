/*
 * Inflates a list layout holding a grid, a progress bar, a pull-to-refresh container and
 * empty-state views, and keeps references to them. Three helpers switch those views between
 * loading, content and empty states.
 */
package com.lorrilix.nexgtv.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorrilix.nexgtv.R;

public class BaseListFragment extends BaseFragment {

    GridView mlistView;
    ProgressBar bar;
    TextView emptyText;
    SwipeRefreshLayout swipeRefreshLayout;
    Boolean isPullToRefresh = false;
    RelativeLayout parentLayout;
    TextView empty_state_text;
    LinearLayout lin_empty_state;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root goes into the inherited mView field; every lookup below depends on
        // fragment_list containing these ids.
        mView = inflater.inflate(R.layout.fragment_list, container, false);
        mlistView = mView.findViewById(R.id.listView);
        bar = mView.findViewById(R.id.bar);
        swipeRefreshLayout = mView.findViewById(R.id.swipe_refresh_layout);
        parentLayout = mView.findViewById(R.id.rl_parent);
        emptyText = mView.findViewById(R.id.emptyText);
        empty_state_text = mView.findViewById(R.id.empty_text);
        lin_empty_state = mView.findViewById(R.id.empty_state);
        return mView;
    }

    /**
     * Hides the grid and the empty text while loading; lin_empty_state is not touched here.
     */
    public void showProgress() {
        mlistView.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        bar.setVisibility(View.VISIBLE);
    }

    /**
     * With isEmpty true, the grid is hidden and the message is shown; with false, the grid is
     * shown and the empty text is hidden, though the message is still set on it.
     */
    public void hideProgress(boolean isEmpty, String message) {
        mlistView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        emptyText.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        emptyText.setText(message);
        bar.setVisibility(View.GONE);
    }

    /**
     * Shows the grid and hides the bar, leaving the empty text in whatever state it had.
     */
    public void hideProgress() {
        mlistView.setVisibility(View.VISIBLE);
        bar.setVisibility(View.GONE);
    }

}
