// Stand-in for the imageselector library (com.magic.imageselector), whose own gallery screen picks
// photos. Here start() opens ImageSelectorActivity, which hands the choice to the system picker
// (ACTION_GET_CONTENT) and returns the picked image as the library does: a file path in the
// string list extra SELECT_RESULT. Crop, camera and preview are not offered.
package com.magic.imageselector.utils;

import android.app.Activity;
import android.content.Intent;

import com.magic.imageselector.ImageSelectorActivity;

public class ImageSelector {
    public static final String SELECT_RESULT = "select_result";

    public static ImageSelectorBuilder builder() {
        return new ImageSelectorBuilder();
    }

    public static class ImageSelectorBuilder {
        private boolean single;

        public ImageSelectorBuilder setCrop(boolean crop) {
            return this;
        }

        public ImageSelectorBuilder useCamera(boolean useCamera) {
            return this;
        }

        public ImageSelectorBuilder setSingle(boolean single) {
            this.single = single;
            return this;
        }

        public ImageSelectorBuilder canPreview(boolean canPreview) {
            return this;
        }

        public void start(Activity activity, int requestCode) {
            Intent intent = new Intent(activity, ImageSelectorActivity.class);
            intent.putExtra(ImageSelectorActivity.EXTRA_SINGLE, single);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
