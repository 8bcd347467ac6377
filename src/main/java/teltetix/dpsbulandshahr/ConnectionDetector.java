/*
 * Wraps the Android Context passed in at construction, kept in a private field.
 */
package teltetix.dpsbulandshahr;

import android.content.Context;

public class ConnectionDetector {
    private Context context;

    public ConnectionDetector(Context context) {
        this.context = context;
    }
}
