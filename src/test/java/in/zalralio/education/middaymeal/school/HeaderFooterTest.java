package in.zalralio.education.middaymeal.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class HeaderFooterTest extends AppTest {

    @Test
    public void headerShowsTheTitleAndGoesHomeAndTheFooterLogsOut() throws Exception {
        Dashboard dashboard = dashboard(ENROLLED, "zphs101");
        click(dashboard, R.id.daily_report);
        DailyReport report = open(dashboard, DailyReport.class);
        assertEquals("Daily Report", text(report, R.id.interface_title));
        click(report, R.id.home);
        open(report, Dashboard.class);

        click(report, R.id.logout);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitService();
        assertFalse(report.getSharedPreferences("MLS", Context.MODE_PRIVATE).contains("schoolCode"));
        open(report, LandingActivity.class);
    }
}
