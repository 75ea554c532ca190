/*
 * Shows a small modal loading dialog inflated from common_dialog_loading, sized and placed in
 * init; show and dismiss also start and stop a Lottie animation held in animationView.
 */
package com.zalraren.fusion.mall_repair.base

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import com.airbnb.lottie.LottieAnimationView
import com.blankj.utilcode.util.SizeUtils
import com.zalraren.fusion.mall_repair.R

class LoadingDialog(mContext: Context) : Dialog(mContext, R.style.MyLoadDialog) {
    private var animationView: LottieAnimationView? = null
    init {
        setContentView(
            (mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
            R.layout.common_dialog_loading, null))

        val dialogWindow = window
        // The window is made 90 by 90 dp, centered, with the background dimmed by 0.2; the
        // attributes are assigned back so the window applies them.
        dialogWindow?.attributes?.let {
            it.width = SizeUtils.dp2px(90f)
            it.height = SizeUtils.dp2px(90f)
            it.gravity = Gravity.CENTER
            it.dimAmount = 0.2f
            dialogWindow.attributes = it
        }
        setCanceledOnTouchOutside(false)
    }

    override fun dismiss() {
        // Any exception thrown while dismissing or cancelling the animation is caught here, so
        // callers never see it.
        try {
            super.dismiss()
            animationView!!.cancelAnimation()
        } catch (e: Exception) {
            return
        }
    }

    override fun show() {
        super.show()
        animationView?.let {
            if (!it.isAnimating()) it.playAnimation()
        }
    }
}
