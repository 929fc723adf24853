// Stand-in for Fotoapparat's lens position selectors (io.fotoapparat.selector): each picks a lens
// from the positions the device has, or null when it has none that fits. Written from the
// project's callers.
package io.fotoapparat.selector

import io.fotoapparat.characteristic.LensPosition

fun single(position: LensPosition): Collection<LensPosition>.() -> LensPosition? = {
    find { it == position }
}

fun front(): Collection<LensPosition>.() -> LensPosition? = single(LensPosition.Front)
