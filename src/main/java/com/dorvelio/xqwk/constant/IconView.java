/*
 * Keeps one int image value and one name in static fields, so every caller of INSTANCE shares the
 * same pair and the last setter call wins.
 */
package com.dorvelio.xqwk.constant;

public final class IconView {

    public final static IconView INSTANCE = new IconView();
    private IconView() { }

    private static int image;
    private static String name;

    public final int getImage() {
        return image;
    }

    public final void setImage(int image) {
        IconView.image = image;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        IconView.name = name;
    }
}
