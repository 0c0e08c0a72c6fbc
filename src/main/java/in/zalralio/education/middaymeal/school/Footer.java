/*
 * Footer fragment with two actions: logout asks for confirmation, then wipes every stored
 * preference, closes this activity and the rest of its task affinity, and starts LandingActivity;
 * the help-desk label opens the HelpDesk screen.
 */
package in.zalralio.education.middaymeal.school;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.zalralio.education.middaymeal.school.utils.GlobalDeclarations;

public class Footer extends Fragment {

	private View rootView;

	TextView logout,helpDesk;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.footer, container, false);
		logout = (TextView) view.findViewById(R.id.logout);
		helpDesk=(TextView)view.findViewById(R.id.helpdesk);
		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Choosing NO passes a null listener, so the dialog just closes and nothing is
				// cleared.
				new AlertDialog.Builder(getActivity())
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle("Exit")
						.setMessage("Are you sure?")
						.setPositiveButton("YES",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// clear removes every key, including the school code
										// DailyReport reads, and commit writes this synchronously
										// before the activities are closed below.
										GlobalDeclarations.editor = GlobalDeclarations.preferences.edit();
										GlobalDeclarations.editor.clear();
										GlobalDeclarations.editor.commit();
										getActivity().finish();
										// finishAffinity also closes the activities below this one
										// in the task, so pressing back from LandingActivity
										// cannot reach the screens used before logout.
										ActivityCompat.finishAffinity(getActivity());
										Intent i = new Intent(
												getActivity().getApplication(),
												LandingActivity.class);
										startActivity(i);

									}

								}).setNegativeButton("NO", null).show();

			}
		});
		helpDesk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent help=new Intent(getActivity().getApplication(),HelpDesk.class);
				startActivity(help);
			}
		});
		return view;
	}
	
}
