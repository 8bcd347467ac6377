/*
 * Shown when Login finds no active network. Its only view is a TextView built in code telling the
 * user so.
 */
package teltetix.dpsbulandshahr;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class noConnection extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("No internet connection.");
        setContentView(text);
    }
}
