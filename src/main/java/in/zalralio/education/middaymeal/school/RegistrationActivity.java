/*
 * Registers a school's enrollment counts from this device. The screen fills in the school's code,
 * name, village, mandal and district from the private "MLS" preferences. It takes three class-band
 * roll counts and shows their running sum. On a button tap it checks connectivity and the inputs,
 * then sends the counts and device id as an HTTP GET in an AsyncTask. It parses the JSON reply
 * and, on a "YES" flag, writes the values to GlobalDeclarations and the preferences and opens
 * Dashboard.
 */
package in.zalralio.education.middaymeal.school;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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

/**
 * Ties each field's state to its view, and shares static state with the rest of the app through
 * GlobalDeclarations.
 */
public class RegistrationActivity extends Activity {

	Button clickHereButton,
	getSchoolDetails;
	EditText schoolCode,	
	primaryClassRoll,
	secondaryClassRoll,
	higherClassRoll;
	/**
	 * A spinner shown while the request runs. It is cancelable, so the user can dismiss it before
	 * the reply arrives.
	 */
	ProgressDialog dialogForClass;
	SharedPreferences.Editor editor;
	TextView schoolCodeView,
	schoolNameView,
	schoolVillageName,
	schoolMandalName,
	SchoolDistrictName,
	totalRollNumber;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_form);
		initUnit();
		// Puts the preferences and editor in static fields, because the click handler and
		// onPostExecute read device id values and commit results through them.
		GlobalDeclarations.preferences = getSharedPreferences("MLS",
				Context.MODE_PRIVATE);
		GlobalDeclarations.editor = GlobalDeclarations.preferences.edit();
	}

	/**
	 * Wires the submit button, binds the views, sets up the progress dialog and loads the stored
	 * school details into the text views.
	 */
	private void initUnit() {
		clickHereButton = (Button) findViewById(R.id.click_here_button);
		clickHereButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The network request is built only when a connection exists and all three roll
				// fields are non-empty; otherwise the user gets an alert or a field error.
				if (Utils.checkInternetConnection(RegistrationActivity.this)) {
					if(ValidateSchoolDetails()){
						// The query string takes the school code shown on screen, the stored
						// "deviceid" (empty string if absent), the three trimmed roll counts and
						// the displayed total, concatenated without URL encoding.
						new SchoolRegistrationAsync()
						.execute("http://school-meals.example/services/school/insertenrollments?schoolcode="+schoolCodeView.getText().toString().trim()+"&deviceid="+GlobalDeclarations.preferences.getString("deviceid", "")+
								"&classonetofive="+primaryClassRoll.getText().toString().trim()+"&classsixtoeight="+secondaryClassRoll.getText().toString().trim()+
								"&classninetoten="+higherClassRoll.getText().toString().trim()+"&totalenrollments="+totalRollNumber.getText().toString().trim());
					}
					
				} else {
					Utils.showAlert(RegistrationActivity.this,
							"No Internet Connection",
							"You don't have internet connection.", true);
				}
				CFSSLog.d("MIDDAY", "AsyncTask");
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
		totalRollNumber = (TextView) findViewById(R.id.total_roll_number);
		dialogForClass = new ProgressDialog(RegistrationActivity.this);
		dialogForClass.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialogForClass.setMessage("Please wait. We are fetching your school information");
		dialogForClass.setTitle("MID DAY MEALS");
		dialogForClass.setCancelable(true);

		// Missing preference keys fall back to empty strings, so an unregistered school shows
		// blank detail fields rather than failing.
		GlobalDeclarations.schoolID = GlobalDeclarations.preferences.getString(
				"schoolCode", "");
		GlobalDeclarations.schoolName = GlobalDeclarations.preferences
				.getString("schoolName", "");

		GlobalDeclarations.villagename = GlobalDeclarations.preferences
				.getString("schoolVillageName", "");

		GlobalDeclarations.mandalName = GlobalDeclarations.preferences
				.getString("schoolMandal", "");
		GlobalDeclarations.districtname = GlobalDeclarations.preferences
				.getString("schoolDistrict", "");
		schoolCodeView.setText(GlobalDeclarations.schoolID);
		schoolNameView.setText(GlobalDeclarations.schoolName);
		schoolVillageName.setText(GlobalDeclarations.villagename);
		schoolMandalName.setText(GlobalDeclarations.mandalName);
		SchoolDistrictName.setText(GlobalDeclarations.districtname);


		// Each roll field gets a watcher that moves focus forward after three characters and
		// recomputes the total after every edit.
		primaryClassRoll.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Three characters is the cutoff for moving focus, so counts up to 999 fit before
				// focus jumps to the next band.
				if (primaryClassRoll.getText().toString().trim().length() == 3) {

					secondaryClassRoll.requestFocus();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

				// Keeps the cursor at the end of the text before each change, so typed digits
				// append rather than insert mid-number.
				primaryClassRoll.setSelection(primaryClassRoll.getText()
						.length());

			}

			@Override
			public void afterTextChanged(Editable s) {

				CFSSLog.d("MIDDAY",
						"1 " + s.length() + " / " + s.toString());
				// Passes the edited text as s plus the other two fields, so the total always
				// covers all three bands whichever field changed.
				setGrandTotal(s, secondaryClassRoll, higherClassRoll);

			}
		});
		secondaryClassRoll.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (secondaryClassRoll.getText().toString().trim().length() == 3) {
					higherClassRoll.requestFocus();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				secondaryClassRoll.setSelection(secondaryClassRoll.getText()
						.length());

			}

			@Override
			public void afterTextChanged(Editable s) {

				CFSSLog.d("MIDDAY",
						"2 " + s.length() + " / " + s.toString());
				setGrandTotal(s, primaryClassRoll, higherClassRoll);

			}
		});

		// The last field has no focus jump because no field follows it; it only updates the total.
		higherClassRoll.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				CFSSLog.d("MIDDAY",
						"3 " + s.length() + " / " + s.toString());
				setGrandTotal(s, primaryClassRoll, secondaryClassRoll);

			}
		});

	}

	/**
	 * Sums the edited text with the other two fields, treating an empty field as zero. For
	 * example, after typing "120" in the first field with the second empty and the third "45", the
	 * sum is 120 + 0 + 45 = 165.
	 */
	public void setGrandTotal(Editable s, EditText input1, EditText input2) {
		int inputValue1;
		if (input1.getText().toString().equals("")) {
			inputValue1 = 0;
		} else {
			inputValue1 = Integer.parseInt(input1.getText().toString());
		}
		int inputValue2;
		if (input2.getText().toString().equals("")) {
			inputValue2 = 0;
		} else {
			inputValue2 = Integer.parseInt(input2.getText().toString());
		}

		int sum;
		// The just-edited text is read from s rather than a field, since s holds the current
		// content after the change.
		if (s.toString().equals("")) {
			sum = inputValue1 + inputValue2;
		} else {
			sum = Integer.parseInt(s.toString()) + inputValue1 + inputValue2;
		}
		totalRollNumber.setText("" + sum);
	}

	/**
	 * Checks the fields in order and stops at the first empty one, so only that field is flagged
	 * and focused. It returns true only when all three have non-blank text.
	 */
	private boolean ValidateSchoolDetails() {
		boolean flag = false;
		if (primaryClassRoll.getText().toString().trim().length() == 0) {
			setFocus(primaryClassRoll, getResources().getString(R.string.error_classonetofive));
		} else if (secondaryClassRoll.getText().toString().trim().length() == 0) {
			setFocus(secondaryClassRoll, getResources().getString(R.string.error_sixtoeight));
		} else if (higherClassRoll.getText().toString().trim().length() == 0) {
			setFocus(higherClassRoll, getResources().getString(R.string.error_nineandten));
		} else {
			flag = true;
		}

		return flag;
	}

	/**
	 * Assumes view is an EditText, since it casts to set the inline error.
	 */
	protected void setFocus(View view, String msg) {
		view.requestFocus();
		((EditText) view).setError(msg);
	}

	/**
	 * Runs the enrollment call off the UI thread. Its String result is the response body, "Not
	 * valid" for a non-200 status, or null if an exception was thrown.
	 */
	class SchoolRegistrationAsync extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			dialogForClass.show();
			Log.d("MIDDAY", "PREEXECUTE");
		}

		@Override
		protected String doInBackground(String... param) {
			String resposeFromServer = null;
			StringBuffer sb = new StringBuffer();
			try {
				Log.d("MIDDAY", "DO IN BACKGROUND");
				Log.d("MIDDAY", "WEB API " + param[0]);
				URL url = new URL(param[0]);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.connect();
				Log.d("MIDDAY", "WEB API RESPONSE CODE " + connection.getResponseCode());
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream inputStream = connection.getInputStream();
					InputStreamReader respoReader = new InputStreamReader(
							inputStream);
					BufferedReader bufferedReader = new BufferedReader(
							respoReader);
					String line = "";
					while ((line = bufferedReader.readLine()) != null) {
						// Each line gets a newline appended, so the body keeps its line breaks
						// before JSON parsing.
						sb.append(line + "\n");
					}
					resposeFromServer = sb.toString();
				} else {
					// A non-200 status yields a plain marker string, which later fails JSON
					// parsing and ends in the server-down toast.
					resposeFromServer = "Not valid";
				}
			} catch (Exception e) {
			}
			return resposeFromServer;
		}

		@Override
		protected void onPostExecute(String response) {
			Log.d("MIDDAY", "POSTEXECUTE " + response);
			// Dismisses only if still showing, since the dialog is cancelable and may already be
			// closed.
			if (dialogForClass.isShowing())
				dialogForClass.dismiss();
			try {

				// A null or non-JSON response, or a missing key, throws here and falls through to
				// the catch below.
				JSONObject rootObject = new JSONObject(response);
				String deviceEnrolledFlag = rootObject
						.getString("deviceEnrolledFlag");
				String deviceEnrolledMessage = rootObject
						.getString("deviceEnrolledMessage");
				// Only the exact string "YES" counts as success; any other flag just shows the
				// server's message.
				if (deviceEnrolledFlag
						.equals("YES")) {
					GlobalDeclarations.schoolName = schoolNameView.getText()
							.toString();
					GlobalDeclarations.villagename = schoolVillageName.getText()
							.toString();
					GlobalDeclarations.classOneToFiveRoll = primaryClassRoll
							.getText().toString();
					GlobalDeclarations.classSixToEightRoll = secondaryClassRoll
							.getText().toString();
					GlobalDeclarations.classNineAndTenRoll = higherClassRoll
							.getText().toString();
					GlobalDeclarations.totalRoll = totalRollNumber.getText()
							.toString();
					
					// The school name is stored under "schoolNameView", a different key from the
					// "schoolName" read at startup.
					GlobalDeclarations.editor.putString(
							"schoolNameView", GlobalDeclarations.schoolName);
					GlobalDeclarations.editor.putString(
							"schoolVillageName", GlobalDeclarations.villagename);
					GlobalDeclarations.editor.putString(
							"primaryClassRoll",
							GlobalDeclarations.classOneToFiveRoll);
					GlobalDeclarations.editor.putString(
							"secondaryClassRoll",
							GlobalDeclarations.classSixToEightRoll);
					GlobalDeclarations.editor.putString(
							"higherClassRoll",
							GlobalDeclarations.classNineAndTenRoll);
					GlobalDeclarations.editor.putString(
							"totalRollNumber", GlobalDeclarations.totalRoll);
					// commit writes synchronously, so the values are saved before Dashboard
					// starts.
					GlobalDeclarations.editor.commit();
		
					Intent i = new Intent(RegistrationActivity.this,
							Dashboard.class);
					startActivity(i);
					Toast.makeText(RegistrationActivity.this, deviceEnrolledMessage, Toast.LENGTH_LONG).show();
				}	
				else{
					Toast.makeText(RegistrationActivity.this, deviceEnrolledMessage, Toast.LENGTH_LONG).show();
				}
					
			} catch (Exception e) {
				// Covers every parsing failure, including the null and "Not valid" results from
				// doInBackground, with one generic message.
				Toast.makeText(RegistrationActivity.this, "Server down,Please Try Again After some time", Toast.LENGTH_LONG).show();
			}
		}
	}
}
