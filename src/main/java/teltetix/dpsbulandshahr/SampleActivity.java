/*
 * Screen Login opens after a successful sign-in. One TextView built in code is its whole content,
 * with no layout resource.
 */
package teltetix.dpsbulandshahr;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class SampleActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Welcome! You are signed in.");
        setContentView(text);
    }
}
