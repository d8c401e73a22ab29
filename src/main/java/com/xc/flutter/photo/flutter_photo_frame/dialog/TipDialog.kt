/*
 * Shows a tip message with one confirm button; tapping it runs the optional block and then
 * dismisses the dialog.
 */
package com.xc.flutter.photo.flutter_photo_frame.dialog

import com.xc.flutter.photo.flutter_photo_frame.databinding.DialogTipBinding
import com.xc.flutter.photo.flutter_photo_frame.extension.dp

class TipDialog(
    private val des: String = "",
    private val sureDes: String = "",
    val block: (() -> Unit)? = null
) : BaseDialog<DialogTipBinding>() {
    override fun initWidth(): Int {
        return 285.dp
    }

    override fun initData() {
        dialog?.setCanceledOnTouchOutside(false)
        mBinding.tipContent.text = des
        // When sureDes is empty, the button keeps the text from its layout.
        if (sureDes.isNotEmpty()){
            mBinding.tipSure.text = sureDes
        }
        mBinding.tipSure.setOnClickListener {
            block?.invoke()
            dismiss()
        }
    }

}
