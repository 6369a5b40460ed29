/*
 * Serializable TV show entry bound from JSON, holding name, image, keyword list, episode and
 * season totals, rating, availability and content ids; it has no derived helpers, so callers read
 * the fields directly.
 */
package com.lorrilix.nexgtv.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TvShowModel implements Serializable {
    public String _id;
    public String tvshow_name;
    public String tvshow_image;
    public List<String> tvshow_keywords_name;
    public String total_episode;
    public String total_season;
    public String rating;
    public List<BitFrameModel> bit_frame;
    public String image_public_id;
    public String channel_logo;
    public String tvshow_content_id;
    public String synopsis;
    public String code;
    public String channel_public_image_id;
    public String content_type;
    public String content_availability;
    public String content_id;
}
