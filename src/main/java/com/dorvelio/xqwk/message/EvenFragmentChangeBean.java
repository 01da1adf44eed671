package com.dorvelio.xqwk.message;

/**
 * Asks the home screen for another set of tabs: their type and how many pages it keeps.
 */
public final class EvenFragmentChangeBean {
    private int fragmentsType;
    private int fragmentsNumber;

    public EvenFragmentChangeBean(int fragmentsType, int fragmentsNumber) {
        this.fragmentsType = fragmentsType;
        this.fragmentsNumber = fragmentsNumber;
    }

    public final int getFragmentsType() {
        return fragmentsType;
    }

    public final int getFragmentsNumber() {
        return fragmentsNumber;
    }
}
