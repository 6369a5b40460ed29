package com.lorrilix.nexgtv.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of an episode list; count is the total number of matching episodes, used for paging.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TvShowEpisodeContentModel {
    /**
     * The total number of matching episodes, not the page size; result.size() reaching count means
     * every page is loaded.
     */
    public int count;
    private int error_code;
    public List<TvShowEpisodeModel> result = new ArrayList<>();

    public int getError_code() {
        return error_code;
    }

    public List<TvShowEpisodeModel> getResult() {
        return result;
    }

    /**
     * Appends as is, so a page fetched twice is listed twice.
     */
    public void addDataToList(List<TvShowEpisodeModel> newmodelItemList) {
        result.addAll(newmodelItemList);
    }
}
