package com.lorrilix.nexgtv.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of live programmes (URL type=livetv); count is the total for the query.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LiveTvContentModel {
    /**
     * The query total, not the size of this page; once result.size() reaches count, all pages are
     * in.
     */
    public int count;
    private int error_code;
    /**
     * Starts empty so addDataToList can append before any response is parsed.
     */
    public List<ShowModel> result = new ArrayList<>();

    public int getError_code() {
        return error_code;
    }

    public List<ShowModel> getResult() {
        return result;
    }

    public void addDataToList(List<ShowModel> newItems) {
        // Appends as is, so a page loaded twice appears twice.
        result.addAll(newItems);
    }
}
