/*
 * Holds a native model handle from PIEProcessor.loadModel; release frees it natively.
 */
package com.seltatia.ai;

public class PIEModel {
    final long modelId;

    PIEModel(long modelId) {
        this.modelId = modelId;
    }

    public void release() {
        release(modelId);
    }

    private native void release(long id);
}
