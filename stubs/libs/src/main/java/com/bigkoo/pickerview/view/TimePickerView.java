/**
 * Stand-in for Android-PickerView 4.x (com.bigkoo.pickerview): a wheel for each chosen field
 * (year, month, day, hour, minute, second), kept within the date range; fields without a wheel
 * keep the values of the first date. returnData() hands the date to the OnTimeSelectListener.
 * A range whose end lies before its start offers its start only: no later date can be chosen.
 */
package com.bigkoo.pickerview.view;

import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final Calendar start;
    private final Calendar end;
    private final Calendar current;
    private final NumberPicker[] wheels = new NumberPicker[FIELDS.length];

    public TimePickerView(PickerOptions pickerOptions) {
        super(pickerOptions, "timepicker");
        start = pickerOptions.startDate != null ? (Calendar) pickerOptions.startDate.clone() : calendar(1900, 0, 1, 0, 0, 0);
        end = pickerOptions.endDate != null ? (Calendar) pickerOptions.endDate.clone() : calendar(2100, 11, 31, 23, 59, 59);
        if (end.before(start)) {
            end.setTimeInMillis(start.getTimeInMillis());
        }
        current = (Calendar) (pickerOptions.date != null ? pickerOptions.date : Calendar.getInstance()).clone();
        clamp();
    }

    private static Calendar calendar(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, hour, minute, second);
        return calendar;
    }

    /** Hands the chosen date to the OnTimeSelectListener. */
    public void returnData() {
        for (int i = 0; i < FIELDS.length; i++) {
            if (wheels[i] != null) {
                set(i, wheels[i].getValue());
            }
        }
        if (mPickerOptions.timeSelectListener != null) {
            mPickerOptions.timeSelectListener.onTimeSelect(current.getTime(), getClickView());
        }
    }

    @Override
    void returnChoice() {
        returnData();
    }

    @Override
    void addWheels(LinearLayout row) {
        boolean[] type = mPickerOptions.type;
        String[] labels = mPickerOptions.labels;
        for (int i = 0; i < FIELDS.length; i++) {
            if (type == null || i >= type.length || !type[i]) {
                continue;
            }
            final int field = i;
            wheels[i] = addWheel(row, labels != null ? labels[i] : null);
            wheels[i].setOnValueChangedListener((picker, oldVal, newVal) -> {
                set(field, newVal);
                update(field);
            });
        }
    }

    @Override
    void refresh() {
        update(-1);
    }

    /** The wheel value of field i (months 1..12). */
    private int value(Calendar calendar, int i) {
        int value = calendar.get(FIELDS[i]);
        return i == 1 ? value + 1 : value;
    }

    /** Sets field i, keeping the day within the month and the date within the range. */
    private void set(int i, int value) {
        int day = i == 2 ? value : current.get(Calendar.DAY_OF_MONTH);
        current.set(Calendar.DAY_OF_MONTH, 1);
        if (i != 2) {
            current.set(FIELDS[i], i == 1 ? value - 1 : value);
        }
        current.set(Calendar.DAY_OF_MONTH, Math.min(day, current.getActualMaximum(Calendar.DAY_OF_MONTH)));
        clamp();
    }

    private void clamp() {
        if (current.before(start)) {
            current.setTimeInMillis(start.getTimeInMillis());
        } else if (current.after(end)) {
            current.setTimeInMillis(end.getTimeInMillis());
        }
    }

    /** The lowest (or highest) value field i may take, given the fields above it. */
    private int bound(int i, boolean lowest) {
        Calendar limit = lowest ? start : end;
        boolean sameAbove = true;
        for (int k = 0; k < i && sameAbove; k++) {
            sameAbove = current.get(FIELDS[k]) == limit.get(FIELDS[k]);
        }
        if (sameAbove) {
            return value(limit, i);
        }
        if (lowest) {
            return i == 1 || i == 2 ? 1 : 0;
        }
        switch (i) {
            case 1:
                return 12;
            case 2:
                return current.getActualMaximum(Calendar.DAY_OF_MONTH);
            case 3:
                return 23;
            default:
                return 59;
        }
    }

    /** Sets every wheel but `skip` to its range and the current value. */
    private void update(int skip) {
        for (int i = 0; i < FIELDS.length; i++) {
            if (wheels[i] == null || i == skip) {
                continue;
            }
            wheels[i].setMinValue(bound(i, true));
            wheels[i].setMaxValue(bound(i, false));
            wheels[i].setWrapSelectorWheel(mPickerOptions.cyclic);
            wheels[i].setValue(value(current, i));
        }
    }
}
