/*
 * Loads the native pie library and exposes its version string and a byte-array bake call.
 */
package com.seltatia.ai;

@Deprecated
public class Baker {
    static {
        System.loadLibrary("c++_shared");
        System.loadLibrary("pie");
    }

    public static native String version();

    public static native byte[] bake(byte[] graph, int batch, int size, byte[] data);
}
