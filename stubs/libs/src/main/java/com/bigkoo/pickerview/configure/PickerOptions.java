/** Stand-in for Android-PickerView 4.x (com.bigkoo.pickerview): the settings a builder hands to the picker it builds. */
package com.bigkoo.pickerview.configure;

import android.content.Context;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class PickerOptions {
    public Context context;
    public OnOptionsSelectListener optionsSelectListener;
    public OnTimeSelectListener timeSelectListener;
    /** A custom layout (0: the picker's own bar with cancel / confirm). */
    public int layoutRes;
    public CustomListener customListener;
    public String textContentTitle;
    /** Text after each wheel: 3 for options, 6 (year .. second) for time. */
    public String[] labels;
    /** Time wheels shown: year, month, day, hour, minute, second. */
    public boolean[] type = {true, true, true, false, false, false};
    public Calendar date;
    public Calendar startDate;
    public Calendar endDate;
    public boolean cyclic;
}
