package in.zalralio.education.middaymeal.school;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Paths;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.MiddayMealService;

// The device and the user: the stand-in web service with stubs/data, the permissions granted, a device id
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String ENROLLED = "28150100101", PRIMARY_ONLY = "28150100102", NOT_ENROLLED = "28150100103";
    private HttpServer service;

    @Before
    public void startDevice() throws Exception {
        service = MiddayMealService.start(new InetSocketAddress("127.0.0.1", 0), Paths.get("stubs/data"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(service.getAddress().getPort()));
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        shadowOf(application.getSystemService(TelephonyManager.class)).setDeviceId("358240051111110");
    }

    @After
    public void stopService() {
        service.stop(0);
    }

    // the launcher activity, as the manifest starts it
    static LandingActivity launch() {
        Application application = RuntimeEnvironment.getApplication();
        Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        assertEquals(LandingActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(LandingActivity.class, launcher).setup().get();
    }

    static LandingActivity login(String schoolCode, String password) throws Exception {
        LandingActivity landing = launch();
        type(landing, R.id.school_code, schoolCode);
        type(landing, R.id.password, password);
        click(landing, R.id.login_button);
        return landing;
    }

    static Dashboard dashboard(String schoolCode, String password) throws Exception {
        return open(login(schoolCode, password), Dashboard.class);
    }

    // the screen that the last one started, opened with the intent that it was given
    static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    // a click, then the service's answer if the click called it
    static void click(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        awaitService();
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    // runs what the clicks posted (a dialog's buttons post theirs), waits for the AsyncTasks queued so far,
    // then runs their onPostExecute
    static void awaitService() throws Exception {
        shadowOf(getMainLooper()).idle();
        FutureTask<Void> queued = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(queued);
        queued.get(20, TimeUnit.SECONDS);
        shadowOf(getMainLooper()).idle();
    }
}
