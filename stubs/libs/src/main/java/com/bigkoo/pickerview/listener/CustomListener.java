/** Stand-in for Android-PickerView 4.x (com.bigkoo.pickerview): called with the inflated custom picker layout (setLayoutRes) so the caller can wire its own buttons. */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
