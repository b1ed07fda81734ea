/*
 * CameraX save callback for one capture. Both outcomes clear the shared isShooting flag, so the UI
 * can allow another shot. On success the file goes to onCaptured, and on failure a short toast is
 * shown.
 */
package com.ixverix.zubko.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.compose.runtime.MutableState
import java.io.File

internal class ImageSavedCallback(
  private val onCaptured: (File) -> Unit,
  private val file: File,
  private val isShooting: MutableState<Boolean>,
  private val context: Context,
) : ImageCapture.OnImageSavedCallback {
  override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
    isShooting.value = false
    // Passes the file given at construction, not anything read from outputFileResults.
    onCaptured(file)
  }

  override fun onError(exc: ImageCaptureException) {
    isShooting.value = false
    Toast.makeText(context, "Fotografija nije snimljena", Toast.LENGTH_SHORT).show()
  }
}
