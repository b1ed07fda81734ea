// Stand-in for CameraX (not served by any registry here): a plain stand-in for the camera device.
// Its "camera" writes a plain solid-colour JPEG to the requested file and calls the callback on
// the given executor.
package androidx.camera.core

import android.graphics.Bitmap
import android.graphics.Color
import java.io.File
import java.util.concurrent.Executor

class ImageCapture private constructor() : UseCase() {

    class OutputFileOptions private constructor(val file: File) {
        class Builder(private val file: File) {
            fun build(): OutputFileOptions = OutputFileOptions(file)
        }
    }

    class OutputFileResults(val savedUri: android.net.Uri?)

    interface OnImageSavedCallback {
        fun onImageSaved(outputFileResults: OutputFileResults)
        fun onError(exception: ImageCaptureException)
    }

    fun takePicture(options: OutputFileOptions, executor: Executor, callback: OnImageSavedCallback) {
        val result = try {
            val frame = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888)
            frame.eraseColor(if (boundTo == CameraSelector.DEFAULT_BACK_CAMERA) Color.DKGRAY else Color.LTGRAY)
            options.file.outputStream().use { frame.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            frame.recycle()
            null
        } catch (e: Exception) {
            ImageCaptureException("Could not write ${options.file}", e)
        }
        executor.execute {
            if (result == null) callback.onImageSaved(OutputFileResults(android.net.Uri.fromFile(options.file)))
            else callback.onError(result)
        }
    }

    class Builder {
        fun build(): ImageCapture = ImageCapture()
    }
}
