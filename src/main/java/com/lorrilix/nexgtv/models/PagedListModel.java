package com.lorrilix.nexgtv.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a content list (URL): count is the total for the query, result starts empty so pages
 * can be appended before any reply is parsed.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PagedListModel<T> {
    public int count;
    private int error_code;
    /**
     * Subclasses such as MoviesContentModel fix T, so Jackson knows the element type.
     */
    public List<T> result = new ArrayList<>();

    public int getError_code() {
        return error_code;
    }

    public List<T> getResult() {
        return result;
    }

    public void addDataToList(List<T> newItems) {
        // Appends as is, so a page loaded twice appears twice.
        result.addAll(newItems);
    }
}
