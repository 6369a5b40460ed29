package com.lorrilix.nexgtv.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * VOD and mobisode content (URL replies).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VodContentModel extends PagedListModel<VodModel> {
}
