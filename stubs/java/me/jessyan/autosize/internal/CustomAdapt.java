package me.jessyan.autosize.internal;

/**
 * Stands in for AndroidAutoSize's CustomAdapt (AndroidAutoSize is not served): a
 * screen's own design size in dp, measured along its width or its height.
 */
public interface CustomAdapt {

    boolean isBaseOnWidth();

    float getSizeInDp();
}
