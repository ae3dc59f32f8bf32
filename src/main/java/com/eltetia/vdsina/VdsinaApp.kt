/*
 * Starts Hilt's app-wide component, which holds the singleton session and API client.
 */
package com.eltetia.vdsina

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class VdsinaApp : Hilt_VdsinaApp()
