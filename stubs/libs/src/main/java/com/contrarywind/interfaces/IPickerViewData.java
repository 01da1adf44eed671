/** Stand-in for Android-PickerView 4.x (com.contrarywind wheelview): an item that gives its own text in an options picker. */
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
