package com.elrofen.downloadlib.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One download: where from, where to, its size and how many bytes of it are on disk.
 */
public class FileInfo implements Parcelable {

    public String url;
    public String localPath;
    /** Bytes; 0 until the server has told it. */
    public long size;
    public long finished;

    public FileInfo() {
    }

    /**
     * Progress in tenths of a percent (0..1000).
     */
    public int getPercent() {
        return size <= 0 ? 0 : (int) (finished * 1000 / size);
    }

    protected FileInfo(Parcel in) {
        url = in.readString();
        localPath = in.readString();
        size = in.readLong();
        finished = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(localPath);
        dest.writeLong(size);
        dest.writeLong(finished);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FileInfo> CREATOR = new Creator<FileInfo>() {
        @Override
        public FileInfo createFromParcel(Parcel in) {
            return new FileInfo(in);
        }

        @Override
        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }
    };
}
