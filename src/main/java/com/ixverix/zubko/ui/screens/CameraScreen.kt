/*
 * Captures a smile photo with CameraX and stores it with an optional note through the view model.
 * CameraScreen keeps a camera-permission flag and the captured file; while no file exists it shows
 * either CameraPreview or a permission prompt. When CameraPreview reports a file, the screen
 * recomposes into PhotoPreviewScreen. Saving copies the cached capture into a "smiles" folder
 * under filesDir, passes the new file name and trimmed caption to the view model, deletes the
 * temporary file and closes. Retrying deletes the capture and returns to the camera.
 */
package com.ixverix.zubko.ui.screens

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.PhotoCamera
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.zIndex
import androidx.core.content.ContextCompat
import coil3.compose.AsyncImage
import com.ixverix.zubko.ZubkoViewModel
import com.ixverix.zubko.data.ScriptType
import com.ixverix.zubko.ui.LocalScript
import com.ixverix.zubko.ui.components.GradientButton
import com.ixverix.zubko.ui.components.Text
import com.ixverix.zubko.ui.components.bouncyClick
import com.ixverix.zubko.ui.theme.BabyBlue
import com.ixverix.zubko.ui.theme.CloudWhite
import com.ixverix.zubko.ui.theme.SkyBlue
import java.io.File

/**
 * In-app camera that captures smile photos and saves them with an optional note.
 * Falls back to the back camera if the front camera is unavailable, and shows a
 * friendly permission prompt otherwise.
 */
@Composable
fun CameraScreen(
    viewModel: ZubkoViewModel,
    onClose: () -> Unit,
) {
    val context = LocalContext.current
    val script = LocalScript.current
    // The starting value comes from the current permission state, so a permission granted earlier
    // skips the prompt; after that, only the launcher result changes it.
    var hasPermission by remember {
        mutableStateOf(
            ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED,
        )
    }
    // The system dialog's result is written into hasPermission, which switches the screen to the
    // camera. A denial keeps the prompt on screen, so the user can tap again.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted -> hasPermission = granted }

    // Null means camera mode and non-null means preview mode. Only CameraPreview's onCaptured sets
    // it, and only retry clears it.
    var photoFile by remember { mutableStateOf<File?>(null) }

    // ---- Captured-photo preview with caption (no upload, just save) ----
    photoFile?.let { file ->
        PhotoPreviewScreen(
            photoFile = file,
            script = script,
            onSave = { caption ->
                val dir = File(context.filesDir, "smiles")
                if (!dir.exists()) dir.mkdirs()
                val target = File(dir, "smile_${System.currentTimeMillis()}.jpg")
                file.copyTo(target, overwrite = true)
                viewModel.addSmilePhoto(target.name, caption)
                file.delete()
                onClose()
            },
            onRetry = {
                file.delete()
                photoFile = null
            },
        )
        // Returning early drops the camera Box from composition. CameraPreview's DisposableEffect
        // then disposes and unbinds the camera while the photo is reviewed, and a retry composes
        // it again, which rebinds from scratch.
        return
    }

    // The same dark backdrop as PhotoPreviewScreen, so switching between the two modes does not
    // flash.
    Box(Modifier.fillMaxSize().background(Color(0xFF101820))) {
        if (hasPermission) {
            // A captured file goes straight into photoFile, and closing is handed through
            // unchanged.
            CameraPreview(
                modifier = Modifier.fillMaxSize(),
                onCaptured = { photoFile = it },
                onClosed = onClose,
            )
        } else {
            Column(
                modifier = Modifier.fillMaxSize().padding(28.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                // The icon is decorative, so it has no content description.
                Icon(
                    Icons.Rounded.PhotoCamera,
                    null,
                    Modifier.size(52.dp),
                    tint = CloudWhite.copy(alpha = 0.7f),
                )
                Spacer(Modifier.height(14.dp))
                Text(
                    "Za fotografiju osmeha potrebna je dozvola za kameru.",
                    color = CloudWhite.copy(alpha = 0.85f),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium,
                )
                Spacer(Modifier.height(16.dp))
                // Tapping starts the system permission request, and its result reaches
                // hasPermission through the launcher above.
                Box(
                    Modifier
                        .clip(RoundedCornerShape(16.dp))
                        .background(SkyBlue)
                        .padding(horizontal = 22.dp, vertical = 12.dp)
                        .bouncyClick { permissionLauncher.launch(Manifest.permission.CAMERA) },
                ) {
                    Text("Dozvoli kameru", color = CloudWhite, style = MaterialTheme.typography.labelLarge)
                }
                Spacer(Modifier.height(10.dp))
                // Lets the user leave without granting the permission.
                Box(
                    Modifier
                        .clip(RoundedCornerShape(16.dp))
                        .padding(horizontal = 22.dp, vertical = 10.dp)
                        .bouncyClick(onClick = onClose),
                ) {
                    Text("Zatvori", color = CloudWhite.copy(alpha = 0.7f), style = MaterialTheme.typography.labelLarge)
                }
            }
        }
    }
}

/**
 * Binds a preview and an ImageCapture use case to the current lifecycle, then draws a guide frame,
 * a top bar and a shutter over the live view. The loading, error, fallbackNote and capturing flags
 * decide which overlays and controls appear. A finished capture is reported as a cache file
 * through onCaptured.
 */
@Composable
private fun CameraPreview(
    modifier: Modifier = Modifier,
    onCaptured: (File) -> Unit,
    onClosed: () -> Unit,
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val script = LocalScript.current
    // Remembered so that one PreviewView survives recomposition. The Preview use case's surface
    // provider and the AndroidView factory both refer to this instance.
    val previewView = remember { PreviewView(context) }
    // A single remembered ImageCapture is shared by the lifecycle binding and the shutter's
    // takePicture call. Both must use the same instance, or the capture is not bound to a camera.
    val imageCapture = remember {
        ImageCapture.Builder().build()
    }
    // Stays true until the provider listener finishes, whether it succeeds or fails. While it is
    // true, a spinner is shown in place of the shutter.
    var loading by remember { mutableStateOf(true) }
    // A non-null value hides the shutter and the fallback note. The on-screen message is fixed
    // text, so the stored string is not displayed.
    var error by remember { mutableStateOf<String?>(null) }
    // Set only when binding the front camera throws and binding the back camera then succeeds.
    var fallbackNote by remember { mutableStateOf(false) }
    // Blocks repeated shutter taps between takePicture and its callback.
    var capturing by remember { mutableStateOf(false) }

    // Keyed on the lifecycle owner: a new owner disposes the old binding and runs the binding
    // again.
    DisposableEffect(lifecycleOwner) {
        // The provider arrives as a future. Its listener runs on the main executor, so the state
        // writes inside it happen on the main thread.
        val providerFuture = ProcessCameraProvider.getInstance(context)
        providerFuture.addListener({
            try {
                val provider = providerFuture.get()
                val preview = Preview.Builder().build().also {
                    it.setSurfaceProvider(previewView.surfaceProvider)
                }
                // Clears any use cases bound earlier, for example on a re-run of this effect,
                // before the same preview and imageCapture are bound again.
                provider.unbindAll()
                try {
                    // The front camera is tried first. If the back camera fallback throws too, the
                    // outer catch records the error.
                    provider.bindToLifecycle(lifecycleOwner, CameraSelector.DEFAULT_FRONT_CAMERA, preview, imageCapture)
                } catch (_: Exception) {
                    // Front camera unavailable — fall back to back camera, with a note.
                    provider.bindToLifecycle(lifecycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, preview, imageCapture)
                    fallbackNote = true
                }
                // Reached only after one of the two bindings has succeeded.
                loading = false
            } catch (e: Exception) {
                // Uses the exception message, or a fixed text if the message is null.
                error = e.message ?: "Kamera nije dostupna"
                loading = false
            }
        }, ContextCompat.getMainExecutor(context))
        onDispose {
            // Looks up the provider again and unbinds everything; runCatching keeps any failure
            // here from escaping disposal.
            runCatching { ProcessCameraProvider.getInstance(context).get().unbindAll() }
        }
    }

    // Front-camera fallback notice, kept above the preview that is composed after it
    if (fallbackNote && error == null) {
        // Sits in the same parent as the camera Box below it. zIndex(1f) lets it draw over that
        // later sibling, and statusBarsPadding keeps the note clear of the status bar.
        Box(Modifier.fillMaxSize().statusBarsPadding().zIndex(1f)) {
            Text(
                "Prednja kamera nije dostupna — koristim zadnju kameru.",
                Modifier
                    .align(Alignment.TopCenter)
                    .clip(RoundedCornerShape(14.dp))
                    .background(Color(0x88000000))
                    .padding(horizontal = 14.dp, vertical = 8.dp),
                color = CloudWhite,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }

    Box(modifier) {
        // The factory only hands back the remembered view, so no new PreviewView is created here.
        AndroidView(factory = { previewView }, modifier = Modifier.fillMaxSize())

        // Friendly smile-capture guide frame
        androidx.compose.foundation.Canvas(Modifier.fillMaxSize()) {
            // The frame keeps a 12% margin on each side and fills 55% of the height, centered
            // vertically. For a 1000×2000 px canvas, pad is 120, frameW 760, frameH 1100 and top
            // 450. The stroke width and corner radius are raw pixels, not dp.
            val pad = size.width * 0.12f
            val frameW = size.width - pad * 2
            val frameH = size.height * 0.55f
            val top = (size.height - frameH) / 2f
            drawRoundRect(
                color = Color.White.copy(alpha = 0.75f),
                topLeft = androidx.compose.ui.geometry.Offset(pad, top),
                size = androidx.compose.ui.geometry.Size(frameW, frameH),
                cornerRadius = androidx.compose.ui.geometry.CornerRadius(48f, 48f),
                style = androidx.compose.ui.graphics.drawscope.Stroke(
                    width = 5f, cap = androidx.compose.ui.graphics.StrokeCap.Round,
                ),
            )
        }

        // Top bar — close + script-aware hint
        Row(
            Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Closing only calls onClosed; the camera is unbound by the effect's onDispose when
            // this composable leaves.
            Box(
                Modifier
                    .size(42.dp)
                    .clip(CircleShape)
                    .background(Color(0x55000000))
                    .bouncyClick(onClick = onClosed),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.Rounded.Close, "Zatvori kameru", tint = CloudWhite)
            }
            // weight(1f) gives the hint box all the row width left after the close button and the
            // trailing spacer.
            Box(
                Modifier
                    .weight(1f)
                    .padding(start = 12.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(Color(0x55000000))
                    .padding(horizontal = 14.dp, vertical = 9.dp),
            ) {
                // The hint text follows the script setting, with Cyrillic and Latin versions of
                // the same sentence.
                val hint = if (script == ScriptType.CYRILLIC)
                    "Намести осмех у оквир и направи фотографију."
                else
                    "Namesti osmeh u okvir i napravi fotografiju."
                Text(hint, color = CloudWhite, style = MaterialTheme.typography.labelMedium)
            }
            // Reserves 46dp at the end of the row, so the hint box stops short of the right edge.
            Spacer(Modifier.size(46.dp))
        }

        // Bottom controls — shutter
        Box(
            Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 40.dp),
            contentAlignment = Alignment.Center,
        ) {
            // The shutter appears only once binding has succeeded. Every path that sets error also
            // clears loading, so only the spinner or the message shows, never both.
            if (loading || error != null) {
                if (loading) CircularProgressIndicator(color = CloudWhite)
                error?.let {
                    Text(
                        "Kamera nije dostupna na ovom uređaju 😔",
                        modifier = Modifier
                            .clip(RoundedCornerShape(14.dp))
                            .background(Color(0x55000000))
                            .padding(14.dp),
                        color = CloudWhite,
                    )
                }
            } else {
                // The ring's alpha goes from 0.4 to 1 over 1100 ms and then reverses, so one full
                // pulse takes 2200 ms.
                val pulse = rememberInfiniteTransition(label = "shutter")
                val ringAlpha by pulse.animateFloat(
                    initialValue = 0.4f, targetValue = 1f,
                    animationSpec = infiniteRepeatable(tween(1100), repeatMode = RepeatMode.Reverse),
                    label = "ringAlpha",
                )
                Box(
                    Modifier
                        .size(84.dp)
                        .border(5.dp, CloudWhite.copy(alpha = ringAlpha), CircleShape)
                        .clip(CircleShape)
                        .background(CloudWhite)
                        .bouncyClick {
                            // Ignore taps while a capture is still in progress
                            if (capturing) return@bouncyClick
                            // Set before takePicture, so a second tap while the file is being
                            // written returns at the guard above.
                            capturing = true
                            // Captures first go to a cache folder. Only a saved photo is copied
                            // into filesDir by CameraScreen.
                            val dir = File(context.cacheDir, "zubko_camera")
                            if (!dir.exists()) dir.mkdirs()
                            // A millisecond timestamp gives each capture its own file name.
                            val file = File(dir, "capture_${System.currentTimeMillis()}.jpg")
                            val options = ImageCapture.OutputFileOptions.Builder(file).build()
                            // Both callbacks run on the main executor, so they may update Compose
                            // state and call onCaptured directly.
                            imageCapture.takePicture(
                                options,
                                ContextCompat.getMainExecutor(context),
                                object : ImageCapture.OnImageSavedCallback {
                                    override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                                        capturing = false
                                        // This sets photoFile in CameraScreen, which replaces the
                                        // camera with PhotoPreviewScreen.
                                        onCaptured(file)
                                    }

                                    override fun onError(exception: ImageCaptureException) {
                                        // No file is reported. Clearing the flag re-enables the
                                        // shutter so the user can try again.
                                        capturing = false
                                    }
                                },
                            )
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    Text("😁", fontSize = 32.sp)
                }
            }
        }
    }
}

/**
 * Shows the captured photo with a one-line caption field, a save button and a retry button. The
 * caption is passed to onSave trimmed, and file handling is left to the caller's callbacks.
 */
@Composable
private fun PhotoPreviewScreen(
    photoFile: File,
    script: ScriptType,
    onSave: (caption: String) -> Unit,
    onRetry: () -> Unit,
) {
    // Held only while this composable stays in composition, so a retry or a new capture starts
    // with an empty caption.
    var caption by remember { mutableStateOf("") }
    val isCyrillic = script == ScriptType.CYRILLIC
    Box(Modifier.fillMaxSize().background(Color(0xFF101820))) {
        Column(
            Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .padding(18.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // weight(1f) gives the image all the height left over by the field and buttons, and
            // ContentScale.Fit keeps the whole photo visible inside it.
            AsyncImage(
                model = photoFile,
                contentDescription = "Pregled fotografije osmeha",
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(24.dp)),
                contentScale = ContentScale.Fit,
            )
            Spacer(Modifier.height(14.dp))
            // singleLine keeps the caption on one line, so the image keeps most of the height.
            OutlinedTextField(
                value = caption,
                onValueChange = { caption = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = {
                    Text(
                        if (isCyrillic) "Белешка (опционо)…" else "Beleška (opciono)…",
                        color = CloudWhite.copy(alpha = 0.5f),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                },
                singleLine = true,
                shape = RoundedCornerShape(16.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = CloudWhite,
                    unfocusedTextColor = CloudWhite,
                    cursorColor = SkyBlue,
                    focusedBorderColor = SkyBlue,
                    unfocusedBorderColor = BabyBlue.copy(alpha = 0.5f),
                ),
            )
            Spacer(Modifier.height(14.dp))
            // The caption is trimmed before saving, so a blank note reaches onSave as an empty
            // string.
            GradientButton(
                if (isCyrillic) "Сачувај фотографију" else "Sačuvaj fotografiju", { onSave(caption.trim()) },
            )
            Spacer(Modifier.height(10.dp))
            // Retry hands control back to the caller, which deletes the file and returns to the
            // camera.
            Box(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(20.dp))
                    .background(Color(0x33FFFFFF))
                    .bouncyClick(onClick = onRetry)
                    .padding(vertical = 14.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    if (isCyrillic) "Покушај поново" else "Pokušaj ponovo",
                    color = CloudWhite,
                    style = MaterialTheme.typography.labelLarge,
                )
            }
        }
    }
}
