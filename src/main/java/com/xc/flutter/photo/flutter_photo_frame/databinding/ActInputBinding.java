/*
 * Binds the act_input layout to typed references for three required child views, so callers skip
 * repeated lookups. Both inflate overloads build the tree from R.layout.act_input and pass its
 * root to bind. bind searches that root for each child in field order. It either returns a holder
 * of non-null views or throws NullPointerException naming the first child it could not find.
 */
package com.xc.flutter.photo.flutter_photo_frame.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.xc.flutter.photo.flutter_photo_frame.R;
import com.xc.flutter.photo.flutter_photo_frame.widget.CommonToolBar;
import com.xc.flutter.photo.flutter_photo_frame.widget.WithDelEdiText;

public final class ActInputBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView manualInputSure;

  @NonNull
  public final CommonToolBar toolbar;

  @NonNull
  public final WithDelEdiText uniformInput;

  private ActInputBinding(@NonNull LinearLayout rootView, @NonNull TextView manualInputSure,
      @NonNull CommonToolBar toolbar, @NonNull WithDelEdiText uniformInput) {
    this.rootView = rootView;
    this.manualInputSure = manualInputSure;
    this.toolbar = toolbar;
    this.uniformInput = uniformInput;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching, then adding the root by hand, lets parent supply layout params
    // while bind still receives the layout root; an attaching inflate would return parent instead.
    View root = inflater.inflate(R.layout.act_input, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true, so parent must be non-null in that case.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActInputBinding bind(@NonNull View rootView) {
    // The name of the first missing view is reported by its field name.
    String missingId;
    missingId: {
      missingId = "manualInputSure";
      TextView manualInputSure = rootView.findViewById(R.id.manual_input_sure);
      if (manualInputSure == null) {
        break missingId;
      }

      missingId = "toolbar";
      CommonToolBar toolbar = rootView.findViewById(R.id.toolbar);
      if (toolbar == null) {
        break missingId;
      }

      missingId = "uniformInput";
      WithDelEdiText uniformInput = rootView.findViewById(R.id.uniform_input);
      if (uniformInput == null) {
        break missingId;
      }

      // The cast requires the root itself to be a LinearLayout; any other root fails with
      // ClassCastException, not the missing-view exception.
      return new ActInputBinding((LinearLayout) rootView, manualInputSure, toolbar, uniformInput);
    }
    // For example, a tree with no R.id.toolbar passes the first lookup, leaves missingId at
    // "toolbar" and throws "Missing required view with ID: toolbar" without ever searching for
    // uniformInput.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
