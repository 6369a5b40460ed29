/*
 * Plain Jackson-mapped category row; every value is a String, so counts such as subcategory_count
 * and videoCount must be parsed before any numeric use.
 */
package com.lorrilix.nexgtv.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * One category; subcategory_count "0" marks a leaf.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CategoriesContentModel implements Serializable {
    public String category_code;
    public String category_name;
    public String subcategory_count;
    public String image_public_id;
    public String videoCount;
}
