package com.lorrilix.nexgtv.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Non-stop news clips (URL replies).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class QuickyContentModel extends PagedListModel<QuickyModel> {
}
