/*
 * Builds the argument list for one ffmpeg run from a ConvElement, whose ConvPars holds the
 * conversion settings and whose MediaFile lists the input's streams. buildConvString is the only
 * public entry point. It appends global flags, one or two inputs, optional explicit stream maps
 * from processStreams, video and audio encoding options, clipping and size limits, metadata from
 * applyMetaDatas, and finally the output path. ffmpeg applies an option to the file that follows
 * it, so the order of appends matters: options before an -i belong to that input, and everything
 * after the last -i belongs to the output. Input 0 is the media file and input 1, when present, is
 * the selected meta image, which processStreams relies on when it writes "1:0".
 */
package com.garsalor.tc.vbeta;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ConvEngine {
    /**
     * Returns the tokens in order, starting with "ffmpeg", so a caller can run them as one
     * argument vector; a user value such as a title stays in a single element even when it
     * contains spaces. changeStreamTypeMapping decides whether explicit -map options are emitted;
     * without them ffmpeg chooses the streams itself. threads is written once before each input
     * and once more before the output. convElement and its ConvPars must be non-null, and so must
     * the codec labels and every metadata getter's result, because contains and equals are called
     * on them.
     */
    public static List<String> buildConvString(Context context, String inputFilePath, String outputFilePath, ConvElement convElement, boolean changeStreamTypeMapping, int threads){
        List<String> convString = new ArrayList<>();
        ConvPars convPars = convElement.getConvPars();

        //start building the array
        //flags
        convString.add("ffmpeg");
        // -report makes ffmpeg write a log file of the run in addition to its normal output.
        convString.add("-report");
        // -y lets ffmpeg replace an existing output file without asking; when it is left out, an
        // existing file is not silently overwritten.
        if (!convPars.getDoNotOverwrite())
            convString.add("-y");

        //input file
        convString.add("-threads");
        convString.add(Integer.toString(threads));
        convString.add("-i");
        convString.add(inputFilePath);

        //input image chosen by the user, if present
        if (convPars.hasSelectedMetaImage()){
            convString.add("-threads");
            convString.add(Integer.toString(threads));
            convString.add("-i");
            convString.add(convPars.getMetaImage());
        }

        //map only the streams that are enabled
        if (changeStreamTypeMapping)
            processStreams(convString, convElement);

        //video parameters
        if (convPars.hasVideo() && !convPars.isVideoDisabled()){
            // Reached only when hasVideo() is true and video is not disabled. The checks below are
            // independent ifs matched by substring, not else-ifs, so the label must contain
            // exactly one of the listed keys for -c:v to receive a single value.
            convString.add("-c:v");

            //translation of user friendly codec names to actual FFMPEG flags
            if (convPars.getVideoCodec().contains(("FLV")))
                convString.add("flv");
            if (convPars.getVideoCodec().contains(("MPEG-4")))
                convString.add("mpeg4");
            if (convPars.getVideoCodec().contains(("H.263")))
                convString.add("h263");
            if (convPars.getVideoCodec().contains(("H.264")))
                convString.add("libopenh264");
            if (convPars.getVideoCodec().contains(("MPEG-1")))
                convString.add("mpeg1video");
            if (convPars.getVideoCodec().contains(("MPEG-2")))
                convString.add("mpeg2video");
            if (convPars.getVideoCodec().contains(("Motion JPEG")))
                convString.add("mjpeg");
            if (convPars.getVideoCodec().contains(("MS MPEG4v2")))
                convString.add("msmpeg4v2");
            if (convPars.getVideoCodec().contains(("SCREEN-VIDEO2")))
                convString.add("flashsv2");
            // xVid is encoded with the mpeg4 encoder; only the stream's FourCC tag is set to xvid
            // through -vtag.
            if (convPars.getVideoCodec().contains(("xVid"))) {
                convString.add("mpeg4");
                convString.add("-vtag");
                convString.add("xvid");
            }
            if (convPars.getVideoCodec().contains(("THEORA")))
                convString.add("libtheora");
            if (convPars.getVideoCodec().contains(("VP8")))
                convString.add("libvpx");
            // -strict -2 lets ffmpeg use encoders it marks as experimental, and it is added
            // together with the VP9 encoder.
            if (convPars.getVideoCodec().contains(("VP9"))) {
                convString.add("libvpx-vp9");
                convString.add("-strict");
                convString.add("-2");
            }
            if (convPars.getVideoCodec().contains(("WMV7")))
                convString.add("wmv1");
            if (convPars.getVideoCodec().contains(("WMV8")))
                convString.add("wmv2");
            // The copy label comes from string resources, so it matches the localized text shown
            // to the user; "copy" passes the video through without re-encoding.
            if (convPars.getVideoCodec().contains((context.getString(R.string.par_copy))))
                convString.add("copy");

            // The bitrate is in kilobits: a stored value of 800 becomes "800k".
            convString.add("-b:v");
            convString.add(convPars.getVideoBitrate() + "k");

            // -s forces the frame size; a width of 1280 and a height of 720 give "1280x720".
            if (!convPars.doNotRescale()) {
                convString.add("-s");
                convString.add(Integer.toString(convPars.getwFrame()) + "x" + Integer.toString(convPars.gethFrame()));
            }

            // -1 means keep the source frame rate; any other value is printed as a float, so 25
            // becomes "25.0".
            if (convPars.getvFPS() != -1) {
                convString.add("-r");
                convString.add(Float.toString(convPars.getvFPS()));
            }

            // A null aspect leaves the aspect ratio to ffmpeg; otherwise the string is passed
            // exactly as stored.
            if (convPars.getVideoAspect() != null) {
                convString.add("-aspect");
                convString.add(convPars.getVideoAspect());
            }
        }
        else if (convPars.isVideoDisabled())
            convString.add("-vn");
            //if there is no video stream in the original file add no flags

        //audio parameters
        if (!convPars.isAudioDisabled()) {
            // Format 6 drops video here when audio is kept, unless a meta image was selected: its
            // mapped image stream has to reach the output.
            if (convPars.getFormat() == 6 && !convPars.hasSelectedMetaImage())
                convString.add("-vn");
            //translation of user friendly codec names to actual FFMPEG flags
            convString.add("-c:a");
            // As with video, each check is an independent substring match, so an audio label must
            // contain exactly one key. ASAO uses the nellymoser encoder and is forced to one
            // channel with -ac 1.
            if (convPars.getAudioCodec().contains(("ASAO"))) {
                convString.add("nellymoser");
                convString.add("-ac");
                convString.add("1");
            }
            if (convPars.getAudioCodec().contains(("AC3")))
                convString.add("ac3");
            if (convPars.getAudioCodec().contains(("AAC")))
                convString.add("aac");
            // AMR-NB is likewise forced to a single channel.
            if (convPars.getAudioCodec().contains(("AMRNB"))) {
                convString.add("libopencore_amrnb");
                convString.add("-ac");
                convString.add("1");
            }
            if (convPars.getAudioCodec().contains(("FLAC")))
                convString.add("flac");
            if (convPars.getAudioCodec().contains(("MP2")))
                convString.add("mp2");
            if (convPars.getAudioCodec().contains(("MP3")))
                convString.add("libmp3lame");
            if (convPars.getAudioCodec().contains(("VORBIS")))
                convString.add("libvorbis");
            if (convPars.getAudioCodec().contains(("WAV")))
                convString.add("pcm_s16le");
            // Both WMA variants are forced to two channels.
            if (convPars.getAudioCodec().contains(("WMA1"))) {
                convString.add("wmav1");
                convString.add("-ac");
                convString.add("2");
            }
            if (convPars.getAudioCodec().contains(("WMA2"))) {
                convString.add("wmav2");
                convString.add("-ac");
                convString.add("2");
            }
            // Uses the same localized copy label as the video block; the audio is passed through
            // without re-encoding.
            if (convPars.getAudioCodec().contains((context.getString(R.string.par_copy))))
                convString.add("copy");

            // Audio bitrate in kilobits: 128 becomes "128k".
            convString.add("-b:a");
            convString.add(Integer.toString(convPars.getAudioBitRate()) + "k");

            // Sample rate in hertz, written as the plain integer, so 44100 stays "44100".
            convString.add("-ar");
            convString.add(Integer.toString(convPars.getAudioFrequency()));

            // The volume value is passed through as an integer, with no scaling here.
            convString.add("-vol");
            convString.add(Integer.toString(convPars.getAudioVolume()));
        }
        else convString.add("-an");

        //time for clipping
        if (convPars.getStartTime() > 0){
            // These follow the inputs, so ffmpeg treats them as output options and decodes and
            // discards input up to the start point. A bare number is read as seconds: 90 starts
            // the output at 1:30. A value of 0 or less means no start trim.
            convString.add("-ss");
            convString.add(Long.toString(convPars.getStartTime()));
        }

        // -to is an end position in the same seconds, not a duration; 0 or less leaves the end
        // open.
        if (convPars.getEndTime() > 0){
            convString.add("-to");
            convString.add(Long.toString(convPars.getEndTime()));
        }

        //max file size
        if (convPars.getFinalMediaDim() > 0){
            // The limit is stored in megabytes and converted to bytes: 2 becomes 2 * 1024 * 1024 =
            // 2097152. With -fs, ffmpeg stops writing once the output reaches that size.
            convString.add("-fs");
            convString.add(Long.toString((long)(convPars.getFinalMediaDim() * 1024 * 1024)));
        }

        //metadata
        applyMetaDatas(convString, convElement);

        //thread number
        convString.add("-threads");
        convString.add(Integer.toString(threads));

        //output
        if (!convPars.hasModifiedOutputPath())
            convString.add(outputFilePath);
        else{
            List<String> fileData;
            String fileName;
            // Only element 0 of the returned list is used, as the file name, and the caller's
            // directory is replaced by the custom path. For example, a custom path "/sdcard/out"
            // and a file "a.mp4" give "/sdcard/out/a.mp4".
            fileData = Utils.extractFileNameNParentDir(outputFilePath);
            fileName = fileData.get(0);
            convString.add(convPars.getCustomOutputPath() + File.separator + fileName);
        }

        // The output path is the last token in every branch, which lets ffmpeg treat all options
        // after the last input as output options.
        return convString;
    }

    /**
     * Appends -map options that choose which input streams reach the output. The index in "0:N" is
     * the stream's position in mediaStreams, so that list must follow the same order as ffmpeg's
     * stream indices for input 0. There are three outcomes: type-wide maps when every stream is
     * enabled, image plus audio maps when a meta image stands in for missing video, and otherwise
     * one map per enabled audio or video stream.
     */
    private static void processStreams(List<String> convString, ConvElement convElement){
        MediaFile inputMediaFile = convElement.getMediaElement();
        ConvPars convPars = convElement.getConvPars();
        List<StreamInfo> mediaStreams = inputMediaFile.getMediaStreams();

        //keep the plain type mapping only if all streams are enabled
        boolean keepMapping = true;
        // One disabled stream is enough to switch to per-stream mapping; an empty stream list
        // leaves keepMapping true.
        for (StreamInfo streamInfo : mediaStreams){
            if (!streamInfo.getEnabledState()){
                keepMapping = false;
                break;
            }
        }

        //never keep it when a meta image is selected and there is no video
        keepMapping = (!convPars.hasSelectedMetaImage() || convPars.hasVideo()) && keepMapping;

        // Every stream is enabled here, so the whole stream types the file has are mapped. With no
        // video in the output format, nothing is mapped at all, and ffmpeg falls back to its
        // default stream selection.
        if (keepMapping){
            // "0:v" and "0:a" select every stream of that type in input 0, so several audio tracks
            // all reach the output.
            if (!convPars.isVideoDisabled() && convPars.hasVideo() && inputMediaFile.getHasVideo()){
                convString.add("-map");
                convString.add("0:v");
            }

            if (!convPars.isAudioDisabled() && convPars.hasVideo() && inputMediaFile.getHasAudio()){
                convString.add("-map");
                convString.add("0:a");
            }
        }
        else {
            //special cases when a meta image is selected and there is no video
            if (convPars.hasSelectedMetaImage() && !convPars.hasVideo()){
                // For format 6 the image map goes before the audio map, so the image becomes
                // output stream 0; for every other format it is added after the audio and ends up
                // last.
                if (convPars.getFormat() == 6){
                    convString.add("-map");
                    convString.add("1:0");
                }
                // Counts every stream, enabled or not, so the value equals the stream's index in
                // input 0; for streams [video, enabled audio] it writes "0:1".
                int mappingPointer = 0;
                for (StreamInfo streamInfo : mediaStreams){
                    if (streamInfo.getEnabledState() && streamInfo.getType() == StreamType.TYPE_AUDIO &&
                            !convPars.isAudioDisabled()){
                        //map the first enabled audio stream
                        convString.add("-map");
                        convString.add("0:" + Integer.toString(mappingPointer));
                        // Only the first enabled audio stream is taken when the image is used, and
                        // later audio streams are dropped. If audio is disabled, no stream of
                        // input 0 is mapped and only the image is sent to the output.
                        break;
                    }
                    mappingPointer += 1;
                }

                // Same image map as above, placed after the audio map for every format other than
                // 6.
                if (convPars.getFormat() != 6){
                    convString.add("-map");
                    convString.add("1:0");
                }
            }
            else {
                //when no meta image is involved OR
                //when meta image is involved and there is video
                int mappingPointer = 0;
                // && binds before ||, so a stream is mapped when it is enabled and is either video
                // allowed by the settings or audio allowed by the settings. Streams of any other
                // type are never mapped. For example, [video on, audio off, audio on] with both
                // types allowed gives "0:0" and "0:2".
                for (StreamInfo streamInfo : mediaStreams) {
                    if (streamInfo.getEnabledState() &&
                            (streamInfo.getType() == StreamType.TYPE_VIDEO && !convPars.isVideoDisabled() &&
                                    convPars.hasVideo() ||
                                    streamInfo.getType() == StreamType.TYPE_AUDIO && !convPars.isAudioDisabled())){
                        convString.add("-map");
                        convString.add("0:" + Integer.toString(mappingPointer));
                    }
                    mappingPointer++;
                }
            }
        }
    }

    /**
     * Appends container-specific metadata options chosen by convPars.getFormat(). It runs after
     * the audio options and before the output -threads, so everything added here is an output
     * option. Every metadata getter must return non-null because equals is called on each result.
     * Format codes without a case, such as 5 and 14, add nothing even when fields are filled.
     */
    private static void applyMetaDatas(List<String> convString, ConvElement convElement) {
        ConvPars convPars = convElement.getConvPars();
        MediaFile mediaFile = convElement.getMediaElement();

        //nothing to add: only drop the video when there is none
        if (convPars.getMetaTitle().equals("") && convPars.getMetaArtist().equals("") &&
                convPars.getMetaDescription().equals("") && convPars.getMetaAlbum ().equals("") &&
                convPars.getMetaTrack().equals("") && convPars.getMetaGenre().equals("") &&
                convPars.getMetaYear().equals("") && convPars.getMetaCopyright().equals("") &&
                convPars.getMetaComment().equals("") && !convPars.hasSelectedMetaImage()) {
            // With no metadata and no image, -vn is still added when hasVideo() is false, which
            // keeps any video stream of the input out of the output.
            if (!convPars.hasVideo())
                convString.add("-vn");
        }
        else {
            // Each case writes only its own set of keys and skips empty fields; key names differ
            // between cases, for example artist versus author.
            switch (convPars.getFormat()) {
                case 1:
                    // The image is encoded as MJPEG, and its video stream gets a cover-art comment
                    // through stream-level metadata.
                    if (convPars.hasSelectedMetaImage()) {
                        convString.add("-c:v");
                        convString.add("mjpeg");
                        convString.add("-metadata:s:v");
                        convString.add("comment=Cover Art");
                    }
                    // Only the comment is taken from the text fields for this format.
                    if (!convPars.getMetaComment().equals("")) {
                        convString.add("-metadata");
                        convString.add("comment=" + convPars.getMetaComment());
                    }
                    break;

                case 2:
                    // Only title and artist are written for this format; any other filled fields
                    // are ignored.
                    if (!convPars.getMetaTitle().equals("")) {
                        convString.add("-metadata");
                        convString.add("title=" + convPars.getMetaTitle());
                    }
                    if (!convPars.getMetaArtist().equals("")) {
                        convString.add("-metadata");
                        convString.add("artist=" + convPars.getMetaArtist());
                    }
                    break;

                case 3:
                    // This case uses capitalized keys, unlike the lower-case keys of the other
                    // cases.
                    if (!convPars.getMetaTitle().equals("")) {
                        convString.add("-metadata");
                        convString.add("Title=" + convPars.getMetaTitle());
                    }
                    if (!convPars.getMetaArtist().equals("")) {
                        convString.add("-metadata");
                        convString.add("Artist=" + convPars.getMetaArtist());
                    }
                    if (!convPars.getMetaAlbum().equals("")) {
                        convString.add("-metadata");
                        convString.add("Album=" + convPars.getMetaAlbum());
                    }
                    if (!convPars.getMetaTrack().equals("")) {
                        convString.add("-metadata");
                        convString.add("Track=" + convPars.getMetaTrack());
                    }
                    if (!convPars.getMetaGenre().equals("")) {
                        convString.add("-metadata");
                        convString.add("Genre=" + convPars.getMetaGenre());
                    }
                    if (!convPars.getMetaCopyright().equals("")) {
                        convString.add("-metadata");
                        convString.add("Copyright=" + convPars.getMetaCopyright());
                    }
                    if (!convPars.getMetaComment().equals("")) {
                        convString.add("-metadata");
                        convString.add("Comment=" + convPars.getMetaComment());
                    }
                    break;

                case 4:
                    if (!convPars.getMetaTitle().equals("")) {
                        convString.add("-metadata");
                        convString.add("title=" + convPars.getMetaTitle());
                    }
                    if (!convPars.getMetaArtist().equals("")) {
                        convString.add("-metadata");
                        convString.add("artist=" + convPars.getMetaArtist());
                    }
                    break;

                case 6:
                    // Drops video unless an image was selected, matching the format 6 check in
                    // buildConvString's audio block, so -vn can appear twice in the list.
                    if (!convPars.hasSelectedMetaImage())
                        convString.add("-vn");
                    if (!convPars.getMetaTitle().equals("")) {
                        convString.add("-metadata");
                        convString.add("title=" + convPars.getMetaTitle());
                    }
                    if (!convPars.getMetaArtist().equals("")) {
                        convString.add("-metadata");
                        // The artist is written under the author key for this format.
                        convString.add("author=" + convPars.getMetaArtist());
                    }
                    if (!convPars.getMetaDescription().equals("")) {
                        convString.add("-metadata");
                        convString.add("description=" + convPars.getMetaDescription());
                    }
                    if (!convPars.getMetaAlbum().equals("")) {
                        convString.add("-metadata");
                        convString.add("album=" + convPars.getMetaAlbum());
                    }
                    if (!convPars.getMetaTrack().equals("")) {
                        convString.add("-metadata");
                        convString.add("track=" + convPars.getMetaTrack());
                    }
                    if (!convPars.getMetaGenre().equals("")) {
                        convString.add("-metadata");
                        convString.add("genre=" + convPars.getMetaGenre());
                    }
                    if (!convPars.getMetaYear().equals("")) {
                        convString.add("-metadata");
                        convString.add("year=" + convPars.getMetaYear());
                    }
                    if (!convPars.getMetaCopyright().equals("")) {
                        convString.add("-metadata");
                        convString.add("copyright=" + convPars.getMetaCopyright());
                    }
                    if (!convPars.getMetaComment().equals("")) {
                        convString.add("-metadata");
                        convString.add("comment=" + convPars.getMetaComment());
                    }
                    break;
                case 7:
                    if (!convPars.getMetaTitle().equals("")) {
                        convString.add("-metadata");
                        convString.add("title=" + convPars.getMetaTitle());
                    }
                    if (!convPars.getMetaArtist().equals("")) {
                        convString.add("-metadata");
                        convString.add("artist=" + convPars.getMetaArtist());
                    }
                    break;
                case 8: //MP3
                    //explicitly set MP3
                    convString.add("-f");
                    // -f mp3 forces the MP3 muxer regardless of the output name's extension.
                    convString.add("mp3");
                    //id3v2 version 3
                    convString.add("-id3v2_version");
                    // Writes ID3v2.3 tags instead of ffmpeg's default ID3v2.4.
                    convString.add("3");
                    //include ID3v1 tags
                    convString.add("-write_id3v1");
                    // Also writes an ID3v1 tag in addition to the ID3v2 tag.
                    convString.add("1");

                    // Both the title and the comment go on the image's video stream, not on the
                    // file-level tags.
                    if (convPars.hasSelectedMetaImage()) {
                        convString.add("-c:v");
                        convString.add("mjpeg");
                        convString.add("-metadata:s:v");
                        convString.add("title=Album cover");
                        convString.add("-metadata:s:v");
                        convString.add("comment=Cover (Front)");
                    }
                    if (!convPars.getMetaTitle().equals("")) {
                        convString.add("-metadata");
                        convString.add("title=" + convPars.getMetaTitle());
                    }
                    if (!convPars.getMetaArtist().equals("")) {
                        convString.add("-metadata");
                        convString.add("artist=" + convPars.getMetaArtist());
                    }
                    //associate the description metadata
                    //to the less used TIT3
                    if (!convPars.getMetaDescription().equals("")) {
                        convString.add("-metadata");
                        convString.add("TIT3=" + convPars.getMetaDescription());
                    }
                    if (!convPars.getMetaAlbum().equals("")) {
                        convString.add("-metadata");
                        convString.add("album=" + convPars.getMetaAlbum());
                    }
                    if (!convPars.getMetaTrack().equals("")) {
                        convString.add("-metadata");
                        convString.add("track=" + convPars.getMetaTrack());
                    }
                    if (!convPars.getMetaGenre().equals("")) {
                        convString.add("-metadata");
                        convString.add("genre=" + convPars.getMetaGenre());
                    }
                    if (!convPars.getMetaYear().equals("")) {
                        convString.add("-metadata");
                        // The year is written under the date key here, while the other cases use
                        // year.
                        convString.add("date=" + convPars.getMetaYear());
                    }
                    if (!convPars.getMetaCopyright().equals("")) {
                        convString.add("-metadata");
                        convString.add("copyright=" + convPars.getMetaCopyright());
                    }
                    if (!convPars.getMetaComment().equals("")) {
                        //add this particular metadata only directly to the audio when image is present
                        convString.add(!convPars.hasSelectedMetaImage() ?
                                "-metadata" : "-metadata:s:a");
                        convString.add("comment=" + convPars.getMetaComment());
                    }
                    break;
                // Writes the same keys as format 6 but adds no -vn.
                case 9:
                    if (!convPars.getMetaTitle().equals("")) {
                        convString.add("-metadata");
                        convString.add("title=" + convPars.getMetaTitle());
                    }
                    if (!convPars.getMetaArtist().equals("")) {
                        convString.add("-metadata");
                        convString.add("author=" + convPars.getMetaArtist());
                    }
                    if (!convPars.getMetaDescription().equals("")) {
                        convString.add("-metadata");
                        convString.add("description=" + convPars.getMetaDescription());
                    }
                    if (!convPars.getMetaAlbum().equals("")) {
                        convString.add("-metadata");
                        convString.add("album=" + convPars.getMetaAlbum());
                    }
                    if (!convPars.getMetaTrack().equals("")) {
                        convString.add("-metadata");
                        convString.add("track=" + convPars.getMetaTrack());
                    }
                    if (!convPars.getMetaGenre().equals("")) {
                        convString.add("-metadata");
                        convString.add("genre=" + convPars.getMetaGenre());
                    }
                    if (!convPars.getMetaYear().equals("")) {
                        convString.add("-metadata");
                        convString.add("year=" + convPars.getMetaYear());
                    }
                    if (!convPars.getMetaCopyright().equals("")) {
                        convString.add("-metadata");
                        convString.add("copyright=" + convPars.getMetaCopyright());
                    }
                    if (!convPars.getMetaComment().equals("")) {
                        convString.add("-metadata");
                        convString.add("comment=" + convPars.getMetaComment());
                    }
                    break;
                case 10:
                    if (!convPars.getMetaTitle().equals("")) {
                        convString.add("-metadata");
                        convString.add("title=" + convPars.getMetaTitle());
                    }
                    if (!convPars.getMetaComment().equals("")) {
                        convString.add("-metadata");
                        convString.add("comment=" + convPars.getMetaComment());
                    }
                    break;
                case 11:
                    if (!convPars.getMetaTitle().equals("")) {
                        convString.add("-metadata");
                        convString.add("title=" + convPars.getMetaTitle());
                    }
                    if (!convPars.getMetaDescription().equals("")) {
                        convString.add("-metadata");
                        convString.add("description=" + convPars.getMetaDescription());
                    }
                    if (!convPars.getMetaComment().equals("")) {
                        convString.add("-metadata");
                        convString.add("comment=" + convPars.getMetaComment());
                    }
                    break;
                case 12:
                    if (!convPars.getMetaTitle().equals("")) {
                        convString.add("-metadata");
                        convString.add("title=" + convPars.getMetaTitle());
                    }
                    if (!convPars.getMetaArtist().equals("")) {
                        convString.add("-metadata");
                        convString.add("author=" + convPars.getMetaArtist());
                    }
                    if (!convPars.getMetaDescription().equals("")) {
                        convString.add("-metadata");
                        convString.add("description=" + convPars.getMetaDescription());
                    }
                    if (!convPars.getMetaAlbum().equals("")) {
                        convString.add("-metadata");
                        convString.add("album=" + convPars.getMetaAlbum());
                    }
                    if (!convPars.getMetaTrack().equals("")) {
                        convString.add("-metadata");
                        convString.add("track=" + convPars.getMetaTrack());
                    }
                    if (!convPars.getMetaGenre().equals("")) {
                        convString.add("-metadata");
                        convString.add("genre=" + convPars.getMetaGenre());
                    }
                    if (!convPars.getMetaYear().equals("")) {
                        convString.add("-metadata");
                        convString.add("year=" + convPars.getMetaYear());
                    }
                    if (!convPars.getMetaCopyright().equals("")) {
                        convString.add("-metadata");
                        convString.add("copyright=" + convPars.getMetaCopyright());
                    }
                    if (!convPars.getMetaComment().equals("")) {
                        convString.add("-metadata");
                        convString.add("comment=" + convPars.getMetaComment());
                    }
                    break;
                case 13:
                    if (!convPars.getMetaTitle().equals("")) {
                        convString.add("-metadata");
                        convString.add("title=" + convPars.getMetaTitle());
                    }
                    if (!convPars.getMetaArtist().equals("")) {
                        convString.add("-metadata");
                        convString.add("artist=" + convPars.getMetaArtist());
                    }
                    break;
                case 15:
                    if (!convPars.getMetaTitle().equals("")) {
                        convString.add("-metadata");
                        convString.add("title=" + convPars.getMetaTitle());
                    }
                    if (!convPars.getMetaArtist().equals("")) {
                        convString.add("-metadata");
                        convString.add("artist=" + convPars.getMetaArtist());
                    }
                    break;
                case 16:
                    if (!convPars.getMetaTitle().equals("")) {
                        convString.add("-metadata");
                        convString.add("title=" + convPars.getMetaTitle());
                    }
                    if (!convPars.getMetaArtist().equals("")) {
                        convString.add("-metadata");
                        convString.add("author=" + convPars.getMetaArtist());
                    }
                    if (!convPars.getMetaDescription().equals("")) {
                        convString.add("-metadata");
                        convString.add("description=" + convPars.getMetaDescription());
                    }
                    if (!convPars.getMetaAlbum().equals("")) {
                        convString.add("-metadata");
                        convString.add("album=" + convPars.getMetaAlbum());
                    }
                    if (!convPars.getMetaTrack().equals("")) {
                        convString.add("-metadata");
                        convString.add("track=" + convPars.getMetaTrack());
                    }
                    if (!convPars.getMetaGenre().equals("")) {
                        convString.add("-metadata");
                        convString.add("genre=" + convPars.getMetaGenre());
                    }
                    if (!convPars.getMetaYear().equals("")) {
                        convString.add("-metadata");
                        convString.add("year=" + convPars.getMetaYear());
                    }
                    if (!convPars.getMetaCopyright().equals("")) {
                        convString.add("-metadata");
                        convString.add("copyright=" + convPars.getMetaCopyright());
                    }
                    if (!convPars.getMetaComment().equals("")) {
                        convString.add("-metadata");
                        convString.add("comment=" + convPars.getMetaComment());
                    }
                    break;
                case 17:
                    // Without an image, video is dropped for this format even when hasVideo() is
                    // true.
                    if (convPars.hasSelectedMetaImage()){
                        convString.add("-c:v");
                        convString.add("mjpeg");
                        convString.add("-metadata:s:v");
                        convString.add("comment=Cover (Front)");
                    }
                    else
                        convString.add("-vn");

                    if (!convPars.getMetaTitle().equals("")) {
                        convString.add("-metadata");
                        convString.add("title=" + convPars.getMetaTitle());
                    }
                    if (!convPars.getMetaArtist().equals("")) {
                        convString.add("-metadata");
                        convString.add("author=" + convPars.getMetaArtist());
                    }
                    if (!convPars.getMetaCopyright().equals("")) {
                        convString.add("-metadata");
                        convString.add("copyright=" + convPars.getMetaCopyright());
                    }
                    if (!convPars.getMetaComment().equals("")) {
                        convString.add("-metadata");
                        convString.add("comment=" + convPars.getMetaComment());
                    }
                    break;
                // Writes the same text keys as format 17 but does no image handling and adds no
                // -vn.
                case 18:
                    if (!convPars.getMetaTitle().equals("")) {
                        convString.add("-metadata");
                        convString.add("title=" + convPars.getMetaTitle());
                    }
                    if (!convPars.getMetaArtist().equals("")) {
                        convString.add("-metadata");
                        convString.add("author=" + convPars.getMetaArtist());
                    }
                    if (!convPars.getMetaCopyright().equals("")) {
                        convString.add("-metadata");
                        convString.add("copyright=" + convPars.getMetaCopyright());
                    }
                    if (!convPars.getMetaComment().equals("")) {
                        convString.add("-metadata");
                        convString.add("comment=" + convPars.getMetaComment());
                    }
                    break;
            }
        }
    }
}
