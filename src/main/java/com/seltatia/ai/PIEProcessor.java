/*
 * Wraps a native pie backend. The constructor creates a backend handle, and loadModel turns model
 * bytes into a PIEModel. styleTransfer and segmentation copy a bitmap's pixels into a direct
 * buffer and let native code rewrite that buffer using the model and backend handles. The buffer
 * is then copied into a new bitmap. release frees the backend handle; models are freed separately
 * through PIEModel.release.
 */
package com.seltatia.ai;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class PIEProcessor {
    static {
        System.loadLibrary("c++_shared");
        System.loadLibrary("pie");
    }

    public static native String version();

    private final long backendId;

    public PIEProcessor() {
        this.backendId = createBackend();
    }

    public PIEModel loadModel(byte[] buffer, boolean highPrecision) {
        return new PIEModel(createModelId(buffer, highPrecision));
    }

    public void release() {
        release(backendId);
    }

    public Bitmap styleTransfer(Bitmap src, PIEModel model) {
        // rowBytes times height covers any row padding. For example, a 100x50 ARGB_8888 bitmap
        // needs 400 bytes per row, so 20000 bytes in total.
        var srcBuffer = ByteBuffer.allocateDirect(src.getRowBytes() * src.getHeight());
        src.copyPixelsToBuffer(srcBuffer);

        // copyPixelsToBuffer advances the position, so it is reset before native code reads. It is
        // reset again before copyPixelsFromBuffer reads the result.
        srcBuffer.position(0);
        styleTransfer(srcBuffer, src.getWidth(), src.getHeight(), model.modelId, backendId);
        srcBuffer.position(0);

        // The output has the source's dimensions and is filled from whatever the native call left
        // in the buffer.
        var result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        result.copyPixelsFromBuffer(srcBuffer);

        return result;
    }

    public Bitmap segmentation(Bitmap src, PIEModel model) {
        // Defaults: side 32, size 256, one class, fp16 enabled.
        return segmentation(src, model, 32, 256, 1, true);
    }

    public Bitmap segmentation(Bitmap src, PIEModel model, int side, int size, int classes, boolean fp16) {
        var srcBuffer = ByteBuffer.allocateDirect(src.getRowBytes() * src.getHeight());
        src.copyPixelsToBuffer(srcBuffer);

        srcBuffer.position(0);
        segmentation(srcBuffer, src.getWidth(), src.getHeight(), model.modelId, backendId, side, size, classes, fp16);
        srcBuffer.position(0);

        // ALPHA_8 stores one byte per pixel, so only the first width times height bytes of the
        // buffer become the mask.
        var result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ALPHA_8);
        result.copyPixelsFromBuffer(srcBuffer);

        return result;
    }

    private native long createBackend();

    private native long createModelId(byte[] buffer, boolean highPrecision);

    private native void release(long id);

    private native void segmentation(ByteBuffer buffer, int width, int height, long model, long backend,
                                     int side, int size, int classes, boolean fp16);

    private native void styleTransfer(ByteBuffer buffer, int width, int height, long model, long backend);

}
