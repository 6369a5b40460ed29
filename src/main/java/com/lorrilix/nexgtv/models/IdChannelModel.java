package com.lorrilix.nexgtv.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Mongo-style id object, {"$id": "..."}; Serializable because ChannelModel travels in a Bundle.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IdChannelModel implements Serializable {
    /**
     * Named $id so that Jackson maps the "$id" key without an annotation.
     */
    public String $id;
}
