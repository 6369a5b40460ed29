package com.lorrilix.nexgtv.payment.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One Google Play product offered abroad: its store id and validity in days.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GoogleSkuidModel {
    public String skuid;
    public String validity;
}
