// Stand-in for CameraX (not served by any registry here): a plain stand-in for the camera device,
// with only the members that the app calls. The stand-in camera sends no frames.
package androidx.camera.core

class Preview private constructor() : UseCase() {
    /** Receives the camera frames (none from the stand-in). */
    fun interface SurfaceProvider {
        fun onSurfaceRequested(width: Int, height: Int)
    }

    var surfaceProvider: SurfaceProvider? = null
        private set

    fun setSurfaceProvider(provider: SurfaceProvider?) {
        surfaceProvider = provider
    }

    class Builder {
        fun build(): Preview = Preview()
    }
}
