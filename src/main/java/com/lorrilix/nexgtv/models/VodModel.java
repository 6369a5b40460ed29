/*
 * On-demand video item bound from JSON; getPacks turns pack into comma-separated text and
 * getDuration hands hours and min to AppUtils.
 */
package com.lorrilix.nexgtv.models;

import com.lorrilix.nexgtv.utils.AppUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VodModel {

    public String _id;
    public String name;
    public String synopsis;
    public String rating;
    public String hours;
    public String min;
    public String code;
    public String sec;
    public String image;
    public List<BitFrameModel> bit_frame;
    public String url;
    public String image_public_id;
    public String content_type;
    public String international_rights;
    public String download_rights;
    public String is_adult;
    public String content_availability;
    public String content_id;
    public List<String> pack;

    /**
     * A single-element ["vip"] gives "vip" because the comma branch needs size-1>i, which fails at
     * i=0; a null list gives "".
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
     * Only hours and min are passed; sec plays no part.
     */
    public String getDuration(){
        return AppUtils.getDuration(hours,min);
    }
}
