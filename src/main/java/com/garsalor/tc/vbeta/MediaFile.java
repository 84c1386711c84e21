/*
 * Holds everything known about one media file, local or streamed: its path, folder, name, format,
 * duration, size, audio and video flags, raw stream dumps, thumbnail name, video details and tag
 * values. Most members are plain getters and setters. The one piece of logic is setMediaDumps,
 * which parses each raw dump string into a StreamInfo and stores the resulting list. Parsing a
 * video dump also writes the vCodec field, so getVCodec reflects the last video dump parsed.
 * getAudioTracks reads the list built there, so setMediaDumps must run before it.
 */
package com.garsalor.tc.vbeta;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaFile {

    private String fullPath;
    private String parentFolder;
    private String mediaName;
    private String format;

    /**
     * Both stay at -1 until a setter assigns a value, so -1 means nothing has been stored yet.
     */
    private long duration = -1L;
    private long dimension = -1L;

    private boolean hasAudio;
    private boolean hasVideo;
    private boolean isOnline = false;
    /**
     * Set only through setIsAudioOnly and kept apart from hasAudio, so a file can have audio
     * streams without being flagged audio-only.
     */
    private boolean isAudio = false;

    /**
     * Raw per-stream dump strings, each tagged with a StreamType; setMediaDumps turns them into
     * mediaStreams.
     */
    private List<MediaDump> mediaDumps;
    private List<String> audioDumps = null;
    private String videoDump;

    //Thumbnail Name
    private String mediaPreviewName;

    //Media Details
    private String vCodec;
    private String vBitrate;
    private int wFrame;
    private int hFrame;
    private String aspect;
    private String framePERSec;

    /**
     * Built only by setMediaDumps and null until then.
     */
    private List<StreamInfo> mediaStreams;

    //Media Tags
    private String metaTitle, metaAuthor, metaDescription, metaAlbum, metaTrack, metaYear, metaCopyright, metaComment;

    /**
     * Creates an object where media file infos are saved
     * using: String fullPath, String medianame, boolean isOnline
     * isOnline true for stream files, false for local files
     **/
    public MediaFile(String fullPath, String mediaName, boolean isOnline) {
        this.fullPath = fullPath;
        this.mediaName = mediaName;
        // The parent folder is the second element of the list returned for fullPath, while the
        // format is taken from the display name rather than from the path.
        this.parentFolder = Utils.extractFileNameNParentDir(fullPath).get(1);
        this.format = Utils.extractFormat(this.mediaName);
        hasVideo = false;
        hasAudio = false;
        this.isOnline = isOnline;
        this.mediaPreviewName = null;
        this.vCodec = null;
        this.vBitrate = null;
        // Width and height hold -1 until setWFrame or setHFrame stores a value.
        this.wFrame = -1;
        this.hFrame = -1;
        this.aspect = null;
        this.framePERSec = null;
        this.mediaStreams = null;
        this.metaTitle = null;
        this.metaAuthor = null;
        this.metaDescription = null;
        this.metaAlbum = null;
        this.metaTrack = null;
        this.metaYear = null;
        this.metaCopyright = null;
        this.metaComment = null;
    }

    public String getFullPath() {
        return fullPath;
    }

    public String getParentFolder() {
        return parentFolder;
    }

    public String getMediaName() {
        return mediaName;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDimension() {
        return dimension;
    }

    public void setDimension(long dimension) {
        this.dimension = dimension;
    }

    //Video Methods (Partial Methods are in Audio Section)
    public boolean getHasVideo() {
        return hasVideo;
    }

    public void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public String getMediaPreviewName() {
        return mediaPreviewName;
    }

    public void setMediaPreviewName(String mediaPreviewName) {
        this.mediaPreviewName = mediaPreviewName;
    }

    public String getVCodec() {
        return vCodec;
    }

    public void setvCodec(String vCodec) {
        this.vCodec = vCodec;
    }

    public String getvBitrate() {
        return vBitrate;
    }

    public void setvBitrate(String vBitrate) {
        this.vBitrate = vBitrate;
    }

    public int getWFrame() {
        return wFrame;
    }

    public void setWFrame(int wFrame) {
        this.wFrame = wFrame;
    }

    public int getHFrame() {
        return hFrame;
    }

    public void setHFrame(int hFrame) {
        this.hFrame = hFrame;
    }

    public String getAspect() {
        return aspect;
    }

    public void setAspect(String aspect) {
        this.aspect = aspect;
    }

    public String getFramePERSec() {
        return framePERSec;
    }

    public void setFramePERSec(String framePERSec) {
        this.framePERSec = framePERSec;
    }

    //Audio Methods (Partial Methods are in Video Section)
    public boolean getHasAudio() {
        return hasAudio;
    }

    public void setHasAudio(boolean hasAudio) {
        this.hasAudio = hasAudio;
    }

    public List<StreamInfo> getMediaStreams() {
        return mediaStreams;
    }

    /**
     * Builds a new list on each call, holding only the audio-typed entries of mediaStreams in
     * stream order; editing the returned list leaves mediaStreams unchanged.
     */
    public List<StreamInfo> getAudioTracks() {
        List<StreamInfo> l = new ArrayList<>();
        for (StreamInfo si : mediaStreams) {
            if (si.getType() == StreamType.TYPE_AUDIO)
                l.add(si);
        }
        return l;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setIsAudioOnly(boolean isAudio) {
        this.isAudio = isAudio;
    }

    public boolean isAudioOnly() {
        return isAudio;
    }

    public List<MediaDump> getMediaDumps() {
        return mediaDumps;
    }

    public void setMediaDumps(List<MediaDump> mediaDumps) {
        this.mediaDumps = mediaDumps;
        // The stream list is replaced rather than appended to, so every call rebuilds it from the
        // given dumps alone.
        mediaStreams = new ArrayList<>();
        for (MediaDump md : this.mediaDumps) {
            StreamInfo si = null;
            // dump types: 0 = video, 1 = audio, 2 = subtitle
            if (md.getMediaType() == StreamType.TYPE_VIDEO) {
                // Every stream built here gets id 0.
                si = processVideoDump(md.getMediaDump(), 0);
            } else if (md.getMediaType() == StreamType.TYPE_AUDIO) {
                si = processAudioDump(md.getMediaDump(), 0);
            }else if (md.getMediaType() == StreamType.TYPE_SUB){
                // Subtitle streams carry no parsed detail, only empty codec and bitrate strings
                // and a null frequency.
                si = new StreamInfo(StreamType.TYPE_SUB,"","",null,0);
            }
            // Dumps of any other type leave si null and add no stream.
            if(si!=null)
                mediaStreams.add(si);
        }
    }

    public String getMetaTitle() {
        return metaTitle;
    }

    public void setMetaTitle(String metaTitle) {
        this.metaTitle = metaTitle;
    }

    public String getMetaAuthor() {
        return metaAuthor;
    }

    public void setMetaAuthor(String metaAuthor) {
        this.metaAuthor = metaAuthor;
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

    //Utility Methods
    private StreamInfo processVideoDump(String vD, int id) {
        // Only the first comma-separated token is used; it becomes the codec and overwrites the
        // vCodec field. For example, "h264 (High), yuv420p, 1920x1080" gives codec "h264 (High)".
        // The bitrate passed on is whatever vBitrate currently holds and is not read from this
        // dump.
        String[] vDa = vD.split(",");
        int c = 0;
        for (String s : vDa) {
            if (c == 0) {
                vCodec = vDa[c];
            }
            c++;
        }
        return new StreamInfo(StreamType.TYPE_VIDEO,vCodec,vBitrate, null, id);
    }

    private StreamInfo processAudioDump(String aD, int id) {
        String aCodec = null;
        String aBitrate = null;
        String aFreq = null;
        // Example: "aac (LC), 44100 Hz, stereo, 128 kb/s" splits into four tokens, giving codec
        // "aac (LC)", frequency " 44100 Hz" and bitrate " 128 kb/s", with the leading spaces kept.
        String[] aDa = aD.split(",");
        int c = 0;
        for (String s : aDa) {
            // The first token is always the codec, even if it contains "Hz" or "kb/s". Among later
            // tokens, a later match overwrites an earlier one of the same kind.
            if (c == 0)
                aCodec = aDa[c];
            else if (s.contains("kb/s"))
                aBitrate = aDa[c];
            else if (s.contains("Hz"))
                aFreq = aDa[c];
            c++;
        }
        return new StreamInfo(StreamType.TYPE_AUDIO,aCodec, aBitrate, aFreq, id);
    }

}
