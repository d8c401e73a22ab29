/*
 * Binds the dialog_tip layout, whose root is a FrameLayout, to two required text views. Either
 * inflate overload builds the tree and calls bind. bind finds each child in order and either
 * returns a holder with final fields or throws NullPointerException naming the first missing
 * field.
 */
package com.xc.flutter.photo.flutter_photo_frame.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.xc.flutter.photo.flutter_photo_frame.R;

public final class DialogTipBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView tipContent;

  @NonNull
  public final TextView tipSure;

  private DialogTipBinding(@NonNull FrameLayout rootView, @NonNull TextView tipContent,
      @NonNull TextView tipSure) {
    this.rootView = rootView;
    this.tipContent = tipContent;
    this.tipSure = tipSure;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is not attached during inflation, so bind receives it rather than parent; passing
    // true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.dialog_tip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTipBinding bind(@NonNull View rootView) {
    // The name of the first missing view is reported by its field name.
    String missingId;
    missingId: {
      missingId = "tipContent";
      TextView tipContent = rootView.findViewById(R.id.tip_content);
      if (tipContent == null) {
        break missingId;
      }

      missingId = "tipSure";
      TextView tipSure = rootView.findViewById(R.id.tip_sure);
      if (tipSure == null) {
        break missingId;
      }

      return new DialogTipBinding((FrameLayout) rootView, tipContent, tipSure);
    }
    // Example: if only R.id.tip_sure is missing, tipContent is found, missingId becomes "tipSure"
    // and that name ends the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
