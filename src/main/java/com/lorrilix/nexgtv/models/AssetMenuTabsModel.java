package com.lorrilix.nexgtv.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab list of a section (LIVE_TV_TABS); one MenuTabModel per pager page.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AssetMenuTabsModel {
    public int error_code;
    public String error_message;
    /**
     * List order is pager order; a reply without result gives no tabs rather than null.
     */
    public List<MenuTabModel> result = new ArrayList<>();
}
