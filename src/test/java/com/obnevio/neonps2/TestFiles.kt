package com.obnevio.neonps2

import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.provider.OpenableColumns
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FilterInputStream

/** Serves files of the app's cache folder as content://test.files/<name>, with their name and size, in short reads as a document provider does. */
class TestFiles : ContentProvider() {
    private fun file(uri: Uri) = File(context!!.cacheDir, uri.lastPathSegment!!)

    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply { addRow(arrayOf(file(uri).name, file(uri).length())) }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    companion object {
        fun serve(name: String, bytes: ByteArray): Uri {
            Robolectric.setupContentProvider(TestFiles::class.java, "test.files")
            File(RuntimeEnvironment.getApplication().cacheDir, name).writeBytes(bytes)
            return Uri.parse("content://test.files/$name").also { uri ->
                // A document provider's pipe hands over a few kilobytes a read, not the whole buffer asked for.
                shadowOf(RuntimeEnvironment.getApplication().contentResolver).registerInputStreamSupplier(uri) {
                    object : FilterInputStream(bytes.inputStream()) {
                        override fun read(b: ByteArray, off: Int, len: Int) = super.read(b, off, minOf(len, 8192))
                    }
                }
            }
        }
    }
}
