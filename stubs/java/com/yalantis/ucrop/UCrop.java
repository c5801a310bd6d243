package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Stands in for uCrop's UCrop (the served uCrop 2.2.0 is built on the old support library):
 * starts this project's own crop screen, UCropActivity, for a result with the
 * source and destination images, the aspect ratio and the options, and reads that result.
 */
public class UCrop {

    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;

    /**
     * uCrop prefixes its extra keys with its package name, not with ucrop., so these keys are
     * understood only by the crop screen in this project.
     */
    static final String EXTRA_INPUT_URI = "ucrop.InputUri";
    static final String EXTRA_OUTPUT_URI = "ucrop.OutputUri";
    static final String EXTRA_ERROR = "ucrop.Error";
    static final String EXTRA_ASPECT_RATIO_X = "ucrop.AspectRatioX";
    static final String EXTRA_ASPECT_RATIO_Y = "ucrop.AspectRatioY";

    private final Bundle extras = new Bundle();

    private UCrop(Uri source, Uri destination) {
        extras.putParcelable(EXTRA_INPUT_URI, source);
        extras.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        extras.putFloat(EXTRA_ASPECT_RATIO_X, x);
        extras.putFloat(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    public UCrop withOptions(Options options) {
        extras.putAll(options.bundle);
        return this;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(new Intent(activity, UCropActivity.class).putExtras(extras), REQUEST_CROP);
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }

    /**
     * Look and gestures of the crop screen. Pixel sizes; colours are ARGB.
     */
    public static class Options {
        static final String GESTURES = "ucrop.Gestures";
        static final String TOOLBAR_TITLE = "ucrop.ToolbarTitle";
        static final String TOOLBAR_COLOR = "ucrop.ToolbarColor";
        static final String TOOLBAR_WIDGET_COLOR = "ucrop.ToolbarWidgetColor";
        static final String STATUS_BAR_COLOR = "ucrop.StatusBarColor";
        static final String DIMMED_LAYER_COLOR = "ucrop.DimmedLayerColor";
        static final String CIRCLE_DIMMED_LAYER = "ucrop.CircleDimmedLayer";
        static final String SHOW_CROP_FRAME = "ucrop.ShowCropFrame";
        static final String CROP_FRAME_COLOR = "ucrop.CropFrameColor";
        static final String CROP_FRAME_STROKE_WIDTH = "ucrop.CropFrameStrokeWidth";
        static final String SHOW_CROP_GRID = "ucrop.ShowCropGrid";
        static final String CROP_GRID_COLOR = "ucrop.CropGridColor";
        static final String CROP_GRID_STROKE_WIDTH = "ucrop.CropGridStrokeWidth";
        static final String MAX_SCALE_MULTIPLIER = "ucrop.MaxScaleMultiplier";

        final Bundle bundle = new Bundle();

        /**
         * Gestures (UCropActivity.ALL or NONE) for the scale, rotate and aspect-ratio tabs.
         */
        public void setAllowedGestures(int tabScale, int tabRotate, int tabAspectRatio) {
            bundle.putIntArray(GESTURES, new int[]{tabScale, tabRotate, tabAspectRatio});
        }

        public void setToolbarTitle(String title) {
            bundle.putString(TOOLBAR_TITLE, title);
        }

        public void setToolbarColor(int color) {
            bundle.putInt(TOOLBAR_COLOR, color);
        }

        public void setToolbarWidgetColor(int color) {
            bundle.putInt(TOOLBAR_WIDGET_COLOR, color);
        }

        public void setStatusBarColor(int color) {
            bundle.putInt(STATUS_BAR_COLOR, color);
        }

        public void setDimmedLayerColor(int color) {
            bundle.putInt(DIMMED_LAYER_COLOR, color);
        }

        public void setCircleDimmedLayer(boolean isCircle) {
            bundle.putBoolean(CIRCLE_DIMMED_LAYER, isCircle);
        }

        public void setShowCropFrame(boolean show) {
            bundle.putBoolean(SHOW_CROP_FRAME, show);
        }

        public void setCropFrameColor(int color) {
            bundle.putInt(CROP_FRAME_COLOR, color);
        }

        public void setCropFrameStrokeWidth(int width) {
            bundle.putInt(CROP_FRAME_STROKE_WIDTH, width);
        }

        public void setShowCropGrid(boolean show) {
            bundle.putBoolean(SHOW_CROP_GRID, show);
        }

        public void setCropGridColor(int color) {
            bundle.putInt(CROP_GRID_COLOR, color);
        }

        public void setCropGridStrokeWidth(int width) {
            bundle.putInt(CROP_GRID_STROKE_WIDTH, width);
        }

        public void setMaxScaleMultiplier(float multiplier) {
            bundle.putFloat(MAX_SCALE_MULTIPLIER, multiplier);
        }

        /**
         * The crop screen has no bottom controls, so there is nothing to hide.
         */
        public void setHideBottomControls(boolean hide) {
        }
    }
}
