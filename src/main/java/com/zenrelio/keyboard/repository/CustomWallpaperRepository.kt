/*
 * Downloads an image from a URL with Coil and saves it as a JPEG in the shared Pictures directory,
 * returning the outcome as a cold flow. The flow emits null when no bitmap results, the written
 * File on success, and nothing when writing throws.
 */
package com.zenrelio.keyboard.repository

import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import androidx.core.graphics.drawable.toBitmap
import coil.ImageLoader
import coil.request.ImageRequest
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class CustomWallpaperRepository @Inject constructor() {

    /**
     * Because of flowOn, loading and writing run on the IO dispatcher, and each new collection
     * repeats the download.
     */
    suspend fun data(context: Context, fileName: String, url: String): Flow<File?> = flow {
        val loader = ImageLoader(context)
        val request = ImageRequest.Builder(context)
            .data(url)
            .build()
        val result = loader.execute(request).drawable

        val bitmap = result?.toBitmap()
        if (bitmap == null) {
            emit(null)
            return@flow
        }
        // Passes this collector so the helper emits the file only after the write finishes.
        saveMediaToStorage(this, fileName, bitmap)
    }.flowOn(Dispatchers.IO)

    private suspend fun saveMediaToStorage(flowCollector: FlowCollector<File?>, fileName: String, bitmap: Bitmap?) {
        try {
            val imageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            val image = File(imageDir, fileName)
            // Any existing file with the same name is overwritten.
            val fos = FileOutputStream(image)
            // Quality 100 is the highest JPEG quality setting.
            bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.close()
            flowCollector.emit(image)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
