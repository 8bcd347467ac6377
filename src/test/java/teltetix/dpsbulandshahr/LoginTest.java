/*
 * Robolectric tests that drive the Login activity against a local SchoolWebservice server. Each
 * test starts the server and routes the app's HTTP traffic through it with the JVM proxy
 * properties. It launches Login with the permissions already granted, then checks dialogs, toasts,
 * started activities, stored preferences and the contact registrations the server recorded.
 * Replies arrive on other threads, so waitFor polls a condition while running main-thread work.
 * The @After hook stops the server, so every test must call startWebservice first.
 */
package teltetix.dpsbulandshahr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import teltetix.dpsbulandshahr.appprefrence.AppPreferences;
import webservice.SchoolWebservice;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Passed as Login's request in permissionsGrantedOrDenied, and granted in advance by launch so
     * Login does not stop at a permission request.
     */
    private static final String[] ASKED = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private SchoolWebservice webservice;

    private void startWebservice(String version) throws Exception {
        // Port 0 lets the OS choose a free port, and the bound port is read back from the server's
        // address on the next line.
        webservice = new SchoolWebservice(0, version);
        // Java's default proxy selector reads these properties, so requests for the school host
        // reach the local server, which matches only on the URL path.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + webservice.server.getAddress().getPort());
    }

    @After
    public void stopWebservice() {
        webservice.server.stop(0);
        // Clearing the host alone is enough, since the port property is used only together with a
        // host.
        System.clearProperty("http.proxyHost");
    }

    private static Login launch() {
        Application app = RuntimeEnvironment.getApplication();
        // Building with the launcher intent lets the first test check that Login is the manifest's
        // launcher activity.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        shadowOf(app).grantPermissions(ASKED);
        Login login = Robolectric.buildActivity(Login.class, launcher).setup().get();
        // Drops toasts raised during setup, such as the permissions message, so later checks see
        // only new ones.
        ShadowToast.reset();
        return login;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of a 10 ms sleep give about five seconds. A timeout returns quietly, so the
        // caller's next assertion reports the failure.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Idling runs work posted to the main thread, such as Volley's response callbacks.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void click(int button) {
        // Acts on the most recently shown dialog, then idles so the click handler has run before
        // the caller checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String next(Login login) throws InterruptedException {
        // Stops once Login either starts an activity or shows a toast. Peeking leaves the intent
        // queued so the next line can take it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        // Null means only a toast came, e.g. a validation message. Otherwise it gives the short
        // class name, such as .SampleActivity.
        return next == null ? null : next.getComponent().getShortClassName();
    }

    private static String login(Login login, String user, String password) throws InterruptedException {
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // Reset so next waits for a toast caused by this click, not an earlier one.
        ShadowToast.reset();
        login.findViewById(R.id.login).performClick();
        return next(login);
    }

    @Test
    public void launcherOpensLoginWithItsForm() throws Exception {
        startWebservice("1.0");
        Login login = launch();
        assertEquals(login.getComponentName(), login.getPackageManager().getLaunchIntentForPackage(login.getPackageName()).getComponent());
        assertTrue(login.findViewById(R.id.username).isShown());
        assertTrue(login.findViewById(R.id.password).isShown());
        assertTrue(login.findViewById(R.id.login).isShown());
    }

    @Test
    public void backAsksBeforeExiting() throws Exception {
        startWebservice("1.0");
        Login stays = launch();
        stays.onBackPressed();
        assertEquals("Do you  want to exit ?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(!stays.isFinishing() && shadowOf(stays).getNextStartedActivity() == null);

        Login exits = launch();
        exits.onBackPressed();
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(exits.isFinishing());
        assertTrue(shadowOf(exits).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void permissionsGrantedOrDenied() throws Exception {
        startWebservice("1.0");
        // Built without launch, so no permission has been granted and Login asks with request code
        // 20.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals(20, shadowOf(login).getLastRequestedPermission().requestCode);
        // One denied result (-1) among three grants is enough for the error toast.
        login.onRequestPermissionsResult(20, ASKED, new int[] {0, -1, 0});
        assertEquals(login.getString(R.string.runtime_permissions_txt), ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ASKED);
        // A second Login with every permission already held skips the request and reports success
        // at once.
        Robolectric.buildActivity(Login.class).setup();
        assertEquals("Permissions Received.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void versionCheckOffersUpdateOnlyForAnotherVersion() throws Exception {
        startWebservice("1.0");
        launch();
        // A condition that is never true waits the full five seconds, giving a late dialog time to
        // appear.
        waitFor(() -> false);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Stopped here so the 2.0 server can take over; the @After hook then stops that one.
        stopWebservice();

        startWebservice("2.0");
        Login login = launch();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=teltetix.dpsbulandshahr", shadowOf(login).getNextStartedActivity().getDataString());
    }

    @Test
    public void loginStoresAccountRegistersContactAndStaysSignedIn() throws Exception {
        startWebservice("1.0");
        Login login = launch();
        assertEquals(".SampleActivity", login(login, "asha", "asha123"));
        assertEquals("101", new AppPreferences(login).getStuID());
        // A second wait finds neither an intent nor a toast, which shows SampleActivity was
        // started only once. It times out after the full wait.
        assertNull(next(login)); // opened once
        // The query the server recorded carries the account's school, the student id and type S.
        assertEquals("school_id=1&userId=101&user_type=S", webservice.contacts.get(0));

        // A relaunch with the account stored goes straight to SampleActivity and registers the
        // contact again, making two records.
        assertEquals(".SampleActivity", next(launch()));
        assertEquals(2, webservice.contacts.size());

        assertEquals(".SampleActivity", login(login, "ravi", "ravi123"));
        assertEquals("201", new AppPreferences(login).getfid());
        // The third registration can arrive after SampleActivity starts, so the test waits for it.
        waitFor(() -> webservice.contacts.size() == 3);
        assertEquals("school_id=1&userId=201&user_type=F", webservice.contacts.get(2));
        // The second sign-in overwrote the stored type from S to F.
        assertEquals("F", new AppPreferences(login).getStatusType());
    }

    @Test
    public void loginRefusalsAndFailures() throws Exception {
        startWebservice("1.0");
        Login login = launch();
        assertNull(login(login, "", "asha123"));
        assertEquals("Enter Username", ShadowToast.getTextOfLatestToast());
        assertNull(login(login, "asha", ""));
        assertEquals("Enter Password", ShadowToast.getTextOfLatestToast());
        assertNull(login(login, "asha", "wrong"));
        assertEquals("Invalid Credential", ShadowToast.getTextOfLatestToast());

        // With the server stopped the request fails, and Login opens errorActivity.
        webservice.server.stop(0);
        assertEquals(".errorActivity", login(login, "asha", "asha123"));

        // With no active network Login opens noConnection.
        shadowOf((ConnectivityManager) login.getSystemService(Login.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(".noConnection", login(login, "asha", "asha123"));
    }
}
