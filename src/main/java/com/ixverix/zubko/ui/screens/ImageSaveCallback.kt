/*
 * Handles the outcome of a CameraX capture saved to a file: success passes the target file to
 * onCaptured, and an error shows a short toast. In both outcomes the shared isShooting state is
 * set to false first, so it never stays true after the capture finishes.
 */
package com.ixverix.zubko.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.compose.runtime.MutableState
import java.io.File

class ImageSaveCallback(
    private val onCaptured: (File) -> Unit,
    private val file: File,
    private val isShooting: MutableState<Boolean>,
    private val context: Context,
): ImageCapture.OnImageSavedCallback {
    override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
        isShooting.value = false
        // Reports the file given at construction; outputFileResults is not read.
        onCaptured(file)
    }
    override fun onError(exception: ImageCaptureException) {
        isShooting.value = false
        Toast.makeText(
            context,
            "Fotografija nije snimljena",
            Toast.LENGTH_SHORT
        ).show()
    }
}
