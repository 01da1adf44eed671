// Stand-in for the parkingwang plate keyboard (com.parkingwang:keyboard 0.5.x) InputView: a view
// holding the plate number the user types, here in one EditText (typed with the system keyboard).
package com.parkingwang.keyboard.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

public class InputView extends LinearLayout {
    private static final int NORMAL_LENGTH = 7;
    private static final int NEW_ENERGY_LENGTH = 8;

    private final EditText field;
    private boolean newEnergy;

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        field = new EditText(context);
        field.setSingleLine(true);
        field.setGravity(Gravity.CENTER);
        field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        field.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(NEW_ENERGY_LENGTH)});
        addView(field, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Shows the 8th character place: the plate is a new-energy one. */
    public void set8thVisibility(boolean show) {
        newEnergy = show;
    }

    public String getNumber() {
        return field.getText().toString();
    }

    /** 7 characters for a normal plate, 8 for a new-energy one. */
    public boolean isCompleted() {
        int length = getNumber().length();
        return length == NEW_ENERGY_LENGTH || (!newEnergy && length == NORMAL_LENGTH);
    }

    public void updateNumber(String number) {
        field.setText(number == null ? "" : number);
        field.setSelection(field.length());
    }

    /** Selects the first character position. */
    public void performFirstFieldView() {
        field.setSelection(0);
    }

    /** Puts text at the selected position, replacing the character there, and selects the next one. */
    public void updateSelectedCharAndSelectNext(String text) {
        if (text == null) {
            return;
        }
        int start = Math.max(field.getSelectionStart(), 0);
        int end = Math.min(start + text.length(), field.length());
        field.getText().replace(start, end, text);
        field.setSelection(Math.min(start + text.length(), field.length()));
    }
}
