/*
 * Stands in for the recorder maker's libparreader: an FFmpeg input format named "libpar" that
 * reads a .par partition file, or a .vid file with its .IDX index, as io.file.PARFile and
 * io.file.VIDFile define them. Each camera's video becomes one stream (MJPEG, MPEG-4 or H.264);
 * audio and layout records are left out. Timestamps are in tenths of a second, the time base that
 * ExportFile forces onto the streams it copies; frames closer together than that are moved on by
 * one tick so that none is lost.
 */
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <libavformat/avformat.h>
#include <libavutil/avstring.h>
#include <libavutil/intreadwrite.h>

#define PAR_MAGIC 5390672
#define DAT_MAGIC 5521732
#define IDX_MAGIC 5784649
#define VIDEO_V1 0xDECADE10u
#define VIDEO_V2 0xDECADE11u
#define AUDIO_MAGIC 0x00ABCDEF
#define HEADER_SIZE 168
#define FLAG_AUDIO 0x02
#define FLAG_MPEG4I 0x20
#define FLAG_MPEG4P 0x40
#define FLAG_LAYOUT 0x80
#define FLAG_GOV_MPEG4I 0x2000
#define FLAG_GOV_MPEG4P 0x4000

typedef struct Entry {
    int64_t offset;   /* from the start of the file */
    int64_t time;     /* milliseconds since 1970 */
    int channel;      /* 1-based */
    int flags;
} Entry;

typedef struct ParContext {
    Entry *entries;
    int count, next;
    int vid;              /* VID header: target size stored big-endian */
    int stream_of[65];    /* channel -> stream index + 1 */
    int64_t last_pts[65];
} ParContext;

static int is_video(const Entry *e)
{
    return !(e->flags & (FLAG_AUDIO | FLAG_LAYOUT));
}

static int is_mpeg4(const Entry *e)
{
    return e->flags & (FLAG_MPEG4I | FLAG_MPEG4P | FLAG_GOV_MPEG4I | FLAG_GOV_MPEG4P);
}

static int cmp_entry(const void *a, const void *b)
{
    const Entry *x = a, *y = b;
    if (x->time != y->time)
        return x->time < y->time ? -1 : 1;
    return x->offset < y->offset ? -1 : x->offset > y->offset;
}

static int add_entry(ParContext *p, int64_t offset, int64_t seconds, int ms, int channel, int flags)
{
    if (channel < 1 || channel > 64)
        return 0;
    if (av_reallocp_array(&p->entries, p->count + 1, sizeof(Entry)) < 0)
        return AVERROR(ENOMEM);
    p->entries[p->count++] = (Entry) { offset, seconds * 1000 + ms, channel, flags };
    return 0;
}

/* Reads the records back to back from pos, as the Java rebuildIndexFromVideoData does. */
static int scan_records(AVFormatContext *s, int64_t pos)
{
    ParContext *p = s->priv_data;
    AVIOContext *pb = s->pb;
    uint8_t h[HEADER_SIZE];
    int ret;

    for (;;) {
        if (avio_seek(pb, pos, SEEK_SET) < 0 || avio_read(pb, h, 28) != 28)
            return 0;
        uint32_t magic = AV_RL32(h);
        if (magic == VIDEO_V1 || magic == VIDEO_V2) {
            if (avio_read(pb, h + 28, HEADER_SIZE - 28) != HEADER_SIZE - 28)
                return 0;
            /* GenericVideoHeader.VideoFormat: 2, 5, 7 are P-frames; 3, 4, 6 I-frames */
            int format = AV_RL32(h + 12);
            int flags = format == 2 || format == 5 || format == 7 ? FLAG_MPEG4P
                      : format == 3 || format == 4 || format == 6 ? FLAG_MPEG4I : 0;
            if ((ret = add_entry(p, pos, AV_RL32(h + 44), AV_RL32(h + 48) % 1000, AV_RL32(h + 8), flags)) < 0)
                return ret;
            pos += HEADER_SIZE + (int64_t)AV_RL32(h + 16) + AV_RL32(h + 20);
        } else if (magic == AUDIO_MAGIC) {
            pos += 28 + (int64_t)AV_RL32(h + 12) + AV_RL32(h + 16);
        } else {
            return 0;
        }
    }
}

static int read_par_index(AVFormatContext *s)
{
    ParContext *p = s->priv_data;
    AVIOContext *pb = s->pb;
    int64_t data = 0, index = 0;
    int ret;

    avio_skip(pb, 4);
    avio_rl32(pb);                      /* status */
    int first = avio_rl32(pb), last = avio_rl32(pb);
    avio_rl32(pb);                      /* protection time */
    avio_rl32(pb);                      /* additional data */
    int sections = avio_rl32(pb);
    for (int i = 0; i < sections && !avio_feof(pb); i++) {
        int type = avio_rl32(pb);
        int64_t offset = avio_rl32(pb);
        avio_rl32(pb);
        if (type == 1 && !data)
            data = offset;
        if (type == 2 && !index)
            index = offset;
    }
    if (!data)
        return AVERROR_INVALIDDATA;
    avio_seek(pb, data, SEEK_SET);
    if (avio_rl32(pb) != DAT_MAGIC)
        return AVERROR_INVALIDDATA;
    avio_skip(pb, 20);
    int64_t additional = avio_rl32(pb), types = avio_rl32(pb);
    int64_t records = data + 32 + types * 8 + additional;

    /* An unusable time range or an empty index is rebuilt from the records, as in PARFile.load */
    if (index && first < last && avio_seek(pb, index, SEEK_SET) >= 0 && avio_rl32(pb) == IDX_MAGIC) {
        int n = avio_rl32(pb);
        avio_rl32(pb);                  /* entry size */
        avio_rl32(pb);                  /* status */
        int version = avio_rl32(pb);
        avio_skip(pb, avio_rl32(pb));   /* additional data */
        for (int i = 0; i < n && !avio_feof(pb); i++) {
            int64_t offset = avio_rl32(pb);
            avio_rl32(pb);              /* size */
            int64_t seconds = (int32_t)avio_rl32(pb);
            int ms = 0, channel, flags;
            if (version == 5) {
                channel = avio_rl32(pb) + 1;
                flags = avio_rl32(pb);
                avio_skip(pb, 40);
                ms = (int16_t)avio_rl16(pb);
                avio_skip(pb, 2);
                flags &= ~0x1F00;       /* record and pre-trigger modes */
            } else if (version == 3) {
                ms = (int16_t)avio_rl16(pb);
                channel = (int16_t)avio_rl16(pb) + 1;
                avio_rl16(pb);          /* segment */
                flags = avio_rl16(pb);
            } else {
                ms = (int16_t)avio_rl16(pb);
                channel = (avio_r8(pb) & 63) + 1;
                flags = avio_r8(pb);
                if (version == 2 || version == 4)
                    avio_skip(pb, version == 2 ? 36 : 40);
            }
            if ((ret = add_entry(p, data + offset, seconds, ms, channel, flags)) < 0)
                return ret;
        }
    }
    return p->count ? 0 : scan_records(s, records);
}

static int read_vid_index(AVFormatContext *s)
{
    ParContext *p = s->priv_data;
    const char *url = s->url;
    const char *dot = strrchr(url, '.');
    size_t stem = dot ? (size_t)(dot - url) : strlen(url);
    AVIOContext *idx = NULL;
    int ret;

    for (int i = 0; i < 2 && !idx; i++) {
        char *name = av_asprintf("%.*s.%s", (int)stem, url, i ? "idx" : "IDX");
        if (!name)
            return AVERROR(ENOMEM);
        if (s->io_open(s, &idx, name, AVIO_FLAG_READ, NULL) < 0)
            idx = NULL;
        av_free(name);
    }
    if (idx) {
        uint8_t e[12];
        while (avio_read(idx, e, 12) == 12) {
            if ((ret = add_entry(p, AV_RL32(e), (int32_t)AV_RL32(e + 4), (int16_t)AV_RL16(e + 8),
                                 e[10] + 1, e[11])) < 0)
                break;
        }
        avio_closep(&idx);
        /* A trustworthy index starts with the record at offset 0, as VIDFile checks */
        if (p->count && p->entries[0].offset != 0)
            p->count = 0;
    }
    return p->count ? 0 : scan_records(s, 0);
}

/* Reads the video record at e: fills h with its header and returns its picture in pkt. */
static int read_record(AVFormatContext *s, const Entry *e, uint8_t *h, AVPacket *pkt)
{
    AVIOContext *pb = s->pb;
    int ret;

    if (avio_seek(pb, e->offset, SEEK_SET) < 0 || avio_read(pb, h, HEADER_SIZE) != HEADER_SIZE)
        return AVERROR_INVALIDDATA;
    uint32_t version = AV_RL32(h);
    if (version != VIDEO_V1 && version != VIDEO_V2)
        return AVERROR_INVALIDDATA;
    int64_t comment = AV_RL32(h + 16), image = AV_RL32(h + 20);
    if (image <= 0 || image >= 10000000)
        return AVERROR_INVALIDDATA;
    avio_skip(pb, comment);
    if ((ret = av_get_packet(pb, pkt, image)) < 0)
        return ret;
    if (ret < 4 || is_mpeg4(e) || (pkt->data[0] == 0xFF && pkt->data[1] == 0xD8))
        return 0;

    /* Scan data only: wrap it in a JFIF as VIDFile.getJPEGData does. FFmpeg's MJPEG decoder
     * takes the standard Huffman tables when the picture carries none. */
    static const uint8_t jfif[20] = { 0xFF, 0xD8, 0xFF, 0xE0, 0x00, 0x10, 'J', 'F', 'I', 'F', 0, 1, 1, 0, 0, 1, 0, 1, 0, 0 };
    static const uint8_t yvis[64] = { 16, 11, 12, 14, 12, 10, 16, 14, 13, 14, 18, 17, 16, 19, 24, 99,
        26, 24, 22, 22, 24, 49, 35, 37, 29, 40, 58, 51, 61, 60, 57, 51, 56, 55, 64, 72, 92, 78, 64, 68,
        87, 69, 55, 56, 80, 109, 81, 87, 95, 98, 103, 104, 103, 62, 77, 113, 121, 112, 100, 120, 92,
        101, 103, 99 };
    static const uint8_t uvvis[16] = { 17, 18, 18, 24, 21, 24, 47, 26, 26, 47, 99, 66, 56, 66, 99, 99 };
    static const uint8_t sos[14] = { 0xFF, 0xDA, 0, 12, 3, 1, 0, 2, 0x11, 3, 0x11, 0, 0x3F, 0 };
    int q = AV_RL32(h + 32);
    int lines, pixels;
    if (q < 1 || q > 255)
        q = 50;
    if (((ParContext *)s->priv_data)->vid) {
        pixels = AV_RB16(h + 122);
        lines = AV_RB16(h + 124);
    } else {
        pixels = AV_RL16(h + 122);
        lines = AV_RL16(h + 124);
    }
    uint8_t head[20 + 2 * 69 + 19], *o = head;
    memcpy(o, jfif, 20);
    o += 20;
    for (int t = 0; t < 2; t++) {
        *o++ = 0xFF; *o++ = 0xDB; *o++ = 0; *o++ = 0x43; *o++ = t;
        for (int i = 0; i < 64; i++)
            *o++ = av_clip((( t ? (i < 16 ? uvvis[i] : 99) : yvis[i]) * q + 25) / 50, 1, 255);
    }
    const uint8_t sof[19] = { 0xFF, 0xC0, 0, 17, 8, lines >> 8, lines, pixels >> 8, pixels, 3,
        1, AV_RL32(h + 12) == 1 ? 0x22 : 0x21, 0, 2, 0x11, 1, 3, 0x11, 1 };
    memcpy(o, sof, 19);
    int size = pkt->size, extra = sizeof(head) + sizeof(sos) + 2;
    if ((ret = av_grow_packet(pkt, extra)) < 0)
        return ret;
    memmove(pkt->data + sizeof(head) + sizeof(sos), pkt->data, size);
    memcpy(pkt->data, head, sizeof(head));
    memcpy(pkt->data + sizeof(head), sos, sizeof(sos));
    AV_WB16(pkt->data + pkt->size - 2, 0xFFD9);
    return 0;
}

static int is_h264(const uint8_t *d, int n)
{
    for (int i = 0; i + 3 < n; i++)
        if (d[i] == 0 && d[i + 1] == 0 && d[i + 2] == 1) {
            int c = d[i + 3];
            return !(c >= 0xB0 && c <= 0xB6) && c > 0x2F && (c & 0x9F) >= 1 && (c & 0x9F) <= 9;
        }
    return 0;
}

/* Size from the SOF of a JPEG, for headers that carry none */
static void jpeg_size(const uint8_t *d, int n, int *w, int *h)
{
    for (int i = 2; i + 9 < n; ) {
        if (d[i] != 0xFF) return;
        int m = d[i + 1];
        if (m >= 0xC0 && m <= 0xC3) {
            *h = AV_RB16(d + i + 5);
            *w = AV_RB16(d + i + 7);
            return;
        }
        i += 2 + AV_RB16(d + i + 2);
    }
}

static int par_probe(const AVProbeData *pd)
{
    if (pd->buf_size >= 4 && AV_RL32(pd->buf) == PAR_MAGIC)
        return AVPROBE_SCORE_MAX;
    if (pd->buf_size >= 4 && av_match_ext(pd->filename, "vid") &&
        ((AV_RL32(pd->buf) & ~1u) == VIDEO_V1 || AV_RL32(pd->buf) == AUDIO_MAGIC))
        return AVPROBE_SCORE_EXTENSION + 1;
    return 0;
}

static int par_read_header(AVFormatContext *s)
{
    ParContext *p = s->priv_data;
    uint8_t h[HEADER_SIZE];
    AVPacket *pkt = av_packet_alloc();
    int ret;

    if (!pkt)
        return AVERROR(ENOMEM);
    p->vid = avio_rl32(s->pb) != PAR_MAGIC;
    avio_seek(s->pb, 0, SEEK_SET);
    if ((ret = p->vid ? read_vid_index(s) : read_par_index(s)) < 0)
        goto end;
    qsort(p->entries, p->count, sizeof(Entry), cmp_entry);

    /* One stream per camera, its codec and size taken from the camera's first picture */
    for (int i = 0; i < p->count; i++) {
        const Entry *e = &p->entries[i];
        if (!is_video(e) || p->stream_of[e->channel] || read_record(s, e, h, pkt) < 0)
            continue;
        AVStream *st = avformat_new_stream(s, NULL);
        if (!st) {
            ret = AVERROR(ENOMEM);
            goto end;
        }
        p->stream_of[e->channel] = st->index + 1;
        st->id = e->channel;
        st->codecpar->codec_type = AVMEDIA_TYPE_VIDEO;
        st->codecpar->codec_id = !is_mpeg4(e) ? AV_CODEC_ID_MJPEG
                               : is_h264(pkt->data, pkt->size) ? AV_CODEC_ID_H264 : AV_CODEC_ID_MPEG4;
        st->codecpar->width = p->vid ? AV_RB16(h + 122) : AV_RL16(h + 122);
        st->codecpar->height = p->vid ? AV_RB16(h + 124) : AV_RL16(h + 124);
        if (!is_mpeg4(e))
            jpeg_size(pkt->data, pkt->size, &st->codecpar->width, &st->codecpar->height);
        st->time_base = (AVRational) { 1, 10 };
        st->pts_wrap_bits = 64;
        av_packet_unref(pkt);
    }
    for (int i = 0; i < 65; i++)
        p->last_pts[i] = INT64_MIN;
    ret = s->nb_streams ? 0 : AVERROR_INVALIDDATA;
end:
    av_packet_free(&pkt);
    return ret;
}

static int par_read_packet(AVFormatContext *s, AVPacket *pkt)
{
    ParContext *p = s->priv_data;
    uint8_t h[HEADER_SIZE];

    while (p->next < p->count) {
        const Entry *e = &p->entries[p->next++];
        if (!is_video(e) || !p->stream_of[e->channel] || read_record(s, e, h, pkt) < 0)
            continue;
        int64_t pts = FFMAX(e->time / 100, p->last_pts[e->channel] + 1);
        p->last_pts[e->channel] = pts;
        pkt->stream_index = p->stream_of[e->channel] - 1;
        pkt->pts = pkt->dts = pts;
        pkt->duration = 1;
        if (!is_mpeg4(e) || (e->flags & (FLAG_MPEG4I | FLAG_GOV_MPEG4I)))
            pkt->flags |= AV_PKT_FLAG_KEY;
        return 0;
    }
    return AVERROR_EOF;
}

/* Goes to the first record at or after ts (tenths of a second); anything earlier is the start */
static int par_read_seek(AVFormatContext *s, int stream_index, int64_t ts, int flags)
{
    ParContext *p = s->priv_data;
    int i = 0;

    if (!(flags & AVSEEK_FLAG_FRAME))
        while (i < p->count && p->entries[i].time / 100 < ts)
            i++;
    else if (ts > 0)
        i = FFMIN(ts, p->count);
    p->next = i;
    for (int c = 0; c < 65; c++)
        p->last_pts[c] = INT64_MIN;
    return 0;
}

static int par_read_close(AVFormatContext *s)
{
    ParContext *p = s->priv_data;
    av_freep(&p->entries);
    return 0;
}

const AVInputFormat libpar_demuxer = {
    .name           = "libpar",
    .long_name      = "partition file (.par, .vid with .IDX)",
    .extensions     = "par,vid",
    .priv_data_size = sizeof(ParContext),
    .read_probe     = par_probe,
    .read_header    = par_read_header,
    .read_packet    = par_read_packet,
    .read_seek      = par_read_seek,
    .read_close     = par_read_close,
};
