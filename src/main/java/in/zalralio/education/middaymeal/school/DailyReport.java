/*
 * Shows one school's daily enrollment, attendance and meal counts for a chosen date, fetched as
 * JSON from a web service. onCreate binds the views through initUnit, which also hangs a
 * TextWatcher on the date label, and only then writes today's date there, so that write fires the
 * first fetch. Picking another date in setReportDate rewrites the same label and fetches again.
 * SchoolDetails downloads on a background thread and, in onPostExecute, fills the twelve figures
 * or switches to the error panel; the progress dialog built in initUnit is shared by every fetch.
 */
package in.zalralio.education.middaymeal.school;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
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
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class DailyReport extends Activity {
    /**
     * Rows for classes 1-5, 6-8 and 9-10; each is hidden when that band's enrollment comes back as
     * "0".
     */
    RelativeLayout class1_row, class2_row, class3_row;
    /**
     * Bound to the same report_date view as reportDate, so text set through either field triggers
     * the watcher added in initUnit.
     */
    private TextView ReportDate;
    private DatePicker datePicker;
    private Calendar calendar;
    /**
     * Initial date shown by the picker, refreshed to today each time setReportDate runs; month is
     * zero-based, as Calendar returns it.
     */
    private int year, month, day;
    ProgressDialog dialogForClass;
    TextView messageNoDataFound,reportDate,changeDate;
    RelativeLayout dataViewLayout, errorMessage;

    TextView classOnetoFiveRoll, classSixtoEightroll, classNineandTenRoll, classTotalRoll, classOnetoFivePresent, classSixtoEightPresent, classTotalPresent,
            classNineandTenPresent, classOnetoFiveMealsTaken, classSixtoEightMealsTaken, classNineandTenMealsTaken, classTotalMealsTaken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daily_report);
        ReportDate = (TextView) findViewById(R.id.report_date);
        class1_row = (RelativeLayout) findViewById(R.id.class1_5row);
        class2_row = (RelativeLayout) findViewById(R.id.class6_8row);
        class3_row = (RelativeLayout) findViewById(R.id.class9_10row);

        // Two-digit day and month, so 5 August 2017 becomes "05/08/2017"; this exact text later
        // goes into the request URL.
        SimpleDateFormat currentDate = new SimpleDateFormat("dd/MM/yyyy");
        Date todayDate = new Date();
        String thisDate = currentDate.format(todayDate);
        // Must run before setText below: the watcher it registers is what turns the first date
        // into a fetch, and without that order the screen stays empty until a date is picked.
        initUnit();
        ReportDate.setText(thisDate);
    }

    /**
     * Opens a date picker that starts on today and only allows dates from the fixed lower bound up
     * to the current moment.
     */
    private void setReportDate() {
        Calendar currentDate = Calendar.getInstance();
        Calendar pastDate = Calendar.getInstance();
        year = currentDate.get(Calendar.YEAR);

        month = currentDate.get(Calendar.MONTH);

        day = currentDate.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog mDatePicker = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datepicker, int selectedyear,
                                          int selectedmonth, int selectedday) {

                        // The picker's month is zero-based, hence the +1; day and month are not
                        // padded, so 5 August 2017 becomes "5/8/2017" rather than the "05/08/2017"
                        // form written at start-up.
                        ReportDate.setText(selectedday + "/" + (selectedmonth + 1) + "/"
                                + selectedyear);
                    }
                }, year, month, day);
        // Earliest selectable date: 1 August 2017
        pastDate.set(Calendar.MONTH, Calendar.AUGUST);
        // pastDate began as now, so only month, year and day are replaced and the time of day
        // stays; the bound is that day at the current clock time.
        pastDate.set(Calendar.YEAR, 2017);
        pastDate.set(Calendar.DAY_OF_MONTH, 1);
        mDatePicker.getDatePicker().setMinDate(pastDate.getTimeInMillis());

        // Upper bound is the current moment, so future dates cannot be chosen.
        mDatePicker.getDatePicker().setMaxDate(
                System.currentTimeMillis());

        mDatePicker.show();

    }

    private void initUnit() {

        classOnetoFiveRoll = (TextView) findViewById(R.id.class1_5roll);
        classSixtoEightroll = (TextView) findViewById(R.id.class6_8roll);
        classNineandTenRoll = (TextView) findViewById(R.id.class9_10roll);
        classTotalRoll = (TextView) findViewById(R.id.total_roll_school);

        classOnetoFivePresent = (TextView) findViewById(R.id.class1_5present);
        classSixtoEightPresent = (TextView) findViewById(R.id.class6_8present);
        classNineandTenPresent = (TextView) findViewById(R.id.class9_10present);
        classTotalPresent = (TextView) findViewById(R.id.totalPresent);

        classOnetoFiveMealsTaken = (TextView) findViewById(R.id.class1_5mealsTaken);
        classSixtoEightMealsTaken = (TextView) findViewById(R.id.class6_8mealsTaken);
        classNineandTenMealsTaken = (TextView) findViewById(R.id.class9_10mealsTaken);
        classTotalMealsTaken = (TextView) findViewById(R.id.totalMealsTaken);

        // Tapping the change-date label only opens the picker; the fetch happens through the
        // watcher once the picker writes a date.
        changeDate=(TextView)findViewById(R.id.change_date);
        reportDate=(TextView)findViewById(R.id.report_date);
        messageNoDataFound = (TextView) findViewById(R.id.error_message);
        dataViewLayout = (RelativeLayout) findViewById(R.id.data_view_layout);
        errorMessage = (RelativeLayout) findViewById(R.id.error_no_data_found);

        changeDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setReportDate();
            }
        });
        // One dialog reused by every SchoolDetails run; the user can cancel it, which is why
        // onPostExecute dismisses it only if it is still showing.
        dialogForClass = new ProgressDialog(this);
        dialogForClass.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialogForClass.setMessage("Please wait. We are fetching your school information");
        dialogForClass.setTitle("MID DAY MEALS");
        dialogForClass.setCancelable(true);

        // Reload the report whenever the selected date changes
        reportDate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Connectivity is checked first so no task starts offline; an alert is shown
                // instead and the previous figures stay on screen.
                if(Utils.checkInternetConnection(DailyReport.this)) {
                    if (reportDate.getText().toString().equals(""))
                        Toast.makeText(getApplicationContext(), "Please Select the date", Toast.LENGTH_LONG).show();
                    else {
                        // School code comes from shared preferences, falling back to an empty
                        // string if none is stored; the date text is appended exactly as
                        // displayed.
                        new SchoolDetails().execute("http://school-meals.example/services/school/dailyattendancereport?schoolcode="+ GlobalDeclarations.
                                preferences.getString("schoolCode", "")+"&attendancedate="+reportDate.getText().toString());
                    }
                } else
                {
                    Utils.showAlert(DailyReport.this,"No Internet Connection","You don't have internet connection.",true);
                }
            }
        });
    }

    /**
     * Downloads the report for one URL and applies it to the views; the result is the body text,
     * "Not valid" on a non-200 status, or null after any exception.
     */
    class SchoolDetails extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {

            dialogForClass.show();
            CFSSLog.d("MIDDAY", "PREEXECUTE");

        }

        @Override
        protected String doInBackground(String... urls) {
            // Stays null if anything below throws, because the catch block does nothing;
            // onPostExecute then fails to parse it and shows the server-down message.
            String result = null;

            String stringUrl = urls[0];
            String inputLine;

            StringBuffer buffer = new StringBuffer();
            try {
                CFSSLog.d("MIDDAY", "DO IN BACKGROUND");
                CFSSLog.d("MIDDAY", "WEB API " + stringUrl);

                // Create a URL object holding our url
                URL myUrl = new URL(stringUrl);
                // Create a connection
                HttpURLConnection connection = (HttpURLConnection) myUrl
                        .openConnection();
                // Connect to our url
                connection.connect();

                CFSSLog.d("MIDDAY", "WEB API RESPONSE CODE "
                        + connection.getResponseCode());
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    // Create a new InputStreamReader
                    InputStream is = connection.getInputStream();
                    InputStreamReader streamReader = new InputStreamReader(is);
                    // Create a new buffered reader
                    BufferedReader reader = new BufferedReader(streamReader);
                    // Check if the line we are reading is not null

                    while ((inputLine = reader.readLine()) != null) {
                        // Each line gets a trailing newline, so line breaks in the body come out
                        // as "\n".
                        buffer.append(inputLine + "\n");
                    }
                    result = buffer.toString();

                } else {
                    // Not JSON, so parsing in onPostExecute throws and the error panel appears.
                    result = "Not valid";
                }
            } catch (Exception e) {
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("MIDDAY", "POSTEXECUTE " + result);
            if (dialogForClass.isShowing()) {
                dialogForClass.dismiss();
            }
            try {
                String responseToken, responseMessage;
                // Throws for null, "Not valid" or any non-JSON body, and getString throws for a
                // missing key; all of these land in the catch block below.
                JSONObject report = new JSONObject(result);
                responseToken = report.getString("responseToken");
                responseMessage = report.getString("responseMessage");

                // A token of "NO" means the server has no report; its own message is shown in
                // place of the data.
                if (responseToken.equals("NO")) {
                    dataViewLayout.setVisibility(View.GONE);
                    errorMessage.setVisibility(View.VISIBLE);
                    messageNoDataFound.setText(responseMessage);
                } else {

                    String classPrimaryRoll, classSecondaryRoll, classHigherRoll, schoolTotalRoll,
                            classPrimaryPresent, classSecondaryPresent, classHigherPresent, schoolTotalPresent, classPrimaryMealsTaken,
                            classSecondaryMealsTaken, classHigherMealsTaken, schoolTotalMealsTaken;

                    // The return value is unused, but the call still throws if schoolCode is
                    // absent, sending the response to the error path.
                    report.getString("schoolCode");
                    classPrimaryRoll = report.getString("classOneToFiveEnrollment");
                    classSecondaryRoll = report.getString("classSixToEightEnrollment");
                    classHigherRoll = report.getString("classNineToTenEnrollment");
                    schoolTotalRoll = report.getString("totalEnrollment");
                    classPrimaryPresent = report.getString("classOneToFiveAttendance");
                    classSecondaryPresent = report.getString("classSixToEightAttendance");
                    classHigherPresent = report.getString("classNineToTenAttendance");
                    schoolTotalPresent = report.getString("totalAttendance");
                    classPrimaryMealsTaken = report.getString("classOneToFiveMeals");
                    classSecondaryMealsTaken = report.getString("classSixToEightMeals");
                    classHigherMealsTaken = report.getString("classNineToTenMeals");
                    schoolTotalMealsTaken = report.getString("totalMeals");


                    classOnetoFiveRoll.setText(classPrimaryRoll);
                    classSixtoEightroll.setText(classSecondaryRoll);
                    classNineandTenRoll.setText(classHigherRoll);
                    classTotalRoll.setText(schoolTotalRoll);
                    classOnetoFivePresent.setText(classPrimaryPresent);
                    classSixtoEightPresent.setText(classSecondaryPresent);
                    classNineandTenPresent.setText(classHigherPresent);
                    classTotalPresent.setText(schoolTotalPresent);
                    classOnetoFiveMealsTaken.setText(classPrimaryMealsTaken);
                    classSixtoEightMealsTaken.setText(classSecondaryMealsTaken);
                    classNineandTenMealsTaken.setText(classHigherMealsTaken);
                    classTotalMealsTaken.setText(schoolTotalMealsTaken);

                    // Compares text, not numbers: only a value that trims to exactly "0" hides the
                    // row, so "00" or an empty string leaves it visible.
                    if (classOnetoFiveRoll.getText().toString().trim().equals("0")) {
                        Log.d("MIDDAY", "IN");
                        class1_row.setVisibility(View.GONE);
                    } else class1_row.setVisibility(View.VISIBLE);
                    if (classSixtoEightroll.getText().toString().trim().equals("0")) {
                        class2_row.setVisibility(View.GONE);
                    } else class2_row.setVisibility(View.VISIBLE);
                    if (classNineandTenRoll.getText().toString().trim().equals("0")) {
                        class3_row.setVisibility(View.GONE);
                    } else class3_row.setVisibility(View.VISIBLE);
                    // The error panel is made INVISIBLE rather than GONE here, so it still takes
                    // up its layout space.
                    dataViewLayout.setVisibility(View.VISIBLE);
                    errorMessage.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                // Any parse or view failure lands here and replaces the data with a fixed
                // server-down message.
                dataViewLayout.setVisibility(View.GONE);
                errorMessage.setVisibility(View.VISIBLE);
                messageNoDataFound.setText("Server down,Please Try Again After some time");
            }
        }
    }

}
