package com.lorrilix.nexgtv.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * An entry of an asset's bit_frame array; the app reads none of its keys.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BitFrameModel implements Serializable {
}
