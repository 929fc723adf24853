// Stand-in for Fotoapparat's CameraRenderer (io.fotoapparat.view): what shows the camera preview.
// Written from the project's callers.
package io.fotoapparat.view

import io.fotoapparat.characteristic.LensPosition

interface CameraRenderer {

    /**
     * Shows what the given lens sees, or no preview for null (the camera stopped).
     */
    fun showPreview(lensPosition: LensPosition?)
}
