// Stand-in for the gallery picker library com.tangxiaolv.telegramgallery (not served):
// keeps the open picker screens so the app can close them.
package com.tangxiaolv.telegramgallery;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivitiesManager {

    private static final ActivitiesManager INSTANCE = new ActivitiesManager();
    final List<Activity> open = new ArrayList<>();

    public static ActivitiesManager getInstance() {
        return INSTANCE;
    }

    /** Closes every open picker screen without a result. */
    public void finishWithOutData() {
        for (Activity activity : new ArrayList<>(open)) {
            activity.finish();
        }
        open.clear();
    }
}
