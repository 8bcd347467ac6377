/*
 * Shown when a login request fails on the network side. Its whole content is one TextView built in
 * code with a generic retry message.
 */
package teltetix.dpsbulandshahr;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class errorActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Something went wrong. Please try again.");
        setContentView(text);
    }
}
