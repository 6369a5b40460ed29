/*
 * Short-clip item bound from JSON, exposing a duration built from hours and min and a comma-joined
 * pack list.
 */
package com.lorrilix.nexgtv.models;

import com.lorrilix.nexgtv.utils.AppUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class QuickyModel {
    public String _id;
    public String name;
    public String image;
    public String image_public_id;
    public String synopsis;
    public String url;
    public String trailor;
    public String hours;
    public String min;
    public String sec;
    public String noOfView;
    public String content_type;
    public String international_rights;
    public String download_rights;
    public String is_adult;
    public String content_availability;
    public String type;
    public String code;
    public String content_id;
    public List<String> pack;
    public List<BitFrameModel> bit_frame;
    /**
     * sec is not passed; only hours and min reach AppUtils.getDuration.
     */
    public String getDuration(){
       return AppUtils.getDuration(hours,min);
    }
    /**
     * Builds the string by repeated concatenation: element i gets a trailing comma while i is
     * below size-1, so ["p1","p2"] gives "p1,p2"; a null element appears as "null".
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
