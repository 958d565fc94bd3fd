/*
 * Shows popup windows over an anchor view and reports the user's choice back through
 * ClickStateCallback or a lambda. Each method builds a fresh window and fills its title, text and
 * button labels from string resources unless the caller overrides them. It then shows the window
 * with showAtLocation, centred except for the bottom-anchored password keypad, and wires button
 * listeners that dismiss the window and notify the caller. No state is kept between calls.
 */
package com.mellenia.oem.helper

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import com.mellenia.oem.R
import com.mellenia.oem.data.UserAccount
import com.seldenix.common.dialog.PromptWindow
import com.seldenix.common.dialog.VerifyPasswordWindow
import com.seldenix.common.ext.showToast
import com.seldenix.common.utils.UtilSystem
import com.seldenix.common.views.pswkeyboard.OnPasswordInputFinish
import com.seldenix.common.views.pswkeyboard.widget.PopEnterPassword

object DialogHelper {

    /**
     * Single-button notice; the callback, if given, receives true when the user confirms, and
     * there is no path that reports false.
     */
    fun showMessage(
        context: Context,
        view: View,
        content: String,
        callback: ClickStateCallback? = null,
        confirmText: String = context.getString(R.string.str_confirm),
        title: String = context.getString(R.string.str_tips),
    ) {
        val promptWindow = PromptWindow(context)
        promptWindow.setTitle(title)
        promptWindow.setContent(content)
        promptWindow.setOkText(confirmText)
        promptWindow.okButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(viewConfirm: View) {
                promptWindow.dismiss()
                callback?.onStateChanged(true)
            }
        })
        promptWindow.showAtLocation(view, Gravity.CENTER, 0, 0)
    }


    /**
     * Fixed notice with no callback, so the OK button only dismisses the window.
     */
    fun showTooManyAccounts(
        context: Context,
        view: View,
    ) {
        val promptWindow = PromptWindow(context)
        promptWindow.setTitle(context.getString(R.string.str_tips))
        promptWindow.setContent(context.getString(R.string.str_too_much_accounts))
        promptWindow.setOkText(context.getString(R.string.str_confirm))
        promptWindow.okButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(viewConfirm: View) {
                promptWindow.dismiss()
            }
        })
        promptWindow.showAtLocation(view, Gravity.CENTER, 0, 0)
    }

    /**
     * cancelCallback receives both outcomes: true from the confirm button and false from the
     * cancel button.
     */
    fun showConfirmCancel(
        context: Context, view: View, content: String,
        cancelCallback: ClickStateCallback?,
        confirmText: String = context.getString(R.string.str_confirm),
        cancelText: String = context.getString(R.string.str_cancel),
    ) {
        val promptWindow = PromptWindow(context)
        promptWindow.setTitle(context.getString(R.string.str_tips))
        promptWindow.setContent(content)
        promptWindow.centerContent()
        promptWindow.setOkText(confirmText)
        promptWindow.setCancelText(cancelText)
        promptWindow.showAtLocation(view, Gravity.CENTER, 0, 0)
        promptWindow.okButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(viewConfirm: View?) {
                promptWindow.dismiss()
                cancelCallback?.onStateChanged(true)
            }
        })
        promptWindow.cancelButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(viewConfirm: View?) {
                promptWindow.dismiss()
                cancelCallback?.onStateChanged(false)
            }
        })
    }

    fun showVerifyPassword(
        context: Context,
        view: View,
        account: UserAccount,
        callback: ClickStateCallback?,
    ) {
        val promptWindow = VerifyPasswordWindow(context)
        promptWindow.setTitle(context.getString(R.string.str_input_password))
        promptWindow.setOkText(context.getString(R.string.str_confirm))
        promptWindow.setCancelText(context.getString(R.string.str_cancel))
        promptWindow.showPasswordInput()
        promptWindow.showAtLocation(view, Gravity.CENTER, 0, 0)
        promptWindow.okButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val password = promptWindow.password
                // The typed password goes through UtilSystem.encodePassword and is compared with
                // account.password, so the stored value must already be in encoded form;
                // TextUtils.equals also treats two nulls as equal.
                if (TextUtils.equals(UtilSystem.encodePassword(password), account.password)) {
                    promptWindow.dismiss()
                    callback?.onStateChanged(true)
                } else {
                    val error = context.getString(R.string.str_password_not_correct)
                    // On a mismatch the window stays open for another attempt and no callback
                    // fires.
                    this@DialogHelper.showToast(context, error)
                }
            }
        })
        promptWindow.cancelButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Cancel reports false before dismissing, the reverse of the order on the confirm
                // path.
                callback?.onStateChanged(false)
                promptWindow.dismiss()
            }
        })
    }

    /**
     * Collects a password on the keypad popup and hands the raw string to confirmCallback; nothing
     * is reported if the popup closes any other way.
     */
    fun showPasswordInput(
        context: Context,
        view: View,
        confirmCallback: (String) -> Unit,
        title: String = context.getString(R.string.str_set_funds_password),
        isRegister: Boolean = false,
    ) {
        val passwordDialog = PopEnterPassword(context)
        passwordDialog.setTitle(title)
        // Passes !isRegister to setCancelable, so registration calls ask for a popup that cannot
        // be cancelled.
        passwordDialog.setCancelable(!isRegister)
        passwordDialog.showAtLocation(view, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
        passwordDialog.setOnPasswordInputFinish(object : OnPasswordInputFinish {
            override fun inputFinish(password: String) {
                passwordDialog.dismiss()
                confirmCallback.invoke(password)
            }
        })
    }


}
