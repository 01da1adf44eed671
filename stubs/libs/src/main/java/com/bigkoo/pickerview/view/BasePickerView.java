/**
 * Stand-in for Android-PickerView 4.x (com.bigkoo.pickerview): shows a picker as a dialog at the
 * bottom of the screen. With a custom layout (setLayoutRes) the wheels go into its container view
 * (id "optionspicker" / "timepicker", else below the layout) and the caller's own buttons call
 * returnData() and dismiss(); without one, a bar with cancel and confirm is drawn.
 */
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

public abstract class BasePickerView {
    protected final PickerOptions mPickerOptions;
    private final String containerIdName;
    private Dialog dialog;
    private View contentView;
    private View clickView;

    BasePickerView(PickerOptions pickerOptions, String containerIdName) {
        mPickerOptions = pickerOptions;
        this.containerIdName = containerIdName;
    }

    /** Adds this picker's wheels to row. */
    abstract void addWheels(LinearLayout row);

    /** Brings the wheels up to date before the picker shows. */
    abstract void refresh();

    /** Shows the picker; v is handed back to the select listener. */
    public void show(View v) {
        clickView = v;
        show();
    }

    public void show() {
        if (dialog == null) {
            Context context = mPickerOptions.context;
            contentView = createContentView(context);
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(contentView);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        refresh();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /** The view given to show(View); else the picker's own view, so the listener never gets null. */
    View getClickView() {
        return clickView != null ? clickView : contentView;
    }

    NumberPicker addWheel(LinearLayout row, String label) {
        NumberPicker wheel = new NumberPicker(row.getContext());
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        if (label != null && !label.isEmpty()) {
            TextView text = new TextView(row.getContext());
            text.setText(label);
            row.addView(text);
            wheel.setTag(text);
        }
        return wheel;
    }

    /** Shows or hides a wheel together with its label. */
    static void setWheelVisible(NumberPicker wheel, boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        wheel.setVisibility(visibility);
        if (wheel.getTag() instanceof View) {
            ((View) wheel.getTag()).setVisibility(visibility);
        }
    }

    private View createContentView(Context context) {
        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        addWheels(wheels);
        LinearLayout.LayoutParams fill = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        if (mPickerOptions.layoutRes != 0) {
            View custom = LayoutInflater.from(context).inflate(mPickerOptions.layoutRes, null);
            if (mPickerOptions.customListener != null) {
                mPickerOptions.customListener.customLayout(custom);
            }
            int containerId = context.getResources().getIdentifier(containerIdName, "id", context.getPackageName());
            View container = containerId == 0 ? null : custom.findViewById(containerId);
            if (container instanceof ViewGroup) {
                ((ViewGroup) container).addView(wheels, fill);
                return custom;
            }
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.addView(custom, fill);
            root.addView(wheels, fill);
            return root;
        }

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        TextView cancel = barText(context, "取消", padding);
        cancel.setOnClickListener(v -> dismiss());
        TextView title = barText(context, mPickerOptions.textContentTitle, padding);
        title.setGravity(Gravity.CENTER);
        TextView confirm = barText(context, "确定", padding);
        confirm.setOnClickListener(v -> {
            returnChoice();
            dismiss();
        });
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(confirm);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar, fill);
        root.addView(wheels, fill);
        return root;
    }

    private static TextView barText(Context context, String text, int padding) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    /** Hands the current choice to the select listener (the subclass's returnData()). */
    abstract void returnChoice();
}
