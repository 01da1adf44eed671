// Stand-in for CityPicker 2.0.x (com.zaaach:citypicker) OnPickListener: the picker's answers to the app.
package com.zaaach.citypicker.adapter;

import com.zaaach.citypicker.model.City;

public interface OnPickListener {
    /** A city was chosen; position is its row in the list (0 is the located city). */
    void onPick(int position, City data);

    /** The picker asks the app to locate again; the app answers with CityPicker.locateComplete. */
    void onLocate();
}
