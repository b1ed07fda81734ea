// Stand-in for CameraX (not served by any registry here): a plain stand-in for the camera device,
// with only the members that the app calls.
package androidx.camera.core

class ImageCaptureException(message: String, cause: Throwable?) : Exception(message, cause)
