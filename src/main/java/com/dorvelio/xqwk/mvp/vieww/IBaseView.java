/*
 * Base contract that every nested view interface in these files extends, adding showLoading and
 * hideLoading.
 */
package com.dorvelio.xqwk.mvp.vieww;

public interface IBaseView {
    void showLoading();
    void hideLoading();
}
