package asia.keepdata.comlibrary

import android.app.Application
import java.io.File

/**
 * The app's Application. At start-up it creates the working folders under the app's private files
 * folder and publishes their paths (no trailing "/"):
 * Temp (opened and shown files), Send (files handed to a mail app), Cache (encrypted download
 * cache, decrypted into Temp), Upload (files waiting in the upload queue) and Offline (the
 * encrypted offline copies).
 */
class MyApplication : Application() {

    companion object {
        var pathTemp: String = ""
            private set
        var pathSend: String = ""
            private set
        var pathCache: String = ""
            private set
        var pathUpload: String = ""
            private set
        var pathOffline: String = ""
            private set
    }

    override fun onCreate() {
        super.onCreate()
        val base = filesDir.absolutePath
        pathTemp = createFolder(base, "Temp")
        pathSend = createFolder(base, "Send")
        pathCache = createFolder(base, "Cache")
        pathUpload = createFolder(base, "Upload")
        pathOffline = createFolder(base, "Offline")
    }

    private fun createFolder(base: String, name: String): String {
        val folder = File(base, name)
        folder.mkdirs()
        return folder.absolutePath
    }
}
