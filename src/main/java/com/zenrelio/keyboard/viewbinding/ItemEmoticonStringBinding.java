/*
 * View binding for a list item whose root is itself a TextView, so the text field and the root are
 * the same view.
 */
package com.zenrelio.keyboard.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenrelio.keyboard.R;

public final class ItemEmoticonStringBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView text;

  private ItemEmoticonStringBinding(@NonNull TextView rootView, @NonNull TextView text) {
    this.rootView = rootView;
    this.text = text;
  }

  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEmoticonStringBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params during inflation; the view is attached afterwards only
    // when asked.
    View root = inflater.inflate(R.layout.item_emoticon_string, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEmoticonStringBinding bind(@NonNull View rootView) {
    // Without this check a null would pass the casts below and yield a binding that holds null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException if the inflated root is not a TextView.
    TextView text = (TextView) rootView;

    return new ItemEmoticonStringBinding((TextView) rootView, text);
  }
}
