/*
 * Loads the help-desk contact list from a web service when the screen opens and shows it in a
 * ListView through HelpDeskAdapter. initUnit starts getHelpDesk, whose background step stores the
 * HTTP status and raw body in activity fields that onPostExecute then reads. The JSON array's
 * first element is a status record; the later elements are contacts copied into the static list,
 * which every instance of this screen shares and which is cleared before each refill.
 */
package in.zalralio.education.middaymeal.school;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

public class HelpDesk extends Activity {

    TextView error_message;
    HelpDeskAdapter adapter;
    ListView helpDesk;
    String line;
    /**
     * Written on the background thread and read in onPostExecute; it is 0 until a status has been
     * read.
     */
    private int responseCode;
    String responseToken;
    String responseMessage, count;
    ProgressDialog dialog = null;
    /**
     * Static, so it outlives the activity and is shared by all instances; each load that reaches
     * the contacts clears it first.
     */
    static ArrayList<ArrayGetSet> list = new ArrayList<ArrayGetSet>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_desk);
        initUnit();

    }

    private void initUnit() {
        error_message = (TextView) findViewById(R.id.error_message);
        helpDesk = (ListView) findViewById(R.id.helpDesk_list);
        new getHelpDesk().execute("http://school-meals.example/services/school/helpdesk");
    }

    private class getHelpDesk extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(HelpDesk.this);
            dialog.setMessage("Please wait");
            dialog.setCancelable(false);
            dialog.show();

        }

        protected String doInBackground(String... params) {
            HttpURLConnection connection = null;
            BufferedReader reader = null;

            try {
                URL url = new URL(params[0]);
                Log.d("MIDDAY", "Help desk SEARCH URL " + params[0]);
                connection = (HttpURLConnection) url.openConnection();
                // Only the connect phase is limited, to 15 seconds.
                connection.setConnectTimeout(15 * 1000);

				/* Read response from Network. */
                InputStream stream = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(stream));
                StringBuffer buffer = new StringBuffer();
                line = "";
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                }

                responseCode = connection.getResponseCode();
                Log.d("MIDDAY", "" + responseCode);
                // Raw body kept here; onPostExecute later overwrites this field with the status
                // record's message.
                responseMessage = buffer.toString();
                return buffer.toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Reached only after an exception; onPostExecute then fails to parse null and its
            // catch block swallows the error.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (dialog.isShowing())
                dialog.dismiss();
            try {
                Log.d("MIDDAY", "Result :" + result);
                // Only warns; parsing still runs, and for a null result it throws and is caught
                // silently. responseCode is still 0 if no status was ever read, which also
                // triggers this toast.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    Toast.makeText(HelpDesk.this, "Server down,Please Try Again After some time", Toast.LENGTH_LONG).show();
                }

                JSONObject jsonobject = new JSONObject(result);

                // helpDeskBean is read as a string and parsed again as an array, so a value that
                // is not an array throws.
                String contact_list = jsonobject.getString("helpDeskBean");
                JSONArray HelpDesk_list = new JSONArray(contact_list);
                // The first entry holds the response status; contacts follow it
                JSONObject HelpDeskReportObj = HelpDesk_list.getJSONObject(0);

                responseMessage = HelpDeskReportObj.getString("responsemessage");
                count = HelpDeskReportObj.getString("helpdeskcount");
                responseToken = HelpDeskReportObj.getString("responsetoken");


                Log.d("MIDDAY", "Response Token " + responseToken);

                Log.d("MIDDAY", "Response Message " + responseMessage);

                Log.d("MIDDAY", "Resonpse :" + responseMessage+"/"+count);

                // Count is compared as text; only the string "0" shows the server's message
                // instead of a list, and any entries after the first are then ignored.
                if (count.equalsIgnoreCase("0")) {
                    if (dialog.isShowing())
                        dialog.dismiss();
                    Toast.makeText(HelpDesk.this, responseMessage, Toast.LENGTH_LONG).show();
                }

                else if (!count.equalsIgnoreCase("0")) {
                    // Result unused; the array was already parsed above.
                    jsonobject.getString("helpDeskBean");
                    // Cleared before filling so a reload does not append duplicates to the static
                    // list.
                    list.clear();
                    // Starts at 1 to skip the status record at index 0; an array of four elements
                    // yields three contacts.
                    for (int i = 1; i < HelpDesk_list.length(); i++) {
                        ArrayGetSet obj = new ArrayGetSet();

                        JSONObject HelpDeskReport_listObj = HelpDesk_list.getJSONObject(i);
                        Log.d("MIDDAY", "HelpDeskReport_listObj :" + HelpDeskReport_listObj);
                        obj.setName(HelpDeskReport_listObj.getString("name"));
                        obj.setDesignation(HelpDeskReport_listObj.getString("designation"));
                        obj.setMobileNumber(HelpDeskReport_listObj.getString("mobile"));
                        obj.setEmail(HelpDeskReport_listObj.getString("email"));
                        obj.setCategory(HelpDeskReport_listObj.getString("category"));
                        obj.setBackground(HelpDeskReport_listObj.getString("colorcode"));


                        list.add(obj);
                        Log.d("MIDDAY", "total===" + obj + obj);

                        // A new adapter is created and set on each pass with the list as filled so
                        // far; if a later entry lacks a key, getString throws and the loop ends
                        // with the contacts added before it.
                        adapter = new HelpDeskAdapter(HelpDesk.this, getApplicationContext(), list);

                        helpDesk.setAdapter(adapter);


                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
