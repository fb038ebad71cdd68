/*
 * View binding for the empty-result item: it inflates the layout, finds the background container,
 * the sad-face icon and the no-results text by id, and keeps them as typed fields next to the
 * RoundedCornersFrameLayout root.
 */
package com.zenrelio.keyboard.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.app.main.RoundedCornersFrameLayout;

public final class ItemNoDataBinding {
  @NonNull
  private final RoundedCornersFrameLayout rootView;

  @NonNull
  public final LinearLayout backgroundTheme;

  @NonNull
  public final AppCompatImageView iconSadFace;

  @NonNull
  public final TextView noResults;

  private ItemNoDataBinding(@NonNull RoundedCornersFrameLayout rootView,
      @NonNull LinearLayout backgroundTheme, @NonNull AppCompatImageView iconSadFace,
      @NonNull TextView noResults) {
    this.rootView = rootView;
    this.backgroundTheme = backgroundTheme;
    this.iconSadFace = iconSadFace;
    this.noResults = noResults;
  }

  @NonNull
  public RoundedCornersFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNoDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; the view is attached below, and only when asked.
    View root = inflater.inflate(R.layout.item_no_data, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNoDataBinding bind(@NonNull View rootView) {
    int id;
    // Views are checked in order and id is set before each lookup, so a missing view leaves id
    // pointing at the first one absent; for example, if only icon_sad_face is missing, the message
    // names it.
    missingId: {
      id = R.id.background_theme;
      LinearLayout backgroundTheme = (LinearLayout) rootView.findViewById(id);
      if (backgroundTheme == null) {
        break missingId;
      }

      id = R.id.icon_sad_face;
      AppCompatImageView iconSadFace = (AppCompatImageView) rootView.findViewById(id);
      if (iconSadFace == null) {
        break missingId;
      }

      id = R.id.no_results;
      TextView noResults = (TextView) rootView.findViewById(id);
      if (noResults == null) {
        break missingId;
      }

      // The cast requires the root of item_no_data to be a RoundedCornersFrameLayout.
      return new ItemNoDataBinding((RoundedCornersFrameLayout) rootView, backgroundTheme,
          iconSadFace, noResults);
    }
    // getResourceName turns the id into a readable package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
