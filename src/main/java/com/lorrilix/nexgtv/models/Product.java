/*
 * Mutable row model filled through setters. isSelect is a public flag that is set directly,
 * outside the private getter and setter pairs.
 */
package com.lorrilix.nexgtv.models;

/**
 * A Google Play product, or an abroad payment mode, shown as a selectable row.
 */
public class Product {

    private String productId;
    private String title;
    private String description;
    private String price;
    /**
     * Defaults to the string "0", so the getter returns null only if the setter was given null.
     */
    private String isJunotelUser = "0";
    public boolean isSelect;

    public String getProductId() {
        return productId;
    }

    /**
     * SelectPackActivity.buyItem passes this id to the Play purchase call.
     */
    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getIsJunotelUser() {
        return isJunotelUser;
    }

    public void setIsJunotelUser(String isJunotelUser) {
        this.isJunotelUser = isJunotelUser;
    }
}
