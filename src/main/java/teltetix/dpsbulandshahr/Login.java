/*
 * Signs a user in to the school web service and then registers a contact record before moving on
 * to SampleActivity. onCreate asks for camera and storage permissions, starts a version check and
 * builds the Volley queue and helpers. If preferences already hold a student or family id, it
 * calls createContact at once. Otherwise the login button checks for a network, validates both
 * fields and sends a GET login request. On a status of "1" it copies the returned fields into
 * AppPreferences by user type, then calls createContact. Both requests share one RequestQueue,
 * which onDestroy stops.
 */
package teltetix.dpsbulandshahr;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import teltetix.dpsbulandshahr.appprefrence.AppPreferences;
import teltetix.dpsbulandshahr.appprefrence.VersionChecker;
import teltetix.dpsbulandshahr.request.RequestBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends RuntimePermissionsActivity {
    /**
     * Request code handed to requestAppPermissions, so the permission result can be matched to
     * this request.
     */
    private static final int REQUEST_PERMISSIONS = 20;
    ConnectionDetector cd;
    /**
     * The single queue used by both the login and createContact requests; it is created in
     * onCreate and stopped in onDestroy, so nothing may be queued before onCreate has run.
     */
    RequestQueue requestQueue;
    private Button login;
    private RequestBean requestBean;
    /**
     * Holds the session ids. A non-empty student id or family id is what onCreate treats as
     * already signed in, and createContact reads the status type and ids from here.
     */
    private AppPreferences appPreferences;
    EditText username,password;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        // The string resource supplies the rationale text the base activity shows with the
        // permission request.
        super.requestAppPermissions(new
                String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}
                , R.string.runtime_permissions_txt
                ,REQUEST_PERMISSIONS);
        setContentView(R.layout.activity_login);
        // The version check runs as a separate task; setup below carries on without waiting for
        // its result.
        new VersionChecker(this).execute();
        // The queue and preferences must exist before the stored-login check below, because
        // createContact uses both.
        requestQueue= Volley.newRequestQueue(this);
        requestBean=new RequestBean();
        requestBean.setActivity(this);
        cd = new ConnectionDetector(getApplicationContext());
        appPreferences = new AppPreferences(this);
        username=findViewById(R.id.username);
        password=findViewById(R.id.password);


        // Already logged in: register the contact and go straight on
        if (!(appPreferences.getStuID().equals("")) || !(appPreferences.getfid().equals(""))) {
            // Every callback in createContact starts SampleActivity, so a stored session skips the
            // form even though the button listener is still wired up below.
            createContact();
        }
      login= findViewById(R.id.login);

       login.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {

               // Connectivity is checked on each tap, not once at startup; a null NetworkInfo
               // means there is no active network.
               ConnectivityManager connManager = (ConnectivityManager) getApplication().getSystemService(CONNECTIVITY_SERVICE);
               NetworkInfo info = connManager.getActiveNetworkInfo();
               if (info != null && info.isConnectedOrConnecting()) {
                   // Only the exact empty string is rejected, so a value of just spaces passes
                   // this check and is sent.
                   if(username.getText().toString().equals(""))
                   {
                       Toast.makeText(getApplicationContext(), "Enter Username", Toast.LENGTH_SHORT).show();
                   }
                   else if(password.getText().toString().equals(""))
                       Toast.makeText(getApplicationContext(), "Enter Password", Toast.LENGTH_SHORT).show();
                   else{

                       // Single quotes are removed before URI encoding, so an input of ab'c is
                       // sent as abc; both credentials travel as query parameters of a GET
                       // request.
                       String url = "http://school-app.example/webservice.asmx/app_login?user=" + Uri.encode(username.getText().toString().replace("'","")) + "&password=" + Uri.encode(password.getText().toString().replace("'",""));


                       StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                           @Override
                           public void onResponse(String s) {
                               try {
                                   // The response must be a JSON array whose first element is the
                                   // result object; an empty array makes get(0) throw
                                   // JSONException, which lands in the catch block.
                                   JSONArray responseArray = new JSONArray(s);
                                   JSONObject c = new JSONObject(responseArray.get(0).toString());

                                   // c.get throws JSONException for a missing key. Both sts and
                                   // type_status must therefore be present even on a failed login,
                                   // or the user sees errorActivity instead of the
                                   // invalid-credential toast.
                                   String sts=c.get("sts").toString();

                                   String type_status=c.get("type_status").toString();
                                   // Only sts equal to "1" counts as success; any other value
                                   // shows the toast and stores nothing.
                                   if(sts.equals("1"))
                                   {
                                       // A student login needs all eight fields below. Every get
                                       // runs before the first setter, so a missing key stops the
                                       // branch before anything is stored, and createContact later
                                       // sends stu_id as userId because the type is S.
                                       if (type_status.equals("S")) {

                                           String stu_id = c.get("stu_id").toString();
                                           String sec_id = c.get("sec_id").toString();
                                           String schoolID = c.get("school_id").toString();
                                           String schoolname = c.get("schoolname").toString();
                                           String staff_u_id = c.get("staff_u_id").toString();
                                           String image_path = c.get("image_path").toString();
                                           String u_name = c.get("username").toString();
                                           String reg_no = c.get("reg_no").toString();

                                           appPreferences.setStuID(stu_id);
                                           appPreferences.setSchoolID(schoolID);
                                           appPreferences.setStatusType(type_status);
                                           appPreferences.setSceID(sec_id);
                                           appPreferences.setStatffID(staff_u_id);
                                           appPreferences.setschoolname(schoolname);
                                           appPreferences.setimagePath(image_path);
                                           appPreferences.setUserName(u_name);
                                           appPreferences.setRegNo(reg_no);

                                       } else if (type_status.equals("F")) {

                                           // f_id is stored with setfid and becomes the userId
                                           // that createContact sends for any type other than S.
                                           String fid = c.get("f_id").toString();
                                           String schoolID = c.get("school_id").toString();
                                           String schoolname = c.get("schoolname").toString();
                                           String staff_u_id = c.get("staff_u_id").toString();


                                           appPreferences.setfid(fid);
                                           appPreferences.setSchoolID(schoolID);
                                           appPreferences.setStatffID(staff_u_id);
                                           appPreferences.setschoolname(schoolname);
                                           appPreferences.setStatusType(type_status);
                                       } else if (type_status.equals("F")) {

                                           String fid = c.get("f_id").toString();
                                           String schoolID = c.get("school_id").toString();
                                           String schoolname = c.get("schoolname").toString();
                                           String staff_u_id = c.get("staff_u_id").toString();
                                           appPreferences.setfid(fid);
                                           appPreferences.setSchoolID(schoolID);
                                           appPreferences.setStatffID(staff_u_id);
                                           appPreferences.setschoolname(schoolname);
                                           appPreferences.setStatusType(type_status);

                                       } else if (type_status.equals("PR")) {

                                           // PR stores the same four fields as the F branch, so
                                           // createContact also sends f_id for it.
                                           String fid = c.get("f_id").toString();
                                           String schoolID = c.get("school_id").toString();
                                           String schoolname = c.get("schoolname").toString();
                                           String staff_u_id = c.get("staff_u_id").toString();
                                           appPreferences.setfid(fid);
                                           appPreferences.setSchoolID(schoolID);
                                           appPreferences.setStatffID(staff_u_id);
                                           appPreferences.setschoolname(schoolname);
                                           appPreferences.setStatusType(type_status);

                                       }
                                       // Runs for any sts of "1", including a type_status that
                                       // matches no branch; in that case nothing new is stored and
                                       // the request uses whatever ids preferences already hold.
                                       createContact();

                                   }else{
                                       Toast.makeText(getApplicationContext(), "Invalid Credential", Toast.LENGTH_SHORT).show();
                                   }


                               } catch (JSONException e) {
                                   // Unparsable JSON, an empty array or a missing key opens
                                   // errorActivity.
                                   Intent intent=new Intent(Login.this,errorActivity.class);
                                   startActivity(intent);
                               }

                           }
                       },new Response.ErrorListener() {
                           @Override
                           public void onErrorResponse(VolleyError error) {
                               // Volley calls this for network failures and for HTTP error
                               // responses, so those also lead to errorActivity.
                               Intent intent=new Intent(Login.this,errorActivity.class);
                               startActivity(intent);
                           }
                       });
                       requestQueue.add(request);


                   }
               } else {
                   // With no active or connecting network, noConnection is opened and no request
                   // is queued.
                   Intent intent = new Intent(Login.this, noConnection.class);
                   startActivity(intent);

               }
           }
       });
    }



    @Override
    public void onPermissionsGranted(int requestCode) {
        // Only a toast is shown; nothing else here depends on the permissions being granted.
        Toast.makeText(this, "Permissions Received.", Toast.LENGTH_LONG).show();

    }
    @Override
    public void onBackPressed() {

        // Back press asks for confirmation instead of closing the activity directly.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("Do you  want to exit ?")

                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Login.this.finish(); //exit from system
                        // After finishing, the home intent sends the user to the launcher;
                        // FLAG_ACTIVITY_NEW_TASK lets it start as its own task.
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            // Choosing No just dismisses the dialog and leaves the activity as it was.
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();
        return;

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the shared queue halts processing of the login and contact requests started
        // from this activity.
        requestQueue.stop();
    }
    /**
     * Registers the signed-in user with the service, then opens SampleActivity whether the call
     * succeeds, returns unparsable data or fails, so reaching the main screen never depends on
     * this request.
     */
    public void createContact(){
        String url = "";

        // The status type chooses the id. S sends the student id, and every other type, including
        // an empty one, sends the family id. For example, status S with school 7 and student 42
        // gives school_id=7&userId=42&user_type=S.
        if (appPreferences.getStatusType().equals("S")){
            url = "http://school-app.example/webservice.asmx/createContact?school_id="+appPreferences.getSchoolID()+"&userId="+appPreferences.getStuID()+"&user_type="+ appPreferences.getStatusType();
        }else {
            url = "http://school-app.example/webservice.asmx/createContact?school_id="+appPreferences.getSchoolID()+"&userId="+appPreferences.getfid()+"&user_type="+appPreferences.getStatusType();
        }

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONArray responseArray = new JSONArray(s);
                    // An empty array or a missing sts key throws here, but the catch block opens
                    // the same activity, so parsing only decides which branch starts it.
                    JSONObject c = new JSONObject(responseArray.get(0).toString());
                    c.get("sts").toString();

                    Intent intent=new Intent(Login.this,SampleActivity.class);
                    startActivity(intent);
                } catch (JSONException e) {
                    Intent intent=new Intent(Login.this,SampleActivity.class);
                    startActivity(intent);
                }

            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Even a network or HTTP error continues to SampleActivity, keeping sign-in from
                // being blocked by this call.
                Intent intent=new Intent(Login.this,SampleActivity.class);
                startActivity(intent);
            }
        });
        // Queued on the same queue as the login request, so it is stopped along with it in
        // onDestroy.
        requestQueue.add(request);
    }


}
