/*
 * Bottom sheet that lists online wallpapers from the store catalog and, on a tap, has
 * BottomSheetWallpapersViewModel download the chosen image, then passes the file path to the host
 * through BackgroundCallbacks. A tap needs write-storage permission. With it, the download starts
 * at once. Without it, the file name and URL are kept in the pending fields and the download
 * resumes in onRequestPermissionsResult. Loading and error LiveData drive the progress indicator
 * and the toasts.
 */
package com.zenrelio.keyboard.app.customkeyboard.background

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import com.zenrelio.keyboard.R
import com.zenrelio.keyboard.analytics.AnalyticsTracker
import com.zenrelio.keyboard.api.a.ApiHost
import com.zenrelio.keyboard.app.customkeyboard.BackgroundCallbacks
import com.zenrelio.keyboard.app.customkeyboard.RecyclerItemTouchListener
import com.zenrelio.keyboard.data.StoreRepository
import com.zenrelio.keyboard.utils.FileHashUtils
import com.zenrelio.keyboard.viewbinding.FragmentCustomBottomSheetWallpapersBinding

class WallpapersBottomSheetFragment : WallpapersBottomSheet(), RecyclerItemTouchListener.ItemClickListener {
    private lateinit var binding: FragmentCustomBottomSheetWallpapersBinding
    /**
     * Created in onAttach from the host, so every use goes through a null-safe call.
     */
    private var adapter: OnlineThemeAdapter? = null
    /**
     * The pending fields hold the tapped wallpaper while the permission dialog is open, and are
     * read back in onRequestPermissionsResult.
     */
    private var pendingUrl: String? = null
    private var pendingFileName: String? = null

    private var listener: BackgroundCallbacks? = null

    private val viewModelDelegate by viewModels<BottomSheetWallpapersViewModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentCustomBottomSheetWallpapersBinding.inflate(inflater)
        return binding.root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement both ApiHost and BackgroundCallbacks; a host without ApiHost
        // fails on this cast before the try below is reached.
        adapter = OnlineThemeAdapter(context as ApiHost)
        listener = try {
            context as BackgroundCallbacks
        } catch (e: ClassCastException) {
            // Rethrows with the host's description prefixed to the message, so the crash names the
            // host that lacks the interface.
            throw ClassCastException(context.toString() + e.message)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AnalyticsTracker.getInstance().logEvent("main_app_themes", "open_kb_wallpapers")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each finished download hands its file path to the host as the picked image.
        viewModelDelegate.wallpaperFile.observe(viewLifecycleOwner) { listener?.onImagePicked(it.path) }
        viewModelDelegate.loading.observe(viewLifecycleOwner) { binding.setShowProgress(it) }
        viewModelDelegate.error.observe(viewLifecycleOwner, ErrorToastObserver(view))

        binding.recyclerWallpapers.addOnItemTouchListener(RecyclerItemTouchListener(context, this))
        binding.recyclerWallpapers.adapter = adapter
        // The catalog arrives as groups of wallpapers; flatMap joins the items of every group into
        // one list, so the positions in onItemClick index this flattened list.
        StoreRepository.getInstance().loadCatalog { _, wallpapers, _ -> adapter?.submitList(wallpapers.flatMap { it.items }) }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when {
            // If either pending field is null, the method returns with no download and no toast;
            // otherwise it retries the tap saved by onItemClick.
            hasStoragePermission() -> viewModelDelegate.fetchWallpaper(pendingFileName ?: return, pendingUrl ?: return)
            else -> Toast.makeText(context, getString(R.string.apply_wallpaper_failure), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onItemClick(view: View, position: Int) {
        // Before Lollipop the wallpaper is fetched over http instead of https
        val url = when {
            // A null adapter, item or wallpaper URL makes url null, and the tap is then ignored.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> adapter?.getItems()?.get(position)?.keyboardWallpaper?.toString()
            else -> adapter?.getItems()?.get(position)?.keyboardWallpaper?.toString()?.replace("https", "http")
        } ?: return

        // A URL that yields no file name is ignored.
        FileHashUtils.getFileName(url)?.let { fileName ->
            when {
                hasStoragePermission() -> {
                    viewModelDelegate.fetchWallpaper(fileName, url)
                    // Analytics is logged only on this direct path; a download resumed after a
                    // permission grant is not tracked.
                    AnalyticsTracker.getInstance().trackWallpaperSelected(adapter?.getItems()?.get(position)?.name)
                }
                else -> {
                    pendingFileName = fileName
                    pendingUrl = url
                    // The user's answer arrives in onRequestPermissionsResult, which uses the two
                    // fields saved above.
                    requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 101)
                }
            }
        }

    }

    override fun onDetach() {
        super.onDetach()
        // Drops the host reference so that later callbacks reach no detached activity.
        listener = null
    }

    private fun hasStoragePermission() = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) ==  PackageManager.PERMISSION_GRANTED

    companion object
}
