/*
 * Stores the texts and handlers set by newInstance in fields, fills the layout's views from them
 * in initView, and sends every button or back press through handle. A handler returning true keeps
 * the dialog open. A missing handler, or one returning false or anything else, closes it.
 */
package com.xd.intl.common.widget

import android.view.View
import android.widget.TextView
import com.xd.intl.common.R
import com.xd.intl.common.base.BaseDialogFragment

/**
 * A simple dialog: title, content and up to two buttons. A button's handler returns true to keep
 * the dialog open; otherwise the dialog closes after it.
 */
class XDCommonDialog : BaseDialogFragment() {
    private var title: CharSequence = ""
    private var content: CharSequence = ""
    private var cancelableByBack = true
    private var negativeText: String = ""
    private var positiveText: String = ""
    private var onNegative: (() -> Boolean)? = null
    /**
     * Runs only for the back press, and only while cancelableByBack is true.
     */
    private var onClose: (() -> Boolean)? = null
    private var onPositive: (() -> Boolean)? = null

    companion object {
        /**
         * JvmOverloads lets Java callers omit the trailing handlers, which default to null and so
         * simply close the dialog.
         */
        @JvmStatic
        @JvmOverloads
        fun newInstance(
            title: CharSequence,
            content: CharSequence,
            cancelable: Boolean,
            negativeText: String,
            positiveText: String,
            onNegative: (() -> Boolean)? = null,
            onClose: (() -> Boolean)? = null,
            onPositive: (() -> Boolean)? = null
        ): XDCommonDialog = XDCommonDialog().also {
            it.title = title
            it.content = content
            it.cancelableByBack = cancelable
            it.negativeText = negativeText
            it.positiveText = positiveText
            it.onNegative = onNegative
            it.onClose = onClose
            it.onPositive = onPositive
        }
    }

    override fun getLayoutResId(): Int = R.layout.xdg_simple_dialog

    /**
     * Each view is looked up as nullable, so a layout lacking one still works without it.
     */
    override fun initView(view: View) {
        view.findViewById<TextView?>(R.id.tv_dialog_title)?.text = title
        view.findViewById<TextView?>(R.id.tv_dialog_content)?.text = content
        view.findViewById<TextView?>(R.id.tv_left_button)?.apply {
            // An empty negative text hides the left button. The right button always shows, even
            // with empty text.
            visibility = if (negativeText.isEmpty()) View.GONE else View.VISIBLE
            text = negativeText
            setOnClickListener { handle(onNegative) }
        }
        view.findViewById<TextView?>(R.id.tv_right_button)?.apply {
            text = positiveText
            setOnClickListener { handle(onPositive) }
        }
    }

    private fun handle(action: (() -> Boolean)?) {
        // A null handler gives null, which is not true, so the dialog closes.
        if (action?.invoke() != true) {
            // dismissAllowingStateLoss does not throw when the state was already saved, e.g. when
            // a handler finishes after the activity stopped.
            dismissAllowingStateLoss()
        }
    }

    override fun onDialogBackPressed() {
        // A non-cancelable dialog ignores back entirely, and onClose is not called.
        if (cancelableByBack) {
            handle(onClose)
        }
    }
}
