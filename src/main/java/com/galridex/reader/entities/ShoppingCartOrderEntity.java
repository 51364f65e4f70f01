package com.galridex.reader.entities;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One item of an order. It travels as an Intent extra, so the item's JSON is kept as text.
 */
public class ShoppingCartOrderEntity implements Serializable {

    private String mItemJson;
    private String mDiscount;
    private String mItemName;
    private String mMrp;
    private String mPriceWithoutTax;
    private String mSubTotal;
    private String mItemId;
    private String mItemType;

    public void setItemJsonObject(JSONObject itemJsonObject) {
        mItemJson = itemJsonObject == null ? null : itemJsonObject.toString();
    }

    public void setDiscount(String discount) {
        mDiscount = discount;
    }

    public String getItemName() {
        return mItemName;
    }

    public void setItemName(String itemName) {
        mItemName = itemName;
    }

    public void setMrp(String mrp) {
        mMrp = mrp;
    }

    public void setPriceWithoutTax(String priceWithoutTax) {
        mPriceWithoutTax = priceWithoutTax;
    }

    public String getSubTotal() {
        return mSubTotal;
    }

    public void setSubTotal(String subTotal) {
        mSubTotal = subTotal;
    }

    public String getItemId() {
        return mItemId;
    }

    public void setItemId(String itemId) {
        mItemId = itemId;
    }

    public void setItemType(String itemType) {
        mItemType = itemType;
    }
}
