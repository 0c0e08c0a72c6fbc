/*
 * Fills a list view with help-desk contact rows, one row per entry in a list of ArrayGetSet
 * objects. The constructor keeps the activity, a context and the list, and sets up the shared
 * inflater. getView inflates help_desk_list only when no recycled row is given, and caches that
 * row's views in a ViewHolder stored as the row's tag. It then fills the name, designation, mobile
 * number, email and category, and tints the category with the entry's background colour string.
 * Tapping a row's call icon dials that entry's number directly, but only once the call permission
 * has been granted.
 */
package in.zalralio.education.middaymeal.school;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class HelpDeskAdapter extends BaseAdapter {
    ArraylistGetSet dashbordobj;
    int[] imageId;
    private Activity activity;
    private ArrayList<ArrayGetSet> data;
    /**
     * Static, so one inflater is shared by every instance and each constructor call replaces it;
     * all adapters then inflate rows with the most recently constructed activity's inflater.
     */
    private static LayoutInflater inflater = null;
    Context ctxt;
    public HelpDeskAdapter(Activity a, Context c, ArrayList<ArrayGetSet> d) {
        activity = a;
        // The list is kept by reference, so the row count and contents follow whatever the
        // caller's list holds when the view asks for them.
        data = d;
        Log.d("APDTA",""+data);
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ctxt=c;
    }
    @Override
    public int getCount() {
        // One row per entry; an empty list gives an empty view.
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

        final ViewHolder holder;
        // A null convertView means there is no recycled row to reuse, so a new row is inflated and
        // its child views are looked up once; otherwise the holder saved with setTag is reused and
        // no lookup is repeated.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.help_desk_list, null);
            holder.call=(ImageView)convertView.findViewById(R.id.call);
            holder.name=(TextView)convertView.findViewById(R.id.name);
            holder.designation=(TextView)convertView.findViewById(R.id.designation);
            holder.mobileNumber=(TextView)convertView.findViewById(R.id.mobile_number);
            holder.email=(TextView)convertView.findViewById(R.id.email);
            holder.category=(TextView)convertView.findViewById(R.id.category);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.name.setText(data.get(position).getName());
        holder.designation.setText(data.get(position).getDesignation());
        holder.mobileNumber.setText(data.get(position).getMobileNumber());
        holder.email.setText(data.get(position).getEmail());
        holder.category.setText(data.get(position).getCategory());
        // Color.parseColor throws IllegalArgumentException for a string it cannot read, so each
        // entry's background must be a colour string such as "#FF0000" (red) or a colour name it
        // accepts.
        holder.category.setBackground(new ColorDrawable(Color.parseColor(data.get(position).getBackground())));
        // The listener is replaced on every bind and captures the final position, so a recycled
        // row always dials the entry it was last bound to.
        holder.call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_CALL);
                Log.d("MIDDAY",data.get(position).getMobileNumber());
                // Builds a tel: URI from the raw number; for example, 9876543210 becomes
                // tel:9876543210.
                i.setData(Uri.parse("tel:"+data.get(position).getMobileNumber()));
                // The call is started through ctxt rather than the activity, and the new-task flag
                // lets it start even when that context is not an activity.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Without the call permission the click does nothing
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                ctxt.startActivity(i);
            }
        });
        return convertView;
    }

    /**
     * Holds one row's child views so that getView can rebind a recycled row without calling
     * findViewById again.
     */
    public static class ViewHolder {
        ImageView call;
        TextView name,designation,mobileNumber,email,category;

    }
}
