/*
 * Concrete data binding for the wallpapers bottom sheet, whose only binding shows or hides the
 * progress wheel from the showProgress variable. Setting the variable marks a dirty bit and
 * requests a rebind. executeBindings later takes and clears the bits under the object's lock and
 * then applies the visibility.
 */
package com.zenrelio.keyboard.viewbinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zenrelio.keyboard.R;

public class FragmentCustomBottomSheetWallpapersBindingImpl extends FragmentCustomBottomSheetWallpapersBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts =null;
    @Nullable
    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.recycler_keyboard_wallpapers, 2);
    }
    // views
    @NonNull
    private final RelativeLayout mboundView0;

    public FragmentCustomBottomSheetWallpapersBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: the root, the progress wheel and the recycler view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, includedLayouts, viewsWithIds));
    }
    private FragmentCustomBottomSheetWallpapersBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.pnikosis.materialishprogress.ProgressWheel) bindings[1]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            );
        this.mboundView0 = (RelativeLayout) bindings[0];
        // Clears the binding tags once the views are mapped.
        this.mboundView0.setTag(null);
        this.progressWheel.setTag(null);
        setRootTag(root);
        // Marks everything dirty so that the first pass applies the starting visibility.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Bit 0x2 means rebind everything; bit 0x1 means showProgress changed.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setShowProgress(boolean ShowProgress) {
        this.mShowProgress = ShowProgress;
        synchronized(this) {
            // Set under the lock so that a concurrent executeBindings cannot lose this bit.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (1 == variableId) {
            // Id 1 is the showProgress variable; other ids return false so the caller knows they
            // were not handled.
            setShowProgress((boolean) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound, since the local field count is 0, so there is nothing to
        // react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Snapshot and clear happen together, so a change that arrives during binding sets a
            // bit again and gets its own pass.
            mDirtyFlags = 0;
        }
        boolean showProgress = mShowProgress;
        int showProgressViewVISIBLEViewGONE = 0;

        // Either bit triggers an update; for example, setShowProgress(false) leaves 0x1, and 0x1 &
        // 0x3 is non-zero, so the wheel becomes GONE.
        if ((dirtyFlags & 0x3L) != 0) {
                if (showProgress) {
                    // Bits 0x4 and 0x8 only record the chosen branch in the local copy, and
                    // nothing reads them afterwards.
                    dirtyFlags |= 0x8L;
                    showProgressViewVISIBLEViewGONE = android.view.View.VISIBLE;
                } else {
                    dirtyFlags |= 0x4L;
                    showProgressViewVISIBLEViewGONE = android.view.View.GONE;
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            this.progressWheel.setVisibility(showProgressViewVISIBLEViewGONE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
