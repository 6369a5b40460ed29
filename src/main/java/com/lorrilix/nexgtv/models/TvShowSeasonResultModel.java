package com.lorrilix.nexgtv.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * One season of a show; season_image is a full image URL.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TvShowSeasonResultModel implements Serializable {
    public String _id;
    /**
     * Both are strings, so compare them as text or parse them first.
     */
    public String season_number;
    public String season_episode;
    public String season_image;
    public String code;
}
