// Stand-in for the parkingwang plate keyboard (com.parkingwang:keyboard 0.5.x) KeyboardInputController:
// links the InputView with the new-energy (8-character plate) lock button.
package com.parkingwang.keyboard;

import android.view.View;
import android.widget.Button;

import com.parkingwang.keyboard.view.InputView;

public class KeyboardInputController {
    private final InputView inputView;
    private boolean debugEnabled;
    private boolean lockedOnNewEnergy;

    KeyboardInputController(InputView inputView) {
        this.inputView = inputView;
    }

    public KeyboardInputController setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
        return this;
    }

    /** The button toggles the new-energy lock; proxy.onNumberTypeChanged reports each change. */
    public KeyboardInputController bindLockTypeProxy(final ButtonProxyImpl proxy) {
        proxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockedOnNewEnergy = !lockedOnNewEnergy;
                inputView.set8thVisibility(lockedOnNewEnergy);
                proxy.onNumberTypeChanged(lockedOnNewEnergy);
            }
        });
        return this;
    }

    /** The lock button, as a Button. */
    public static class ButtonProxyImpl {
        private final Button button;

        public ButtonProxyImpl(Button button) {
            this.button = button;
        }

        public void setOnClickListener(View.OnClickListener listener) {
            button.setOnClickListener(listener);
        }

        /** Called when the plate type changes; overridden by the app to restyle the button. */
        public void onNumberTypeChanged(boolean isNewEnergyType) {
        }
    }
}
