/**
 * Stand-in for Android-PickerView 4.x (com.bigkoo.pickerview): up to three option wheels, either
 * linked (setPicker: column 2 lists the children of the column-1 choice, column 3 those of the
 * column-2 choice) or independent (setNPicker). returnData() hands the chosen indices to the
 * OnOptionsSelectListener. Item text: IPickerViewData.getPickerViewText(), else toString().
 */
package com.bigkoo.pickerview.view;

import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/**
 * Keeps the option lists and one chosen index per column in selected. update(from) refills the
 * wheels from that column onward and clamps each index to its column's size. A wheel's value
 * change refills only the columns after it, so a linked column 2 follows the column-1 choice.
 * setPicker and setSelectOptions may run before the wheels exist; update then only clamps the
 * indices, and the wheels take them when refresh() runs in show().
 */
public class OptionsPickerView<T> extends BasePickerView {
    private List<T> options1Items;
    private List<List<T>> options2Items;
    private List<List<List<T>>> options3Items;
    private List<T> nOptions2Items;
    private List<T> nOptions3Items;
    private boolean linked;
    private final int[] selected = new int[3];
    private final NumberPicker[] wheels = new NumberPicker[3];

    public OptionsPickerView(PickerOptions pickerOptions) {
        super(pickerOptions, "optionspicker");
    }

    public void setPicker(List<T> optionsItems) {
        setPicker(optionsItems, null, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        setPicker(options1Items, options2Items, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        linked = true;
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        this.options3Items = options3Items;
        update(0);
    }

    /** Three independent columns (null: no column). */
    public void setNPicker(List<T> options1Items, List<T> options2Items, List<T> options3Items) {
        linked = false;
        this.options1Items = options1Items;
        this.nOptions2Items = options2Items;
        this.nOptions3Items = options3Items;
        update(0);
    }

    public void setSelectOptions(int option1) {
        setSelectOptions(option1, 0, 0);
    }

    public void setSelectOptions(int option1, int option2) {
        setSelectOptions(option1, option2, 0);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        selected[0] = option1;
        selected[1] = option2;
        selected[2] = option3;
        update(0);
    }

    /** Hands the chosen indices to the OnOptionsSelectListener. */
    public void returnData() {
        int[] chosen = new int[3];
        for (int i = 0; i < 3; i++) {
            if (wheels[i] != null && wheels[i].getVisibility() == NumberPicker.VISIBLE) {
                selected[i] = wheels[i].getValue();
                chosen[i] = selected[i];
            }
        }
        if (mPickerOptions.optionsSelectListener != null) {
            mPickerOptions.optionsSelectListener.onOptionsSelect(chosen[0], chosen[1], chosen[2], getClickView());
        }
    }

    @Override
    void returnChoice() {
        returnData();
    }

    @Override
    void addWheels(LinearLayout row) {
        String[] labels = mPickerOptions.labels;
        for (int i = 0; i < 3; i++) {
            final int column = i;
            wheels[i] = addWheel(row, labels != null ? labels[i] : null);
            wheels[i].setOnValueChangedListener((picker, oldVal, newVal) -> {
                selected[column] = newVal;
                update(column + 1);
            });
        }
    }

    @Override
    void refresh() {
        update(0);
    }

    private List<?> column(int i) {
        if (i == 0) {
            return options1Items;
        }
        if (!linked) {
            return i == 1 ? nOptions2Items : nOptions3Items;
        }
        return i == 1 ? at(options2Items, selected[0]) : at(at(options3Items, selected[0]), selected[1]);
    }

    private static <E> E at(List<E> list, int index) {
        return list != null && index >= 0 && index < list.size() ? list.get(index) : null;
    }

    /** Refills the wheels from column `from` on, keeping each choice where it still fits; a column with no items is hidden and answers 0. */
    private void update(int from) {
        for (int i = from; i < 3; i++) {
            List<?> items = column(i);
            int count = items == null ? 0 : items.size();
            if (count > 0) {
                selected[i] = Math.max(0, Math.min(selected[i], count - 1));
            }
            NumberPicker wheel = wheels[i];
            if (wheel == null) {
                continue;
            }
            setWheelVisible(wheel, count > 0);
            if (count == 0) {
                continue;
            }
            String[] texts = new String[count];
            for (int k = 0; k < count; k++) {
                Object item = items.get(k);
                texts[k] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
            }
            wheel.setDisplayedValues(null);
            wheel.setMinValue(0);
            wheel.setMaxValue(count - 1);
            wheel.setDisplayedValues(texts);
            wheel.setWrapSelectorWheel(false);
            wheel.setValue(selected[i]);
        }
    }
}
