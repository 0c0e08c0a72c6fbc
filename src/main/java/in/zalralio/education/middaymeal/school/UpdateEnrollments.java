/*
 * Lets a school enter its enrollment counts for classes one to five, six to eight and nine to ten,
 * then sends them to a web service and saves them on the device when the service accepts them. The
 * form is prefilled from shared preferences, and a running total is recomputed after every
 * keystroke. A click checks connectivity and validation, builds a GET URL and hands it to an
 * AsyncTask. That task shows a progress dialog, reads the reply off the UI thread, and parses it
 * as JSON back on the UI thread. Shared state sits in GlobalDeclarations: the preferences, their
 * editor and the cached school fields.
 */
package in.zalralio.education.middaymeal.school;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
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

import org.json.JSONObject;

public class UpdateEnrollments extends Activity {

    EditText schoolCode;
    EditText primaryClassRoll;
    EditText secondaryClassRoll;
    EditText higherClassRoll;
    Button clickHereButton;
    /**
     * Spinner shown from onPreExecute until onPostExecute; it is built once in initUnit and reused
     * for every submission.
     */
    ProgressDialog dialogForClass;
    Button getSchoolDetails;
    /**
     * Holds the sum of the three class fields as kept by setGrandTotal; its text is sent as
     * totalenrollments and saved as totalRollNumber.
     */
    TextView totalRollNumber;
    SharedPreferences.Editor editor;
    TextView schoolCodeView, schoolNameView, schoolVillageName, schoolMandalName, SchoolDistrictName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updateform);
        initUnit();
        // Points the shared preferences and editor at the private "MLS" file; the click handler
        // and onPostExecute read and write through these shared fields.
        GlobalDeclarations.preferences = getSharedPreferences("MLS", MODE_PRIVATE);
        GlobalDeclarations.editor = GlobalDeclarations.preferences.edit();
    }


    private void initUnit() {
        clickHereButton = (Button) findViewById(R.id.click_here_button);
        clickHereButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // No request is made offline; the alert is shown instead, and validation is
                // skipped too.
                if(Utils.checkInternetConnection(UpdateEnrollments.this)) {
                    if (ValidateSchoolDetails()) {

                        // Values go into the query string as trimmed, without encoding. The school
                        // code comes from the displayed TextView, not from the preferences. The
                        // total is the TextView text maintained by setGrandTotal, so it matches
                        // the three fields at the moment of the click.
                        String updateEnrollmentsServiceURL = "http://mdm-services.example/services/school/updateenrollments?schoolcode=" + schoolCodeView.getText().toString().trim() + "&deviceid=" + GlobalDeclarations.preferences.getString("deviceid", "") +
                                "&classonetofive=" + primaryClassRoll.getText().toString().trim()
                                + "&classsixtoeight=" + secondaryClassRoll.getText().toString().trim()
                                + "&classninetoten=" + higherClassRoll.getText().toString().trim()
                                + "&totalenrollments=" + totalRollNumber.getText().toString().trim();

                        new UpdateEnrollmentAsync().execute(updateEnrollmentsServiceURL);

                    }
                }else
                    Utils.showAlert(UpdateEnrollments.this,"No Internet Connection","You don't have internet connection." , true);
                // Logged on every click, whether or not a request was started.
                CFSSLog.d("MIDDAY","AsyncTask");

            }
        });

        primaryClassRoll = (EditText) findViewById(R.id.primary_class_roll);
        secondaryClassRoll = (EditText) findViewById(R.id.secondary_class_roll);
        higherClassRoll = (EditText) findViewById(R.id.higher_class_roll);
        schoolCodeView = (TextView) findViewById(R.id.school_code_textView);
        schoolNameView = (TextView) findViewById(R.id.school_name);
        schoolVillageName = (TextView) findViewById(R.id.city_name);
        schoolMandalName = (TextView) findViewById(R.id.area_name);
        SchoolDistrictName = (TextView) findViewById(R.id.district_name);
        totalRollNumber = (TextView)findViewById(R.id.total_roll_number);
        dialogForClass = new ProgressDialog(this);
        dialogForClass.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialogForClass.setMessage("Please wait. We are fetching your school information");
        dialogForClass.setTitle("MID DAY MEALS");
        // Cancelable only dismisses the dialog; the running task is not cancelled and
        // onPostExecute still runs.
        dialogForClass.setCancelable(true);
        String schoolCodeval = GlobalDeclarations.preferences.getString("schoolCode", "");
        String schoolNameVal = GlobalDeclarations.preferences.getString("schoolNameView", "");
        String villageNameVal = GlobalDeclarations.preferences.getString("schoolVillageName", "");
        String primaryClassVal = GlobalDeclarations.preferences.getString("primaryClassRoll", "");
        String secondaryClassVal = GlobalDeclarations.preferences.getString("secondaryClassRoll", "");
        String higherClassVal = GlobalDeclarations.preferences.getString("higherClassRoll", "");
        String totalRollNumberval = GlobalDeclarations.preferences.getString("totalRollNumber", "");

        // Restores the last accepted values; onPostExecute saves under these same keys, so the
        // form reopens with the last successful submission.
        schoolCodeView.setText(GlobalDeclarations.preferences.getString("schoolCode", ""));
        schoolNameView.setText(GlobalDeclarations.preferences.getString("schoolName", ""));
        schoolVillageName.setText(GlobalDeclarations.preferences.getString("schoolVillageName", ""));
        schoolMandalName.setText(GlobalDeclarations.preferences.getString("schoolMandal", ""));
        SchoolDistrictName.setText(GlobalDeclarations.preferences.getString("schoolDistrict", ""));
        primaryClassRoll.setText(GlobalDeclarations.preferences.getString("primaryClassRoll", ""));
        secondaryClassRoll.setText(GlobalDeclarations.preferences.getString("secondaryClassRoll", ""));
        higherClassRoll.setText(GlobalDeclarations.preferences.getString("higherClassRoll", ""));
        totalRollNumber.setText(GlobalDeclarations.preferences.getString("totalRollNumber", ""));

        primaryClassRoll.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Moves the cursor to the end of the current text before each edit.
                primaryClassRoll.setSelection(primaryClassRoll.getText().length());
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Once three characters are typed, focus jumps to the next class field, so a count
                // such as 125 moves the user on without a tap.
                if (primaryClassRoll.getText().toString().trim().length() == 3) {
                    secondaryClassRoll.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                CFSSLog.d("MIDDAY","1 " + editable.length() + " / " + editable.toString());
                // Passes the other two fields; the edited field's new text comes from editable, so
                // all three values are current.
                setGrandTotal(editable, secondaryClassRoll,higherClassRoll);
            }
        });

        secondaryClassRoll.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                secondaryClassRoll.setSelection(secondaryClassRoll.getText().length());
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Same three-character jump, from the six-to-eight field to the nine-and-ten
                // field.
                if (secondaryClassRoll.getText().toString().trim().length() == 3) {
                    higherClassRoll.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                CFSSLog.d("MIDDAY","2 " + editable.length() + " / " + editable.toString());
                setGrandTotal(editable,primaryClassRoll,higherClassRoll);
            }
        });
        higherClassRoll.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The last field has no focus jump; it only keeps the cursor at the end.
                higherClassRoll.setSelection(higherClassRoll.getText().length());
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                CFSSLog.d("MIDDAY","3 " + editable.length() + " / " + editable.toString() );
                setGrandTotal(editable,primaryClassRoll,secondaryClassRoll);
            }
        });

        }

    // Adds the edited field's value to the other two fields and shows the total
    public void setGrandTotal(Editable editable, EditText input1, EditText input2) {
        // An empty field counts as 0, so the total stays shown while fields are partly filled. For
        // example, with editable "120", input1 "45" and input2 empty, the total is 120 + 45 + 0 =
        // 165.
        int val1 = 0, val2 = 0, val3 = 0;
        if (input1.getText().toString().equals("")) {
            val1 = 0;
        } else {
            val1 = Integer.parseInt(input1.getText().toString());
        }
        if (input2.getText().toString().equals("")) {
            val2 = 0;
        } else {
            val2 = Integer.parseInt(input2.getText().toString());
        }
        if (editable.toString().equals("")) {
            val3 = val1 + val2;
        } else {
            // The values are parsed with Integer.parseInt as they stand, without trimming, unlike
            // the checks in ValidateSchoolDetails.
            val3 = Integer.parseInt(editable.toString()) + val1 + val2;
        }
        totalRollNumber.setText("" + val3);
    }

    /**
     * Checks the fields in screen order and stops at the first empty one, which gets focus and its
     * error text. Only emptiness is tested, so "0" passes. Returns true only when all three have
     * non-blank text.
     */
    private boolean ValidateSchoolDetails() {
        boolean valid = false;
        if (primaryClassRoll.getText().toString().trim().length() == 0) {
            setFocus(primaryClassRoll, getResources().getString(R.string.error_classonetofive));
        } else if (secondaryClassRoll.getText().toString().trim().length() == 0) {
            setFocus(secondaryClassRoll, getResources().getString(R.string.error_sixtoeight));
        } else if (higherClassRoll.getText().toString().trim().length() == 0) {
            setFocus(higherClassRoll, getResources().getString(R.string.error_nineandten));
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Casts to EditText, so callers must pass an EditText; here every caller passes one of the
     * class roll fields.
     */
    protected void setFocus(View view, String errorMsg) {
        view.requestFocus();
        ((EditText) view).setError(errorMsg);
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and may touch the views; doInBackground
     * runs on a worker thread and only does the network read.
     */
    class UpdateEnrollmentAsync extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            dialogForClass.show();
            Log.d("MIDDAY", "PREEXECUTE");
        }

        @Override
        protected String doInBackground(String... params) {
            InputStream inputStream = null;
            // Stays null if an exception is thrown before a result is assigned, since the catch
            // below does not set it.
            String result = null;

            StringBuffer response = null;
            try {
                Log.d("MIDDAY", "DO IN BACKGROUND");
                Log.d("MIDDAY", "WEB API " + params[0]);

                URL url = new URL(params[0]);
                HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
                httpConnection.connect();
                Log.d("MIDDAY", "WEB API RESPONSE CODE " + httpConnection.getResponseCode());
                // Only HTTP 200 has its body read; any other code yields the literal "Not valid",
                // which is not a JSON object.
                if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = httpConnection.getInputStream();
                    InputStreamReader isr = new InputStreamReader(inputStream);
                    BufferedReader br = new BufferedReader(isr);
                    response = new StringBuffer();
                    String line;
                    while ((line = br.readLine()) != null) {
                        // Each line gets a newline back, since readLine strips it; JSON parsing
                        // ignores this whitespace.
                        response.append(line + "\n");
                    }
                    result = response.toString();
                } else {
                    result = "Not valid";
                }
            } catch (Exception e) {

            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            Log.d("MIDDAY", "POSTEXECUTE " + result);
            // Guarded because the user may already have dismissed the cancelable dialog.
            if (dialogForClass.isShowing())
                dialogForClass.dismiss();
            try {
                // A null result, "Not valid", a non-JSON body or a missing key all throw here or
                // on the next two lines, and every such case ends in the server-down toast below.
                JSONObject respObj = new JSONObject(result);
                String deviceEnrolledFlag = respObj.getString("enrollmenttoken");
                String deviceEnrolledMessage = respObj.getString("enrollmentmessage");

                // Only the exact string "YES" counts as accepted; any other token shows the
                // server's message and leaves the saved values untouched.
                if (deviceEnrolledFlag.equals("YES")) {
                    // Saves the on-screen values both in GlobalDeclarations and in preferences.
                    // The school code, mandal and district are not rewritten.
                    GlobalDeclarations.schoolName = schoolNameView.getText().toString();
                    GlobalDeclarations.villagename = schoolVillageName.getText().toString();
                    GlobalDeclarations.classOneToFiveRoll = primaryClassRoll.getText().toString();
                    GlobalDeclarations.classSixToEightRoll = secondaryClassRoll.getText().toString();
                    GlobalDeclarations.classNineAndTenRoll = higherClassRoll.getText().toString();
                    GlobalDeclarations.totalRoll = totalRollNumber.getText().toString();
                    GlobalDeclarations.editor.putString("schoolName", GlobalDeclarations.schoolName);
                    GlobalDeclarations.editor.putString("schoolVillageName", GlobalDeclarations.villagename);
                    GlobalDeclarations.editor.putString("primaryClassRoll", GlobalDeclarations.classOneToFiveRoll);
                    GlobalDeclarations.editor.putString("secondaryClassRoll", GlobalDeclarations.classSixToEightRoll);
                    GlobalDeclarations.editor.putString("higherClassRoll", GlobalDeclarations.classNineAndTenRoll);
                    GlobalDeclarations.editor.putString("totalRollNumber", GlobalDeclarations.totalRoll);
                    // commit writes synchronously, so the values are stored before the dashboard
                    // starts.
                    GlobalDeclarations.editor.commit();
                    Intent i = new Intent(UpdateEnrollments.this, Dashboard.class);
                    startActivity(i);
                    Toast.makeText(UpdateEnrollments.this,deviceEnrolledMessage,Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(UpdateEnrollments.this,deviceEnrolledMessage,Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                Toast.makeText(UpdateEnrollments.this,"Server down,Please Try Again After some time",Toast.LENGTH_LONG).show();
            }
        }
    }
}
