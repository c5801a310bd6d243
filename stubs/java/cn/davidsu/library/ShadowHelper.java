package cn.davidsu.library;

import android.view.View;

/**
 * Stands in for ShadowHelper (cn.davidsu ShadowHelper is not served): gives a view
 * the shadowed background its ShadowConfig.Builder describes.
 */
public class ShadowHelper {

    public static void setShadowBgForView(View view, ShadowConfig.Builder builder) {
        // Shadow layers on shapes are drawn only in software.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        view.setBackground(builder.create());
    }
}
