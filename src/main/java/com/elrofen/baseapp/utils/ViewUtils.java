package com.elrofen.baseapp.utils;

import android.view.View;

/**
 * Shows and hides views; a null view is ignored.
 */
public class ViewUtils {

    public static void showView(View view) {
        if (view != null) view.setVisibility(View.VISIBLE);
    }

    /**
     * GONE, so the view also gives up its space in the layout.
     */
    public static void hideView(View view) {
        if (view != null) view.setVisibility(View.GONE);
    }

    public static boolean isShow(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }
}
