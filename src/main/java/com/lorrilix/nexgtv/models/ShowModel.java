/*
 * Scheduled programme bound from JSON; its time helpers all pass progtime, and duration where
 * needed, to AppUtils, so the show time, progress and end time stay consistent for the same
 * inputs. getPacks flattens the pack list for display.
 */
package com.lorrilix.nexgtv.models;

import com.lorrilix.nexgtv.utils.AppUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ShowModel {
    public String _id;
    public String title;
    public String progdate;
    public String progtime;
    public String epg_id;
    public String channel;
    public String channel_code;
    public String code;
    public String end_timestamp;
    public String epgid;
    public String duration;
    public String hours;
    public String min;
    public String rating;
    public String isReminded;
    public String logo_epg;
    public String logo;
    public String channel_logo_epg;
    public String sec;
    public String content_type;
    public String image;
    public List<BitFrameModel> bit_frame;
    public String content_id;
    public String channel_logo_id;
    public String channel_name;
    public String channel_image;
    public String channel_image_public_id;
    /**
     * Absent availability defaults to "free"; an explicit JSON null replaces it.
     */
    public String content_availability="free";
    public String image_public_id;
    public String channel_logo;
    public String name;
    public String livetv_code;
    public String epg_image_public_id;
    public String id;
    public String url;
    public String synopsis;
    public String type;
    public String livetv_type;
    public String channel_id;
    public String nextTitle;
    public List<String> pack;

    /**
     * Uses the same addTimeInterval path as getEndTime with a zero interval, so start and end are
     * formatted alike.
     */
    public String getStartTime() {
        return AppUtils.addTimeInterval(progtime, "0");
    }

    public String getEndTime() {
        return AppUtils.addTimeInterval(progtime, duration);
    }

    /**
     * Depends on both progtime and duration; the result is computed on each call, not stored.
     */
    public int getShowProgress() {
        return AppUtils.getShowProgress(progtime,duration);
    }

    /**
     * Concatenates start, a hyphen and end with no spaces, calling AppUtils twice per call.
     */
    public String getShowTime() {
        return getStartTime() + "-" + getEndTime();
    }
    public String getShowPassedDuration() {
        return AppUtils.getShowPassedDuration(progtime);
    }

    public String getShowDuration() {
        return AppUtils.getShowDuration(duration);
    }
    /**
     * Built from hours and min, unlike getShowDuration, which reads duration.
     */
    public String getDuration() {
        return AppUtils.getDuration(hours,min);
    }

    /**
     * A null or empty pack gives ""; ["a","b","c"] gives "a,b,c".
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
