package com.mellevan.withsea.member;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

/**
 * Turns a two-letter country code (as TelephonyManager reports it, e.g. "kr") into its telephone
 * country code ("82"). Unknown countries give "0".
 */
public class CountryCodeConverter {

    public CountryCodeConverter() {
    }

    public String getTeleCountryCode(String countryIso) {
        return String.valueOf(PhoneNumberUtil.getInstance().getCountryCodeForRegion(countryIso.toUpperCase()));
    }
}
