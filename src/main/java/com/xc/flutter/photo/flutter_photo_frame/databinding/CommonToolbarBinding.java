/*
 * Binds the common_toolbar layout, a ConstraintLayout root, to typed references for nine required
 * children of mixed types: layouts, image views, text views and a plain View. inflate builds the
 * tree and delegates to bind. bind checks each child in field order and either returns the
 * populated holder or throws NullPointerException naming the first absent field. Every field of a
 * built holder is final and non-null.
 */
package com.xc.flutter.photo.flutter_photo_frame.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.xc.flutter.photo.flutter_photo_frame.R;

public final class CommonToolbarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout bg;

  /**
   * Typed as a plain View, so any view type under R.id.bottom_line satisfies the lookup.
   */
  @NonNull
  public final View bottomLine;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivRight;

  @NonNull
  public final LinearLayout right;

  @NonNull
  public final RelativeLayout rlBack;

  @NonNull
  public final RelativeLayout rlRight;

  @NonNull
  public final TextView tvRight;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private; only bind reaches it, once all nine lookups have returned non-null views.
   */
  private CommonToolbarBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout bg,
      @NonNull View bottomLine, @NonNull ImageView ivBack, @NonNull ImageView ivRight,
      @NonNull LinearLayout right, @NonNull RelativeLayout rlBack, @NonNull RelativeLayout rlRight,
      @NonNull TextView tvRight, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.bg = bg;
    this.bottomLine = bottomLine;
    this.ivBack = ivBack;
    this.ivRight = ivRight;
    this.right = right;
    this.rlBack = rlBack;
    this.rlRight = rlRight;
    this.tvRight = tvRight;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind wraps the toolbar's own root, while parent, if given, still
    // supplies layout params.
    View root = inflater.inflate(R.layout.common_toolbar, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonToolbarBinding bind(@NonNull View rootView) {
    // The name of the first missing view is reported by its field name.
    String missingId;
    // Each step first records the field name it is about to check, so a break leaves missingId
    // naming exactly the view that was not found.
    missingId: {
      missingId = "bg";
      ConstraintLayout bg = rootView.findViewById(R.id.bg);
      if (bg == null) {
        break missingId;
      }

      missingId = "bottomLine";
      View bottomLine = rootView.findViewById(R.id.bottom_line);
      if (bottomLine == null) {
        break missingId;
      }

      missingId = "ivBack";
      ImageView ivBack = rootView.findViewById(R.id.iv_back);
      if (ivBack == null) {
        break missingId;
      }

      missingId = "ivRight";
      ImageView ivRight = rootView.findViewById(R.id.iv_right);
      if (ivRight == null) {
        break missingId;
      }

      missingId = "right";
      LinearLayout right = rootView.findViewById(R.id.right);
      if (right == null) {
        break missingId;
      }

      missingId = "rlBack";
      RelativeLayout rlBack = rootView.findViewById(R.id.rl_back);
      if (rlBack == null) {
        break missingId;
      }

      missingId = "rlRight";
      RelativeLayout rlRight = rootView.findViewById(R.id.rl_right);
      if (rlRight == null) {
        break missingId;
      }

      missingId = "tvRight";
      TextView tvRight = rootView.findViewById(R.id.tv_right);
      if (tvRight == null) {
        break missingId;
      }

      missingId = "tvTitle";
      TextView tvTitle = rootView.findViewById(R.id.tv_title);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast assumes the root is a ConstraintLayout; another root type raises
      // ClassCastException here instead of the missing-view exception.
      return new CommonToolbarBinding((ConstraintLayout) rootView, bg, bottomLine, ivBack, ivRight,
          right, rlBack, rlRight, tvRight, tvTitle);
    }
    // Example: a tree lacking R.id.rl_back passes the first five lookups and throws "Missing
    // required view with ID: rlBack"; the last three ids are never searched.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
