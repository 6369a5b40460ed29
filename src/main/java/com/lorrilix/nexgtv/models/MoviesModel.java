/*
 * Movie or channel listing item bound from JSON; pack starts as an empty list rather than null,
 * and getDuration picks its source by type.
 */
package com.lorrilix.nexgtv.models;

import com.lorrilix.nexgtv.utils.AppUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MoviesModel {
    public String _id;
    public String name;
    public String title;
    public String channel_name;
    public String no;
    public String content_id;
    public String synopsis;
    public String duration;
    public String rating;
    public String noOfView;
    public String code;
    public String min;
    public String hours;
    public String sec;
    public String image;
    public String image_public_id;
    public String url;
    public String type;
    public String channel_logo;
    public String trailor;
    public String content_type;
    public String international_rights;
    public String download_rights;
    public String is_adult;
    public String content_availability;
    public List<String> pack = new ArrayList<>();
    /**
     * A null type counts as not live TV.
     */
    public String getDuration() {
        // equalsIgnoreCase on the literal accepts any casing, so "LiveTV" reads duration through
        // getShowDuration, while "movie" falls through to hours and min.
        if ("livetv".equalsIgnoreCase(type)){
            return AppUtils.getShowDuration(duration);
        }else {
            return AppUtils.getDuration(hours, min);
        }
    }

    /**
     * Because pack is initialised to an empty list, this returns "" unless the JSON fills it or
     * sets it to null; ["x"] gives "x" with no trailing comma.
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
