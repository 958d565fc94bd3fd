// Stand-in for the Meiqia customer-chat SDK (com.meiqia.core.MQManager), which no registry here
// serves: there is no chat service here, so its members do nothing.
package com.meiqia.core;

import android.content.Context;

public class MQManager {
    private static MQManager instance;

    public static MQManager getInstance(Context context) {
        if (instance == null) {
            instance = new MQManager();
        }
        return instance;
    }

    public void closeMeiqiaService() {
    }
}
