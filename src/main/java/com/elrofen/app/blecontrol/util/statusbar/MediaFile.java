package com.elrofen.app.blecontrol.util.statusbar;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Tells the kind of a media file from its name's extension.
 */
public class MediaFile {

    private static final Set<String> IMAGE_TYPES = new HashSet<>(Arrays.asList(
            "jpg", "jpeg", "png", "gif", "bmp", "webp", "wbmp", "heic", "heif"));

    /**
     * True for an image name such as "/x/track.PNG"; false for names without an extension.
     */
    public static boolean isImageFileType(String path) {
        if (path == null) return false;
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot == path.length() - 1) return false;
        return IMAGE_TYPES.contains(path.substring(dot + 1).toLowerCase(Locale.US));
    }
}
