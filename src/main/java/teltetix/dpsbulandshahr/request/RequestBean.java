/*
 * Holds an Activity given through setActivity; the class offers no way to read it back.
 */
package teltetix.dpsbulandshahr.request;

import android.app.Activity;

public class RequestBean {
    private Activity activity;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
