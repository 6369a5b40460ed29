/*
 * Home feed response: result holds HomeModel items, count and the error fields come from the JSON,
 * and keys that don't match a property are collected in additionalProperties rather than dropped.
 * addDataToList lets a caller append further items onto the same result list.
 */
package com.lorrilix.nexgtv.models;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HomeContentModel {
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();
    public int count;
    private String last_updated_time;
    private int error_code;
    private String error_message;
    public List<HomeModel> result = new ArrayList<>();

    public int getError_code() {
        return error_code;
    }

    public String getLast_updated_time() {
        return last_updated_time;
    }

    public String getError_message() {
        return error_message;
    }

    public List<HomeModel> getResult() {
        return result;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    /**
     * Appends in order and keeps duplicates; a null argument throws NullPointerException.
     */
    public void addDataToList(List<HomeModel> newmodelItemList) {
        result.addAll(newmodelItemList);
    }
}
