/*
 * Robolectric tests of DownloadModActivity's permission flow. Each test gets a fresh activity from
 * the field initialisers and answers its pending permission request through answer, then checks
 * the file in the public Downloads directory. On grant, the file must match the raw furniture
 * resource byte for byte, be media-scanned and counted by DownloadManager, and a toast must be
 * shown. The activity must then finish only after a delay. On denial, it finishes at once and
 * writes no file.
 */
package com.solrovex.furnituremod4

import android.app.DownloadManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Environment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DownloadModActivityTest {
    private val activity = Robolectric.buildActivity(DownloadModActivity::class.java).setup().get()
    private val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), activity.getString(R.string.fileName))

    /** Answers the activity's own permission request as the user would. */
    private fun answer(result: Int) {
        // setup() must already have made a permission request, since its request code and
        // permission names are replayed here.
        val request = shadowOf(activity).lastRequestedPermission
        // Granting in the shadow application first makes later permission checks agree with the
        // result passed below.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { result })
    }

    @Test
    fun grantedCopiesOverTheOldFileThenCloses() {
        file.parentFile!!.mkdirs()
        // A 10,000-byte file already in place means the byte-for-byte match below fails if the old
        // contents are kept or appended to.
        file.writeBytes(ByteArray(10_000))
        answer(PackageManager.PERMISSION_GRANTED)
        assertArrayEquals(activity.resources.openRawResource(R.raw.furniture).readBytes(), file.readBytes())
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.toString()))
        assertEquals(1, shadowOf(activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).completedDownloadsCount)
        assertEquals(activity.getString(R.string.saved), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        // Finishing is expected to be delayed: not at once, but within 4.5 s of real time.
        Thread.sleep(4500)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun deniedClosesWithoutCopying() {
        answer(PackageManager.PERMISSION_DENIED)
        assertTrue(activity.isFinishing)
        assertFalse(file.exists())
    }
}
