/*
 * Describes one download: source URL, target directory and file name, an optional expected MD5 and
 * a mobile-network flag. It can be packed into an Intent as a Parcelable. Butterfly uses the URL
 * as the key for both its callback map and its in-progress map. DownloadTask builds the target
 * from destDir plus destFileName and skips the digest check when md5 is empty.
 */
package com.renlaria.jupiter.butterfly;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadFileDescriptor implements Parcelable {

    private String url;  // 下载url
    private String destFileName; //目标文件名
    private String destDir;//保存目录
    private String md5; //md5值
    private boolean downloadViaMobileNet;

    /**
     * Parameter order is url, destDir, destFileName, which differs from the field declaration
     * order. Passing the file name second would swap directory and name.
     */
    public DownloadFileDescriptor(String url, String destDir, String destFileName, String md5, boolean downloadViaMobileNet) {
        this.url = url;
        this.destDir = destDir;
        this.destFileName = destFileName;
        this.md5 = md5;
        this.downloadViaMobileNet = downloadViaMobileNet;
    }


    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDestDir() {
        return destDir;
    }

    public void setDestDir(String destDir) {
        this.destDir = destDir;
    }

    public String getDestFileName() {
        return destFileName;
    }

    public void setDestFileName(String destFileName) {
        this.destFileName = destFileName;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public boolean isDownloadViaMobileNet() {
        return downloadViaMobileNet;
    }

    public void setDownloadViaMobileNet(boolean downloadViaMobileNet) {
        this.downloadViaMobileNet = downloadViaMobileNet;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the Parcel constructor exactly, because Parcel values are
     * read back by position. The boolean travels as one byte, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeString(this.destDir);
        dest.writeString(this.destFileName);
        dest.writeString(this.md5);
        dest.writeByte(this.downloadViaMobileNet ? (byte) 1 : (byte) 0);
    }

    protected DownloadFileDescriptor(Parcel in) {
        this.url = in.readString();
        this.destDir = in.readString();
        this.destFileName = in.readString();
        this.md5 = in.readString();
        this.downloadViaMobileNet = in.readByte() != 0;
    }

    /**
     * Required by Parcelable. Intent.getParcelableExtra in Butterfly rebuilds the descriptor
     * through createFromParcel.
     */
    public static final Parcelable.Creator<DownloadFileDescriptor> CREATOR = new Parcelable.Creator<DownloadFileDescriptor>() {
        @Override
        public DownloadFileDescriptor createFromParcel(Parcel source) {
            return new DownloadFileDescriptor(source);
        }

        @Override
        public DownloadFileDescriptor[] newArray(int size) {
            return new DownloadFileDescriptor[size];
        }
    };
}
