package com.lorrilix.nexgtv.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One voucher: the brand's offer, and once obtained its code and last valid date.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AllVoucherModel {
    public IdChannelModel _id;
    public String brand_name;
    public String deal_summary;
    public String brand_description;
    public String voucher_image;
    public String voucher_code;
    public String validity_date;
    /**
     * Row selection on screen; as a public field, a reply key isSelect would also set it.
     */
    public boolean isSelect;
}
