package com.lorrilix.nexgtv.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Reply of a show's season list. name, show_id, channel_logo and tvshow_keywords_name are not in
 * the reply: the season fragment copies them from the show.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TvShowSeasonModel implements Serializable {
    /**
     * These four stay null after parsing until the season fragment fills them from the show.
     */
    public String name;
    public String show_id;
    public String channel_logo;
    public List<String> tvshow_keywords_name;
    /**
     * Stays an empty list, not null, when the reply has no result key.
     */
    public List<TvShowSeasonResultModel> result = new ArrayList<>();

    public List<TvShowSeasonResultModel> getResult() {
        return result;
    }
}
