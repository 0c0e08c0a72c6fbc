package in.zalralio.education.middaymeal.school;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class EnrollmentTest extends AppTest {

    @Test
    public void newSchoolRegistersItsRollsAndIsEnrolledAfter() throws Exception {
        RegistrationActivity form = open(login(NOT_ENROLLED, "ups103"), RegistrationActivity.class);
        assertEquals(NOT_ENROLLED, text(form, R.id.school_code_textView));
        assertEquals("UPS Nunna", text(form, R.id.school_name));
        assertEquals("Nunna", text(form, R.id.city_name));
        assertEquals("Vijayawada Rural", text(form, R.id.area_name));
        assertEquals("Krishna", text(form, R.id.district_name));

        type(form, R.id.primary_class_roll, "40");
        type(form, R.id.secondary_class_roll, "30");
        type(form, R.id.higher_class_roll, "12");
        assertEquals("82", text(form, R.id.total_roll_number));

        type(form, R.id.secondary_class_roll, "");
        click(form, R.id.click_here_button);
        assertEquals(form.getString(R.string.error_sixtoeight), ((EditText) form.findViewById(R.id.secondary_class_roll)).getError());
        assertEquals("52", text(form, R.id.total_roll_number));

        type(form, R.id.secondary_class_roll, "30");
        click(form, R.id.click_here_button);
        open(form, Dashboard.class);
        assertEquals("Enrollments of school " + NOT_ENROLLED + " saved", ShadowToast.getTextOfLatestToast());
        dashboard(NOT_ENROLLED, "ups103");
    }

    @Test
    public void updatedRollsReachTheServiceAndComeBackAtTheNextLogin() throws Exception {
        Dashboard dashboard = dashboard(ENROLLED, "zphs101");
        click(dashboard, R.id.update_enrollments);
        UpdateEnrollments form = open(dashboard, UpdateEnrollments.class);
        assertEquals("120", text(form, R.id.primary_class_roll));
        assertEquals("85", text(form, R.id.secondary_class_roll));
        assertEquals("60", text(form, R.id.higher_class_roll));
        assertEquals("265", text(form, R.id.total_roll_number));

        type(form, R.id.primary_class_roll, "130");
        assertEquals("275", text(form, R.id.total_roll_number));
        click(form, R.id.click_here_button);
        open(form, Dashboard.class);

        dashboard = dashboard(ENROLLED, "zphs101");
        click(dashboard, R.id.update_enrollments);
        form = open(dashboard, UpdateEnrollments.class);
        assertEquals("130", text(form, R.id.primary_class_roll));
        assertEquals("275", text(form, R.id.total_roll_number));
    }

    @Test
    public void bothFormsTellWhenTheServiceIsDown() throws Exception {
        RegistrationActivity registration = open(login(NOT_ENROLLED, "ups103"), RegistrationActivity.class);
        Dashboard dashboard = dashboard(ENROLLED, "zphs101");
        click(dashboard, R.id.update_enrollments);
        UpdateEnrollments update = open(dashboard, UpdateEnrollments.class);
        type(registration, R.id.primary_class_roll, "40");
        type(registration, R.id.secondary_class_roll, "30");
        type(registration, R.id.higher_class_roll, "12");
        stopService();

        click(registration, R.id.click_here_button);
        assertEquals("Server down,Please Try Again After some time", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        click(update, R.id.click_here_button);
        assertEquals("Server down,Please Try Again After some time", ShadowToast.getTextOfLatestToast());
    }
}
