/*
 * A bottom sheet with photo, video and cancel rows; configPhotoDialog must be called to inflate
 * the layout and wire the rows before the sheet is shown. Each row dismisses the sheet, and the
 * photo and video rows first report SELECTION_PHOTO or SELECTION_VIDEO to the listener, if one is
 * set.
 */
package com.zhihu.matisse.customize;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zhihu.matisse.R;

public class MJBottomSheetDialog extends BottomSheetDialog {

    public static final int SELECTION_PHOTO = 1;
    public static final int SELECTION_VIDEO = 2;


    /**
     * May stay null; rows still dismiss the sheet, and only the report is skipped.
     */
    private OnItemSelectListener onItemSelectListener;

    public MJBottomSheetDialog(@NonNull Context context) {
        super(context);
    }

    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
        this.onItemSelectListener = onItemSelectListener;
    }

    public void configPhotoDialog() {
        setContentView(R.layout.bottom_sheet_dialog_layout);
        findViewById(R.id.item_photo_v).setOnClickListener(view -> {
            callSelectListener(SELECTION_PHOTO);
            dismiss();
        });
        findViewById(R.id.item_video_v).setOnClickListener(view -> {
            callSelectListener(SELECTION_VIDEO);
            dismiss();
        });
        findViewById(R.id.item_cancel_v).setOnClickListener(view -> {
            dismiss();
        });
    }

    private void callSelectListener(int type) {
        if (onItemSelectListener != null) {
            onItemSelectListener.onSelect(type);
        }
    }

    @Override
    public void show() {
        // A second show call while the sheet is already visible does nothing.
        if (!isShowing()) {
            super.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
