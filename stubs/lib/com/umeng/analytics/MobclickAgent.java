// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent), which no registry here serves:
// events are counted by nothing here, so onEvent does nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onEvent(Context context, String eventId) {
    }
}
