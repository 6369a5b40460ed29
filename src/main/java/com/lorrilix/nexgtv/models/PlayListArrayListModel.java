/*
 * Jackson-mapped reply. getResult returns the same mutable list the model holds, and that list is
 * empty rather than null when the key is missing.
 */
package com.lorrilix.nexgtv.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's playlists (PLAYLIST action=getplaylist).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PlayListArrayListModel {
    public int error_code;
    public List<PlayListModel> result = new ArrayList<>();

    public List<PlayListModel> getResult() {
        return result;
    }
}
