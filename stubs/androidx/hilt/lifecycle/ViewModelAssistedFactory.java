/*
 * Stand-in for androidx.hilt:hilt-lifecycle-viewmodel (not served here): the factory that the app's
 * Hilt component keeps for each view model, keyed by the view model's class name.
 */
package androidx.hilt.lifecycle;

import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

public interface ViewModelAssistedFactory<T extends ViewModel> {

    T create(SavedStateHandle handle);
}
