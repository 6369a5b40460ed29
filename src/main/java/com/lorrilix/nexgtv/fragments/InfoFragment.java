/*
 * Shows an asset's details from arguments filled in by the asset constructor: title, upper-cased
 * type, duration, languages, release date and synopsis. Keeping them in the arguments rather than
 * in fields lets a fragment recreated through the empty constructor still find them.
 */
package com.lorrilix.nexgtv.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.models.AssetModel;

/**
 * INFO tab of the player: the details of the asset playing.
 */
public class InfoFragment extends Fragment {

    /**
     * Used when the system recreates the fragment; the arguments are restored along with it.
     */
    public InfoFragment() {
    }

    public InfoFragment(AssetModel asset) {
        Bundle bundle = new Bundle();
        // Falls back to asset.title when name is null.
        bundle.putString("title", asset.name != null ? asset.name : asset.title);
        bundle.putString("type", asset.type);
        bundle.putString("duration", asset.getDuration());
        bundle.putString("languages", asset.languages);
        bundle.putString("release_date", asset.release_date);
        bundle.putString("synopsis", asset.synopsis);
        setArguments(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info, container, false);
        Bundle asset = getArguments();
        ((TextView) view.findViewById(R.id.tv_title)).setText(asset.getString("title"));
        ((TextView) view.findViewById(R.id.type)).setText(asset.getString("type", "").toUpperCase());
        ((TextView) view.findViewById(R.id.tv_duration)).setText(getString(R.string.content_info_duration) + ": " + asset.getString("duration", ""));
        ((TextView) view.findViewById(R.id.tv_languages)).setText(getString(R.string.content_info_languages) + ": " + asset.getString("languages", ""));
        ((TextView) view.findViewById(R.id.tv_release_date)).setText(getString(R.string.content_info_release_date) + ": " + asset.getString("release_date", ""));
        ((TextView) view.findViewById(R.id.tv_synopsis)).setText(asset.getString("synopsis"));
        return view;
    }
}
