/*
 * Shows a download screen that, once storage access is settled, copies a bundled raw resource into
 * the public Downloads folder and tells the user whether that worked. onCreate calls
 * checkPermissionForReadExternalStorage, which either calls download() at once or asks for
 * permissions; onRequestPermissionsResult then either calls download() or closes the screen.
 * download() first starts startCircularProgressBar, whose background thread closes the activity
 * about four seconds later, whether or not the copy succeeded. After copying, the file is handed
 * to the media scanner and registered with DownloadManager.
 */
package com.solrovex.furnituremod4

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.mikhaellopez.circularprogressbar.CircularProgressBar

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class DownloadModActivity : AppCompatActivity() {
    /**
     * Assigned only in startCircularProgressBar; as a lateinit field, reading it before download()
     * has run throws.
     */
    private lateinit var circularProgressBar: CircularProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_download)
        checkPermissionForReadExternalStorage()
    }

    private fun checkPermissionForReadExternalStorage() {
        // Below API 23 storage permissions are granted at install time, so the copy starts
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
            val writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)

            // Both permissions must already be granted; if either is missing, both are requested
            // together.
            if (readPermission == PackageManager.PERMISSION_GRANTED && writePermission == PackageManager.PERMISSION_GRANTED) {
                download()
            } else {
                // Both branches send the same request, so the rationale check does not change what
                // happens next.
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                ) {
                    // Request code 123 is the value onRequestPermissionsResult matches, so the two
                    // must stay equal.
                    requestPermissions(
                        arrayOf(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        ), 123
                    )

                } else {
                    requestPermissions(
                        arrayOf(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        ), 123
                    )

                }
            }
        } else {
            download()
        }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Results for any other request code are ignored.
        when (requestCode) {
            123 -> {
                // Only the first result is read, which is WRITE_EXTERNAL_STORAGE because it is
                // listed first in the request; an empty array, as after a cancelled dialog, counts
                // as a denial and closes the screen.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    download()
                } else {
                    finish()
                }
            }
        }
    }

    private fun download() {
        // The close timer starts here, before the copy, so the activity finishes on schedule even
        // when the copy fails.
        startCircularProgressBar()
        val downloadsDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val fileName = getString(R.string.fileName)
        // An existing file with this name is overwritten by the FileOutputStream below.
        val destinationFile = File(downloadsDirectory, fileName)
        try {
            // The result is ignored; if the folder cannot be made, opening the output stream
            // throws IOException, which the catch below handles.
            downloadsDirectory.mkdirs()
            // use closes both streams even if reading or writing throws.
            resources.openRawResource(R.raw.furniture).use { inStream ->
                FileOutputStream(destinationFile).use { outStream ->
                    val buffer = ByteArray(inStream.available())
                    // The buffer is sized from available() and filled by a single read, so the
                    // file gets exactly the bytes that one read returned.
                    inStream.read(buffer)
                    outStream.write(buffer)
                }
            }

            // The completion callback is empty, so nothing waits for the scan to finish.
            MediaScannerConnection.scanFile(this, arrayOf(destinationFile.toString()), null, { path, uri ->
            })

            val downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

            // Registers the file as a finished download so it shows in the system Downloads list;
            // the copied file's length is passed as its length in bytes.
            downloadManager.addCompletedDownload(fileName, "Downloaded", true, getString(R.string.mimeType), destinationFile.toString(), destinationFile.length(), true)

            // Only IOException is caught; any other exception thrown in the block propagates past
            // both toasts.
            Toast.makeText(applicationContext, R.string.saved, Toast.LENGTH_SHORT).show()
        } catch (e: IOException) {
            Toast.makeText(applicationContext, R.string.not_saved, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The bar animates up to 100 over 3500 ms and the thread closes the activity after 4000 ms,
     * leaving about half a second with the bar full.
     */
    private fun startCircularProgressBar() {
        circularProgressBar = findViewById(R.id.cp)
        circularProgressBar.progressBarWidth = 20f

        circularProgressBar.backgroundProgressBarWidth = 10f

        circularProgressBar.setProgressWithAnimation(100f, 3500)

        // finally calls finish() whether the sleep completes or is interrupted.
        object : Thread() {
            override fun run() {
                try {
                    sleep(4000)
                    finish()
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                } finally {
                    finish()
                }
            }
        }.start()
    }
}
