/*
 * Binds a list of AnswerDetails to answer rows and lets the signed-in author delete their own
 * answers. getView fills each recycled row from the shared list, loads the author's thumbnail with
 * Picasso, and colors the image border by user type. Choosing delete from a row's popup menu
 * starts a DeletPost task. The task removes the item from the same list at once, sends an
 * authenticated GET on a background thread, and puts the item back at its old index unless the
 * reply contains "Done". The list is shared by reference with the caller, so the adapter and its
 * task both edit it in place.
 */
package com.belvevo.android.peter.wagih.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.belvevo.android.peter.wagih.aui.R;
import com.belvevo.android.peter.wagih.classes.AnswerDetails;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AnswerListBaseAdapter extends BaseAdapter {

	Context mContext;
	private SharedPreferences spref;
	/**
	 * Read once in the constructor from default shared preferences, with empty strings when
	 * absent, so later changes to the stored values are not seen by this adapter.
	 */
	private String userEmail;
	private String userPassword;
	ArrayList<AnswerDetails> answerDetailsArray;

	public AnswerListBaseAdapter(Context cx,
			ArrayList<AnswerDetails> answerDetailsArray) {

		mContext = cx;
		this.answerDetailsArray = answerDetailsArray;
		spref = PreferenceManager.getDefaultSharedPreferences(mContext);
		userEmail = spref.getString("UserMail", "");
		userPassword = spref.getString("UserPassword", "");

	}

	@Override
	public int getCount() {
		return this.answerDetailsArray.size();
	}

	@Override
	public Object getItem(int position) {
		return answerDetailsArray.get(position);

	}

	@Override
	public long getItemId(int position) {
		// The id is the row index, so later rows get new ids whenever an item is removed or
		// reinserted.
		return position;
	}

	public View getView(final int position, View v, ViewGroup parent) {
		final ViewHolder holder;
		// A new row is inflated, and its views cached in a ViewHolder tag, only when no old row is
		// passed in. Otherwise the cached holder is reused and every field is overwritten below.
		if (v == null) {

			LayoutInflater vi = LayoutInflater.from(mContext);
			v = vi.inflate(R.layout.list_item_answer, null);

			holder = new ViewHolder();

			v.setTag(holder);
			holder.tv_name = (TextView) v
					.findViewById(R.id.tv_Answer_userName);
			holder.tv_statustext = (TextView) v
					.findViewById(R.id.tv_Answer_text);
			holder.img_profile = (CircularImageView) v
					.findViewById(R.id.img_user_profile);
			holder.option = (ImageButton) v.findViewById(R.id.answer_option);
			holder.createDate = (TextView) v.findViewById(R.id.date);

		} else {

			holder = (ViewHolder) v.getTag();
		}

		holder.tv_name.setText(answerDetailsArray.get(position).getUserName());
		holder.tv_statustext.setText(answerDetailsArray.get(position)
				.getAnswerText());

		holder.createDate.setText(answerDetailsArray.get(position)
				.getCreateDate());

		// The thumbnail URL is a fixed prefix plus the answer's profile image path. fit() scales
		// the image to the view, and a broken-image drawable is shown if loading fails.
		Picasso.with(mContext)
				.load("http://api.petforum.example/UploadFiles/resized/Thumb/"
						+ answerDetailsArray.get(position)
								.getImageProfilePath()).fit()
				.error(R.drawable.image_break_load).into(holder.img_profile);

		// Type 0 gets the owner color, 1 the vet color, and any other value the kennel color.
		if (answerDetailsArray.get(position).getUserType() == 0) {
			holder.img_profile.setBorderColor(mContext.getResources().getColor(
					R.color.owner_color));
		} else if (answerDetailsArray.get(position).getUserType() == 1) {
			holder.img_profile.setBorderColor(mContext.getResources().getColor(
					R.color.vet_color));
		} else {
			holder.img_profile.setBorderColor(mContext.getResources().getColor(
					R.color.kennel_color));
		}

		final View selectedView = v;

		holder.option.setVisibility(View.GONE);

		// The option button shows only when the answer's user id equals the stored "UserId", whose
		// default is -1 when none is stored. Because rows are recycled, both branches must set the
		// visibility.
		if (answerDetailsArray.get(position).getUserId() != spref.getInt(
				"UserId", -1)) {

			holder.option.setVisibility(View.GONE);

		} else {

			holder.option.setVisibility(View.VISIBLE);
		}

		holder.option.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				PopupMenu popup = new PopupMenu(mContext, holder.option);
				// Inflating the Popup using xml file
				popup.getMenuInflater().inflate(R.menu.answer_option,
						popup.getMenu());
				// registering popup with OnMenuItemClickListener
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem menu) {

						switch (menu.getItemId()) {
						case R.id.delete_answer:

							// The answer id in the URL is read at the captured position before
							// execute runs onPreExecute, which removes that item.
							new DeletPost(selectedView, answerDetailsArray,
									position)
									.execute("https://api.petforum.example/DogsTalkService.svc/DeleteAnswer/"
											+ answerDetailsArray
													.get(position)
													.getAnswerId());
							break;
						}
						return true;
					}
				});

				popup.show();

			}
		});
		return v;

	}

	private static class ViewHolder {

		TextView tv_name;
		TextView tv_statustext;
		CircularImageView img_profile;
		public TextView createDate;
		ImageButton option;

	}

	/**
	 * Removes the answer from the list optimistically, performs the delete request, and restores
	 * the answer if the reply does not confirm the delete.
	 */
	private class DeletPost extends AsyncTask<String, Void, String> {

		private final WeakReference<View> itemview;
		private ArrayList<AnswerDetails> statusArray;
		private int position;
		private AnswerDetails theRemovedPost;

		public DeletPost(View item,
				ArrayList<AnswerDetails> answerDetailsArray, int position) {
			itemview = new WeakReference<View>(item);
			statusArray = answerDetailsArray;
			this.position = position;
			theRemovedPost = statusArray.get(position);

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Remove the item right away; it is put back if the delete fails.
			itemview.get().setEnabled(false);
			// For example, deleting index 2 of five answers leaves four shown right away; on
			// failure the saved answer goes back in at index 2.
			statusArray.remove(position);
			notifyDataSetChanged();

		}

		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			try {
				HttpGet request = new HttpGet(uri[0]);
				// Sent as HTTP Basic auth: "email:password" is Base64-encoded with NO_WRAP so the
				// header value has no line breaks.
				String value = userEmail + ":" + userPassword;

				String authorizationHeader = "Basic "
						+ Base64.encodeToString(value.getBytes(),
								Base64.NO_WRAP).toString();
				request.addHeader("Authorization", authorizationHeader);
				response = httpclient.execute(request);
				StatusLine statusLine = response.getStatusLine();
				// Only a 200 reply yields a body string. Any other status, or any exception,
				// leaves the result null, which onPostExecute treats as a failure.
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
			// Success needs a non-null reply containing "Done", and the reply text itself is shown
			// as the toast.
			if (result != null && result.contains("Done")) {

				Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();

			} else {
				Toast.makeText(mContext, "Can't be deleted right now!",
						Toast.LENGTH_SHORT).show();

				statusArray.add(position, theRemovedPost);
				notifyDataSetChanged();

			}
		}

	}

}
