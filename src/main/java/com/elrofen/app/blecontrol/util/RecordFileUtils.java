package com.elrofen.app.blecontrol.util;

import com.elrofen.app.blecontrol.data.FileManager;
import com.elrofen.baseapp.utils.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Ride track files: one text line per TrackRecord ("lat,lon,speed,bearing,time"), and the route
 * pictures beside them.
 */
public class RecordFileUtils {

    private static final String TAG = "RecordFileUtils";

    /**
     * Directory of the track text files, ending in a separator.
     */
    public static String getLogFiles() {
        return FileManager.ROOT_FILE;
    }

    /**
     * Directory of the route pictures, ending in a separator.
     */
    public static String getImgFiles() {
        return FileManager.PHOTO_PATH + File.separator;
    }

    /**
     * Makes the file (and its directories) if it is missing.
     */
    public static void createFiles(String filePath) {
        File file = new File(filePath);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                LogUtils.e(TAG, "createFiles: " + e.getMessage());
            }
        }
    }

    /**
     * Appends data as one line to the file, making it first when needed.
     */
    public static void saveData(String filePath, String data) {
        createFiles(filePath);
        try (FileWriter writer = new FileWriter(filePath, true)) {
            writer.write(data);
            writer.write("\n");
        } catch (IOException e) {
            LogUtils.e(TAG, "saveData: " + e.getMessage());
        }
    }

    /**
     * The file's lines, or null when it can't be read.
     */
    public static List<String> readData(String filePath) {
        List<String> list = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(filePath))) {
            String line;
            while ((line = reader.readLine()) != null) {
                list.add(line);
            }
        } catch (IOException e) {
            LogUtils.e(TAG, "readData: " + e.getMessage());
            return null;
        }
        return list;
    }
}
