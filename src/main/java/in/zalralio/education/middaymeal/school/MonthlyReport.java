/*
 * Shows a school's meal attendance report for a month the user picks. Tapping the month label
 * opens a MonthYearPicker, and confirming writes the chosen month and year into that label. The
 * label's TextWatcher then starts a getMonthlyReports task, which downloads the report over HTTP
 * using the school code from the shared preferences. The background step leaves the status code
 * and body in activity fields. onPostExecute then parses the JSON, fills the four summary rows and
 * refills the static listdata shown through MonthlyReportAdapter, or shows an error message
 * instead.
 */
package in.zalralio.education.middaymeal.school;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.zalralio.education.middaymeal.school.custom.TitalliumTextView;
import in.zalralio.education.middaymeal.school.utils.GlobalDeclarations;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MonthlyReport extends Activity {
    TextView primary_class_values,secondary_class_values,higher_class_values,totla_class_values,error_message;
    ProgressDialog dialog = null;
    String line;
    private int responseCode;
    private String responseMsg;
    ListView monthly_attendance_listview;
    RelativeLayout desplay_attendance_layout;
    MonthlyReportAdapter adapter;
    RelativeLayout meals_head;
    /**
     * Static, so one list is shared by every instance of this activity; it is cleared before each
     * successful refill.
     */
    static ArrayList<ArraylistGetSet> listdata = new ArrayList<>();
    //date
    private int year;
    private int month;
    private int day;
    private MonthYearPicker myp;
    TitalliumTextView change_month;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monthly_report);
        // Views are looked up first so that change_month already exists when the picker callback
        // writes to it.
        initUnit();
        // The picker is built after the click listener is attached, which only works because a
        // click cannot arrive before onCreate returns.
        myp =new MonthYearPicker(MonthlyReport.this);
        myp.build(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // changing the text triggers the report download via the TextWatcher
                change_month.setText(myp.getSelectedMonthName()+ "-"+myp.getSelectedYear());


            }

        }, null    );


    }

    private void initUnit() {
        desplay_attendance_layout=(RelativeLayout)findViewById(R.id.desplay_attendance_layout);
        error_message=(TextView)findViewById(R.id.error_message);
        monthly_attendance_listview=(ListView)findViewById(R.id.monthly_attendance_list);
        change_month = (TitalliumTextView)findViewById(R.id.change_month);
        primary_class_values=(TextView)findViewById(R.id.primary_class_values);
        secondary_class_values=(TextView)findViewById(R.id.secondary_class_values);
        higher_class_values=(TextView)findViewById(R.id.higher_class_values);
        totla_class_values=(TextView)findViewById(R.id.totla_class_values);
        meals_head=(RelativeLayout)findViewById(R.id.meals_heading_layout);
        change_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               myp.show();


            }
        });
        change_month.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every change to the label, including the setText from the picker, so
                // each change starts a new download. The trimmed label text is sent as monthyear,
                // and the school code is empty when the preference is missing.
                new getMonthlyReports().execute("http://m-api.example/services/school/monthlyreport?schoolcode=" + GlobalDeclarations.preferences.getString("schoolCode", "") + "&monthyear="+change_month.getText().toString().trim());
            }
        });
    }
    /**
     * onPreExecute and onPostExecute run on the UI thread, while doInBackground runs off it; the
     * dialog field carries the progress dialog between them.
     */
    private class getMonthlyReports extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(MonthlyReport.this);
            dialog.setMessage("Please wait");
            dialog.setCancelable(false);
            dialog.show();
        }
        protected String doInBackground(String... args) {
            URL url = null;
            HttpURLConnection connection = null;
            BufferedReader reader = null;
            StringBuffer buffer;
            // Reset so that a request which fails before a status is read leaves a value other
            // than HTTP_OK.
            responseCode = 0;
            try {
                url = new URL(args[0]);
                Log.d("MIDDAY", "MONTHLY REPORT URL " +args[0]);
                connection = (HttpURLConnection) url.openConnection();
                // Only the connect phase gets a limit here, 15 seconds expressed in milliseconds.
                connection.setConnectTimeout(15 * 1000);
                // HttpURLConnection throws an IOException here for error statuses such as 404 or
                // 500, so those land in the catch with responseCode still 0.
                InputStream stream = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(stream));
                buffer = new StringBuffer();
                line = "";
                // Each line is appended with a newline, so the body keeps its line breaks.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                }

                // Read after the body is consumed, so the status belongs to the response just
                // read.
                responseCode = connection.getResponseCode();
                Log.d("MIDDAY", "" + responseCode);
                responseMsg = buffer.toString();

                return buffer.toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Reached only after an exception, and hands null to onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            try {



                // A null result makes the JSONObject constructor below throw, and the catch at the
                // end then shows the server-down message.
                Log.d("MIDDAY", "Result :" + result);

                if (responseCode != HttpURLConnection.HTTP_OK) {
                    desplay_attendance_layout.setVisibility(View.GONE);
                    error_message.setVisibility(View.VISIBLE);
                    monthly_attendance_listview.setVisibility(View.GONE);
                    error_message.setText("Server down,Please Try Again After some time");
                }






                JSONObject jsonobject = new JSONObject(result);
                // getString throws when a key is absent, which also routes to the catch.
                String response =jsonobject.getString("responsemessage");
                String count=jsonobject.getString("responsecount");

                Log.d("MIDDAY","Resonpse :"+response+"/"+count);
                // The count arrives as a string; "0" means no rows, and the server's message is
                // shown in place of the table.
                if (count.equalsIgnoreCase("0")) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    desplay_attendance_layout.setVisibility(View.GONE);
                    monthly_attendance_listview.setVisibility(View.GONE);
                    meals_head.setVisibility(View.GONE);
                    error_message.setVisibility(View.VISIBLE);


                    error_message.setText(response);




                }



                else if (!count.equalsIgnoreCase("0")) {
                    desplay_attendance_layout.setVisibility(View.VISIBLE);
                    error_message.setVisibility(View.GONE);
                    monthly_attendance_listview.setVisibility(View.VISIBLE);
                    meals_head.setVisibility(View.VISIBLE);

                    // Each summary cell reads "attendance / meals", e.g. 120 and 118 become "120 /
                    // 118".
                    primary_class_values.setText(jsonobject.getString("classonetofiveattendancemonthtotal")+" / "+jsonobject.getString("classonetofivemealsmonthtotal"));
                    secondary_class_values.setText(jsonobject.getString("classsixtoeightattendancemonthtotal")+" / "+jsonobject.getString("classsixtoeightmealsmonthtotal"));
                    higher_class_values.setText(jsonobject.getString("classninetotenattendancemonthtotal")+" / "+jsonobject.getString("classninetotenmealsmonthtotal"));
                    totla_class_values.setText(jsonobject.getString("attendancemonthtotal")+" / "+jsonobject.getString("mealsmonthtotal"));
                    String month_report =jsonobject.getString("monthreport");
                    // monthreport holds a JSON array encoded as a string, so it is parsed a second
                    // time.
                    JSONArray Monthly_list = new JSONArray(month_report);
                    // Cleared so rows from the previously chosen month do not remain in the shared
                    // list.
                    listdata.clear();
                    for (int i = 0; i <Monthly_list.length(); i++) {

                        // One ArraylistGetSet per day entry, using the same "attendance / meals"
                        // format as the summary rows.
                        ArraylistGetSet obj = new ArraylistGetSet();

                        JSONObject MonthlyReport_listObj = Monthly_list.getJSONObject(i);
                        Log.d("MIDDAY", "MonthlyReport_listObj :" + MonthlyReport_listObj);
                        obj.setDate(MonthlyReport_listObj.getString("monthday"));
                        obj.setPrimery_attendance(MonthlyReport_listObj.getString("classonetofiveattendance")+" / "+MonthlyReport_listObj.getString("classonetofivemeals"));
                        obj.setSecondary_attendance(MonthlyReport_listObj.getString("classsixtoeightattendance")+" / "+MonthlyReport_listObj.getString("classsixtoeightmeals"));
                        obj.setHigher_attendance(MonthlyReport_listObj.getString("classninetotenattendance")+" / "+MonthlyReport_listObj.getString("classninetotenmeals"));
                        obj.setTotal_attendance(MonthlyReport_listObj.getString("totalattendance")+" / "+MonthlyReport_listObj.getString("totalMeals"));
                        obj.setSlno(MonthlyReport_listObj.getString("slno"));



                        listdata.add(obj);





                        Log.d("MIDDAY", "total===" + obj + obj);


                            // The adapter keeps the same listdata reference rather than a copy, so
                            // it lists every row added so far.
                            adapter = new MonthlyReportAdapter(MonthlyReport.this, listdata);
                            monthly_attendance_listview.setAdapter(adapter);

                    }

                }




            } catch (Exception e) {
                desplay_attendance_layout.setVisibility(View.GONE);
                monthly_attendance_listview.setVisibility(View.GONE);
                error_message.setVisibility(View.VISIBLE);
                error_message.setText("Server down,Please Try Again After some time");
            }
        }
    }
}
