/*
 * Binds the act_scan layout, whose root is a ConstraintLayout, to typed references for seven
 * required child views, among them nested layouts, a ScanMask and a CommonToolBar. inflate builds
 * the tree from R.layout.act_scan and calls bind. bind checks the children one at a time in a
 * fixed order. It either returns a fully populated holder or throws NullPointerException naming
 * the first absent child. The holder's fields are final and all come from the same tree.
 */
package com.xc.flutter.photo.flutter_photo_frame.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.xc.flutter.photo.flutter_photo_frame.R;
import com.xc.flutter.photo.flutter_photo_frame.widget.CommonToolBar;
import com.xc.flutter.photo.flutter_photo_frame.widget.ScanMask;

public final class ActScanBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout familyManualInput;

  @NonNull
  public final LinearLayout familyOpenFlashlight;

  @NonNull
  public final ConstraintLayout familyScanBottom;

  @NonNull
  public final FrameLayout familyScanContainer;

  @NonNull
  public final ScanMask familyScanMask;

  @NonNull
  public final TextView scanFlashlight;

  @NonNull
  public final CommonToolBar toolbar;

  /**
   * Only bind calls this, after every lookup has succeeded, so no field is ever null.
   */
  private ActScanBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout familyManualInput, @NonNull LinearLayout familyOpenFlashlight,
      @NonNull ConstraintLayout familyScanBottom, @NonNull FrameLayout familyScanContainer,
      @NonNull ScanMask familyScanMask, @NonNull TextView scanFlashlight,
      @NonNull CommonToolBar toolbar) {
    this.rootView = rootView;
    this.familyManualInput = familyManualInput;
    this.familyOpenFlashlight = familyOpenFlashlight;
    this.familyScanBottom = familyScanBottom;
    this.familyScanContainer = familyScanContainer;
    this.familyScanMask = familyScanMask;
    this.scanFlashlight = scanFlashlight;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActScanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached so bind gets the layout root rather than parent, while
    // parent, when given, still provides layout params.
    View root = inflater.inflate(R.layout.act_scan, parent, false);
    // attachToParent true with a null parent throws at addView, so callers passing true must
    // supply a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActScanBinding bind(@NonNull View rootView) {
    // The name of the first missing view is reported by its field name.
    String missingId;
    // The labeled block lets any failed lookup jump straight to the throw below with missingId
    // already set, while a full pass returns from inside the block.
    missingId: {
      missingId = "familyManualInput";
      LinearLayout familyManualInput = rootView.findViewById(R.id.family_manual_input);
      if (familyManualInput == null) {
        break missingId;
      }

      missingId = "familyOpenFlashlight";
      LinearLayout familyOpenFlashlight = rootView.findViewById(R.id.family_open_flashlight);
      if (familyOpenFlashlight == null) {
        break missingId;
      }

      missingId = "familyScanBottom";
      ConstraintLayout familyScanBottom = rootView.findViewById(R.id.family_scan_bottom);
      if (familyScanBottom == null) {
        break missingId;
      }

      missingId = "familyScanContainer";
      FrameLayout familyScanContainer = rootView.findViewById(R.id.family_scan_container);
      if (familyScanContainer == null) {
        break missingId;
      }

      missingId = "familyScanMask";
      ScanMask familyScanMask = rootView.findViewById(R.id.family_scan_mask);
      if (familyScanMask == null) {
        break missingId;
      }

      missingId = "scanFlashlight";
      TextView scanFlashlight = rootView.findViewById(R.id.scan_flashlight);
      if (scanFlashlight == null) {
        break missingId;
      }

      missingId = "toolbar";
      CommonToolBar toolbar = rootView.findViewById(R.id.toolbar);
      if (toolbar == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout for this cast to succeed.
      return new ActScanBinding((ConstraintLayout) rootView, familyManualInput,
          familyOpenFlashlight, familyScanBottom, familyScanContainer, familyScanMask,
          scanFlashlight, toolbar);
    }
    // Example: if only R.id.scan_flashlight is absent, the first five lookups succeed and
    // missingId becomes "scanFlashlight". The message then ends with that field name rather than
    // the resource id, and toolbar is never looked up.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
