/*
 * Header fragment that shows the hosting activity's title and a home icon that opens Dashboard.
 */
package in.zalralio.education.middaymeal.school;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import in.zalralio.education.middaymeal.school.custom.TitalliumTextView;

public class Header extends Fragment {


	private View rootView;

	ImageView dashboard;
	TitalliumTextView title;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in a field because the home button is looked up later, in onActivityCreated.
		rootView = inflater.inflate(R.layout.header, container, false);

		title = (TitalliumTextView) rootView
				.findViewById(R.id.interface_title);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Activity activity = getActivity();
		// The title is read here, once the host activity's own onCreate has completed, rather than
		// in onCreateView.
		title.setText(activity.getTitle());
		dashboard = (ImageView) rootView.findViewById(R.id.home);
		dashboard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each tap starts a new Dashboard; no intent flags are set, so it is pushed on top
				// of the current stack.
				Intent i = new Intent(getActivity().getApplication(),
						Dashboard.class);
				startActivity(i);
			}
		});
	}

}
