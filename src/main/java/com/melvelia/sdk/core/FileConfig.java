/*
 * Immutable upload description that can cross Android process or component boundaries as a
 * Parcelable. writeToParcel writes the seven fields in one fixed order, and the private Parcel
 * constructor reads them back in that same order. CREATOR is the entry point Android uses to
 * rebuild instances. Any added, removed or reordered field must change both sides together, or
 * values shift into the wrong fields.
 */
package com.melvelia.sdk.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file to upload: name, size in bytes, type, the time span it covers, flag and the key it is
 * stored under.
 */
public final class FileConfig implements Parcelable {

    private final String name;
    private final long size;
    private final int type;
    private final long beginTime;
    private final long endTime;
    private final int flag;
    private final String fileKey;

    public FileConfig(String name, long size, int type, long beginTime, long endTime, int flag,
        String fileKey) {
        this.name = name;
        this.size = size;
        this.type = type;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.flag = flag;
        this.fileKey = fileKey;
    }

    /**
     * Java evaluates the arguments left to right, so the reads follow the write order exactly:
     * string, long, int, long, long, int, string.
     */
    private FileConfig(Parcel in) {
        this(in.readString(), in.readLong(), in.readInt(), in.readLong(), in.readLong(),
            in.readInt(), in.readString());
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public int getType() {
        return type;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getFlag() {
        return flag;
    }

    public String getFileKey() {
        return fileKey;
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    /**
     * The order here is a contract with the Parcel constructor above; both strings may be null and
     * are written as such.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeLong(size);
        dest.writeInt(type);
        dest.writeLong(beginTime);
        dest.writeLong(endTime);
        dest.writeInt(flag);
        dest.writeString(fileKey);
    }

    /**
     * Parcelable requires a public static field named CREATOR; Android uses it to rebuild
     * instances and arrays.
     */
    public static final Creator<FileConfig> CREATOR = new Creator<FileConfig>() {
        @Override
        public FileConfig createFromParcel(Parcel in) {
            return new FileConfig(in);
        }

        @Override
        public FileConfig[] newArray(int size) {
            // Returns an array of nulls for the framework to fill.
            return new FileConfig[size];
        }
    };

    @Override
    public String toString() {
        return "FileConfig{" + "name='" + name + '\'' + ", size=" + size + ", type=" + type
            + ", beginTime=" + beginTime + ", endTime=" + endTime + ", flag=" + flag
            + ", fileKey='" + fileKey + '\'' + '}';
    }
}
