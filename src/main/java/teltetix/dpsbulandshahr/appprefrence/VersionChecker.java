/*
 * Compares the installed versionName with the version the school webservice reports and, when they
 * differ, offers a dialog that opens the app's store page. execute sends one GET with Volley,
 * whose listener runs on the main thread, and it reads the version field of the first array
 * element. Parse failures, an unknown package name and network errors all end without any message.
 */
package teltetix.dpsbulandshahr.appprefrence;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;

public class VersionChecker {
    private Activity activity;

    public VersionChecker(Activity activity) {
        this.activity = activity;
    }

    public void execute() {
        String url = "http://school-app.example/webservice.asmx/app_version";
        // Each call makes a fresh queue and both callbacks stop it, so the queue lives for this
        // one request only.
        final RequestQueue queue = Volley.newRequestQueue(activity);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Stopped before parsing, so the queue's threads end whether the parsing below
                // succeeds or throws.
                queue.stop();
                try {
                    String version = new JSONArray(s).getJSONObject(0).getString("version");
                    String installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
                    // The comparison is exact string equality, so any difference prompts, older or
                    // newer: server 2.0 against installed 1.0 prompts, 1.0 against 1.0 does not,
                    // and 1.00 against 1.0 also prompts.
                    if (!version.equals(installed)) {
                        showUpdateDialog();
                    }
                } catch (JSONException | PackageManager.NameNotFoundException e) {
                }
            }
        }, error -> queue.stop());
        queue.add(request);
    }

    private void showUpdateDialog() {
        new AlertDialog.Builder(activity)
                .setMessage("A new version of the app is available.")
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The market scheme is handled by an installed store app; the id is this
                        // app's own package name.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }
}
