/*
 * Weekly schedule response: status fields plus ShowModel entries in result, which stays an empty
 * list when the key is absent.
 */
package com.lorrilix.nexgtv.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WeeklyScheduleResponseModel {
    public int error_code ;
    public String error_message;
    public String last_updated_time;
    public List<ShowModel> result =new ArrayList<>();
}
