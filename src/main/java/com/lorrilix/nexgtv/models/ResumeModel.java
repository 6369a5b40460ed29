/*
 * Serializable record of a partly watched item, carrying its timing fields (duration,
 * total_minutes, progtime, hours, min, sec) as strings along with image references.
 */
package com.lorrilix.nexgtv.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResumeModel implements Serializable {
    public String _id;
    public String name;
    public String synopsis;
    public String duration;
    public String total_minutes;
    public String progtime;
    public String min;
    public String sec;
    public String hours;
    public String image;
    public String image_public_id;
    public String asset_type;
    public String channel_image;
    public String code;
}
