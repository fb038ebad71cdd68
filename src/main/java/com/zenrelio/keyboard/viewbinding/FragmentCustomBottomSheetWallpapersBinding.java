/*
 * Abstract data-binding base for the wallpapers bottom-sheet layout. It exposes the progress wheel
 * and recycler view and declares a showProgress variable whose handling is left to a generated
 * subclass.
 */
package com.zenrelio.keyboard.viewbinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.zenrelio.keyboard.R;

public abstract class FragmentCustomBottomSheetWallpapersBinding extends ViewDataBinding {

  public final ProgressWheel progressWheel;

  public final RecyclerView recyclerWallpapers;

  /**
   * Last value passed to setShowProgress; the subclass reads it when it applies bindings.
   */
  protected boolean mShowProgress;

  protected FragmentCustomBottomSheetWallpapersBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ProgressWheel progressWheel, RecyclerView recyclerWallpapers) {
    super(_bindingComponent, _root, _localFieldCount);
    this.progressWheel = progressWheel;
    this.recyclerWallpapers = recyclerWallpapers;
  }

  public abstract void setShowProgress(boolean showProgress);

  @NonNull
  public static FragmentCustomBottomSheetWallpapersBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Uses the app-wide default binding component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentCustomBottomSheetWallpapersBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent and no attachment; data binding chooses the concrete subclass for
    // this layout, and the cast relies on that choice.
    return (FragmentCustomBottomSheetWallpapersBinding) ViewDataBinding.inflateInternal(inflater,
        R.layout.fragment_custom_bottom_sheet_wallpapers, null, false, component);
  }
}
