/*
 * Holds the settings for one media conversion and carries them between Android components as a
 * Parcelable. The settings cover output format, which audio streams to keep, video and audio codec
 * options, metadata tags, a start and end time, and output-file choices. The public constructor
 * fixes the format, video flag, stream count and stream selection, which have no setters; every
 * other field is filled through setters afterwards. writeToParcel and the Parcel constructor must
 * stay in step, because the second reads back each field in exactly the order and type the first
 * writes, and CREATOR is how the framework reaches that constructor.
 */
package com.garsalor.tc.vbeta;

import android.os.Parcel;
import android.os.Parcelable;

public class ConvPars implements Parcelable {
    public static int CONVPARS_ATTRS =34;
    private int format;
    private int audioStreams;
    private boolean hasVideo;
    /**
     * One flag per audio stream. The array is kept by reference, so a caller that edits the array
     * it passed in, or the one returned by getAudioStreamsSelection, changes this object too.
     */
    private boolean[] audioStreamsSelection;
    private String videoCodec;
    private String videoBitrate;
    private String vAspect;
    private int wFrame;
    private int hFrame;
    private float vFPS;
    private boolean disableVideo;
    private boolean doNotRescale;
    private String audioCodec;
    private int audioBitRate;
    private int audioFrequency;
    private int audioVolume;
    private boolean disableAudio;
    private String metaTitle;
    private String metaArtist;
    private String metaDescription;
    private String metaAlbum;
    private String metaTrack;
    private String metaYear;
    private String metaGenre;
    private String metaCopyright;
    private String metaComment;
    private String metaImage;
    private boolean selectedMetaImage;
    private long startTime;
    private long endTime;
    private double finalMediaDim;
    private boolean hasModifiedOutputPath;
    private String customOutputPath;
    private String fullOutputFile;
    private boolean doNotOverWrite;

    /**
     * Every field first gets a default: -1 for numbers, null for codec, bitrate, aspect, image and
     * path strings, an empty string for the text metadata, false for flags and true for hasVideo.
     * Only then do the four arguments overwrite their own defaults. A fresh object therefore has,
     * for example, wFrame -1 and metaTitle "" until a setter runs.
     */
    public ConvPars(int format, boolean hasVideo, int audioStreams,boolean[] audioStreamsSelection) {
        this.format = -1;
        this.hasVideo=true;
        this.audioStreams=-1;
        this.audioStreamsSelection=null;
        this.videoCodec =null;
        this.videoBitrate =null;
        this.vAspect =null;
        this.wFrame =-1;
        this.hFrame =-1;
        this.vFPS =-1;
        this.disableVideo =false;
        this.doNotRescale =false;
        this.audioCodec =null;
        this.audioBitRate=-1;
        this.audioFrequency=-1;
        this.audioVolume=-1;
        this.disableAudio=false;
        this.metaTitle="";
        this.metaArtist="";
        this.metaDescription="";
        this.metaAlbum="";
        this.metaTrack="";
        this.metaYear="";
        this.metaGenre="";
        this.metaCopyright="";
        this.metaComment="";
        this.metaImage=null;
        this.selectedMetaImage=false;
        this.startTime=-1;
        this.endTime=-1;
        this.finalMediaDim=-1;
        this.hasModifiedOutputPath=false;
        this.doNotOverWrite=false;
        this.customOutputPath=null;
        this.fullOutputFile=null;

        // These four values come only from here or from a parcel; later code can read them but has
        // no setter to change them.
        this.format = format;
        this.hasVideo = hasVideo;
        this.audioStreams = audioStreams;
        this.audioStreamsSelection=audioStreamsSelection;

    }

    /**
     * Rebuilds an object from a Parcel produced by writeToParcel, setting the same defaults first
     * and then replacing each one with a read. The reads follow the writer's order, which differs
     * from declaration order: audioStreams comes before hasVideo, and doNotOverWrite comes before
     * customOutputPath. Reading out of order or with a different type would shift every later
     * value.
     */
    protected ConvPars(Parcel in) {
        format = -1;
        hasVideo=true;
        audioStreams=-1;
        audioStreamsSelection=null;
        videoCodec =null;
        videoBitrate =null;
        vAspect =null;
        wFrame =-1;
        hFrame =-1;
        vFPS =-1;
        disableVideo =false;
        doNotRescale =false;
        audioCodec =null;
        audioBitRate=-1;
        audioFrequency=-1;
        audioVolume=-1;
        disableAudio=false;
        metaTitle="";
        metaArtist="";
        metaDescription="";
        metaAlbum="";
        metaTrack="";
        metaYear="";
        metaGenre="";
        metaCopyright="";
        metaComment="";
        metaImage=null;
        selectedMetaImage=false;
        startTime=-1;
        endTime=-1;
        finalMediaDim=-1;
        hasModifiedOutputPath=false;
        doNotOverWrite=false;
        customOutputPath=null;
        fullOutputFile=null;
        format = in.readInt();
        audioStreams = in.readInt();
        // Booleans travel as one byte: writeToParcel writes 1 or 0, and any non-zero byte reads
        // back as true.
        hasVideo = in.readByte() != 0;
        // A null array written by writeBooleanArray comes back as null here, so a missing
        // selection survives the round trip.
        audioStreamsSelection=in.createBooleanArray();
        // readString returns null where null was written, so unset codec, aspect and path strings
        // stay null rather than becoming empty.
        videoCodec = in.readString();
        videoBitrate = in.readString();
        vAspect = in.readString();
        wFrame = in.readInt();
        hFrame = in.readInt();
        vFPS = in.readFloat();
        disableVideo = in.readByte() !=0;
        doNotRescale = in.readByte() !=0;
        audioCodec = in.readString();
        audioBitRate = in.readInt();
        audioFrequency= in.readInt();
        audioVolume=in.readInt();
        disableAudio = in.readByte() !=0;
        metaTitle=in.readString();
        metaArtist=in.readString();
        metaDescription=in.readString();
        metaAlbum=in.readString();
        metaTrack=in.readString();
        metaYear=in.readString();
        metaGenre=in.readString();
        metaCopyright=in.readString();
        metaComment=in.readString();
        metaImage=in.readString();
        selectedMetaImage = in.readByte() !=0;
        startTime=in.readLong();
        endTime=in.readLong();
        finalMediaDim=in.readDouble();
        hasModifiedOutputPath=in.readByte() !=0;
        doNotOverWrite = in.readByte() !=0;
        customOutputPath=in.readString();
        fullOutputFile=in.readString();
    }

    /**
     * The Parcelable mechanism looks this factory up by the exact name CREATOR to rebuild single
     * objects and typed arrays when they are unparcelled.
     */
    public static final Creator<ConvPars> CREATOR = new Creator<ConvPars>() {
        @Override
        public ConvPars createFromParcel(Parcel in) {
            return new ConvPars(in);
        }

        @Override
        public ConvPars[] newArray(int size) {
            return new ConvPars[size];
        }
    };

    /**
     * Format, stream count, selection and the video flag have getters only, so they keep the
     * values the public constructor gave them.
     */
    public int getFormat(){
        return this.format;
    }

    public int getAudioStreams(){
        return this.audioStreams;
    }

    public boolean[] getAudioStreamsSelection(){
        return this.audioStreamsSelection;
    }

    public boolean hasVideo() {
        return this.hasVideo;
    }

    public String getVideoCodec() {
        return videoCodec;
    }

    public void setVideoCodec(String videoCodec) {
        this.videoCodec = videoCodec;
    }

    public String getVideoBitrate() {
        return videoBitrate;
    }

    public void setVideoBitrate(String videoBitrate) {
        this.videoBitrate = videoBitrate;
    }

    /**
     * Width and height default to -1 and are stored without checks; nothing in this class ties
     * them to vAspect or doNotRescale.
     */
    public int getwFrame() {
        return wFrame;
    }

    public void setwFrame(int wFrame) {
        this.wFrame = wFrame;
    }

    public int gethFrame() {
        return hFrame;
    }

    public void sethFrame(int hFrame) {
        this.hFrame = hFrame;
    }

    public float getvFPS() {
        return vFPS;
    }

    public void setvFPS(float vFPS) {
        this.vFPS = vFPS;
    }

    /**
     * The getter is named getVideoAspect while its setter is setvAspect; both use the vAspect
     * field.
     */
    public String getVideoAspect() {
        return vAspect;
    }

    public void setvAspect(String vAspect) {
        this.vAspect = vAspect;
    }

    public boolean isVideoDisabled() {
        return disableVideo;
    }

    public void setDisableVideo(boolean disableVideo) {
        this.disableVideo = disableVideo;
    }

    public boolean doNotRescale() {
        return doNotRescale;
    }

    public void setDoNotRescale(boolean doNotRescale) {
        this.doNotRescale = doNotRescale;
    }

    public String getAudioCodec() {
        return audioCodec;
    }

    public void setAudioCodec(String audioCodec) {
        this.audioCodec = audioCodec;
    }

    public int getAudioBitRate() {
        return audioBitRate;
    }

    public void setAudioBitRate(int audioBitRate) {
        this.audioBitRate = audioBitRate;
    }

    public int getAudioFrequency() {
        return audioFrequency;
    }

    public void setAudioFrequency(int audioFrequency) {
        this.audioFrequency = audioFrequency;
    }

    public int getAudioVolume() { return audioVolume;}

    public void setAudioVolume(int audioVolume) {
        this.audioVolume = audioVolume;
    }

    public boolean isAudioDisabled() {
        return disableAudio;
    }

    public void setDisableAudio(boolean disableAudio) {
        this.disableAudio = disableAudio;
    }

    public String getMetaTitle() {
        return metaTitle;
    }

    public void setMetaTitle(String metaTitle) {
        this.metaTitle = metaTitle;
    }

    public String getMetaArtist() {
        return metaArtist;
    }

    public void setMetaArtist(String metaArtist) {
        this.metaArtist = metaArtist;
    }

    public String getMetaDescription() {
        return metaDescription;
    }

    public void setMetaDescription(String metaDescription) {
        this.metaDescription = metaDescription;
    }

    public String getMetaAlbum() {
        return metaAlbum;
    }

    public void setMetaAlbum(String metaAlbum) {
        this.metaAlbum = metaAlbum;
    }

    public String getMetaTrack() {
        return metaTrack;
    }

    public void setMetaTrack(String metaTrack) {
        this.metaTrack = metaTrack;
    }

    public String getMetaYear() {
        return metaYear;
    }

    public void setMetaYear(String metaYear) {
        this.metaYear = metaYear;
    }

    public String getMetaGenre() {
        return metaGenre;
    }

    public void setMetaGenre(String metaGenre) {
        this.metaGenre = metaGenre;
    }

    public String getMetaCopyright() {
        return metaCopyright;
    }

    public void setMetaCopyright(String metaCopyright) {
        this.metaCopyright = metaCopyright;
    }

    public String getMetaComment() {
        return metaComment;
    }

    public void setMetaComment(String metaComment) {
        this.metaComment = metaComment;
    }

    public String getMetaImage() {
        return metaImage;
    }

    public void setMetaImage(String metaImage) {
        this.metaImage = metaImage;
    }

    public void setHasSelectedMetaImage(boolean selectedMetaImage) {
        this.selectedMetaImage = selectedMetaImage;
    }

    public boolean hasSelectedMetaImage() {
        return selectedMetaImage;
    }

    /**
     * Returns -1 until setStartTime is called or a parcel supplies another value; endTime behaves
     * the same way.
     */
    public long getStartTime(){
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * A double that defaults to -1 and is stored and parcelled without any check on its range.
     */
    public double getFinalMediaDim() {
        return finalMediaDim;
    }

    public void setFinalMediaDim(double finalMediaDim) {
        this.finalMediaDim = finalMediaDim;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean hasModifiedOutputPath() {
        return hasModifiedOutputPath;
    }

    public void setHasModifiedOutputPath(boolean hasModifiedOutputPath) {
        this.hasModifiedOutputPath = hasModifiedOutputPath;
    }

    public String getCustomOutputPath() {
        return customOutputPath;
    }

    public void setCustomOutputPath(String customOutputPath) {
        this.customOutputPath = customOutputPath;
    }

    public String getFullOutputFile() {
        return fullOutputFile;
    }

    public void setFullOutputFile(String fullOutputFile) {
        this.fullOutputFile = fullOutputFile;
    }

    /**
     * The getter spells the name getDoNotOverwrite while the setter is setDoNotOverWrite; both use
     * doNotOverWrite.
     */
    public boolean getDoNotOverwrite(){
        return  doNotOverWrite;
    }

    public void setDoNotOverWrite(boolean doNotOverWrite){
        this.doNotOverWrite=doNotOverWrite;
    }

    /**
     * 0 means the parcel holds no file descriptors; the write below sends only primitives, strings
     * and one boolean array.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(format);
        dest.writeInt(audioStreams);
        dest.writeByte((byte) (hasVideo ? 1 : 0));
        dest.writeBooleanArray(audioStreamsSelection);
        dest.writeString(videoCodec);
        dest.writeString(videoBitrate);
        dest.writeString(vAspect);
        dest.writeInt(wFrame);
        dest.writeInt(hFrame);
        dest.writeFloat(vFPS);
        dest.writeByte((byte) (disableVideo ? 1 : 0));
        dest.writeByte((byte) (doNotRescale ? 1 : 0));
        dest.writeString(audioCodec);
        dest.writeInt(audioBitRate);
        dest.writeInt(audioFrequency);
        dest.writeInt(audioVolume);
        dest.writeByte((byte) (disableAudio ? 1 : 0));
        dest.writeString(metaTitle);
        dest.writeString(metaArtist);
        dest.writeString(metaDescription);
        dest.writeString(metaAlbum);
        dest.writeString(metaTrack);
        dest.writeString(metaYear);
        dest.writeString(metaGenre);
        dest.writeString(metaCopyright);
        dest.writeString(metaComment);
        dest.writeString(metaImage);
        dest.writeByte((byte) (selectedMetaImage ? 1 : 0));
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeDouble(finalMediaDim);
        dest.writeByte((byte) (hasModifiedOutputPath ? 1 : 0));
        // doNotOverWrite is written before the two path strings, which is the position the reader
        // expects, even though it is declared after them.
        dest.writeByte((byte) (doNotOverWrite ? 1 : 0));
        dest.writeString(customOutputPath);
        dest.writeString(fullOutputFile);
    }
}
