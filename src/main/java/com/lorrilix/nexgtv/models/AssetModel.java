/*
 * Jackson-bound data holder for one asset; unknown JSON keys are skipped, so the server can add
 * fields without breaking parsing.
 */
package com.lorrilix.nexgtv.models;

import com.lorrilix.nexgtv.utils.AppUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AssetModel {
    public String _id;
    public String name;
    public String title;
    public String content_id;
    public String synopsis;
    public String noOfView;
    public String contentType;
    public String type;
    public String min;
    public String hours;
    public String sec;
    public String code;
    public String image;
    public String image_public_id;
    public String url;
    public String trailor;
    public String advertisement_url;
    public String bnr_status;
    public String nextTitle;
    /**
     * Stays "0" when the JSON omits ad_status; an explicit null in the JSON overwrites it with
     * null.
     */
    public String ad_status="0";
    public String charge_code;
    public String languages;
    public String release_date;
    public String banner_url;

    /**
     * Passes the hours and min strings to AppUtils.getDuration; sec is not passed.
     */
    public String getDuration() {
        return AppUtils.getDuration(hours, min);
    }

}
