/*
 * Stands in for the maker's libadffmpeg (an FFmpeg 0.8-era build with SWIG glue): the JNI natives
 * of uk.org.minerio.adffmpeg.ADFFMPEGJNI that the program reaches, each handing on to the FFmpeg
 * installed today. Calls FFmpeg has since removed are done with their current replacements:
 * send/receive for decode and encode, libswscale for img_convert/img_resample, and one codec
 * context per stream in place of the old AVStream.codec; av_free of such a context, or of a stream, frees
 * it as its format context would and takes it out of that context. Functions that filled a pointer to a
 * pointer (avio_open, avformat_open_input, avformat_alloc_output_context2, av_dict_*) write the
 * result back into the Java wrapper's swigCPtr, so the wrappers' own "new" gives a null pointer.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>
#include <libavcodec/avcodec.h>
#include <libavformat/avformat.h>
#include <libavutil/channel_layout.h>
#include <libavutil/dict.h>
#include <libswscale/swscale.h>

#define FN(type, n) JNIEXPORT type JNICALL Java_uk_org_minerio_adffmpeg_ADFFMPEGJNI_##n
#define P(type, x) ((type *)(intptr_t)(x))
#define R(x) ((jlong)(intptr_t)(x))
#define ARGS JNIEnv *env, jclass cls

/* Field accessors; m is the field name as JNI mangles it (an underscore becomes _1) */
#define GET(jt, S, f, m) FN(jt, S##_1##m##_1get)(ARGS, jlong p, jobject o) { return P(S, p)->f; }
#define SET(jt, S, f, m) FN(void, S##_1##m##_1set)(ARGS, jlong p, jobject o, jt v) { P(S, p)->f = v; }
#define GETSET(jt, S, f, m) GET(jt, S, f, m) SET(jt, S, f, m)
#define ADDR(S, f, m) FN(jlong, S##_1##m##_1get)(ARGS, jlong p, jobject o) { return R(&P(S, p)->f); }
#define RATSET(S, f, m) FN(void, S##_1##m##_1set)(ARGS, jlong p, jobject o, jlong v, jobject vo) { P(S, p)->f = *P(AVRational, v); }
#define GONE(jt, S, m) FN(void, S##_1##m##_1set)(ARGS, jlong p, jobject o, jt v) { }

#define C(m, value) FN(jint, m##_1get)(ARGS) { return (jint)(value); }
#define CL(m, value) FN(jlong, m##_1get)(ARGS) { return (jlong)(value); }
#include "constants.h"

static jlong get_ptr(JNIEnv *env, jobject o)
{
    return o ? (*env)->GetLongField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), "swigCPtr", "J")) : 0;
}

static void set_ptr(JNIEnv *env, jobject o, void *v)
{
    if (o)
        (*env)->SetLongField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), "swigCPtr", "J"), R(v));
}

static const char *utf(JNIEnv *env, jstring s)
{
    return s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
}

static void release(JNIEnv *env, jstring s, const char *c)
{
    if (s)
        (*env)->ReleaseStringUTFChars(env, s, c);
}

/* ---- AVStream.codec: one codec context per stream, kept here ---- */

typedef struct { AVStream *st; AVCodecContext *ctx; } StreamCodec;
static StreamCodec *codecs;
static int ncodecs;
static pthread_mutex_t codecs_lock = PTHREAD_MUTEX_INITIALIZER;

static AVCodecContext *stream_codec(AVStream *st, int create)
{
    AVCodecContext *ctx = NULL;
    pthread_mutex_lock(&codecs_lock);
    for (int i = 0; i < ncodecs && !ctx; i++)
        if (codecs[i].st == st)
            ctx = codecs[i].ctx;
    if (!ctx && create && av_reallocp_array(&codecs, ncodecs + 1, sizeof(*codecs)) >= 0) {
        ctx = avcodec_alloc_context3(NULL);
        avcodec_parameters_to_context(ctx, st->codecpar);
        ctx->time_base = st->time_base;
        codecs[ncodecs++] = (StreamCodec) { st, ctx };
    }
    pthread_mutex_unlock(&codecs_lock);
    return ctx;
}

static void free_stream_codecs(AVFormatContext *s)
{
    pthread_mutex_lock(&codecs_lock);
    for (int i = 0; i < ncodecs; i++)
        for (unsigned j = 0; j < s->nb_streams; j++)
            if (codecs[i].st == s->streams[j]) {
                avcodec_free_context(&codecs[i].ctx);
                codecs[i--] = codecs[--ncodecs];
                break;
            }
    pthread_mutex_unlock(&codecs_lock);
}

FN(jlong, AVStream_1codec_1get)(ARGS, jlong p, jobject o) { return R(stream_codec(P(AVStream, p), 1)); }

/* ---- the format contexts opened, whether their header is written, and their streams ---- */

typedef struct { AVFormatContext *s; int header; } Context;
static Context *contexts;
static int ncontexts;

/* The context's entry, made if asked; the caller holds codecs_lock */
static Context *context(AVFormatContext *s, int create)
{
    for (int i = 0; i < ncontexts; i++)
        if (contexts[i].s == s)
            return &contexts[i];
    if (!create || av_reallocp_array(&contexts, ncontexts + 1, sizeof(*contexts)) < 0)
        return NULL;
    contexts[ncontexts] = (Context) { s, 0 };
    return &contexts[ncontexts++];
}

static void set_header(AVFormatContext *s, int header)
{
    pthread_mutex_lock(&codecs_lock);
    Context *c = context(s, 1);
    if (c)
        c->header = header;
    pthread_mutex_unlock(&codecs_lock);
}

/* ---- struct fields ---- */

GETSET(jint, AVCodecContext, bit_rate, bit_1rate)
GETSET(jint, AVCodecContext, bits_per_raw_sample, bits_1per_1raw_1sample)
GETSET(jint, AVCodecContext, block_align, block_1align)
GETSET(jint, AVCodecContext, chroma_sample_location, chroma_1sample_1location)
GETSET(jint, AVCodecContext, codec_id, codec_1id)
GETSET(jlong, AVCodecContext, codec_tag, codec_1tag)
GETSET(jint, AVCodecContext, codec_type, codec_1type)
GETSET(jint, AVCodecContext, flags, flags)
GETSET(jint, AVCodecContext, frame_size, frame_1size)
SET(jint, AVCodecContext, gop_size, gop_1size)
GETSET(jint, AVCodecContext, has_b_frames, has_1b_1frames)
GETSET(jint, AVCodecContext, height, height)
GETSET(jint, AVCodecContext, pix_fmt, pix_1fmt)
SET(jint, AVCodecContext, rc_buffer_size, rc_1buffer_1size)
RATSET(AVCodecContext, sample_aspect_ratio, sample_1aspect_1ratio)
GETSET(jint, AVCodecContext, sample_rate, sample_1rate)
GET(jint, AVCodecContext, ticks_per_frame, ticks_1per_1frame)
ADDR(AVCodecContext, time_base, time_1base)
RATSET(AVCodecContext, time_base, time_1base)
GETSET(jint, AVCodecContext, width, width)
SET(jint, AVCodecContext, workaround_bugs, workaround_1bugs)
GETSET(jint, AVCodecContext, extradata_size, extradata_1size)
GONE(jint, AVCodecContext, me_1method)
FN(jlong, AVCodecContext_1codec_1get)(ARGS, jlong p, jobject o) { return R(P(AVCodecContext, p)->codec); }
FN(jlong, AVCodecContext_1coded_1frame_1get)(ARGS, jlong p, jobject o) { return 0; }
FN(jint, AVCodecContext_1channels_1get)(ARGS, jlong p, jobject o) { return P(AVCodecContext, p)->ch_layout.nb_channels; }

FN(void, AVCodecContext_1channels_1set)(ARGS, jlong p, jobject o, jint v)
{
    av_channel_layout_uninit(&P(AVCodecContext, p)->ch_layout);
    av_channel_layout_default(&P(AVCodecContext, p)->ch_layout, v);
}

FN(jlong, AVCodecContext_1channel_1layout_1get)(ARGS, jlong p, jobject o)
{
    AVChannelLayout *l = &P(AVCodecContext, p)->ch_layout;
    return l->order == AV_CHANNEL_ORDER_NATIVE ? (jlong)l->u.mask : 0;
}

FN(void, AVCodecContext_1channel_1layout_1set)(ARGS, jlong p, jobject o, jlong v)
{
    if (v) {
        av_channel_layout_uninit(&P(AVCodecContext, p)->ch_layout);
        av_channel_layout_from_mask(&P(AVCodecContext, p)->ch_layout, v);
    }
}

FN(jobject, AVCodecContext_1extradata_1get)(ARGS, jlong p, jobject o)
{
    AVCodecContext *c = P(AVCodecContext, p);
    return c->extradata ? (*env)->NewDirectByteBuffer(env, c->extradata, c->extradata_size) : NULL;
}

FN(void, AVCodecContext_1extradata_1set)(ARGS, jlong p, jobject o, jobject buf)
{
    AVCodecContext *c = P(AVCodecContext, p);
    jlong n = buf ? (*env)->GetDirectBufferCapacity(env, buf) : 0;
    av_freep(&c->extradata);
    if (n > 0 && (c->extradata = av_mallocz(n + AV_INPUT_BUFFER_PADDING_SIZE)))
        memcpy(c->extradata, (*env)->GetDirectBufferAddress(env, buf), n);
}

static jstring string(JNIEnv *env, const char *s)
{
    return s ? (*env)->NewStringUTF(env, s) : NULL;
}

FN(jstring, AVDictionaryEntry_1key_1get)(ARGS, jlong p, jobject o) { return string(env, P(AVDictionaryEntry, p)->key); }
FN(jstring, AVDictionaryEntry_1value_1get)(ARGS, jlong p, jobject o) { return string(env, P(AVDictionaryEntry, p)->value); }

GETSET(jint, AVFormatContext, flags, flags)
SET(jint, AVFormatContext, max_analyze_duration, max_1analyze_1duration)
SET(jint, AVFormatContext, max_delay, max_1delay)
SET(jlong, AVFormatContext, probesize, probesize)
GET(jlong, AVFormatContext, nb_streams, nb_1streams)
GONE(jint, AVFormatContext, loop_1output)
GONE(jint, AVFormatContext, preload)
FN(jlong, AVFormatContext_1streams_1get)(ARGS, jlong p, jobject o) { return R(P(AVFormatContext, p)->streams); }
FN(jlong, AVFormatContext_1oformat_1get)(ARGS, jlong p, jobject o) { return R(P(AVFormatContext, p)->oformat); }
FN(void, AVFormatContext_1oformat_1set)(ARGS, jlong p, jobject o, jlong v, jobject vo) { P(AVFormatContext, p)->oformat = P(AVOutputFormat, v); }
FN(void, AVFormatContext_1pb_1set)(ARGS, jlong p, jobject o, jlong v, jobject vo) { P(AVFormatContext, p)->pb = P(AVIOContext, v); }

FN(void, AVFormatContext_1filename_1set)(ARGS, jlong p, jobject o, jstring v)
{
    const char *name = utf(env, v);
    av_freep(&P(AVFormatContext, p)->url);
    P(AVFormatContext, p)->url = av_strdup(name ? name : "");
    release(env, v, name);
}

/* The dictionary is copied: the Java side keeps and frees its own */
FN(void, AVFormatContext_1metadata_1set)(ARGS, jlong p, jobject o, jlong v, jobject vo)
{
    av_dict_free(&P(AVFormatContext, p)->metadata);
    av_dict_copy(&P(AVFormatContext, p)->metadata, P(AVDictionary, v), 0);
}

FN(void, AVStream_1metadata_1set)(ARGS, jlong p, jobject o, jlong v, jobject vo)
{
    av_dict_free(&P(AVStream, p)->metadata);
    av_dict_copy(&P(AVStream, p)->metadata, P(AVDictionary, v), 0);
}

GETSET(jint, AVStream, disposition, disposition)
GET(jint, AVStream, index, index)
ADDR(AVStream, time_base, time_1base)
ADDR(AVStream, sample_aspect_ratio, sample_1aspect_1ratio)
RATSET(AVStream, sample_aspect_ratio, sample_1aspect_1ratio)
GONE(jint, AVStream, stream_1copy)

/* AVStream.pts (an AVFrac) is gone: the Java side only writes into it */
static int64_t dummy_frac[3];
FN(jlong, AVStream_1pts_1get)(ARGS, jlong p, jobject o) { return R(dummy_frac); }
GONE(jlong, AVFrac, num)
GONE(jlong, AVFrac, den)

GETSET(jint, AVRational, num, num)
GETSET(jint, AVRational, den, den)
SET(jlong, AVFrame, pts, pts)
FN(jstring, AVOutputFormat_1name_1get)(ARGS, jlong p, jobject o) { return string(env, P(AVOutputFormat, p)->name); }

GETSET(jlong, AVPacket, pts, pts)
GETSET(jlong, AVPacket, dts, dts)
GETSET(jint, AVPacket, duration, duration)
GETSET(jint, AVPacket, flags, flags)
GETSET(jint, AVPacket, size, size)
GETSET(jint, AVPacket, stream_index, stream_1index)
SET(jlong, AVPacket, pos, pos)

FN(jobject, AVPacket_1data_1get)(ARGS, jlong p, jobject o)
{
    AVPacket *pkt = P(AVPacket, p);
    return pkt->data ? (*env)->NewDirectByteBuffer(env, pkt->data, pkt->size) : NULL;
}

/* A packet with its own buffer (av_new_packet) gets a copy; otherwise it points at the Java buffer */
FN(void, AVPacket_1data_1set)(ARGS, jlong p, jobject o, jobject buf)
{
    AVPacket *pkt = P(AVPacket, p);
    uint8_t *data = buf ? (*env)->GetDirectBufferAddress(env, buf) : NULL;
    if (pkt->buf && data) {
        jlong n = (*env)->GetDirectBufferCapacity(env, buf);
        memcpy(pkt->buf->data, data, FFMIN(n, (jlong)pkt->buf->size - AV_INPUT_BUFFER_PADDING_SIZE));
        pkt->data = pkt->buf->data;
    } else {
        pkt->data = data;
    }
}

/* ---- allocation ---- */

FN(jlong, new_1AVPacket)(ARGS) { return R(av_packet_alloc()); }
FN(void, delete_1AVPacket)(ARGS, jlong p) { AVPacket *pkt = P(AVPacket, p); av_packet_free(&pkt); }
FN(jlong, new_1AVFrame)(ARGS) { return R(av_frame_alloc()); }
FN(jlong, avcodec_1alloc_1frame)(ARGS) { return R(av_frame_alloc()); }
FN(void, delete_1AVFrame)(ARGS, jlong p) { AVFrame *f = P(AVFrame, p); av_frame_free(&f); }
FN(jlong, new_1AVRational)(ARGS) { return R(av_mallocz(sizeof(AVRational))); }
FN(void, delete_1AVRational)(ARGS, jlong p) { av_free(P(void, p)); }
FN(jlong, new_1AVDictionary)(ARGS) { return 0; }
FN(void, delete_1AVDictionary)(ARGS, jlong p) { AVDictionary *d = P(AVDictionary, p); av_dict_free(&d); }
FN(jlong, new_1AVIOContext)(ARGS) { return 0; }
FN(void, delete_1AVIOContext)(ARGS, jlong p) { AVIOContext *pb = P(AVIOContext, p); avio_closep(&pb); }
FN(jlong, new_1AVFormatContext)(ARGS) { return 0; }

FN(void, delete_1AVFormatContext)(ARGS, jlong p)
{
    pthread_mutex_lock(&codecs_lock);
    Context *c = context(P(AVFormatContext, p), 0);
    if (c)
        *c = contexts[--ncontexts];
    pthread_mutex_unlock(&codecs_lock);
    free_stream_codecs(P(AVFormatContext, p));
    AVFormatContext *s = P(AVFormatContext, p);
    /* An input context is closed, with the IO avformat_open_input opened for it */
    if (s->iformat)
        avformat_close_input(&s);
    else
        avformat_free_context(s);
}

/* A stream's codec context is freed and forgotten; a stream is swapped in its format context for a blank
 * one and freed by freeing a context that holds it alone, so the format context's delete frees neither */
FN(void, av_1free)(ARGS, jlong p)
{
    AVFormatContext *bin = NULL;
    int found = 0;
    pthread_mutex_lock(&codecs_lock);
    for (int i = 0; i < ncodecs && !found; i++)
        if ((found = codecs[i].ctx == P(AVCodecContext, p))) {
            avcodec_free_context(&codecs[i].ctx);
            codecs[i] = codecs[--ncodecs];
        }
    for (int i = 0; i < ncontexts && !found; i++)
        for (unsigned j = 0; j < contexts[i].s->nb_streams && !found; j++)
            if ((found = contexts[i].s->streams[j] == P(AVStream, p)) && (bin = avformat_alloc_context()) &&
                avformat_new_stream(bin, NULL))
                FFSWAP(AVStream *, bin->streams[0], contexts[i].s->streams[j]);
    pthread_mutex_unlock(&codecs_lock);
    if (bin)
        free_stream_codecs(bin);
    avformat_free_context(bin);
    if (!found)
        av_free(P(void, p));
}

FN(void, av_1register_1all)(ARGS) { }
FN(void, avformat_1network_1init)(ARGS) { avformat_network_init(); }

/* ---- dictionaries ---- */

FN(jlong, av_1dict_1get)(ARGS, jlong m, jobject mo, jstring key, jlong prev, jobject prevo, jint flags)
{
    const char *k = utf(env, key);
    AVDictionaryEntry *e = av_dict_get(P(AVDictionary, m), k ? k : "", P(AVDictionaryEntry, prev), flags);
    release(env, key, k);
    return R(e);
}

FN(jint, av_1dict_1set)(ARGS, jobject dict, jstring key, jstring value, jint flags)
{
    AVDictionary *d = P(AVDictionary, get_ptr(env, dict));
    const char *k = utf(env, key), *v = utf(env, value);
    int ret = av_dict_set(&d, k, v, flags);
    release(env, key, k);
    release(env, value, v);
    set_ptr(env, dict, d);
    return ret;
}

FN(void, av_1dict_1free)(ARGS, jobject dict)
{
    AVDictionary *d = P(AVDictionary, get_ptr(env, dict));
    av_dict_free(&d);
    set_ptr(env, dict, NULL);
}

/* ---- formats ---- */

extern const AVInputFormat libpar_demuxer;

FN(jlong, avformat_1alloc_1context)(ARGS) { return R(avformat_alloc_context()); }

FN(jint, avformat_1open_1input)(ARGS, jobject ps, jstring filename, jlong fmt, jobject fmto, jobject options)
{
    AVFormatContext *s = P(AVFormatContext, get_ptr(env, ps));
    AVDictionary *d = P(AVDictionary, get_ptr(env, options));
    const AVInputFormat *f = P(const AVInputFormat, fmt);
    const char *name = utf(env, filename);
    int ret;

    if (!f && name) {
        /* The partition reader is not among FFmpeg's own demuxers, so it is probed here */
        uint8_t buf[64 + AVPROBE_PADDING_SIZE] = { 0 };
        FILE *file = fopen(name, "rb");
        AVProbeData pd = { name, buf, file ? (int)fread(buf, 1, 64, file) : 0, NULL };
        if (file)
            fclose(file);
        if (libpar_demuxer.read_probe(&pd) > 0)
            f = &libpar_demuxer;
    }
    ret = avformat_open_input(&s, name, f, &d);
    release(env, filename, name);
    set_ptr(env, ps, s);
    set_ptr(env, options, d);
    /* The Java side never asks for stream information, which copying streams needs */
    if (ret >= 0) {
        avformat_find_stream_info(s, NULL);
        set_header(s, 0);
    }
    return ret;
}

FN(jlong, av_1guess_1format)(ARGS, jstring shortName, jstring filename, jstring mime)
{
    const char *a = utf(env, shortName), *b = utf(env, filename), *c = utf(env, mime);
    const AVOutputFormat *f = av_guess_format(a, b, c);
    release(env, shortName, a);
    release(env, filename, b);
    release(env, mime, c);
    return R(f);
}

FN(jint, avformat_1alloc_1output_1context2)(ARGS, jobject ctx, jlong ofmt, jobject ofmto, jstring format, jstring filename)
{
    AVFormatContext *s = NULL;
    const char *f = utf(env, format), *n = utf(env, filename);
    int ret = avformat_alloc_output_context2(&s, P(const AVOutputFormat, ofmt), f, n);
    release(env, format, f);
    release(env, filename, n);
    set_ptr(env, ctx, s);
    if (ret >= 0)
        set_header(s, 0);
    return ret;
}

FN(jint, avio_1open)(ARGS, jobject ctx, jstring filename, jint flags)
{
    AVIOContext *pb = NULL;
    const char *n = utf(env, filename);
    int ret = avio_open(&pb, n, flags);
    release(env, filename, n);
    set_ptr(env, ctx, pb);
    return ret;
}

/* The wrapper's pointer is zeroed, so its delete does not close it again */
FN(jint, avio_1close)(ARGS, jlong p, jobject o)
{
    set_ptr(env, o, NULL);
    return avio_close(P(AVIOContext, p));
}

FN(jlong, av_1new_1stream)(ARGS, jlong p, jobject o, jint id)
{
    AVStream *st = avformat_new_stream(P(AVFormatContext, p), NULL);
    if (st) {
        st->id = id;
        stream_codec(st, 1);
    }
    return R(st);
}

FN(jlong, getAVStreamAtIndex)(ARGS, jlong streams, jint j) { return R(P(AVStream *, streams)[j]); }

/* The streams' codec contexts are what the Java side set up: they become the stream parameters */
FN(jint, avformat_1write_1header)(ARGS, jlong p, jobject o, jobject options)
{
    AVFormatContext *s = P(AVFormatContext, p);
    AVDictionary *d = P(AVDictionary, get_ptr(env, options));
    for (unsigned i = 0; i < s->nb_streams; i++) {
        AVCodecContext *ctx = stream_codec(s->streams[i], 0);
        if (ctx) {
            avcodec_parameters_from_context(s->streams[i]->codecpar, ctx);
            if (ctx->time_base.num > 0 && ctx->time_base.den > 0)
                s->streams[i]->time_base = ctx->time_base;
        }
    }
    int ret = avformat_write_header(s, &d);
    set_ptr(env, options, d);
    if (ret >= 0)
        set_header(s, 1);
    return ret;
}

FN(jint, av_1read_1frame)(ARGS, jlong s, jobject so, jlong pkt, jobject pkto)
{
    av_packet_unref(P(AVPacket, pkt));
    return av_read_frame(P(AVFormatContext, s), P(AVPacket, pkt));
}

FN(jint, av_1seek_1frame)(ARGS, jlong s, jobject so, jint index, jlong ts, jint flags) { return av_seek_frame(P(AVFormatContext, s), index, ts, flags); }
FN(jint, av_1interleaved_1write_1frame)(ARGS, jlong s, jobject so, jlong pkt, jobject pkto) { return av_interleaved_write_frame(P(AVFormatContext, s), P(AVPacket, pkt)); }
FN(jint, av_1write_1frame)(ARGS, jlong s, jobject so, jlong pkt, jobject pkto) { return av_write_frame(P(AVFormatContext, s), P(AVPacket, pkt)); }

/* Only once after a header: ExportFile also closes an output whose opening failed */
FN(jint, av_1write_1trailer)(ARGS, jlong s, jobject so)
{
    pthread_mutex_lock(&codecs_lock);
    Context *c = context(P(AVFormatContext, s), 0);
    int header = c && c->header;
    if (c)
        c->header = 0;
    pthread_mutex_unlock(&codecs_lock);
    return header ? av_write_trailer(P(AVFormatContext, s)) : AVERROR(EINVAL);
}

FN(jint, av_1new_1packet)(ARGS, jlong pkt, jobject o, jint size) { av_packet_unref(P(AVPacket, pkt)); return av_new_packet(P(AVPacket, pkt), size); }
FN(void, av_1init_1packet)(ARGS, jlong pkt, jobject o) { av_packet_unref(P(AVPacket, pkt)); }
FN(void, av_1free_1packet)(ARGS, jlong pkt, jobject o) { av_packet_unref(P(AVPacket, pkt)); }

FN(jlong, av_1rescale_1q)(ARGS, jlong a, jlong b, jobject bo, jlong c, jobject co)
{
    return av_rescale_q(a, *P(AVRational, b), *P(AVRational, c));
}

/* ---- codecs ---- */

FN(jlong, avcodec_1alloc_1context)(ARGS) { return R(avcodec_alloc_context3(NULL)); }
FN(jlong, avcodec_1find_1decoder)(ARGS, jint id) { return R(avcodec_find_decoder(id)); }

FN(jlong, avcodec_1find_1decoder_1by_1name)(ARGS, jstring name)
{
    const char *n = utf(env, name);
    const AVCodec *c = n ? avcodec_find_decoder_by_name(n) : NULL;
    release(env, name, n);
    return R(c);
}

FN(jlong, avcodec_1find_1encoder_1by_1name)(ARGS, jstring name)
{
    const char *n = utf(env, name);
    const AVCodec *c = n ? avcodec_find_encoder_by_name(n) : NULL;
    release(env, name, n);
    return R(c);
}

FN(jint, avcodec_1open)(ARGS, jlong ctx, jobject o, jlong codec, jobject co) { return avcodec_open2(P(AVCodecContext, ctx), P(const AVCodec, codec), NULL); }
FN(void, avcodec_1flush_1buffers)(ARGS, jlong ctx, jobject o) { avcodec_flush_buffers(P(AVCodecContext, ctx)); }

/* The context's opaque field keeps the scaler extractPixelData made for it */
FN(jint, avcodec_1close)(ARGS, jlong ctx, jobject o)
{
    AVCodecContext *c = P(AVCodecContext, ctx);
    sws_freeContext(c->opaque);
    c->opaque = NULL;
    return avcodec_close(c);
}

FN(jint, avcodec_1decode_1video2)(ARGS, jlong ctx, jobject o, jlong frame, jobject fo, jobject got, jlong pkt, jobject po)
{
    AVCodecContext *c = P(AVCodecContext, ctx);
    int *gotp = got ? (*env)->GetDirectBufferAddress(env, got) : NULL;
    int ret = avcodec_send_packet(c, P(AVPacket, pkt));
    if (ret < 0 && ret != AVERROR(EAGAIN))
        return ret;
    int r = avcodec_receive_frame(c, P(AVFrame, frame));
    if (gotp)
        *gotp = r == 0;
    if (r < 0 && r != AVERROR(EAGAIN) && r != AVERROR_EOF)
        return r;
    return P(AVPacket, pkt)->size;
}

/* Returns the size of the encoded picture written into buf, 0 while the encoder holds it back */
FN(jint, avcodec_1encode_1video)(ARGS, jlong ctx, jobject o, jobject buf, jlong frame, jobject fo)
{
    AVCodecContext *c = P(AVCodecContext, ctx);
    AVPacket *pkt = av_packet_alloc();
    int ret = avcodec_send_frame(c, P(AVFrame, frame));
    if (ret >= 0 && pkt) {
        ret = avcodec_receive_packet(c, pkt);
        if (ret == AVERROR(EAGAIN))
            ret = 0;
        else if (ret >= 0 && pkt->size > (*env)->GetDirectBufferCapacity(env, buf))
            ret = AVERROR(ENOSPC);
        else if (ret >= 0)
            memcpy((*env)->GetDirectBufferAddress(env, buf), pkt->data, ret = pkt->size);
    }
    av_packet_free(&pkt);
    return ret;
}

/* ---- pictures ---- */

FN(jint, avpicture_1alloc)(ARGS, jlong p, jobject o, jint fmt, jint w, jint h)
{
    AVFrame *f = P(AVFrame, p);
    av_frame_unref(f);
    f->format = fmt;
    f->width = w;
    f->height = h;
    return av_frame_get_buffer(f, 0);
}

FN(void, avpicture_1free)(ARGS, jlong p, jobject o) { av_frame_unref(P(AVFrame, p)); }
FN(void, avcodec_1get_1frame_1defaults)(ARGS, jlong p, jobject o) { av_frame_unref(P(AVFrame, p)); }

static int scale(struct SwsContext *sws, const AVFrame *src, int h, AVFrame *dst)
{
    if (!sws)
        return -1;
    sws_scale(sws, (const uint8_t *const *)src->data, src->linesize, 0, h, dst->data, dst->linesize);
    return 0;
}

FN(jint, img_1convert)(ARGS, jlong dst, jobject dsto, jint dstFmt, jlong src, jobject srco, jint srcFmt, jint w, jint h)
{
    AVFrame *d = P(AVFrame, dst), *s = P(AVFrame, src);
    if (!d->data[0] || !s->data[0])
        return -1;
    struct SwsContext *sws = sws_getContext(w, h, srcFmt, w, h, dstFmt, SWS_BICUBIC, NULL, NULL, NULL);
    int ret = scale(sws, s, h, d);
    sws_freeContext(sws);
    return ret;
}

/* The old resampling context, now a scaler made on first use */
typedef struct { int outWidth, outHeight, inWidth, inHeight; struct SwsContext *sws; } ImgReSampleContext;

FN(jlong, img_1resample_1init)(ARGS, jint ow, jint oh, jint iw, jint ih)
{
    ImgReSampleContext *r = av_mallocz(sizeof(*r));
    if (r)
        *r = (ImgReSampleContext) { ow, oh, iw, ih, NULL };
    return R(r);
}

FN(void, img_1resample)(ARGS, jlong ctx, jobject o, jlong out, jobject outo, jlong in, jobject ino)
{
    ImgReSampleContext *r = P(ImgReSampleContext, ctx);
    AVFrame *d = P(AVFrame, out), *s = P(AVFrame, in);
    if (!d->data[0] || !s->data[0])
        return;
    r->sws = sws_getCachedContext(r->sws, r->inWidth, r->inHeight, s->format >= 0 ? s->format : AV_PIX_FMT_YUV420P,
                                  r->outWidth, r->outHeight, d->format >= 0 ? d->format : AV_PIX_FMT_YUV420P,
                                  SWS_BICUBIC, NULL, NULL, NULL);
    scale(r->sws, s, r->inHeight, d);
}

FN(void, img_1resample_1close)(ARGS, jlong ctx, jobject o)
{
    ImgReSampleContext *r = P(ImgReSampleContext, ctx);
    if (r)
        sws_freeContext(r->sws);
    av_free(r);
}

/* The decoded picture as ARGB ints, one per pixel, row by row */
FN(void, extractPixelData)(ARGS, jlong frame, jobject fo, jlong ctx, jobject co, jobject pixels)
{
    AVFrame *f = P(AVFrame, frame);
    AVCodecContext *c = P(AVCodecContext, ctx);
    uint8_t *dst = (*env)->GetDirectBufferAddress(env, pixels);
    if (!f->data[0] || !dst || (*env)->GetDirectBufferCapacity(env, pixels) < (jlong)f->width * f->height)
        return;
    c->opaque = sws_getCachedContext(c->opaque, f->width, f->height, f->format, f->width, f->height,
                                     AV_PIX_FMT_RGB32, SWS_BILINEAR, NULL, NULL, NULL);
    AVFrame out = { .data = { dst }, .linesize = { 4 * f->width } };
    scale(c->opaque, f, f->height, &out);
}
