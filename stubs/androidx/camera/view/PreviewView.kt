// Stand-in for CameraX (not served by any registry here): a plain stand-in for the camera device,
// with only the members that the app calls. It shows a dark surface in place of the camera image.
package androidx.camera.view

import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.camera.core.Preview

class PreviewView(context: Context) : View(context) {
    init { setBackgroundColor(Color.BLACK) }

    val surfaceProvider: Preview.SurfaceProvider = Preview.SurfaceProvider { _, _ -> }
}
