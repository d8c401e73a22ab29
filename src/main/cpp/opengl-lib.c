// opengl-lib: the native side of com.minotia.player.VideoDecode and com.xc.august.ipc.util.Coding,
// built on FFmpeg's libraries (avcodec, avutil, swresample, swscale) and its ffmpeg program.
#include <fcntl.h>
#include <jni.h>
#include <spawn.h>
#include <stdlib.h>
#include <string.h>
#include <sys/wait.h>
#include <libavcodec/avcodec.h>
#include <libavutil/audio_fifo.h>
#include <libavutil/imgutils.h>
#include <libswresample/swresample.h>
#include <libswscale/swscale.h>

extern char **environ;

typedef void (*Sink)(void *arg, AVFrame *frame);

// Sends one packet and hands every frame that comes out to the sink; answers the frame count.
static int decodePacket(AVCodecContext *codec, AVPacket *packet, AVFrame *frame, Sink sink, void *arg) {
    int frames = 0, ret = avcodec_send_packet(codec, packet);
    if (ret < 0) return ret;
    while (avcodec_receive_frame(codec, frame) == 0) {
        sink(arg, frame);
        frames++;
    }
    return frames;
}

// Splits a byte stream (Annex-B video, ADTS audio) into packets and decodes them. The parser keeps
// a video frame until the next one starts, so each frame comes out one call late.
static int parseAndDecode(AVCodecContext *codec, AVCodecParserContext *parser, AVPacket *packet, AVFrame *frame,
                          const uint8_t *data, int size, Sink sink, void *arg) {
    int frames = 0;
    while (size > 0) {
        int used = av_parser_parse2(parser, codec, &packet->data, &packet->size, data, size,
                                    AV_NOPTS_VALUE, AV_NOPTS_VALUE, 0);
        if (used < 0) return used;
        data += used;
        size -= used;
        if (packet->size > 0) {
            int n = decodePacket(codec, packet, frame, sink, arg);
            if (n > 0) frames += n;
        }
    }
    return frames;
}

// Runs a program (argv[0], looked up on PATH) with no input and waits; answers its exit code, -1 if
// it could not run.
static int run(char **argv) {
    posix_spawn_file_actions_t actions;
    posix_spawn_file_actions_init(&actions);
    posix_spawn_file_actions_addopen(&actions, 0, "/dev/null", O_RDONLY, 0);
    posix_spawn_file_actions_addopen(&actions, 1, "/dev/null", O_WRONLY, 0);
    pid_t pid;
    int status = -1;
    if (posix_spawnp(&pid, argv[0], &actions, NULL, argv, environ) != 0 || waitpid(pid, &status, 0) != pid)
        status = -1;
    else
        status = WIFEXITED(status) ? WEXITSTATUS(status) : -1;
    posix_spawn_file_actions_destroy(&actions);
    return status;
}

// ---- VideoDecode ----------------------------------------------------------------------------

// The handle behind VideoDecode.aVCodecContext: a video decoder and, once initAudioDecode ran, an
// AAC decoder whose PCM is resampled to the AudioTrack's rate, channels and sample size.
typedef struct {
    AVCodecContext *video, *audio;
    AVCodecParserContext *videoParser, *audioParser;
    struct SwsContext *sws;
    SwrContext *swr;
    AVChannelLayout outLayout;
    enum AVSampleFormat outFormat;
    int outRate;
    AVPacket *packet;
    AVFrame *frame;
} Player;

typedef struct {
    JNIEnv *env;
    jobject thiz;
    Player *player;
} Call;

static void freeAudio(Player *p) {
    avcodec_free_context(&p->audio);
    if (p->audioParser) av_parser_close(p->audioParser);
    p->audioParser = NULL;
    swr_free(&p->swr);
}

static void freePlayer(Player *p) {
    freeAudio(p);
    avcodec_free_context(&p->video);
    if (p->videoParser) av_parser_close(p->videoParser);
    sws_freeContext(p->sws);
    av_packet_free(&p->packet);
    av_frame_free(&p->frame);
    av_free(p);
}

// Hands a frame to VideoDecode.callback as tight I420 planes (any other pixel format is converted).
static void videoFrame(void *arg, AVFrame *f) {
    Call *c = arg;
    JNIEnv *env = c->env;
    int w = f->width, h = f->height, cw = (w + 1) / 2, ch = (h + 1) / 2;
    c->player->sws = sws_getCachedContext(c->player->sws, w, h, f->format, w, h, AV_PIX_FMT_YUV420P,
                                          SWS_BILINEAR, NULL, NULL, NULL);
    uint8_t *buffer = av_malloc(w * h + 2 * cw * ch);
    uint8_t *planes[4] = {buffer, buffer + w * h, buffer + w * h + cw * ch, NULL};
    int lines[4] = {w, cw, cw, 0};
    sws_scale(c->player->sws, (const uint8_t *const *) f->data, f->linesize, 0, h, planes, lines);
    jbyteArray y = (*env)->NewByteArray(env, w * h), u = (*env)->NewByteArray(env, cw * ch),
            v = (*env)->NewByteArray(env, cw * ch);
    (*env)->SetByteArrayRegion(env, y, 0, w * h, (jbyte *) planes[0]);
    (*env)->SetByteArrayRegion(env, u, 0, cw * ch, (jbyte *) planes[1]);
    (*env)->SetByteArrayRegion(env, v, 0, cw * ch, (jbyte *) planes[2]);
    av_free(buffer);
    jmethodID callback = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, c->thiz), "callback", "([B[B[BII)V");
    (*env)->CallVoidMethod(env, c->thiz, callback, y, u, v, w, h);
    (*env)->DeleteLocalRef(env, y);
    (*env)->DeleteLocalRef(env, u);
    (*env)->DeleteLocalRef(env, v);
}

// Hands the frame's samples, resampled to the AudioTrack's format, to VideoDecode.callAudioBack.
static void audioFrame(void *arg, AVFrame *f) {
    Call *c = arg;
    Player *p = c->player;
    JNIEnv *env = c->env;
    if (!p->swr && (swr_alloc_set_opts2(&p->swr, &p->outLayout, p->outFormat, p->outRate, &f->ch_layout, f->format,
                                        f->sample_rate, 0, NULL) < 0 || swr_init(p->swr) < 0))
        return;
    int most = swr_get_out_samples(p->swr, f->nb_samples);
    uint8_t *pcm;
    if (av_samples_alloc(&pcm, NULL, p->outLayout.nb_channels, most, p->outFormat, 1) < 0) return;
    int samples = swr_convert(p->swr, &pcm, most, (const uint8_t **) f->extended_data, f->nb_samples);
    int size = samples > 0 ? av_samples_get_buffer_size(NULL, p->outLayout.nb_channels, samples, p->outFormat, 1) : 0;
    if (size > 0) {
        jbyteArray bytes = (*env)->NewByteArray(env, size);
        (*env)->SetByteArrayRegion(env, bytes, 0, size, (jbyte *) pcm);
        jmethodID back = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, c->thiz), "callAudioBack", "([B)V");
        (*env)->CallVoidMethod(env, c->thiz, back, bytes);
        (*env)->DeleteLocalRef(env, bytes);
    }
    av_freep(&pcm);
}

static int decodeBytes(JNIEnv *env, jobject thiz, Player *p, jbyteArray bytes, AVCodecContext *codec,
                       AVCodecParserContext *parser, Sink sink) {
    Call call = {env, thiz, p};
    jsize size = (*env)->GetArrayLength(env, bytes);
    jbyte *data = (*env)->GetByteArrayElements(env, bytes, NULL);
    int frames = parseAndDecode(codec, parser, p->packet, p->frame, (uint8_t *) data, size, sink, &call);
    (*env)->ReleaseByteArrayElements(env, bytes, data, JNI_ABORT);
    return frames;
}

// format follows the packets' AV format codes for video (IpcConfig: 1 and 2 are video frames):
// 1 is H.264, 2 is H.265, both as Annex-B streams. cpuNum decoding threads, 0 lets FFmpeg choose.
// Answers the handle, or -1 for an unknown format or a decoder that fails to open.
JNIEXPORT jlong JNICALL
Java_com_minotia_player_VideoDecode_initVideoDecode(JNIEnv *env, jobject thiz, jint format, jint cpuNum) {
    enum AVCodecID id = format == 1 ? AV_CODEC_ID_H264 : format == 2 ? AV_CODEC_ID_HEVC : AV_CODEC_ID_NONE;
    const AVCodec *codec = avcodec_find_decoder(id);
    if (!codec) return -1;
    Player *p = av_mallocz(sizeof(Player));
    p->video = avcodec_alloc_context3(codec);
    // Slice threads and low delay: a live frame comes out as soon as it is decoded.
    p->video->thread_count = cpuNum;
    p->video->thread_type = FF_THREAD_SLICE;
    p->video->flags |= AV_CODEC_FLAG_LOW_DELAY;
    p->videoParser = av_parser_init(id);
    p->packet = av_packet_alloc();
    p->frame = av_frame_alloc();
    if (!p->videoParser || avcodec_open2(p->video, codec, NULL) < 0) {
        freePlayer(p);
        return -1;
    }
    return (jlong) (intptr_t) p;
}

// Decodes the bytes and calls back for each frame; answers the frame count, negative on an error.
JNIEXPORT jint JNICALL
Java_com_minotia_player_VideoDecode_videoDecode(JNIEnv *env, jobject thiz, jbyteArray bytes, jlong avContext) {
    Player *p = (Player *) (intptr_t) avContext;
    return p ? decodeBytes(env, thiz, p, bytes, p->video, p->videoParser, videoFrame) : -1;
}

// Sets up (again) the AAC (ADTS) decoder; its PCM comes out at sampleRate, 8 or 16 bit, mono when
// channel is 1 and stereo otherwise, as VideoDecode's AudioTrack plays it.
JNIEXPORT void JNICALL
Java_com_minotia_player_VideoDecode_initAudioDecode(JNIEnv *env, jobject thiz, jlong avContext, jint sampleRate,
                                                   jint bit, jint channel) {
    Player *p = (Player *) (intptr_t) avContext;
    if (!p) return;
    freeAudio(p);
    const AVCodec *codec = avcodec_find_decoder(AV_CODEC_ID_AAC);
    p->audio = avcodec_alloc_context3(codec);
    p->audioParser = av_parser_init(AV_CODEC_ID_AAC);
    av_channel_layout_default(&p->outLayout, channel == 1 ? 1 : 2);
    p->outFormat = bit == 8 ? AV_SAMPLE_FMT_U8 : AV_SAMPLE_FMT_S16;
    p->outRate = sampleRate;
    if (avcodec_open2(p->audio, codec, NULL) < 0) freeAudio(p);
}

// Decodes AAC (ADTS) bytes to PCM for callAudioBack; answers the frame count, -1 before initAudioDecode.
JNIEXPORT jint JNICALL
Java_com_minotia_player_VideoDecode_audioDecode(JNIEnv *env, jobject thiz, jbyteArray bytes, jlong avContext) {
    Player *p = (Player *) (intptr_t) avContext;
    return p && p->audio ? decodeBytes(env, thiz, p, bytes, p->audio, p->audioParser, audioFrame) : -1;
}

JNIEXPORT void JNICALL
Java_com_minotia_player_VideoDecode_releaseVideoDecode(JNIEnv *env, jobject thiz, jlong avContext) {
    if (avContext) freePlayer((Player *) (intptr_t) avContext);
}

// Runs the command line (cmd[0] is the program, "ffmpeg"); answers its exit code, -1 if it did not run.
JNIEXPORT jint JNICALL
Java_com_minotia_player_VideoDecode_ffmpegCmd(JNIEnv *env, jobject thiz, jint length, jobjectArray cmd) {
    if (!cmd || length <= 0) return -1;
    char **argv = calloc(length + 1, sizeof(char *));
    for (int i = 0; i < length; i++) {
        jstring arg = (*env)->GetObjectArrayElement(env, cmd, i);
        const char *chars = (*env)->GetStringUTFChars(env, arg, NULL);
        argv[i] = strdup(chars);
        (*env)->ReleaseStringUTFChars(env, arg, chars);
    }
    int code = run(argv);
    for (int i = 0; i < length; i++) free(argv[i]);
    free(argv);
    return code;
}

// ---- Coding ---------------------------------------------------------------------------------

// A Coding handle: decodes the device's audio (rate, track channels) and encodes it to AAC-LC, each
// frame with an ADTS header.
typedef struct {
    AVCodecContext *decoder, *encoder;
    SwrContext *swr;
    AVAudioFifo *fifo;
    AVPacket *packet;
    AVFrame *frame, *converted;
    int64_t pts;
    uint8_t *out;
    int outSize;
} Coder;

static void closeCoder(Coder *c) {
    avcodec_free_context(&c->decoder);
    avcodec_free_context(&c->encoder);
    swr_free(&c->swr);
    if (c->fifo) av_audio_fifo_free(c->fifo);
    av_packet_free(&c->packet);
    av_frame_free(&c->frame);
    av_frame_free(&c->converted);
    av_free(c);
}

// Resamples a decoded frame to the encoder's planar float and queues it.
static void queueSamples(void *arg, AVFrame *f) {
    Coder *c = arg;
    av_frame_unref(c->converted);
    c->converted->format = c->encoder->sample_fmt;
    c->converted->sample_rate = c->encoder->sample_rate;
    av_channel_layout_copy(&c->converted->ch_layout, &c->encoder->ch_layout);
    if (swr_convert_frame(c->swr, c->converted, f) == 0)
        av_audio_fifo_write(c->fifo, (void **) c->converted->extended_data, c->converted->nb_samples);
}

// Appends an AAC packet behind a 7-byte ADTS header built from the encoder's AudioSpecificConfig.
static void appendAdts(Coder *c, AVPacket *packet) {
    const uint8_t *config = c->encoder->extradata;
    int profile = (config[0] >> 3) - 1, rateIndex = ((config[0] & 7) << 1) | (config[1] >> 7);
    int channels = (config[1] >> 3) & 15, length = packet->size + 7;
    c->out = av_realloc(c->out, c->outSize + length);
    uint8_t *h = c->out + c->outSize;
    h[0] = 0xFF;
    h[1] = 0xF1;
    h[2] = (profile << 6) | (rateIndex << 2) | (channels >> 2);
    h[3] = ((channels & 3) << 6) | (length >> 11);
    h[4] = (length >> 3) & 0xFF;
    h[5] = ((length & 7) << 5) | 0x1F;
    h[6] = 0xFC;
    memcpy(h + 7, packet->data, packet->size);
    c->outSize += length;
}

// codec: 21 is G.711 A-law, 41 G.711 mu-law, 91 linear PCM (little-endian 16 bit, or unsigned 8
// bit when bit is 8); the same codes as the packets' AV format. Answers 0 for any other codec.
JNIEXPORT jlong JNICALL
Java_com_xc_august_ipc_util_Coding_openCoder(JNIEnv *env, jobject thiz, jint codec, jint rate, jint track, jint bit) {
    enum AVCodecID id = codec == 21 ? AV_CODEC_ID_PCM_ALAW : codec == 41 ? AV_CODEC_ID_PCM_MULAW
            : codec == 91 ? (bit == 8 ? AV_CODEC_ID_PCM_U8 : AV_CODEC_ID_PCM_S16LE) : AV_CODEC_ID_NONE;
    const AVCodec *decoder = avcodec_find_decoder(id), *encoder = avcodec_find_encoder(AV_CODEC_ID_AAC);
    if (!decoder || !encoder) return 0;
    Coder *c = av_mallocz(sizeof(Coder));
    c->decoder = avcodec_alloc_context3(decoder);
    c->decoder->sample_rate = rate;
    av_channel_layout_default(&c->decoder->ch_layout, track);
    c->encoder = avcodec_alloc_context3(encoder);
    c->encoder->sample_fmt = AV_SAMPLE_FMT_FLTP;
    c->encoder->sample_rate = rate;
    c->encoder->bit_rate = 32000 * track;
    c->encoder->flags |= AV_CODEC_FLAG_GLOBAL_HEADER;
    av_channel_layout_default(&c->encoder->ch_layout, track);
    c->packet = av_packet_alloc();
    c->frame = av_frame_alloc();
    c->converted = av_frame_alloc();
    c->fifo = av_audio_fifo_alloc(AV_SAMPLE_FMT_FLTP, track, 1024);
    if (avcodec_open2(c->decoder, decoder, NULL) < 0 || avcodec_open2(c->encoder, encoder, NULL) < 0 ||
        swr_alloc_set_opts2(&c->swr, &c->encoder->ch_layout, AV_SAMPLE_FMT_FLTP, rate, &c->decoder->ch_layout,
                            c->decoder->sample_fmt, rate, 0, NULL) < 0 || swr_init(c->swr) < 0) {
        closeCoder(c);
        return 0;
    }
    return (jlong) (intptr_t) c;
}

// Answers the ADTS frames that the data completes, or null while the encoder still gathers samples.
JNIEXPORT jbyteArray JNICALL
Java_com_xc_august_ipc_util_Coding_transcode(JNIEnv *env, jobject thiz, jlong handle, jbyteArray data) {
    Coder *c = (Coder *) (intptr_t) handle;
    jsize size = (*env)->GetArrayLength(env, data);
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    c->packet->data = (uint8_t *) bytes;
    c->packet->size = size;
    decodePacket(c->decoder, c->packet, c->frame, queueSamples, c);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    av_packet_unref(c->packet);
    int frameSize = c->encoder->frame_size;
    while (av_audio_fifo_size(c->fifo) >= frameSize) {
        AVFrame *input = av_frame_alloc();
        input->nb_samples = frameSize;
        input->format = c->encoder->sample_fmt;
        input->sample_rate = c->encoder->sample_rate;
        av_channel_layout_copy(&input->ch_layout, &c->encoder->ch_layout);
        av_frame_get_buffer(input, 0);
        av_audio_fifo_read(c->fifo, (void **) input->data, frameSize);
        input->pts = c->pts;
        c->pts += frameSize;
        if (avcodec_send_frame(c->encoder, input) == 0)
            while (avcodec_receive_packet(c->encoder, c->packet) == 0) {
                appendAdts(c, c->packet);
                av_packet_unref(c->packet);
            }
        av_frame_free(&input);
    }
    jbyteArray aac = NULL;
    if (c->outSize > 0) {
        aac = (*env)->NewByteArray(env, c->outSize);
        (*env)->SetByteArrayRegion(env, aac, 0, c->outSize, (jbyte *) c->out);
    }
    av_freep(&c->out);
    c->outSize = 0;
    return aac;
}

JNIEXPORT void JNICALL
Java_com_xc_august_ipc_util_Coding_closeCoder(JNIEnv *env, jobject thiz, jlong handle) {
    if (handle) closeCoder((Coder *) (intptr_t) handle);
}
