package com.lorrilix.nexgtv.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Channels with their now/next programmes (BROWSE_ALL_CHANNEL): one inner list per channel.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AllChannelResponseModel {
    public int error_code;
    public String error_message;
    /**
     * This stays an empty list, not null, when the reply has no result key.
     */
    public List<List<ShowModel>> result = new ArrayList<>();
}
