package in.zalralio.education.middaymeal.school;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

// The hub after login: the daily report, the monthly report and update enrollments
public class Dashboard extends Activity {
    Button dailyReport, monthlyReport, updateEnrollments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        initUnit();
    }

    private void initUnit() {
        dailyReport = (Button) findViewById(R.id.daily_report);
        monthlyReport = (Button) findViewById(R.id.monthly_report);
        updateEnrollments = (Button) findViewById(R.id.update_enrollments);

        dailyReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Dashboard.this, DailyReport.class));
            }
        });
        monthlyReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Dashboard.this, MonthlyReport.class));
            }
        });
        updateEnrollments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Dashboard.this, UpdateEnrollments.class));
            }
        });
    }
}
