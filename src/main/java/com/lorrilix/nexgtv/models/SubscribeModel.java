/*
 * Serializable record of one subscribed pack, with pack id, validity, purchase and expiry times,
 * price and mobile all held as strings.
 */
package com.lorrilix.nexgtv.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SubscribeModel implements Serializable {
    public String packId;
    public String packValidity;
    public String purchaseTime;
    public String expiryDate;
    public String operatorId;
    public String packDescription;
    public String price;
    public String mobile;
    public String expire_in_days;
    public String PM_CLOSEDATE;

}
