// Stand-in for Fotoapparat's LensPosition (io.fotoapparat.characteristic): which camera lens.
// Written from the project's callers.
package io.fotoapparat.characteristic

enum class LensPosition {
    Front,
    Back
}
