/*
 * Jackson fills language_id and language_name. selected is excluded from mapping, so it starts
 * false after each parse and changes only through setSelected.
 */
package com.lorrilix.nexgtv.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One language of the filter screen. The selection is local.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LanguageModel {
    public String language_id;
    public String language_name;
    @JsonIgnore
    private boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
