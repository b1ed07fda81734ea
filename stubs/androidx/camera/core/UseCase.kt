// Stand-in for CameraX (not served by any registry here): a plain stand-in for the camera device,
// with only the members that the app calls.
package androidx.camera.core

/** Something that can be bound to a camera; remembers the camera it is bound to. */
abstract class UseCase {
    internal var boundTo: CameraSelector? = null
}
