package com.lorrilix.nexgtv.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A mobile operator offered for number validation: full_name is shown, name is the code sent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MobileModel {
    public String full_name;
    /**
     * The code sent for validation, while full_name is display text only.
     */
    public String name;
}
