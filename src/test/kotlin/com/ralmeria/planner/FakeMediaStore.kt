package com.ralmeria.planner

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.File
import org.robolectric.Robolectric

/** The device's MediaStore for tests: each inserted entry is a file under a temp folder. */
class FakeMediaStore : ContentProvider() {
    val names = mutableListOf<String>()
    val dir: File = createTempFile("media", "").let { it.delete(); it.mkdirs(); it }

    fun file(uri: Uri) = File(dir, uri.lastPathSegment!!)

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        names += values!!.getAsString("_display_name") + "@" + values.getAsString("relative_path")
        return Uri.withAppendedPath(uri, names.size.toString())
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode))

    override fun onCreate() = true
    override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor? = null
    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0

    companion object {
        fun install(): FakeMediaStore = Robolectric.setupContentProvider(FakeMediaStore::class.java, "media")
    }
}
