/*
 * Single episode bound from JSON, with a comma-joined pack list and a duration built from hours
 * and min.
 */
package com.lorrilix.nexgtv.models;

import com.lorrilix.nexgtv.utils.AppUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TvShowEpisodeModel {
    public String _id;
    public String no;
    public String name;
    public String synopsis;
    public String hours;
    public String min;
    public String url;
    public String code;
    public String sec;
    public String rating;
    public String image;
    public String content_id;
    public String international_rights;
    public String download_rights;
    public String image_public_id;
    public String is_adult;
    public String content_availability;
    public String content_type;
    public String broadcast_time;
    public List<BitFrameModel> bit_frame;
    public List<String> pack;

    /**
     * Walks pack once, adding a comma after every entry except the last; ["s1","s2","s3"] yields
     * "s1,s2,s3", and a null or empty list yields "".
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

    /**
     * sec is not passed to AppUtils.getDuration.
     */
    public String getDuration(){
        return AppUtils.getDuration(hours,min);
    }

}
