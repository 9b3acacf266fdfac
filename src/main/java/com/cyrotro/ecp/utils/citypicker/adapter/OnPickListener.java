package com.cyrotro.ecp.utils.citypicker.adapter;

import com.cyrotro.ecp.utils.citypicker.model.City;

/**
 * Told by CityPicker what happened: a city was picked, the picker was closed without a pick, or
 * the picker needs the current location (answer with CityPicker.locateComplete).
 */
public interface OnPickListener {
    void onPick(int position, City data);

    void onCancel();

    void onLocate();
}
