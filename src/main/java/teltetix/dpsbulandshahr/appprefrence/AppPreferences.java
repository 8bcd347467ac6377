/*
 * Reads and writes the signed-in account's fields as strings in the private SharedPreferences file
 * named AppPreferences, one key per field. Getters return an empty string when a key was never
 * set. Setters all go through put. Only four keys have getters; the other setters write keys this
 * class never reads back.
 */
package teltetix.dpsbulandshahr.appprefrence;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    private SharedPreferences prefs;

    public AppPreferences(Context context) {
        prefs = context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
    }

    private void put(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // later getter in the same process already sees the new value.
        prefs.edit().putString(key, value).apply();
    }

    public String getStuID() { return prefs.getString("stu_id", ""); }
    public String getfid() { return prefs.getString("f_id", ""); }
    public String getStatusType() { return prefs.getString("type_status", ""); }
    public String getSchoolID() { return prefs.getString("school_id", ""); }

    public void setStuID(String value) { put("stu_id", value); }
    public void setfid(String value) { put("f_id", value); }
    public void setStatusType(String value) { put("type_status", value); }
    public void setSchoolID(String value) { put("school_id", value); }
    public void setSceID(String value) { put("sec_id", value); }
    public void setStatffID(String value) { put("staff_u_id", value); }
    public void setschoolname(String value) { put("schoolname", value); }
    public void setimagePath(String value) { put("image_path", value); }
    public void setUserName(String value) { put("username", value); }
    public void setRegNo(String value) { put("reg_no", value); }
}
