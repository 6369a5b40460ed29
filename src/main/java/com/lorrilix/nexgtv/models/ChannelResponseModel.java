/*
 * Jackson fills this holder and skips unknown keys; result stays an empty list when the reply has
 * no result key.
 */
package com.lorrilix.nexgtv.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Channel list (LIVE_TV_CHANNEL).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChannelResponseModel {
    public int error_code;
    public String error_message;
    public List<ChannelModel> result = new ArrayList<>();
}
