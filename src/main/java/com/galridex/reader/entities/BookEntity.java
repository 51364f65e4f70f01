package com.galridex.reader.entities;

import org.json.JSONObject;

/**
 * A store item (book, assessment, video, package or course), read from the store's JSON.
 */
public class BookEntity {

    private JSONObject mBookJsonObject;

    public BookEntity(JSONObject bookJsonObject) {
        mBookJsonObject = bookJsonObject;
    }

    public JSONObject getBookJsonObject() {
        return mBookJsonObject;
    }

    public String getBookId() {
        return mBookJsonObject.optString("id");
    }

    public String getTitle() {
        return mBookJsonObject.optString("title");
    }

    public String getPrice() {
        return mBookJsonObject.optString("price");
    }

    public String getMrp() {
        return mBookJsonObject.optString("mrp");
    }

    public String getDiscount() {
        return mBookJsonObject.optString("discount");
    }

    public String getPriceWithoutTax() {
        return mBookJsonObject.optString("priceWithoutTax");
    }

    /** "eBooks", "assessments", "videos", "packages", "courses" or "package". */
    public String getProductType() {
        return mBookJsonObject.optString("type");
    }

    public String getThumbnailUrl() {
        return mBookJsonObject.optString("thumbnailUrl");
    }

    public String getWebUrlId() {
        return mBookJsonObject.optString("webUrlId");
    }
}
