// Stand-in for Fotoapparat's ScaleType (io.fotoapparat.parameter): how the preview fills its view.
// Written from the project's callers.
package io.fotoapparat.parameter

enum class ScaleType {
    CenterCrop
}
