/*
 * View binding for the agreement screen: it inflates the layout, looks up the accept button and
 * the web view by id, and holds them as typed fields alongside the ConstraintLayout root.
 */
package com.zenrelio.keyboard.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenrelio.keyboard.R;

public final class ActivityAgreementBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonAccept;

  @NonNull
  public final WebView webViewAgreement;

  private ActivityAgreementBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonAccept,
      @NonNull WebView webViewAgreement) {
    this.rootView = rootView;
    this.buttonAccept = buttonAccept;
    this.webViewAgreement = webViewAgreement;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAgreementBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAgreementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and adds the view afterwards only when asked, so the parent still
    // supplies layout params during inflation.
    View root = inflater.inflate(R.layout.activity_agreement, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAgreementBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before the lookup, so a break leaves id holding the first view that
    // was not found.
    missingId: {
      id = R.id.button_accept;
      Button buttonAccept = (Button) rootView.findViewById(id);
      if (buttonAccept == null) {
        break missingId;
      }

      id = R.id.web_view_agreement;
      WebView webViewAgreement = (WebView) rootView.findViewById(id);
      if (webViewAgreement == null) {
        break missingId;
      }

      // The cast assumes the root of the layout is a ConstraintLayout.
      return new ActivityAgreementBinding((ConstraintLayout) rootView, buttonAccept,
          webViewAgreement);
    }
    // Turns that id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
