package com.lorrilix.nexgtv.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One intro page: the public id of its full-screen image.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InstructionContentModel {
    /**
     * An id rather than a full URL, unlike TvShowSeasonResultModel.season_image.
     */
    public String image_public_id;
}
