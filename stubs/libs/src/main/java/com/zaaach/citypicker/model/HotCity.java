// Stand-in for CityPicker 2.0.x (com.zaaach:citypicker) HotCity model: a city the app offers as "hot".
package com.zaaach.citypicker.model;

public class HotCity extends City {
    public HotCity(String name, String province, String code) {
        super(name, province, code);
    }
}
