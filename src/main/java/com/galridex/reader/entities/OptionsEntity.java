package com.galridex.reader.entities;

import java.util.HashMap;

public class OptionsEntity {

    private String mOptionId;
    private HashMap<String, String> mContent;
    private int mColor;

    public OptionsEntity(String optionId, HashMap<String, String> content) {
        mOptionId = optionId;
        mContent = content;
    }

    public String getOptionId() {
        return mOptionId;
    }

    /** The option's text per language key ("def" when not multilingual). */
    public HashMap<String, String> getContent() {
        return mContent;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }
}
