/*
 * One menu tab entry bound from JSON as plain strings; unknown keys are ignored.
 */
package com.lorrilix.nexgtv.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MenuTabModel {
    public String type;
    public String show_type;
    public String menu_id;
    public String menu_fix_flag;
    public String menu_name;

}
