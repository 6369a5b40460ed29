/*
 * Pack listing response: flat result packs, grouped packs, Google SKU entries and status fields,
 * with each list starting empty so absent keys still give iterable lists.
 */
package com.lorrilix.nexgtv.models;

import com.lorrilix.nexgtv.payment.model.GoogleSkuidModel;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PackResponseModel {

    public String last_updated_time;
    public int error_code ;
    public String error_message;
    public String isJunotelUser ="0";
    public List<GroupModel> groupPack =new ArrayList<>();
    public List<PackModel> result =new ArrayList<>();
    public String country_code;
    public String extra_string;
    public ArrayList<GoogleSkuidModel> SKUID =new ArrayList<>();

}
