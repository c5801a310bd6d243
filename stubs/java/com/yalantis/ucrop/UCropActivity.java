package com.yalantis.ucrop;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stands in for uCrop's UCropActivity (the served uCrop 2.2.0 is built on the old support
 * library): a small crop screen of this project's own. The picture can be moved
 * and, when the scale gestures are allowed, pinched up to the max scale multiplier (there is no
 * rotation); the crop window has the requested aspect ratio. The tick writes the part inside the
 * window as JPEG to the output Uri and returns RESULT_OK with it; a picture that cannot be read or
 * written returns UCrop.RESULT_ERROR with the error.
 */
public class UCropActivity extends Activity {

    public static final int NONE = 0;
    public static final int ALL = 3;

    private static final int MAX_SIDE = 2048;

    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Bundle extras = getIntent().getExtras();
        Bitmap bitmap;
        try {
            bitmap = decode(extras.getParcelable(UCrop.EXTRA_INPUT_URI));
        } catch (IOException e) {
            finishWithError(e);
            return;
        }
        getWindow().setStatusBarColor(extras.getInt(UCrop.Options.STATUS_BAR_COLOR, Color.BLACK));
        int widgetColor = extras.getInt(UCrop.Options.TOOLBAR_WIDGET_COLOR, Color.WHITE);
        LinearLayout toolbar = new LinearLayout(this);
        toolbar.setBackgroundColor(extras.getInt(UCrop.Options.TOOLBAR_COLOR, Color.BLACK));
        toolbar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = toolbarText("\u2715", widgetColor);
        cancel.setOnClickListener(v -> finish());
        TextView title = toolbarText(extras.getString(UCrop.Options.TOOLBAR_TITLE, ""), widgetColor);
        TextView done = toolbarText("\u2713", widgetColor);
        done.setOnClickListener(v -> crop());
        toolbar.addView(cancel);
        toolbar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        toolbar.addView(done);
        cropView = new CropView(this, bitmap, extras);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(toolbar);
        content.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(content);
    }

    private TextView toolbarText(String text, int color) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(18);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    /**
     * Reads the picture, sampled down so that its longer side stays within MAX_SIDE.
     */
    private Bitmap decode(Uri uri) throws IOException {
        // EXIF orientation is not applied here, so a turned photo shows as it is stored. uCrop
        // rotates the picture by its EXIF orientation while loading it.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IOException("Cannot read the picture " + uri);
        }
        return bitmap;
    }

    private void crop() {
        Uri output = getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The crop and the JPEG write run on the main thread here. uCrop does them in a background
        // task.
        Bitmap cropped = cropView.cropped();
        try (OutputStream out = ContentResolver.SCHEME_FILE.equals(output.getScheme())
                ? new FileOutputStream(output.getPath()) : getContentResolver().openOutputStream(output)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException | RuntimeException e) {
            finishWithError(e);
            return;
        }
        // uCrop's result also carries the crop's aspect ratio, width, height and offsets. Here
        // only the output Uri is returned.
        setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        finish();
    }

    private void finishWithError(Throwable error) {
        setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, error));
        finish();
    }

    /**
     * Shows the picture at scale s with its top-left corner at (tx, ty), always covering the crop
     * window, and dims everything outside the window.
     */
    private static class CropView extends View {
        private final Bitmap bitmap;
        private final float ratio;
        private final boolean circle;
        private final boolean showFrame;
        private final boolean showGrid;
        private final boolean scaleAllowed;
        private final float maxMultiplier;
        private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint gridPaint = new Paint();
        private final Path dimPath = new Path();
        private final RectF window = new RectF();
        private final ScaleGestureDetector scaleDetector;
        private float s;
        private float minScale;
        private float tx;
        private float ty;
        private float lastX;
        private float lastY;

        CropView(Context context, Bitmap bitmap, Bundle extras) {
            super(context);
            this.bitmap = bitmap;
            float rx = extras.getFloat(UCrop.EXTRA_ASPECT_RATIO_X);
            float ry = extras.getFloat(UCrop.EXTRA_ASPECT_RATIO_Y);
            ratio = rx > 0 && ry > 0 ? rx / ry : (float) bitmap.getWidth() / bitmap.getHeight();
            circle = extras.getBoolean(UCrop.Options.CIRCLE_DIMMED_LAYER);
            showFrame = extras.getBoolean(UCrop.Options.SHOW_CROP_FRAME, true);
            showGrid = extras.getBoolean(UCrop.Options.SHOW_CROP_GRID, true);
            int[] gestures = extras.getIntArray(UCrop.Options.GESTURES);
            // Only the scale tab's entry is read, and any value but NONE allows pinching. In
            // uCrop, each tab's value chooses scale, rotate, both or neither while that tab is
            // open.
            scaleAllowed = gestures == null || gestures[0] != NONE;
            maxMultiplier = extras.getFloat(UCrop.Options.MAX_SCALE_MULTIPLIER, 10);
            dimPaint.setColor(extras.getInt(UCrop.Options.DIMMED_LAYER_COLOR, 0x8C000000));
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setColor(extras.getInt(UCrop.Options.CROP_FRAME_COLOR, Color.WHITE));
            framePaint.setStrokeWidth(extras.getInt(UCrop.Options.CROP_FRAME_STROKE_WIDTH, 2));
            gridPaint.setColor(extras.getInt(UCrop.Options.CROP_GRID_COLOR, Color.WHITE));
            gridPaint.setStrokeWidth(extras.getInt(UCrop.Options.CROP_GRID_STROKE_WIDTH, 1));
            dimPath.setFillType(Path.FillType.EVEN_ODD);
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    float next = Math.max(minScale, Math.min(minScale * maxMultiplier, s * detector.getScaleFactor()));
                    tx = detector.getFocusX() - (detector.getFocusX() - tx) * next / s;
                    ty = detector.getFocusY() - (detector.getFocusY() - ty) * next / s;
                    s = next;
                    settle();
                    return true;
                }
            });
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            float margin = Math.min(w, h) / 12f;
            float ww = Math.min(w - 2 * margin, (h - 2 * margin) * ratio);
            float wh = ww / ratio;
            window.set((w - ww) / 2, (h - wh) / 2, (w + ww) / 2, (h + wh) / 2);
            minScale = Math.max(ww / bitmap.getWidth(), wh / bitmap.getHeight());
            s = minScale;
            tx = window.centerX() - bitmap.getWidth() * s / 2;
            ty = window.centerY() - bitmap.getHeight() * s / 2;
            dimPath.reset();
            dimPath.addRect(0, 0, w, h, Path.Direction.CW);
            if (circle) {
                dimPath.addOval(window, Path.Direction.CW);
            } else {
                dimPath.addRect(window, Path.Direction.CW);
            }
        }

        /**
         * Keeps the picture over the whole crop window.
         */
        private void settle() {
            tx = Math.max(window.right - bitmap.getWidth() * s, Math.min(window.left, tx));
            ty = Math.max(window.bottom - bitmap.getHeight() * s, Math.min(window.top, ty));
            invalidate();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (scaleAllowed) {
                scaleDetector.onTouchEvent(event);
            }
            int action = event.getActionMasked();
            int last = event.getPointerCount() - 1;
            if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
                tx += event.getX() - lastX;
                ty += event.getY() - lastY;
                settle();
            }
            // After a finger goes up, the remaining first finger carries on the drag.
            int index = action == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? Math.min(1, last) : 0;
            lastX = event.getX(index);
            lastY = event.getY(index);
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.save();
            canvas.translate(tx, ty);
            canvas.scale(s, s);
            canvas.drawBitmap(bitmap, 0, 0, null);
            canvas.restore();
            canvas.drawPath(dimPath, dimPaint);
            if (showGrid) {
                for (int i = 1; i < 3; i++) {
                    float x = window.left + window.width() * i / 3;
                    float y = window.top + window.height() * i / 3;
                    canvas.drawLine(x, window.top, x, window.bottom, gridPaint);
                    canvas.drawLine(window.left, y, window.right, y, gridPaint);
                }
            }
            if (showFrame) {
                canvas.drawRect(window, framePaint);
            }
        }

        /**
         * The part of the picture inside the crop window, in the picture's own pixels.
         */
        Bitmap cropped() {
            int left = Math.max(0, Math.round((window.left - tx) / s));
            int top = Math.max(0, Math.round((window.top - ty) / s));
            int width = Math.max(1, Math.min(bitmap.getWidth() - left, Math.round(window.width() / s)));
            int height = Math.max(1, Math.min(bitmap.getHeight() - top, Math.round(window.height() / s)));
            return Bitmap.createBitmap(bitmap, left, top, width, height);
        }
    }
}
