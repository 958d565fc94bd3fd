/*
 * Starts the ImageSelector picker with the caller's request code.
 */
package com.mellenia.oem.helper

import android.app.Activity
import android.content.Context
import com.magic.imageselector.utils.ImageSelector

object PhotoHelper {

    fun openSelector(context: Context, requestCode: Int) {
        // The Activity cast throws ClassCastException for any other context.
        ImageSelector.builder().useCamera(false).start(context as Activity, requestCode)
    }

    fun openSelectorForActivity(context: Activity, requestCode: Int) {
        // Single image, preview on, no cropping.
        ImageSelector.builder().setCrop(false).setSingle(true).canPreview(true).start(context, requestCode);
    }

}
