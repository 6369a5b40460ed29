/*
 * Response envelope carrying error_code and error_message alongside account fields, operator
 * choices and an optional assetData; unknown keys are ignored.
 */
package com.lorrilix.nexgtv.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AssetResponseModel {

    public int error_code;
    public String mobile;
    public String error_message;
    /**
     * isVerify defaults to "0" and operator to an empty list when absent, while activePack and
     * assetData stay null.
     */
    public String isVerify="0";
    public List<MobileModel> operator=new ArrayList<>();
    public String last_updated_time;
    public String timeStamp;
    public String last_video_play_id;
    public String selected_operator;
    public String selected_operator_name;
    public String result;
    public AssetModel assetData;
    public List<String> activePack;
}
