package in.zalralio.education.middaymeal.school;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ReportsTest extends AppTest {

    @Test
    public void dashboardOpensEachReportAndTheEnrollments() throws Exception {
        Dashboard dashboard = dashboard(ENROLLED, "zphs101");
        click(dashboard, R.id.daily_report);
        open(dashboard, DailyReport.class);
        click(dashboard, R.id.monthly_report);
        open(dashboard, MonthlyReport.class);
        click(dashboard, R.id.update_enrollments);
        open(dashboard, UpdateEnrollments.class);
    }

    @Test
    public void dailyReportShowsThePickedDayAndHidesGroupsWithoutRoll() throws Exception {
        Dashboard dashboard = dashboard(PRIMARY_ONLY, "mpps102");
        click(dashboard, R.id.daily_report);
        DailyReport report = open(dashboard, DailyReport.class);
        awaitService();
        assertEquals(View.VISIBLE, report.findViewById(R.id.error_no_data_found).getVisibility());
        assertEquals("No attendance found on " + text(report, R.id.report_date), text(report, R.id.error_message));

        pickDate(report, 2026, 12, 3);
        assertEquals("3/12/2026", text(report, R.id.report_date));
        assertEquals(View.VISIBLE, report.findViewById(R.id.data_view_layout).getVisibility());
        assertEquals("95", text(report, R.id.class1_5roll));
        assertEquals("90", text(report, R.id.class1_5present));
        assertEquals("88", text(report, R.id.class1_5mealsTaken));
        assertEquals("95 90 88", text(report, R.id.total_roll_school) + " " + text(report, R.id.totalPresent) + " " + text(report, R.id.totalMealsTaken));
        assertEquals(View.VISIBLE, report.findViewById(R.id.class1_5row).getVisibility());
        assertEquals(View.GONE, report.findViewById(R.id.class6_8row).getVisibility());
        assertEquals(View.GONE, report.findViewById(R.id.class9_10row).getVisibility());

        pickDate(report, 2026, 12, 7);
        assertEquals(View.GONE, report.findViewById(R.id.data_view_layout).getVisibility());
        assertEquals(View.VISIBLE, report.findViewById(R.id.error_no_data_found).getVisibility());
        assertEquals("No attendance found on 7/12/2026", text(report, R.id.error_message));
    }

    @Test
    public void monthlyReportShowsTheMonthsTotalsAndADayARow() throws Exception {
        Dashboard dashboard = dashboard(ENROLLED, "zphs101");
        click(dashboard, R.id.monthly_report);
        MonthlyReport report = open(dashboard, MonthlyReport.class);
        ListView days = (ListView) report.findViewById(R.id.monthly_attendance_list);
        pickMonth(report, 0, 2026);
        assertEquals(View.GONE, days.getVisibility());
        assertEquals(View.VISIBLE, report.findViewById(R.id.error_message).getVisibility());
        assertEquals("No attendance found in January-2026", text(report, R.id.error_message));

        pickMonth(report, 10, 2026);
        assertEquals("November-2026", text(report, R.id.change_month));
        assertEquals("547 / 535", text(report, R.id.primary_class_values));
        assertEquals("361 / 353", text(report, R.id.secondary_class_values));
        assertEquals("275 / 271", text(report, R.id.higher_class_values));
        assertEquals("1183 / 1159", text(report, R.id.totla_class_values));
        assertEquals(5, days.getAdapter().getCount());
        View firstDay = days.getAdapter().getView(0, null, days);
        assertEquals("1 02-11-2026 110 / 105 241 / 236", String.join(" ", text(firstDay, R.id.slno), text(firstDay, R.id.date),
                text(firstDay, R.id.primary_class_attendance), text(firstDay, R.id.total_class_attendance)));

        stopService();
        pickMonth(report, 11, 2026);
        assertEquals(View.GONE, days.getVisibility());
        assertEquals("Server down,Please Try Again After some time", text(report, R.id.error_message));
    }

    private static void pickDate(DailyReport report, int year, int month, int day) throws Exception {
        click(report, R.id.change_date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month - 1, day);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        awaitService();
    }

    private static void pickMonth(MonthlyReport report, int month, int year) throws Exception {
        click(report, R.id.change_month);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.month_picker)).setValue(month);
        ((NumberPicker) picker.findViewById(R.id.year_picker)).setValue(year);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitService();
    }
}
