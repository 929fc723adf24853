/*
 * Stand-in for libpie, the native segmentation model behind com.seltatia.ai.PIEProcessor and
 * PIEModel. There is no model: segmentation takes the pixels unlike the colour along the image's
 * border (its mean, within a colour distance threshold) as the subject. The model buffer is
 * accepted when it is not empty; a "threshold=N" in its text sets the threshold (a distance in
 * RGB, 0 to 441), else DEFAULT_THRESHOLD is used. Only the natives the app calls are here.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define DEFAULT_THRESHOLD 64.0

typedef struct {
    double threshold;
} Model;

typedef struct {
    int unused;
} Backend;

JNIEXPORT jlong JNICALL
Java_com_seltatia_ai_PIEProcessor_createBackend(JNIEnv *env, jobject self) {
    return (jlong) (intptr_t) calloc(1, sizeof(Backend));
}

JNIEXPORT void JNICALL
Java_com_seltatia_ai_PIEProcessor_release(JNIEnv *env, jobject self, jlong id) {
    free((Backend *) (intptr_t) id);
}

/* Throws IllegalArgumentException for an empty buffer. */
JNIEXPORT jlong JNICALL
Java_com_seltatia_ai_PIEProcessor_createModelId(JNIEnv *env, jobject self, jbyteArray buffer,
                                                jboolean highPrecision) {
    jsize length = (*env)->GetArrayLength(env, buffer);
    if (length == 0) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"),
                         "empty model");
        return 0;
    }
    char *text = calloc(length + 1, 1);
    (*env)->GetByteArrayRegion(env, buffer, 0, length, (jbyte *) text);

    Model *model = malloc(sizeof(Model));
    model->threshold = DEFAULT_THRESHOLD;
    const char *key = strstr(text, "threshold=");
    if (key != NULL) {
        model->threshold = atof(key + strlen("threshold="));
    }
    free(text);
    return (jlong) (intptr_t) model;
}

JNIEXPORT void JNICALL
Java_com_seltatia_ai_PIEModel_release(JNIEnv *env, jobject self, jlong id) {
    free((Model *) (intptr_t) id);
}

/*
 * buffer holds width x height RGBA pixels, 4 bytes each, rows packed. The mask is written over
 * its first width x height bytes, one byte a pixel: 255 for the subject, 0 for the background.
 * Pixel i is read before byte i is written, and byte i lies within pixels 0 to i, so one forward
 * pass does it in place. side, size, classes and fp16 tune the real model; unused here.
 */
JNIEXPORT void JNICALL
Java_com_seltatia_ai_PIEProcessor_segmentation(JNIEnv *env, jobject self, jobject buffer,
                                               jint width, jint height, jlong modelId,
                                               jlong backend, jint side, jint size,
                                               jint classes, jboolean fp16) {
    unsigned char *pixels = (*env)->GetDirectBufferAddress(env, buffer);
    Model *model = (Model *) (intptr_t) modelId;

    /* The mean colour of the border pixels. */
    double sum[3] = {0, 0, 0};
    long count = 0;
    for (int y = 0; y < height; y++) {
        for (int x = 0; x < width; x++) {
            if (y == 0 || y == height - 1 || x == 0 || x == width - 1) {
                const unsigned char *p = pixels + ((long) y * width + x) * 4;
                sum[0] += p[0];
                sum[1] += p[1];
                sum[2] += p[2];
                count++;
            }
        }
    }
    double mean[3];
    for (int c = 0; c < 3; c++) {
        mean[c] = count > 0 ? sum[c] / count : 0;
    }

    /* Squared distances are compared, so no square root is needed. */
    double limit = model->threshold * model->threshold;
    long total = (long) width * height;
    for (long i = 0; i < total; i++) {
        const unsigned char *p = pixels + i * 4;
        double dr = p[0] - mean[0];
        double dg = p[1] - mean[1];
        double db = p[2] - mean[2];
        pixels[i] = dr * dr + dg * dg + db * db > limit ? 255 : 0;
    }
}
