/* The "codec" library: MainActivity's native methods over FFmpeg (libavformat, libavcodec,
 * libswscale, libavutil). One media is open at a time. */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <libavformat/avformat.h>
#include <libavcodec/avcodec.h>
#include <libswscale/swscale.h>

#define FN(name) Java_com_garsalor_tc_vbeta_MainActivity_##name

static AVFormatContext *fmt;
static int video_idx = -1, audio_idx = -1, audio_count;

/* attached pictures (cover art) are not video */
static int is_video(AVStream *st)
{
	return st->codecpar->codec_type == AVMEDIA_TYPE_VIDEO && !(st->disposition & AV_DISPOSITION_ATTACHED_PIC);
}

JNIEXPORT void JNICALL FN(close)(JNIEnv *env, jobject obj)
{
	avformat_close_input(&fmt);
	video_idx = audio_idx = -1;
	audio_count = 0;
}

JNIEXPORT jint JNICALL FN(init)(JNIEnv *env, jobject obj, jstring jpath, jint type, jint online)
{
	static int net;
	const char *path;
	unsigned i;
	int ret;

	FN(close)(env, obj);
	av_log_set_level(AV_LOG_ERROR);
	if (online && !net)
		net = avformat_network_init() >= 0;
	path = (*env)->GetStringUTFChars(env, jpath, NULL);
	ret = avformat_open_input(&fmt, path, NULL, NULL);
	(*env)->ReleaseStringUTFChars(env, jpath, path);
	if (ret < 0)
		return ret;
	ret = avformat_find_stream_info(fmt, NULL);
	if (ret < 0) {
		FN(close)(env, obj);
		return ret;
	}
	for (i = 0; i < fmt->nb_streams; i++) {
		AVStream *st = fmt->streams[i];
		if (is_video(st) && video_idx < 0)
			video_idx = i;
		if (st->codecpar->codec_type == AVMEDIA_TYPE_AUDIO) {
			if (audio_idx < 0)
				audio_idx = i;
			audio_count++;
		}
	}
	if (video_idx < 0 && audio_idx < 0) {
		FN(close)(env, obj);
		return AVERROR_INVALIDDATA;
	}
	return 0;
}

JNIEXPORT jint JNICALL FN(getStreamsNumber)(JNIEnv *env, jobject obj)
{
	return fmt ? (jint) fmt->nb_streams : 0;
}

JNIEXPORT jint JNICALL FN(getStreamType)(JNIEnv *env, jobject obj, jint i)
{
	AVStream *st;

	if (!fmt || i < 0 || i >= (jint) fmt->nb_streams)
		return -1;
	st = fmt->streams[i];
	if (is_video(st))
		return 0;
	if (st->codecpar->codec_type == AVMEDIA_TYPE_AUDIO)
		return 1;
	if (st->codecpar->codec_type == AVMEDIA_TYPE_SUBTITLE)
		return 2;
	return -1;
}

JNIEXPORT jbyteArray JNICALL FN(getStreamDump)(JNIEnv *env, jobject obj, jint i)
{
	char buf[512] = "";
	AVCodecContext *ctx;
	AVStream *st;
	jbyteArray arr;
	int len;

	if (fmt && i >= 0 && i < (jint) fmt->nb_streams && (ctx = avcodec_alloc_context3(NULL))) {
		st = fmt->streams[i];
		if (avcodec_parameters_to_context(ctx, st->codecpar) >= 0) {
			avcodec_string(buf, sizeof(buf), ctx, 0);
			if (is_video(st) && st->avg_frame_rate.num && st->avg_frame_rate.den) {
				double fps = av_q2d(st->avg_frame_rate);
				len = strlen(buf);
				snprintf(buf + len, sizeof(buf) - len, fps == (int) fps ? ", %.0f fps" : ", %.2f fps", fps);
			}
		}
		avcodec_free_context(&ctx);
	}
	len = strlen(buf);
	arr = (*env)->NewByteArray(env, len);
	if (arr)
		(*env)->SetByteArrayRegion(env, arr, 0, len, (const jbyte *) buf);
	return arr;
}

JNIEXPORT jdouble JNICALL FN(getMediaDuration2)(JNIEnv *env, jobject obj)
{
	if (!fmt || fmt->duration == AV_NOPTS_VALUE)
		return -1;
	return fmt->duration / (double) AV_TIME_BASE;
}

JNIEXPORT jlong JNICALL FN(getMediaDuration)(JNIEnv *env, jobject obj)
{
	if (!fmt || fmt->duration == AV_NOPTS_VALUE)
		return -1;
	return fmt->duration;
}

JNIEXPORT jint JNICALL FN(getHasVideoStream)(JNIEnv *env, jobject obj)
{
	return video_idx >= 0;
}

JNIEXPORT jint JNICALL FN(getWidth)(JNIEnv *env, jobject obj)
{
	return video_idx >= 0 ? fmt->streams[video_idx]->codecpar->width : -1;
}

JNIEXPORT jint JNICALL FN(getHeight)(JNIEnv *env, jobject obj)
{
	return video_idx >= 0 ? fmt->streams[video_idx]->codecpar->height : -1;
}

JNIEXPORT jint JNICALL FN(getVideoCodec)(JNIEnv *env, jobject obj)
{
	return video_idx >= 0 ? (jint) fmt->streams[video_idx]->codecpar->codec_id : -1;
}

JNIEXPORT jint JNICALL FN(getAudioCodec)(JNIEnv *env, jobject obj)
{
	return audio_idx >= 0 ? (jint) fmt->streams[audio_idx]->codecpar->codec_id : -1;
}

JNIEXPORT jint JNICALL FN(getAudioTracksCount)(JNIEnv *env, jobject obj)
{
	return audio_count;
}

JNIEXPORT jdouble JNICALL FN(getMediaFrameRate)(JNIEnv *env, jobject obj)
{
	AVRational r;

	if (video_idx < 0)
		return -1;
	r = fmt->streams[video_idx]->avg_frame_rate;
	if (!r.num || !r.den)
		r = fmt->streams[video_idx]->r_frame_rate;
	return r.num && r.den ? av_q2d(r) : -1;
}

static AVFrame *decode_frame(void)
{
	const AVCodec *dec = avcodec_find_decoder(fmt->streams[video_idx]->codecpar->codec_id);
	AVCodecContext *ctx = avcodec_alloc_context3(dec);
	AVPacket *pkt = av_packet_alloc();
	AVFrame *frame = av_frame_alloc();
	int ret = -1, eof = 0;

	if (!dec || !ctx || !pkt || !frame
		|| avcodec_parameters_to_context(ctx, fmt->streams[video_idx]->codecpar) < 0
		|| avcodec_open2(ctx, dec, NULL) < 0)
		goto end;
	for (;;) {
		ret = avcodec_receive_frame(ctx, frame);
		if (ret != AVERROR(EAGAIN) || eof)
			break;
		if (av_read_frame(fmt, pkt) < 0) {
			eof = 1;
			avcodec_send_packet(ctx, NULL);
			continue;
		}
		if (pkt->stream_index == video_idx)
			avcodec_send_packet(ctx, pkt);
		av_packet_unref(pkt);
	}
end:
	if (ret < 0)
		av_frame_free(&frame);
	av_packet_free(&pkt);
	avcodec_free_context(&ctx);
	return frame;
}

JNIEXPORT jint JNICALL FN(exportImage)(JNIEnv *env, jobject obj, jstring jpath)
{
	const AVCodec *enc = avcodec_find_encoder(AV_CODEC_ID_MJPEG);
	AVCodecContext *ctx = NULL;
	AVFrame *src, *dst = NULL;
	AVPacket *pkt = NULL;
	struct SwsContext *sws = NULL;
	const char *path;
	FILE *f;
	int ret = -1;

	if (video_idx < 0 || !enc || !(src = decode_frame()))
		return -1;
	dst = av_frame_alloc();
	pkt = av_packet_alloc();
	ctx = avcodec_alloc_context3(enc);
	if (!dst || !pkt || !ctx)
		goto end;
	dst->format = AV_PIX_FMT_YUVJ420P;
	dst->width = src->width;
	dst->height = src->height;
	sws = sws_getContext(src->width, src->height, src->format, dst->width, dst->height, dst->format,
		SWS_BICUBIC, NULL, NULL, NULL);
	if (!sws || av_frame_get_buffer(dst, 0) < 0)
		goto end;
	sws_scale(sws, (const uint8_t * const *) src->data, src->linesize, 0, src->height, dst->data, dst->linesize);
	ctx->width = dst->width;
	ctx->height = dst->height;
	ctx->pix_fmt = AV_PIX_FMT_YUVJ420P;
	ctx->time_base = (AVRational) {1, 25};
	if (avcodec_open2(ctx, enc, NULL) < 0 || avcodec_send_frame(ctx, dst) < 0
		|| avcodec_receive_packet(ctx, pkt) < 0)
		goto end;
	path = (*env)->GetStringUTFChars(env, jpath, NULL);
	f = fopen(path, "wb");
	(*env)->ReleaseStringUTFChars(env, jpath, path);
	if (f) {
		if (fwrite(pkt->data, 1, pkt->size, f) == (size_t) pkt->size)
			ret = 0;
		if (fclose(f) != 0)
			ret = -1;
	}
end:
	sws_freeContext(sws);
	avcodec_free_context(&ctx);
	av_packet_free(&pkt);
	av_frame_free(&dst);
	av_frame_free(&src);
	return ret;
}
