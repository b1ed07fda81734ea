/*
 * Acts as a Compose disposable-effect result whose dispose step unbinds every use case from the
 * process camera provider and swallows any exception raised while doing so.
 */
package com.ixverix.zubko.ui.screens

import android.content.Context
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.runtime.DisposableEffectResult

class CameraProviderDispose(
    private val context: Context
): DisposableEffectResult {
    override fun dispose() {
        try {
            // get() blocks until the provider future completes, so a failed lookup surfaces here
            // as an exception.
            ProcessCameraProvider.getInstance(context).get().unbindAll()
        } catch (e: Exception) {
            // Failures while releasing the camera are ignored
        }
    }
}
