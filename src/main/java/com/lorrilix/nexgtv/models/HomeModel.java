/*
 * Home feed item bound from JSON, offering two duration views and a comma-joined pack list for
 * display.
 */
package com.lorrilix.nexgtv.models;

import com.lorrilix.nexgtv.utils.AppUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HomeModel {
    public String _id;
    public String name;
    public String title;
    public String channel_logo_id;
    public String synopsis;
    public String type;
    public String code;
    public String duration;
    public String min;
    public String hours;
    public String sec;
    public String rating;
    public String image;
    public String image_public_id;
    public String logo;
    public String url;
    public String trailor;
    public String content_type;
    public String international_rights;
    public String download_rights;
    public String isQuicky;
    public String is_adult;
    public String viewsCount;
    public List<String> pack;
    public String content_availability;
    public String content_id;
    public List<BitFrameModel> bit_frame;
    /**
     * Built only from hours and min through AppUtils.getDuration, unlike getShowDuration, which
     * uses the single duration string.
     */
    public String getDuration() {
        return AppUtils.getDuration(hours, min);
    }
    public String getShowDuration() {
        return AppUtils.getShowDuration(duration);
    }

    /**
     * Puts a comma after every element but the last: for ["gold","silver","basic"] the test
     * size-1>i holds at i=0 and i=1, giving "gold,silver,basic". A null list and an empty list
     * both give "".
     */
    public String getPacks() {
        if (pack!=null)
        {
            String packlist="";
            for (int i=0;i<pack.size();i++)
            {
                if (pack.size()-1>i)
                {
                    packlist=packlist+pack.get(i)+",";
                }else {
                    packlist=packlist+pack.get(i);
                }
            }
            return packlist;
        }
        return "";
    }
}
