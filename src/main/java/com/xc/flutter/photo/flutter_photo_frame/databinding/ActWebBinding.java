/*
 * Binds the act_web layout, a LinearLayout root holding a CommonToolBar and a WebView, to typed
 * fields. Inflating calls bind on the new root. bind returns a holder only when both children are
 * found and otherwise throws NullPointerException with the missing field's name.
 */
package com.xc.flutter.photo.flutter_photo_frame.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.xc.flutter.photo.flutter_photo_frame.R;
import com.xc.flutter.photo.flutter_photo_frame.widget.CommonToolBar;

public final class ActWebBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CommonToolBar actWebBar;

  @NonNull
  public final WebView actWebV;

  private ActWebBinding(@NonNull LinearLayout rootView, @NonNull CommonToolBar actWebBar,
      @NonNull WebView actWebV) {
    this.rootView = rootView;
    this.actWebBar = actWebBar;
    this.actWebV = actWebV;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActWebBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActWebBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Left unattached here so the returned holder wraps the layout root rather than parent; parent
    // must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.act_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActWebBinding bind(@NonNull View rootView) {
    // The name of the first missing view is reported by its field name.
    String missingId;
    missingId: {
      missingId = "actWebBar";
      CommonToolBar actWebBar = rootView.findViewById(R.id.act_web_bar);
      if (actWebBar == null) {
        break missingId;
      }

      missingId = "actWebV";
      WebView actWebV = rootView.findViewById(R.id.act_web_v);
      if (actWebV == null) {
        break missingId;
      }

      // Fails with ClassCastException if the root is not a LinearLayout.
      return new ActWebBinding((LinearLayout) rootView, actWebBar, actWebV);
    }
    // If R.id.act_web_bar is absent, the message names "actWebBar" and the WebView is never looked
    // up.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
