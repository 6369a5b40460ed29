package com.lorrilix.nexgtv.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Movies, spotlight and mobisodes (URL replies) and recommendations (RECOMMEND).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MoviesContentModel extends PagedListModel<MoviesModel> {
}
