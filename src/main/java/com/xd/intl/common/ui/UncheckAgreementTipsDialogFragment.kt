/*
 * Shows a scrollable tip about the agreement with two buttons, and reports the user's choice to a
 * listener as a boolean. The positive button reports true; the negative button and back press
 * report false. Both buttons dismiss the dialog after notifying. The listener is held only as a
 * field, so an instance created without newInstance reports nothing.
 */
package com.xd.intl.common.ui

import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.TextView
import com.xd.intl.common.R
import com.xd.intl.common.base.BaseDialogFragment
import com.xd.intl.common.utils.Res

class UncheckAgreementTipsDialogFragment : BaseDialogFragment() {

    companion object {
        const val TAG = "UncheckAgreementTipsDialogFragment"

        fun newInstance(listener: IButtonClickListener?): UncheckAgreementTipsDialogFragment =
            UncheckAgreementTipsDialogFragment().apply { buttonClickListener = listener }
    }

    interface IButtonClickListener {
        fun onButtonClick(isPositiveButton: Boolean)
    }

    private var buttonClickListener: IButtonClickListener? = null

    override fun getLayoutResId(): Int {
        return R.layout.dialog_agreement_disagree_tips
    }

    override fun initView(view: View) {
        view.findViewById<TextView?>(R.id.tv_tips)?.apply {
            text = Res.getStringValue(activity, "xdg_agreement_agree_all_dialog_content")
            // Lets long tip text scroll inside the TextView instead of being cut off.
            movementMethod = ScrollingMovementMethod.getInstance()
        }

        view.findViewById<TextView?>(R.id.btn_disagree)?.apply {
            text = Res.getStringValue(activity, "xdg_agreement_agree_all_dialog_negative_button")
            setOnClickListener {
                buttonClickListener?.onButtonClick(false)
                // Allowing state loss lets the dialog close even after the host has saved its
                // state.
                dismissAllowingStateLoss()
            }
        }

        view.findViewById<TextView?>(R.id.btn_check_protocol)?.apply {
            text = Res.getStringValue(activity, "xdg_agreement_agree_all_dialog_positive_button")
            setOnClickListener {
                buttonClickListener?.onButtonClick(true)
                dismissAllowingStateLoss()
            }
        }
    }

    override fun onDialogBackPressed() {
        // Back press counts as declining, the same as the negative button.
        buttonClickListener?.onButtonClick(false)
        super.onDialogBackPressed()
    }
}
