/*
 * Fetches the signed-in user's notifications over HTTP on a background task and lists them in a
 * tab, using a list footer to show progress, an empty message or a retry button. onCreate reads
 * the user id and credentials from the default shared preferences and creates the list that backs
 * the adapter. onCreateView builds the adapter and footer. onAttach stores the host activity as a
 * listener, which onStart then hands this fragment to. Loads start from setMenuVisibility when the
 * tab becomes visible with an empty list, or from updateNotifTab, and onPostExecute fills the
 * shared list and refreshes the adapter.
 */
package com.belvevo.android.peter.wagih.aui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.belvevo.android.peter.wagih.adapters.NotificationBaseAdapter;
import com.belvevo.android.peter.wagih.classes.Notification;
import com.belvevo.android.peter.wagih.classes.NotificationEnhanced;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Tab fragment that loads and lists the user's general notifications.
 */
public class GeneralNotifiactionsListTabFragment extends SherlockFragment {

	/**
	 * The same list instance is given to the adapter, so it is cleared and filled in place and
	 * then followed by notifyDataSetChanged rather than replaced.
	 */
	ArrayList<Object> allNotifications;
	private Notification notification;
	private NotificationBaseAdapter adapter;
	private ListView list;
	private View v, ff;
	private int userId;
	private String userEmail, userPassword;
	/**
	 * Latest load task; updateNotifTab and setMenuVisibility start a new one only when this is
	 * null or its status is FINISHED.
	 */
	private AsyncTask<String, Void, String> GAN;
	private Animation animUp, animDown; // animations for the buttons layout
										// when this tab is shown or hidden
	private LinearLayout buttonsView; // The buttons layout of the activity,
										// hidden while this tab is visible

	@Override
	public void onStart() {
		super.onStart();
		// dataLoader is assigned in onAttach, which runs before onStart, so the activity receives
		// this fragment once it is attached.
		dataLoader.GeneralNotificationFragmentSender(this);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences spref = PreferenceManager
				.getDefaultSharedPreferences(getActivity()
						.getApplicationContext());
		// Falls back to -1 when no id is stored, and that value is appended to the request URL
		// unchanged.
		userId = spref.getInt("UserId", -1);
		userEmail = spref.getString("UserMail", "");
		userPassword = spref.getString("UserPassword", "");

		// Created once per fragment instance, so a recreated view gets a new adapter over the same
		// list contents.
		allNotifications = new ArrayList<Object>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.notiflist, container, false);
		// Looked up in the activity's hierarchy rather than rootView; it can be null, which is why
		// setMenuVisibility checks it before animating.
		buttonsView = (LinearLayout) getActivity().findViewById(
				R.id.layout_buttons);
		animUp = AnimationUtils.loadAnimation(getSherlockActivity(),
				R.anim.bottom_up);
		animDown = AnimationUtils.loadAnimation(getSherlockActivity(),
				R.anim.bottom_down);
		list = (ListView) rootView.findViewById(R.id.lv_request_list);
		adapter = new NotificationBaseAdapter(getActivity(), allNotifications);
		// The footer is the only status display: it starts with progress showing and retry hidden,
		// and the task later switches it between its states.
		ff = inflater.inflate(R.layout.progresfooter, null, false);
		ff.setVisibility(View.VISIBLE);
		((Button) ff.findViewById(R.id.btn_retry))
				.setVisibility(View.GONE);
		// Added before setAdapter, because older ListView versions accept footers only before an
		// adapter is set.
		list.addFooterView(ff);
		list.setAdapter(adapter);

		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// An activity that does not implement the interface makes the cast fail, and the
			// exception is rethrown with the activity's description.
			dataLoader = (GeneralNotificationListner) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnArticleSelectedListener");
		}
	}

	private GeneralNotificationListner dataLoader;

	/**
	 * Callback the host activity implements to receive a reference to this fragment when it
	 * starts.
	 */
	public interface GeneralNotificationListner {
		public void GeneralNotificationFragmentSender(GeneralNotifiactionsListTabFragment fragment);

	}

	/**
	 * Does nothing while a load is pending or running; otherwise it empties the visible list and
	 * fetches again for userId.
	 */
	public void updateNotifTab() {
		if (GAN != null) {
			if (GAN.getStatus() == AsyncTask.Status.FINISHED) {
				allNotifications.clear();
				adapter.notifyDataSetChanged();
				GAN = new GetAllMyNotifiactions()
						.execute(new String[] { "https://notify.example/NotifyService.svc/NewGetAllNotficationByUserIdWithoutseenCondition/"
								+ userId });

			}
		} else {
			allNotifications.clear();
			adapter.notifyDataSetChanged();
			GAN = new GetAllMyNotifiactions()
					.execute(new String[] { "https://notify.example/NotifyService.svc/NewGetAllNotficationByUserIdWithoutseenCondition/"
							+ userId });

		}
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		if (menuVisible) {
			// hide the buttons layout with the down animation while this tab
			// is visible
			if (buttonsView != null) {
				buttonsView.startAnimation(animDown);
				buttonsView.setVisibility(View.GONE);
			}

			// Fetches only when the list is empty, so returning to a tab that already shows data
			// does not reload it.
			if (allNotifications.size() == 0) {
				if (GAN != null) {
					if (GAN.getStatus() == AsyncTask.Status.FINISHED
							&& GAN.getStatus() != AsyncTask.Status.RUNNING) {
						allNotifications.clear();
						adapter.notifyDataSetChanged();
						GAN = new GetAllMyNotifiactions()
								.execute(new String[] { "https://notify.example/NotifyService.svc/NewGetAllNotficationByUserIdWithoutseenCondition/"
										+ userId });

					}
				} else {
					allNotifications.clear();
					adapter.notifyDataSetChanged();
					GAN = new GetAllMyNotifiactions()
							.execute(new String[] { "https://notify.example/NotifyService.svc/NewGetAllNotficationByUserIdWithoutseenCondition/"
									+ userId });

				}
			}

		} else {
			if (buttonsView != null) {
				buttonsView.setVisibility(View.VISIBLE);
				buttonsView.startAnimation(animUp);
			}
		}

	}

	private class GetAllMyNotifiactions extends AsyncTask<String, Void, String> {

		/**
		 * Kept so the retry button can repeat the exact same request.
		 */
		private String requestString;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			ff.setVisibility(View.VISIBLE);
			ProgressBar pb = (ProgressBar) ff
					.findViewById(R.id.progress_footer);
			pb.setVisibility(View.VISIBLE);
			((Button) ff.findViewById(R.id.btn_retry))
					.setVisibility(View.GONE);

		};

		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();

			HttpResponse response;
			String responseString = null;
			try {
				requestString = uri[0];
				HttpGet request = new HttpGet(uri[0]);
				// Builds a Basic authorization header from the stored email and password joined by
				// a colon; NO_WRAP keeps line breaks out of the header value.
				String auth = userEmail + ":" + userPassword;
				request.addHeader(
						"Authorization",
						"Basic "
								+ Base64.encodeToString(auth.getBytes(),
										Base64.NO_WRAP).toString());
				response = httpclient.execute(request);
				StatusLine statusLine = response.getStatusLine();
				// Only status 200 yields a body. Any other status, or any exception, leaves
				// responseString null, which onPostExecute shows as a connection failure.
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					responseString = out.toString();
					out.close();
				} else {
					// Closes the connection.
					response.getEntity().getContent().close();
				}
			} catch (Exception e) {
			}

			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				NotificationEnhanced newNotification;
				try {
					// The response must be a JSON array. If parsing throws, the trace is printed
					// and the footer keeps showing progress.
					newNotification = new NotificationEnhanced(new JSONArray(
							result));
					allNotifications.addAll(newNotification.getAllNotification());

					if (allNotifications.size() == 0)// If the list is empty,
														// show the footer with
														// a "no notifications"
														// message
					{
						ff.setVisibility(View.VISIBLE);
						ff.setBackgroundResource(android.R.color.transparent);
						ProgressBar pb = (ProgressBar) ff
								.findViewById(R.id.progress_footer);
						pb.setVisibility(View.GONE);
						TextView txtNO = (TextView) ff
								.findViewById(R.id.tv_title);
						txtNO.setVisibility(View.VISIBLE);
						txtNO.setText("There are no new notifications.");

					} else {
						// With data present the footer is hidden entirely, so no progress bar or
						// message shows below the rows.
						ff.setVisibility(View.GONE);
						ff.setBackgroundResource(android.R.color.transparent);
						ProgressBar pb = (ProgressBar) ff
								.findViewById(R.id.progress_footer);
						pb.setVisibility(View.GONE);
						ff.findViewById(R.id.tv_title).setVisibility(
								View.GONE);
					}
					adapter.notifyDataSetChanged();

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				// A null result hides the progress bar and shows the connection message and the
				// retry button.
				ff.setVisibility(View.VISIBLE);

				ProgressBar pb = (ProgressBar) ff
						.findViewById(R.id.progress_footer);
				pb.setVisibility(View.GONE);

				TextView txtNO = (TextView) ff.findViewById(R.id.tv_title);
				txtNO.setVisibility(View.VISIBLE);
				txtNO.setText("Check your Internet Connection and Try again");

				Button retry = (Button) ff.findViewById(R.id.btn_retry);
				retry.setVisibility(View.VISIBLE);
				retry.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Retry replaces GAN without checking its status, and the new task's
						// onPreExecute restores the progress bar and hides the button again.
						GAN = new GetAllMyNotifiactions()
								.execute(new String[] { requestString });
					}
				});

			}
		}

	}

}
