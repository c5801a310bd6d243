/*
 * Builds the app's storage path strings once, when the class loads. Most paths sit under the app's
 * internal files directory; screenshots go to the shared Pictures directory. Only strings are
 * built here, and no directory is created.
 */
package com.elrofen.app.blecontrol.data;

import android.os.Environment;

import com.elrofen.app.blecontrol.MyApplication;

import java.io.File;

public class FileManager {

    private static final String RO = System.getenv("EXTERNAL_STORAGE");
    /**
     * MyApplication.getContext() must already return a context before any field here is first
     * read, because this static initializer calls it.
     */
    private static final String ROOT = MyApplication.getContext().getFilesDir().getAbsolutePath();//  /data/data/包名/files
    /**
     * APP_DIR, the three directories built on it, and ROOT_FILE end with a separator, so a file
     * name can be appended directly. PHOTO_PATH and SHOT_PATH have no trailing separator.
     */
    private static final String APP_DIR = ROOT + File.separator + "OKAI" + File.separator + "ylBleControl" + File.separator;

    public static final String UPGRADE_DIR = APP_DIR + "upgrade" + File.separator;

    public static final String CHECK_VIDEO_DIR = APP_DIR + "check_video" + File.separator;

    public static final String GUIDE_VIDEO_DIR = APP_DIR + "guide_video" + File.separator;

    //log 日志的存储地址
    public static final String ROOT_FILE = ROOT + File.separator + "OKAI" + File.separator + "OKScooter" + File.separator;

    //日志图片的存储地址
    public static final String PHOTO_PATH = ROOT + File.separator + "OKAI" + File.separator + "photo";

    //屏幕截图的存储路径
    public static final String SHOT_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + "OKAI" + File.separator + "shot_path";

}
