/*
 * Serializable channel entry bound from JSON, with helpers that flatten its pack list and derive a
 * one-letter section key from its name.
 */
package com.lorrilix.nexgtv.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChannelModel implements Serializable {
    public IdChannelModel _id;
    public String channel_name;

    /**
     * Joins pack entries with commas and no spaces, e.g. ["a","b"] gives "a,b"; a null or empty
     * list gives "".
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
     * Expects a non-null channel_name with at least one non-blank character; " news" trims to
     * "news", takes "n" and returns "N".
     */
    public String getChannelSection() {
        return channel_name.trim().substring(0,1).toUpperCase();
    }

    public String channel_code;
    public String epg_id;
    public String channel_image;
    public String code;
    public String livetv_type;
    public List<String> pack;
    public String livetv_content_availability;
    public String image_public_id;
}
