/*
 * Binds the monthly report rows to the ListView in MonthlyReport. The count is the current size of
 * the list it was given. For each position it fills the six text views of the row layout from the
 * matching ArraylistGetSet. Row views are recycled through a ViewHolder stored as the view's tag.
 */
package in.zalralio.education.middaymeal.school;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class MonthlyReportAdapter extends BaseAdapter {

    private Activity activity;
    ArraylistGetSet dashbordobj;
    int[] imageId;
    private ArrayList<ArraylistGetSet> data;
    private LayoutInflater inflater = null;

    /**
     * Keeps the caller's list reference, so later additions to that list are reflected on the next
     * redraw; the inflater is fetched once here.
     */
    public MonthlyReportAdapter(Activity a, ArrayList<ArraylistGetSet> d) {
        activity = a;
        data = d;
        Log.d("APDTA", data + "");

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and looks up child views only when no recycled view is offered, so findViewById
        // runs once per row view.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.activity_monthly_report_list, null);


            holder.primary_class_attendance1 = (TextView) convertView.findViewById(R.id.primary_class_attendance);
            holder.secondary_class_attendance1 = (TextView) convertView.findViewById(R.id.secondary_class_attendance);
            holder.higher_class_attendance1 = (TextView) convertView.findViewById(R.id.higher_class_attendance);
            holder.total_class_attendance1 = (TextView) convertView.findViewById(R.id.total_class_attendance);
            holder.date1 = (TextView) convertView.findViewById(R.id.date);
            holder.slno = (TextView) convertView.findViewById(R.id.slno);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // Every field is set on each call, because a recycled view still shows the text of the row
        // it last displayed.
        holder.primary_class_attendance1.setText(data.get(position).getPrimery_attendance());
        holder.secondary_class_attendance1.setText(data.get(position).getSecondary_attendance());
        holder.higher_class_attendance1.setText(data.get(position).getHigher_attendance());
        holder.total_class_attendance1.setText(data.get(position).getTotal_attendance());
        holder.date1.setText(data.get(position).getDate());
        holder.slno.setText(data.get(position).getSlno());
        return convertView;
    }

    /**
     * A static nested class, so holders keep no reference to the adapter.
     */
    public static class ViewHolder {
        TextView primary_class_attendance1,secondary_class_attendance1,higher_class_attendance1,total_class_attendance1,date1,slno;

    }
}
