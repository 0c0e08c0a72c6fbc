/*
 * Runs the school login screen and routes a successful login to the next screen. On create,
 * initUnit asks for the phone-state and call permissions on newer Android versions and binds the
 * shared "MLS" preferences to GlobalDeclarations. It also offers school codes from earlier logins,
 * read from the "users" preferences, as autocomplete suggestions. Pressing login checks that both
 * fields are non-blank and that the network is up, then SchoolDetails fetches the validation URL
 * off the main thread and parses the JSON reply back on it. A rejected login shows the server's
 * message. An accepted one remembers the school code, saves the device id and school details to
 * the preferences, and opens registration or the dashboard depending on the enrollment flag.
 */
package in.zalralio.education.middaymeal.school;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import in.zalralio.education.middaymeal.school.utils.CFSSLog;
import in.zalralio.education.middaymeal.school.utils.GlobalDeclarations;
import in.zalralio.education.middaymeal.school.utils.Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class LandingActivity extends Activity{
    AutoCompleteTextView schoolCode;
    EditText password;
    Button login_button;
    TextView validationMessage,helpDesk;

    TelephonyManager telephonyManager;

    SharedPreferences.Editor usersEditor;
    SharedPreferences usersPreferences;
    /**
     * Stays null until initUnit reads the stored school codes; it is null when no login has
     * succeeded yet.
     */
    Set<String> usersSet=null;
    ArrayAdapter<String> usersAdapter;

    String Deviceid;



    /**
     * Spinner shown while the validation request runs and dismissed when its result arrives.
     */
    ProgressDialog dialogForClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_landing);

        initUnit();
        login_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ValidateSchoolDetails())
                {
                    if(Utils.checkInternetConnection(LandingActivity.this))
                    {
                         // Both the code and the password are encoded with Uri.encode so that
                         // characters such as & or spaces cannot break the query; for example,
                         // "a&b" is sent as "a%26b".
                         new SchoolDetails().execute("http://api.school-meals.example/services/school/schoolvalidation?username="+Uri.encode(schoolCode.getText().toString())+"&"+"password="+Uri.encode(password.getText().toString()));
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext() ,"No network! Please enable Internet on your mobile", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Reads the telephony device id and saves it under "deviceid". This relies on
     * GlobalDeclarations.editor, so it must run after initUnit has assigned it.
     */
    private void getDeviceID()
    {
        telephonyManager=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

        try {
            Deviceid =  telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            // refused without the phone state permission: the device id stays null
        }

        GlobalDeclarations.editor.putString("deviceid", Deviceid);

        GlobalDeclarations.editor.commit();

        Log.d("MIDDAY",""+Deviceid);
    }

    private void initUnit() {

        // Runtime permissions apply only above LOLLIPOP_MR1 (API 22). Two separate requests are
        // issued, with request codes 10 and 20, and each is made only for a permission that has
        // not yet been granted.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 10);
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CALL_PHONE},20);
        }


        // This must come before getDeviceID and onPostExecute, which both write through
        // GlobalDeclarations.editor.
        GlobalDeclarations.preferences = getSharedPreferences("MLS",Context.MODE_PRIVATE);
        Log.d("MIDDAY",""+GlobalDeclarations.preferences);
        GlobalDeclarations.editor = GlobalDeclarations.preferences.edit();
        Log.d("MIDDAY",""+GlobalDeclarations.editor);

        login_button=(Button)findViewById(R.id.login_button);

        schoolCode=(AutoCompleteTextView)findViewById(R.id.school_code);

        validationMessage=(TextView)findViewById(R.id.validation_message);

        password=(EditText) findViewById(R.id.password);

        helpDesk=(TextView)findViewById(R.id.help_desk);


        // A separate "users" preferences file holds the set of school codes that have logged in
        // successfully.
        usersPreferences = getSharedPreferences("users", MODE_PRIVATE);
        usersEditor = usersPreferences.edit();
        // getStringSet returns the null default when the key is absent, so suggestions exist only
        // after at least one accepted login.
        usersSet=usersPreferences.getStringSet("schoolcode",null);

        if(usersSet!=null)
        {

            Log.d("MIDDAY",""+usersSet.size());

            // Copies the set into a list because ArrayAdapter takes a List; the order follows the
            // set's iteration order.
            List<String> list = new ArrayList<String>();
            for(String user : usersSet){
                list.add(user);
                Log.d("MIDDAY",user);
            }


            usersAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.layout_user, list);

            schoolCode.setAdapter(usersAdapter);
            // A threshold of 1 shows the suggestions after the first character is typed.
            schoolCode.setThreshold(1);


        }

        dialogForClass = new ProgressDialog(this);
        dialogForClass.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialogForClass.setMessage("Please wait. We are fetching your school information");
        dialogForClass.setTitle("MID DAY MEALS");
        // The spinner can be cancelled, but the request keeps running; onPostExecute handles this
        // by dismissing it only if it is still showing.
        dialogForClass.setCancelable(true);

        helpDesk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent helpDesk=new Intent(LandingActivity.this,HelpDesk.class);
                startActivity(helpDesk);

            }
        });
    }

    /**
     * Returns true only when both trimmed fields are non-empty. Only the first empty field is
     * flagged, so an input of "   " in the school code flags that field and leaves the password
     * field unchecked.
     */
    private boolean ValidateSchoolDetails() {//Validations for login
        boolean isCheck = false;


        if (schoolCode.getText().toString().trim().length() == 0)
            setFocus(schoolCode ,getResources().getString( R.string.error_username));
        else if (password.getText().toString().trim().length() == 0)
            setFocus(password ,getResources().getString( R.string.error_password));
        else
            isCheck = true;
        return isCheck;
    }

    /**
     * Casts the view to EditText; both callers pass EditText instances, since AutoCompleteTextView
     * is a subclass of EditText.
     */
    protected void setFocus(final View view ,final String focusMsg) {
        view.requestFocus();
        ((EditText) view).setError(focusMsg);
    }

    @Override
    public void onBackPressed() {

        Log.d("MIDDAY","BACK PRESSED");

        // Asks for confirmation before leaving. YES finishes this activity and every activity
        // below it in the task, then ends the process; NO only closes the dialog.
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Exit")
                .setMessage("Are you sure?")
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stop the activity
                        LandingActivity.this.finish();
                        finishAffinity();
                        System.exit(0);
                    }

                })
                .setNegativeButton("NO", null)
                .show();
    }

    /**
     * Fetches the validation URL in the background and handles the reply on the main thread; it
     * takes the full URL as its only parameter.
     */
    class SchoolDetails extends AsyncTask<String,Void,String> {
        @Override
        protected void onPreExecute() {
            dialogForClass.show();

            CFSSLog.d("MIDDAY", "PREEXECUTE");
        }

        @Override
        protected String doInBackground(String... params) {
            // The method returns one of three results: the body with a "\n" after each line on
            // HTTP 200, the text "Not valid" for any other status, or null when any exception
            // occurs, such as no connection.
            StringBuffer sb = new StringBuffer();
            try {

                CFSSLog.d("MIDDAY", "DO IN BACKGROUND");

                // The regex replaces everything from "password=" up to the next & with ***, so the
                // logged URL never shows the typed password.
                CFSSLog.d("MIDDAY", "WEB API " + params[0].replaceAll("password=[^&]*", "password=***"));

                URL url = new URL(params[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();

                CFSSLog.d("MIDDAY", "WEB API RESPONSE CODE " + conn.getResponseCode());
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream is = conn.getInputStream();
                    InputStreamReader isr = new InputStreamReader(is);
                    BufferedReader br = new BufferedReader(isr);
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line + "\n");
                    }

                    return sb.toString();
                }
                else
                    return "Not valid";
            }
            catch (Exception e)
            {

            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            Log.d("MIDDAY","POSTEXECUTE "+ s);
            // The check is needed because the user may already have cancelled the spinner.
            if(dialogForClass.isShowing())
                dialogForClass.dismiss();
            try
            {
                // Both "Not valid" and a null result fail to parse here, and so does a body that
                // is not JSON. Each of these cases ends in the server-down toast below, as does
                // any missing key read with getString.
                JSONObject jobj=new JSONObject(s);
                String res=jobj.getString("responseToken");
                String resmsg=jobj.getString("responseMessage");


                Log.d("MIDDAY","Response Token "+res);
                Log.d("MIDDAY","Response Message "+resmsg);

                // Runs before the token check, so the device id is saved whether or not the login
                // is accepted.
                getDeviceID();

                // Only the exact token "NO" counts as a rejection; any other value is treated as
                // an accepted login.
                if(res.equals("NO")) {
                    Log.d("MIDDAY","IN NO");
                    validationMessage.setText(resmsg);
                    validationMessage.setVisibility(View.VISIBLE);
                }
                else
                {

                    String enrollflag=jobj.getString("schoolEnrollmentFlag");

                    usersSet=new HashSet<String>();
                    // Copy the stored set; the instance returned by the preferences must not be modified
                    usersSet=new HashSet<String>(usersPreferences.getStringSet("schoolcode",usersSet));

                    // The school code is saved exactly as typed, without trimming, and the set
                    // ignores a code that is already present, so the preferences are written only
                    // when a new code appears.
                    if(!usersSet.contains(schoolCode.getText().toString()))
                    {
                        usersSet.add(schoolCode.getText().toString());
                        usersEditor.putStringSet("schoolcode",usersSet);
                        usersEditor.commit();
                    }


                    // An enrollment flag of exactly "NO" sends the user to registration; any other
                    // value sends them to the dashboard together with the class roll counts.
                    if(enrollflag.equals("NO"))
                    {
                        Log.d("MIDDAY","IN NO ENROLMENT");
                        String ScID=jobj.getString("schoolCode");
                        String ScName=jobj.getString("schoolName");
                        String villagename=jobj.getString("schoolVillage");
                        String districtname=jobj.getString("schoolDistrict");
                        String mandalName=jobj.getString("schoolMandal");

                        // Only this branch also fills the static GlobalDeclarations fields; the
                        // other branch writes its values to the preferences only.
                        GlobalDeclarations.schoolID=ScID;
                        GlobalDeclarations.schoolName=ScName;
                        GlobalDeclarations.villagename=villagename;
                        GlobalDeclarations.mandalName=mandalName;
                        GlobalDeclarations.districtname=districtname;

                        GlobalDeclarations.editor.putString("schoolCode", GlobalDeclarations.schoolID);
                        GlobalDeclarations.editor.putString("schoolName", GlobalDeclarations.schoolName);
                        GlobalDeclarations.editor.putString("schoolVillageName", GlobalDeclarations.villagename);
                        GlobalDeclarations.editor.putString("schoolMandal", GlobalDeclarations.mandalName);
                        GlobalDeclarations.editor.putString("schoolDistrict", GlobalDeclarations.districtname);
                        GlobalDeclarations.editor.commit();

                        Intent i=new Intent(LandingActivity.this,RegistrationActivity.class);
                        startActivity(i);

                    }
                    else
                    {
                        Log.d("MIDDAY","IN YES ENROLMENT");
                        String mandal=jobj.getString("schoolMandal");
                        String ScID=jobj.getString("schoolCode");
                        String ScName=jobj.getString("schoolName");
                        String villagename=jobj.getString("schoolVillage");
                        String primaryroll=jobj.getString("classOneTwoFive");
                        String secondaryroll=jobj.getString("classSixToEight");
                        String higherroll=jobj.getString("classNineToTen");
                        String totalrollnumber=jobj.getString("totalEnrollments");
                        String districtname=jobj.getString("schoolDistrict");

                        // The roll counts are stored as the strings received from the server,
                        // under the keys that later screens read from the shared preferences.
                        GlobalDeclarations.editor.putString("schoolCode", ScID);
                        GlobalDeclarations.editor.putString("schoolName", ScName);
                        GlobalDeclarations.editor.putString("schoolVillageName", villagename);
                        GlobalDeclarations.editor.putString("primaryClassRoll", primaryroll);
                        GlobalDeclarations.editor.putString("secondaryClassRoll", secondaryroll);
                        GlobalDeclarations.editor.putString("higherClassRoll", higherroll);
                        GlobalDeclarations.editor.putString("totalRollNumber", totalrollnumber);
                        GlobalDeclarations.editor.putString("schoolDistrict", districtname);
                        GlobalDeclarations.editor.putString("schoolMandal", mandal);
                        GlobalDeclarations.editor.commit();

                        Intent i=new Intent(LandingActivity.this,Dashboard.class);
                        startActivity(i);
                    }
                }

            }
            catch (Exception e)
            {
                // This is reached for every failure in parsing, reading keys or navigating, so the
                // user sees the same message whatever the cause.
                Toast.makeText(getApplicationContext() ,"Server down,Please Try Again After some time", Toast.LENGTH_LONG).show();
            }

        }
    }
}
