/*
 * Compose disposable effect result that unbinds all use cases from the process camera provider
 * when the effect leaves composition.
 */
package com.ixverix.zubko.ui.screens

import android.content.Context
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.runtime.DisposableEffectResult

internal class CameraProviderDisposable(
  private val context: Context,
) : DisposableEffectResult {
  override fun dispose() {
    try {
      // Blocks on the provider future; exceptions from getting it or unbinding are caught and
      // dropped.
      ProcessCameraProvider.getInstance(context).get().unbindAll()
    } catch (e: Exception) {
    }
  }
}
