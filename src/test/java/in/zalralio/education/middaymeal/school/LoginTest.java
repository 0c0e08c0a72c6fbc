package in.zalralio.education.middaymeal.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    @Test
    public void launcherOpensTheLoginScreen() {
        LandingActivity landing = launch();
        for (int id : new int[] {R.id.school_code, R.id.password, R.id.login_button, R.id.help_desk}) {
            assertEquals(View.VISIBLE, landing.findViewById(id).getVisibility());
        }
        assertEquals("Login", text(landing, R.id.login_button));
        assertEquals(View.GONE, landing.findViewById(R.id.validation_message).getVisibility());
    }

    @Test
    public void emptyFieldShowsItsErrorAndSendsNothing() throws Exception {
        LandingActivity landing = launch();
        click(landing, R.id.login_button);
        assertEquals(landing.getString(R.string.error_username), ((EditText) landing.findViewById(R.id.school_code)).getError());
        type(landing, R.id.school_code, ENROLLED);
        click(landing, R.id.login_button);
        assertEquals(landing.getString(R.string.error_password), ((EditText) landing.findViewById(R.id.password)).getError());
        assertNull(shadowOf(landing).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsTheServiceMessage() throws Exception {
        LandingActivity landing = login(ENROLLED, "wrong");
        assertEquals(View.VISIBLE, landing.findViewById(R.id.validation_message).getVisibility());
        assertEquals("Invalid school code or password", text(landing, R.id.validation_message));
        assertNull(shadowOf(landing).getNextStartedActivity());
    }

    @Test
    public void noNetworkShowsAToast() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        LandingActivity landing = login(ENROLLED, "zphs101");
        assertEquals("No network! Please enable Internet on your mobile", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(landing).getNextStartedActivity());
    }

    @Test
    public void enrolledSchoolOpensTheDashboardAndIsSuggestedNextTime() throws Exception {
        dashboard(ENROLLED, "zphs101");
        AutoCompleteTextView schoolCode = (AutoCompleteTextView) launch().findViewById(R.id.school_code);
        assertEquals(1, schoolCode.getAdapter().getCount());
        assertEquals(ENROLLED, ((TextView) schoolCode.getAdapter().getView(0, null, null)).getText().toString());
    }

    @Test
    public void deniedPhoneStateStillLogsIn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        dashboard(ENROLLED, "zphs101");
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        LandingActivity landing = launch();
        landing.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure?", ((TextView) exit.findViewById(android.R.id.message)).getText().toString());
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        awaitService();
        assertFalse(exit.isShowing());
        assertFalse(landing.isFinishing());
    }
}
