/*
 * Base activity that asks for runtime permissions and calls the subclass's onPermissionsGranted
 * once all of them are held, either at once or after the user answers. A denial shows the string
 * resource saved by requestAppPermissions as a long toast.
 */
package teltetix.dpsbulandshahr;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

public abstract class RuntimePermissionsActivity extends Activity {
    private int mErrorString;

    public abstract void onPermissionsGranted(int requestCode);

    public void requestAppPermissions(final String[] requestedPermissions, final int stringId, final int requestCode) {
        mErrorString = stringId;
        for (String permission : requestedPermissions) {
            // One missing permission is enough to ask for the whole array again, and the answer
            // arrives in onRequestPermissionsResult.
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(requestedPermissions, requestCode);
                return;
            }
        }
        onPermissionsGranted(requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starting from length > 0 makes an empty result array, as Android gives for a cancelled
        // request, count as denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            onPermissionsGranted(requestCode);
        } else {
            Toast.makeText(this, mErrorString, Toast.LENGTH_LONG).show();
        }
    }
}
