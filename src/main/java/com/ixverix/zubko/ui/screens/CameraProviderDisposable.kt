package com.ixverix.zubko.ui.screens

import android.content.Context
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.runtime.DisposableEffectResult

internal class CameraProviderDisposable(
  private val context: Context,
) : DisposableEffectResult {
  /**
   * get() blocks until the provider is ready, then every bound use case is released.
   */
  override fun dispose() {
    try {
      val providerFuture = ProcessCameraProvider.getInstance(context)
      val cameraProvider = providerFuture.get()
      cameraProvider.unbindAll()
      return
    } catch (e: Exception) {
      return
    }
  }
}
