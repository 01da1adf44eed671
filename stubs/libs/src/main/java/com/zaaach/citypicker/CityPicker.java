// Stand-in for CityPicker 2.0.x (com.zaaach:citypicker) CityPicker: shows a dialog listing the
// located city and the hot cities the app passes, and hands the chosen one to OnPickListener.onPick.
package com.zaaach.citypicker;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zaaach.citypicker.adapter.OnPickListener;
import com.zaaach.citypicker.model.City;
import com.zaaach.citypicker.model.HotCity;
import com.zaaach.citypicker.model.LocateState;
import com.zaaach.citypicker.model.LocatedCity;

import java.util.ArrayList;
import java.util.List;

public class CityPicker {
    private static final String TAG = "CityPicker";
    private static final CityPicker INSTANCE = new CityPicker();

    private FragmentManager fragmentManager;
    private boolean enableAnimation;
    private int animationStyle;
    private LocatedCity locatedCity;
    private int locateState;
    private final List<HotCity> hotCities = new ArrayList<>();
    private OnPickListener onPickListener;
    private PickerDialog shown;

    public static CityPicker getInstance() {
        return INSTANCE;
    }

    public CityPicker setFragmentManager(FragmentManager fm) {
        fragmentManager = fm;
        return this;
    }

    public CityPicker enableAnimation(boolean enable) {
        enableAnimation = enable;
        return this;
    }

    public CityPicker setAnimationStyle(int style) {
        animationStyle = style;
        return this;
    }

    public CityPicker setLocatedCity(LocatedCity city) {
        locatedCity = city;
        return this;
    }

    public CityPicker setHotCities(List<HotCity> cities) {
        hotCities.clear();
        if (cities != null) {
            hotCities.addAll(cities);
        }
        return this;
    }

    public CityPicker setOnPickListener(OnPickListener listener) {
        onPickListener = listener;
        return this;
    }

    /** Shows the list. With no located city yet, it asks the app to locate (onLocate). */
    public void show() {
        if (fragmentManager == null) {
            throw new IllegalStateException("setFragmentManager() first");
        }
        boolean askLocate = locatedCity == null;
        locateState = askLocate ? LocateState.LOCATING : LocateState.SUCCESS;
        new PickerDialog().show(fragmentManager, TAG);
        if (askLocate && onPickListener != null) {
            onPickListener.onLocate();
        }
    }

    /** The app's answer to onLocate: state is LocateState.SUCCESS or LocateState.FAILURE. */
    public void locateComplete(LocatedCity city, int state) {
        locatedCity = city;
        locateState = state;
        if (shown != null) {
            shown.refresh();
        }
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        if (locateState == LocateState.LOCATING) {
            rows.add("定位中…");
        } else if (locateState == LocateState.FAILURE) {
            rows.add((locatedCity != null ? locatedCity.getName() : "定位失败") + "（点击重新定位）");
        } else {
            rows.add("当前定位：" + locatedCity.getName());
        }
        for (HotCity city : hotCities) {
            rows.add(city.getName());
        }
        return rows;
    }

    private void onRowClicked(PickerDialog dialog, int position) {
        if (position == 0) {
            if (locateState == LocateState.SUCCESS) {
                pick(dialog, 0, locatedCity);
            } else if (locateState == LocateState.FAILURE) {
                locateState = LocateState.LOCATING;
                dialog.refresh();
                if (onPickListener != null) {
                    onPickListener.onLocate();
                }
            }
        } else {
            pick(dialog, position, hotCities.get(position - 1));
        }
    }

    private void pick(PickerDialog dialog, int position, City city) {
        dialog.dismissAllowingStateLoss();
        if (onPickListener != null) {
            onPickListener.onPick(position, city);
        }
    }

    /** The dialog the picker shows: one ListView built in code. */
    public static class PickerDialog extends DialogFragment {
        private ArrayAdapter<String> adapter;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final CityPicker picker = INSTANCE;
            picker.shown = this;
            // A plain titled Dialog holding one ListView, unlike the library's full-screen picker,
            // which also has a search box, a letter index and the full city list.
            Dialog dialog = new Dialog(getActivity());
            dialog.setTitle("选择城市");
            ListView list = new ListView(getActivity());
            adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, picker.rows());
            list.setAdapter(adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    picker.onRowClicked(PickerDialog.this, position);
                }
            });
            dialog.setContentView(list);
            if (picker.enableAnimation && picker.animationStyle != 0 && dialog.getWindow() != null) {
                dialog.getWindow().setWindowAnimations(picker.animationStyle);
            }
            return dialog;
        }

        void refresh() {
            if (adapter != null) {
                adapter.clear();
                adapter.addAll(INSTANCE.rows());
            }
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            if (INSTANCE.shown == this) {
                INSTANCE.shown = null;
            }
        }
    }
}
