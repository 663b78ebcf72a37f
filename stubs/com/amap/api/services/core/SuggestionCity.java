// Stand-in for the AMap search SDK (com.amap.api.services), which is not served: a city the
// search suggests when the keyword matches places elsewhere.
package com.amap.api.services.core;

public class SuggestionCity {
    private final String cityName;

    public SuggestionCity(String cityName) {
        this.cityName = cityName;
    }

    public String getCityName() {
        return cityName;
    }
}
