/*
 * Reminder entry holding a programme's title, time, date and logo as strings.
 */
package com.lorrilix.nexgtv.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReminderModel {
    public String title;
    public String progtime;
    public String progdate;
    public String logo;

}
