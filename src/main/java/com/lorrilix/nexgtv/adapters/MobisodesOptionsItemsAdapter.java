package com.lorrilix.nexgtv.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.lorrilix.nexgtv.models.MoviesContentModel;

/**
 * Mobisode rows: movie rows whose items go to playlists as mobisodes.
 */
public class MobisodesOptionsItemsAdapter extends MoviesOptionsItemsAdapter {

    public MobisodesOptionsItemsAdapter(Context context, MoviesContentModel moviesContentModel, Fragment fragment, String type) {
        // Same rows as movies; only the playlist type passed to getPlayList changes to "mobisode".
        super(context, moviesContentModel, fragment, type, "mobisode");
    }
}
