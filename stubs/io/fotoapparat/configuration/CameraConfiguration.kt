// Stand-in for Fotoapparat's CameraConfiguration (io.fotoapparat.configuration). The camera
// stand-in has nothing to configure. Written from the project's callers.
package io.fotoapparat.configuration

class CameraConfiguration {

    companion object {
        fun default() = CameraConfiguration()
    }
}
