/*
 * Adds two actions to the menu of each spotlight row: playing the movie's trailer, and adding the
 * item to a playlist of this adapter's playlist type. Both go through MainActivity. The trailer
 * action sets MainActivity's charge_code to the trailer and asks for its video URL. The playlist
 * action calls getPlayList with the type. Subclasses pass their own type through the
 * package-private constructor, as the mobisode rows do with "mobisode".
 */
package com.lorrilix.nexgtv.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.activities.MainActivity;
import com.lorrilix.nexgtv.models.MoviesContentModel;
import com.lorrilix.nexgtv.models.MoviesModel;

/**
 * Movie rows: the spotlight row, with the trailer in the row's menu and movies added to playlists
 * as their own type.
 */
public class MoviesOptionsItemsAdapter extends SpotlightOptionsItemsAdapter {

    /**
     * Passed to MainActivity.getPlayList. It is "movie" unless a subclass constructor passes
     * another type.
     */
    private final String playListType;

    public MoviesOptionsItemsAdapter(Context context, MoviesContentModel moviesContentModel, Fragment fragment, String type) {
        this(context, moviesContentModel, fragment, type, "movie");
    }

    MoviesOptionsItemsAdapter(Context context, MoviesContentModel moviesContentModel, Fragment fragment, String type, String playListType) {
        super(context, moviesContentModel, type);
        // Sets the fragment field of the parent class; the parent's constructor used here does not
        // take it.
        this.fragment = fragment;
        this.playListType = playListType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View row = super.getView(position, convertView, parent);
        final ViewHolder holder = (ViewHolder) row.getTag();
        final View menu = row.findViewById(R.id.rel_menu);
        final MoviesModel moviesModel = getItem(position);
        // The trailer entry shows only when the trailer string has more than three characters, so
        // a null, empty or very short value hides it.
        holder.tv_trailer.setVisibility(moviesModel.trailor != null && moviesModel.trailor.length() > 3 ? View.VISIBLE : View.GONE);
        // The row's dialog and menu are closed before playback starts, so the row is back in its
        // normal state when the user returns.
        holder.tv_trailer.setOnClickListener(v -> {
            holder.lin_dialog.setVisibility(View.GONE);
            menu.setVisibility(View.GONE);
            ((MainActivity) mContext).charge_code = moviesModel.trailor;
            ((MainActivity) mContext).getVideoUrlFromChargeCode();
        });
        // Only the type reaches getPlayList here; nothing about the row's item is set on
        // MainActivity in this handler.
        holder.tvAddPlaylist.setOnClickListener(v -> {
            holder.lin_dialog.setVisibility(View.GONE);
            menu.setVisibility(View.GONE);
            ((MainActivity) mContext).getPlayList(playListType);
        });
        return row;
    }
}
