package com.lorrilix.nexgtv.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Category list (CATEGORY); result starts empty and stays mutable, callers clear it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CategoriesModel implements Serializable {
    public List<CategoriesContentModel> result = new ArrayList<>();

    /**
     * Returns the live list, not a copy, so clearing it empties this model.
     */
    public List<CategoriesContentModel> getResult() {
        return result;
    }
}
