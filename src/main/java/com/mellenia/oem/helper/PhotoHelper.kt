package com.mellenia.oem.helper

import android.app.Activity
import android.content.Context
import com.magic.imageselector.utils.ImageSelector

object PhotoHelper {

    fun openSelector(context: Context, requestCode: Int) {
        // context must be an Activity; any other Context throws ClassCastException.
        ImageSelector.a().b(false).a(context as Activity, requestCode)
    }

    fun openSelectorForActivity(context: Activity, requestCode: Int) {
        ImageSelector.a().f(false).d(true).a(true).a(context, requestCode);
    }

}
