/*
 * Renders an activity's window to a PNG, writes an indented outline of the views that are shown
 * and on screen, and reads the text of the latest toast. capture first runs the main looper's
 * queued work so the window has a size, then draws it into a bitmap. printVisibleTexts walks the
 * tree depth first and adds two spaces of indent per level.
 */
package com.elrofen.app.blecontrol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Test helpers: a PNG of an activity's window (needs @GraphicsMode(NATIVE)), its visible texts and
 * the latest toast's.
 */
public final class Screens {
    private Screens() {
    }

    public static File capture(Activity activity, File png) throws IOException {
        // Runs everything queued on the main looper so the window is laid out before its size is
        // read; a width or height of zero would make createBitmap throw.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates the missing folders, such as target/screenshots, before the stream opens the
        // file; the absolute form gives a parent even for a bare relative name.
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    public static void printVisibleTexts(View view, String indent, StringBuilder out) {
        // A hidden view, or one wholly clipped off screen, is left out together with all its
        // children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        String id = "";
        // Only ids with a nonzero top byte are looked up, since ids made at run time have none
        // there and no resource name; a lookup that still fails leaves the id empty.
        if (view.getId() != View.NO_ID && (view.getId() >>> 24) != 0) {
            try {
                id = "#" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException ignored) {
            }
        }
        // Subclasses of TextView, such as buttons, also show their text, giving a line like:
        // TextView#title "Hello".
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        out.append(indent).append(view.getClass().getSimpleName()).append(id).append(text).append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printVisibleTexts(group.getChildAt(i), indent + "  ", out);
        }
    }

    /** ToastUtils shows its text in a view of its own; null while none is shown. */
    public static String toast() {
        // The latest toast must carry a view holding R.id.tv_error_msg, as ToastUtils' toasts do.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_error_msg)).getText().toString();
    }
}
