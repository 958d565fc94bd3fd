// Stand-in for com.scwang.smartrefresh:SmartRefreshLayout 1.x (no registry serves it here).
// The app only finds it by id and holds it as a type; no member is called, so it is a plain
// container view.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SmartRefreshLayout extends FrameLayout {

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
