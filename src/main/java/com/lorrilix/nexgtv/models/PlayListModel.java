/*
 * Jackson-mapped pair of playlist id and display name; the getters return the public fields
 * unchanged.
 */
package com.lorrilix.nexgtv.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One of the user's playlists.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PlayListModel {
    public String playlistid;
    public String name;

    public String getPlaylistid() {
        return playlistid;
    }

    public String getName() {
        return name;
    }
}
