/*
 * Describes one entry in a media preview list, which is a video, audio or image file or a
 * native-ad placeholder, and can be passed between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor handle the same eight fields in the same order: three
 * strings, two ints, then three booleans stored as bytes. A change to one side therefore needs the
 * same change on the other. Selection state, artist and thumbnail path are set after construction.
 */
package com.garsalor.tc.vbeta;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * - TYPE Video == 0, Audio == 1 & Image == 2
 * */
public class MediaPreview implements Parcelable{
    private String mediaFile;
    private String thumbPath;
    private String mArtist;
    private int fileID;
    /**
     * One of the MediaPreviewType codes.
     */
    private int type;
    private boolean hasThumb;
    private boolean selected = false;
    private boolean isNativeAd;

    /**
     * Reads the fields in exactly the order writeToParcel writes them; any byte other than 0 reads
     * back as true.
     */
    protected MediaPreview(Parcel in) {
        mediaFile = in.readString();
        thumbPath = in.readString();
        mArtist = in.readString();
        fileID = in.readInt();
        type = in.readInt();
        hasThumb = in.readByte() != 0;
        selected = in.readByte() != 0;
        isNativeAd = in.readByte() != 0;
    }

    /**
     * Sets hasThumb to true; the other File constructor leaves fileID at 0.
     */
    public MediaPreview(File mediaFile, int fileID, int type) {
        this.mediaFile = mediaFile.toString();
        this.fileID = fileID;
        this.type = type;
        hasThumb = true;
        isNativeAd = false;
    }

    public MediaPreview(File mediaFile, boolean hasThumb, int type) {
        this.mediaFile = mediaFile.toString();
        this.type = type;
        this.hasThumb = hasThumb;
        isNativeAd = false;
    }

    /**
     * Ad placeholder: mediaFile stays null and type stays 0, so callers check isNative before
     * using the file fields.
     */
    public MediaPreview(boolean isNative) {
        this.isNativeAd = isNative;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mediaFile);
        dest.writeString(thumbPath);
        dest.writeString(mArtist);
        dest.writeInt(fileID);
        dest.writeInt(type);
        dest.writeByte((byte) (hasThumb ? 1 : 0));
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (isNativeAd ? 1 : 0));
    }

    public static final Creator<MediaPreview> CREATOR = new Creator<MediaPreview>() {
        @Override
        public MediaPreview createFromParcel(Parcel in) {
            return new MediaPreview(in);
        }

        @Override
        public MediaPreview[] newArray(int size) {
            return new MediaPreview[size];
        }
    };

    public String getMediaFile() {
        return mediaFile;
    }

    public int getFileID() {
        return fileID;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public int getType() {
        return type;
    }

    public boolean hasThumb() {
        return hasThumb;
    }

    public void setArtist(String artist) {
        this.mArtist = artist;
    }

    public String getmArtist() {
        return mArtist;
    }

    public void setSelectedState(boolean selectedState) {
        this.selected = selectedState;
    }

    public boolean getSelectedState() {
        return selected;
    }

    /**
     * Returns the flag boxed as a Boolean.
     */
    public Boolean isNative() {
        return isNativeAd;
    }

}
