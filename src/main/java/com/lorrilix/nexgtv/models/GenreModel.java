package com.lorrilix.nexgtv.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One genre of the filter screen; the name comes in the category_name key. The selection is local.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GenreModel {
    public String genre_id;
    public String category_name;
    @JsonIgnore
    private boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
