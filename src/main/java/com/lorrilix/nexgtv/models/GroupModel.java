/*
 * One pack group: its description and the PackModel records in it, with records defaulting to an
 * empty list.
 */
package com.lorrilix.nexgtv.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupModel {
    public  List<PackModel> record=new ArrayList<>();
    public  String GROUP_DESCRIPTION;
}
