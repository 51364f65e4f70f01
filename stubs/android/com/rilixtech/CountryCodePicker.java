/*
 * Stand-in for the country code picker library's CountryCodePicker, which no package registry
 * serves. A plain view that holds a selected country (the device's region, else "US") and shows
 * its calling code; the code comes from libphonenumber.
 */
package com.rilixtech;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

public class CountryCodePicker extends TextView {

    private String mSelectedCountry;

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        String region = Locale.getDefault().getCountry();
        mSelectedCountry = PhoneNumberUtil.getInstance().getSupportedRegions().contains(region) ? region : "US";
        setText(getSelectedCountryCodeWithPlus());
    }

    /** The selected country's calling code, e.g. "+91" for India. */
    public String getSelectedCountryCodeWithPlus() {
        return "+" + PhoneNumberUtil.getInstance().getCountryCodeForRegion(mSelectedCountry);
    }
}
