// Stand-in for the parkingwang plate keyboard (com.parkingwang:keyboard 0.5.x) PopupKeyboard: the
// plate keyboard is the system soft keyboard over the InputView's text field.
package com.parkingwang.keyboard;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.parkingwang.keyboard.engine.KeyboardEngine;
import com.parkingwang.keyboard.view.InputView;

public class PopupKeyboard {
    private final KeyboardEngine engine = new KeyboardEngine();
    private InputView inputView;
    private KeyboardInputController controller;
    private boolean shown;

    /**
     * The context goes unused in this stub, while the library builds its own keyboard view from
     * it.
     */
    public PopupKeyboard(Context context) {
    }

    public void attach(InputView inputView, Activity activity) {
        if (controller == null) {
            this.inputView = inputView;
            controller = new KeyboardInputController(inputView);
        }
    }

    public KeyboardInputController getController() {
        return attached();
    }

    public KeyboardEngine getKeyboardEngine() {
        return engine;
    }

    public void show(Activity activity) {
        attached();
        inputView.requestFocus();
        View focused = inputView.findFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && focused != null) {
            imm.showSoftInput(focused, InputMethodManager.SHOW_IMPLICIT);
        }
        shown = true;
    }

    public void dismiss(Activity activity) {
        attached();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
        }
        shown = false;
    }

    public boolean isShown() {
        return shown;
    }

    private KeyboardInputController attached() {
        if (controller == null) {
            throw new IllegalStateException("attach() first");
        }
        return controller;
    }
}
