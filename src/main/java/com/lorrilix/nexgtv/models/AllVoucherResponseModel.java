package com.lorrilix.nexgtv.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Voucher list reply, with how many vouchers the device may pick and how many it already has.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AllVoucherResponseModel {
    public int error_code;
    /**
     * In this reply the message key is error_string, not error_message.
     */
    public String error_string;
    public List<AllVoucherModel> result = new ArrayList<>();
    /**
     * The remaining picks are allowed minus used; for example 3 and 1 leave 2.
     */
    public int allowed_vouchers;
    public int used_vouchers;
}
