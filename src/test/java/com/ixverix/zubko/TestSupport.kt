package com.ixverix.zubko

import android.app.Application
import androidx.startup.AppInitializer
import androidx.test.core.app.ApplicationProvider
import androidx.work.impl.WorkManagerImpl
import com.ixverix.zubko.data.ZubkoRepository

/**
 * Robolectric gives each test a fresh app but keeps static singletons, so the repository and
 * WorkManager are cleared; then the app's start-up provider is started, as a device does at launch
 * (Robolectric only creates providers on first use).
 */
fun freshApp(): Application {
    ZubkoRepository::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    for ((type, name) in listOf(
        WorkManagerImpl::class.java to "sDelegatedInstance",
        WorkManagerImpl::class.java to "sDefaultInstance",
        AppInitializer::class.java to "sInstance",
    )) {
        type.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
    }
    val app = ApplicationProvider.getApplicationContext<Application>()
    app.contentResolver.acquireContentProviderClient("${app.packageName}.androidx-startup")?.close()
    return app
}
