/*
 * Subscription response listing SubscribeModel entries plus operator and account fields; unknown
 * keys are ignored.
 */
package com.lorrilix.nexgtv.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SubscriptionResponseModel {

    public String last_updated_time;
    public String mobile;
    public int error_code ;
    public String error_message;
    public List<MobileModel> operator =new ArrayList<>();
    public String selected_operator;
    public String selected_operator_name;
    public List<SubscribeModel> result =new ArrayList<>();
    public List<String> activePack;
    public AssetModel assetData;
    public String parent_or_child;

    /**
     * Appends to result in place, so successive calls accumulate entries, duplicates included; a
     * null argument throws NullPointerException.
     */
    public void addDataToList(List<SubscribeModel> newmodelItemList) {
        result.addAll(newmodelItemList);
    }

}
