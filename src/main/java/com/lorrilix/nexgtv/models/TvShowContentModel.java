package com.lorrilix.nexgtv.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the TV show list; count is the total number of matches, used for paging.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TvShowContentModel {
    /**
     * The total number of matches, not the page size; result.size() reaching count means all pages
     * are loaded.
     */
    public int count;
    private int error_code;
    public List<TvShowModel> result = new ArrayList<>();

    public int getError_code() {
        return error_code;
    }

    public List<TvShowModel> getResult() {
        return result;
    }

    /**
     * Appends as is, with no duplicate check.
     */
    public void addDataToList(List<TvShowModel> newmodelItemList) {
        result.addAll(newmodelItemList);
    }
}
