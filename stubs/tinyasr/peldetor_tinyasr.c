/*
 * STAND-IN for the real tinyasr native library (not available to this build). It recognizes no
 * words: it finds speech spans by frame energy in the 16 kHz float PCM it is given and reports
 * each span as one placeholder word "speech" with the span's real start and end times, in the
 * JSON format TinyAsrTranscriptionEngine parses: one array of {"text","start","end"} per next().
 * load() only checks that the model files exist. Nothing is canned; output follows the audio.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>

#define RATE 16000
#define FRAME 320          /* 20 ms */
#define MIN_GAP_FRAMES 15  /* gaps under 300 ms join spans */
#define MIN_SPAN_FRAMES 5  /* spans under 100 ms are dropped */

typedef struct { int dummy; } Model;

typedef struct {
    int *starts, *ends; /* span bounds in frames */
    int count, next;
    char language[8];
} Session;

static int file_exists(JNIEnv *env, jstring path) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = p ? fopen(p, "rb") : NULL;
    if (p) (*env)->ReleaseStringUTFChars(env, path, p);
    if (!f) return 0;
    fclose(f);
    return 1;
}

JNIEXPORT jlong JNICALL Java_org_peldetor_transcriber_TinyAsrNative_load(
        JNIEnv *env, jobject self, jstring weights, jint weightsBytes, jstring vad, jint vadBytes, jint threads) {
    if (!file_exists(env, weights) || !file_exists(env, vad)) return 0;
    return (jlong) (intptr_t) calloc(1, sizeof(Model));
}

JNIEXPORT void JNICALL Java_org_peldetor_transcriber_TinyAsrNative_free(JNIEnv *env, jobject self, jlong model) {
    free((void *) (intptr_t) model);
}

JNIEXPORT jlong JNICALL Java_org_peldetor_transcriber_TinyAsrNative_open(
        JNIEnv *env, jobject self, jlong model, jobject samples, jint count, jstring language) {
    const float *pcm = (const float *) (*env)->GetDirectBufferAddress(env, samples);
    if (!model || !pcm || count < 0) return 0;
    int frames = count / FRAME;
    float *rms = malloc(sizeof(float) * (frames + 1));
    Session *s = calloc(1, sizeof(Session));
    s->starts = malloc(sizeof(int) * (frames + 1));
    s->ends = malloc(sizeof(int) * (frames + 1));
    float peak = 0;
    for (int f = 0; f < frames; f++) {
        double sum = 0;
        for (int i = 0; i < FRAME; i++) { double v = pcm[f * FRAME + i]; sum += v * v; }
        rms[f] = (float) sqrt(sum / FRAME);
        if (rms[f] > peak) peak = rms[f];
    }
    /* Speech is a frame louder than a tenth of the loudest frame, and than a fixed floor. */
    float threshold = fmaxf(0.01f, peak * 0.1f);
    int start = -1, last = -1;
    for (int f = 0; f <= frames; f++) {
        int loud = f < frames && rms[f] >= threshold;
        if (loud) {
            if (start < 0) start = f;
            else if (f - last > MIN_GAP_FRAMES) {
                if (last + 1 - start >= MIN_SPAN_FRAMES) { s->starts[s->count] = start; s->ends[s->count++] = last + 1; }
                start = f;
            }
            last = f;
        } else if (f == frames && start >= 0 && last + 1 - start >= MIN_SPAN_FRAMES) {
            s->starts[s->count] = start; s->ends[s->count++] = last + 1;
        }
    }
    free(rms);
    const char *lang = language ? (*env)->GetStringUTFChars(env, language, NULL) : NULL;
    snprintf(s->language, sizeof s->language, "%s", lang ? lang : "en");
    if (lang) (*env)->ReleaseStringUTFChars(env, language, lang);
    return (jlong) (intptr_t) s;
}

JNIEXPORT jbyteArray JNICALL Java_org_peldetor_transcriber_TinyAsrNative_next(JNIEnv *env, jobject self, jlong session) {
    Session *s = (Session *) (intptr_t) session;
    if (!s || s->next >= s->count) return NULL;
    char json[128];
    int n = snprintf(json, sizeof json, "[{\"text\":\"speech\",\"start\":%.3f,\"end\":%.3f}]",
                     s->starts[s->next] * (double) FRAME / RATE, s->ends[s->next] * (double) FRAME / RATE);
    s->next++;
    jbyteArray out = (*env)->NewByteArray(env, n);
    if (out) (*env)->SetByteArrayRegion(env, out, 0, n, (const jbyte *) json);
    return out;
}

JNIEXPORT jstring JNICALL Java_org_peldetor_transcriber_TinyAsrNative_language(JNIEnv *env, jobject self, jlong session) {
    Session *s = (Session *) (intptr_t) session;
    return (*env)->NewStringUTF(env, s ? s->language : "en");
}

JNIEXPORT jfloat JNICALL Java_org_peldetor_transcriber_TinyAsrNative_progress(JNIEnv *env, jobject self, jlong session) {
    Session *s = (Session *) (intptr_t) session;
    return !s || s->count == 0 ? 1.0f : (jfloat) s->next / s->count;
}

JNIEXPORT void JNICALL Java_org_peldetor_transcriber_TinyAsrNative_close(JNIEnv *env, jobject self, jlong session) {
    Session *s = (Session *) (intptr_t) session;
    if (!s) return;
    free(s->starts);
    free(s->ends);
    free(s);
}
