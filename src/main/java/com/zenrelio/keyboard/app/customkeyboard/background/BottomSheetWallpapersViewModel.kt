/*
 * Fetches a wallpaper file through the repository and exposes the outcome as three LiveData
 * values: the file, a loading flag and an error. fetchWallpaper sets loading to true, then
 * collects the repository flow. Each emitted value either publishes the file or posts a failure
 * error, and then clears loading.
 */
package com.zenrelio.keyboard.app.customkeyboard.background

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zenrelio.keyboard.R
import com.zenrelio.keyboard.RedrawApplication
import com.zenrelio.keyboard.repository.CustomWallpaperRepository
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import java.io.File

class BottomSheetWallpapersViewModel(application: Application, private val repository: CustomWallpaperRepository) :
    AndroidViewModel(application) {

    val wallpaperFile = MutableLiveData<File>()
    val loading = MutableLiveData<Boolean>()
    val error = MutableLiveData<Throwable>()

    /**
     * Runs in viewModelScope, so collection stops when the view model is cleared; each call starts
     * its own independent collection.
     */
    fun fetchWallpaper(fileName: String, url: String) {
        viewModelScope.launch {
            loading.value = true
            val context = getApplication<RedrawApplication>().applicationContext
            fetchFromRepository(context, fileName, url)
        }
    }

    private suspend fun fetchFromRepository(context: Context, fileName: String, url: String) {
        repository.data(context, fileName, url)
            .collect(object : FlowCollector<File?> {
                override suspend fun emit(value: File?) {
                    // A null emission counts as failure; loading is reset after every emission, so
                    // it stays true if the flow completes without emitting.
                    if (value == null) {
                        error.value = Throwable(context.getString(R.string.apply_wallpaper_failure))
                    } else {
                        wallpaperFile.value = value
                    }
                    loading.value = false
                }
            })
    }
}
