/*
 * Serializable purchasable pack as sent by the server, with its charge variants in
 * pack_type_charge and UI selection state in isSelect.
 */
package com.lorrilix.nexgtv.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PackModel implements Serializable {

    public String PM_DESCRIPTION;
    public String PM_CHARGECODE;
    public String PM_PRICE;
    public String GROUP_DESCRIPTION;
    public String PCH_PUR_MODE_DESC;
    public String pack_type;
    public String PM_VALIDITY;
    public String isJunotelUser="0";
    public String CURRENCY;
    public List<PackType> pack_type_charge=new ArrayList<>();
    public String PMV_CHANNEL_LIST;
    /**
     * Boxed Boolean that starts false; an explicit JSON null sets it to null, and unboxing it
     * would then throw.
     */
    public Boolean isSelect=false;
}
