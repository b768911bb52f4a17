/*
 * Shows a list of questions whose pages come from the host activity, which must implement
 * NeedMoreDataForQuestionsListener. Scrolling to the end asks the activity for the next 10
 * questions after the last shown id, and the activity appends them through updateStatuslist.
 * updateQuestionList refreshes the list in two steps. It first GETs questions newer than the top
 * id, then POSTs the ids of every shown question and rebuilds the list as the new questions
 * followed by the refreshed ones. The tasks share the backing list, the adapter, the footer view
 * and the safeToAdd flag, and each sends the stored email and password as HTTP Basic auth.
 */
package com.belvevo.android.peter.wagih.aui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.belvevo.android.peter.wagih.adapters.QuestionListBaseAdapter;
import com.belvevo.android.peter.wagih.classes.ListView;
import com.belvevo.android.peter.wagih.classes.QuestionDetails;
import com.belvevo.android.peter.wagih.classes.UtilityClass;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreateView calls questionsPageListener without a null check, so onAttach has to assign it
 * first, which the fragment lifecycle does.
 */
public class QuestionPageSectionFragment extends SherlockFragment {

	public QuestionPageSectionFragment() {
	}

	private NeedMoreDataForQuestionsListener questionsPageListener;

	/**
	 * Callbacks the host activity provides. loadMoreQuestionsData receives a starting question id
	 * and a count, and fromQuistionsShouldIaskForMore decides whether a scroll to the end may
	 * request another page.
	 */
	public interface NeedMoreDataForQuestionsListener {
		public void loadMoreQuestionsData(int startFrom, int required);

		public boolean fromQuistionsShouldIaskForMore();

		public void questionsProgessFooter(View v);

		public void questionsFragmentSender(QuestionPageSectionFragment f);

		public void processComplete(boolean completed);

		public void writeNewQuestion(boolean enabled);
	}

	/**
	 * The adapter is built on this same instance, so the code changes it in place and calls
	 * notifyDataSetChanged. Assigning a new list would leave the adapter showing the old one.
	 */
	ArrayList<QuestionDetails> questionDetailsArray;
	QuestionListBaseAdapter adapter;
	Button postQuestion;
	ListView lv_question;
	/**
	 * Progress footer added below the list. It is shown while a request runs and hidden once the
	 * response is handled.
	 */
	private View ff;
	QuestionDetails tempQuestionDetails;
	private String userEmail, userPassword;
	private Animation animUp, animDown;
	/**
	 * Looked up in the activity's layout, not the fragment's, so it is null if the activity has no
	 * such view.
	 */
	private LinearLayout buttonsView;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}

	SharedPreferences spref;
	private int theUniId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.questions, container, false);

		spref = PreferenceManager.getDefaultSharedPreferences(getActivity()
				.getApplicationContext());
		// Credentials are read once per view creation, so later changes to these preferences are
		// not seen until the view is recreated.
		userEmail = spref.getString("UserMail", "");
		userPassword = spref.getString("UserPassword", "");

		questionDetailsArray = new ArrayList<QuestionDetails>();
		lv_question = (ListView) rootView.findViewById(R.id.lv_questions);
		ff = ((LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.progresfooter, null, false);
		Button retry = (Button) ff.findViewById(R.id.btn_retry);
		// The footer's retry button is never used by this fragment, so it stays hidden.
		retry.setVisibility(View.GONE);
		lv_question.addFooterView(ff);
		ff.setVisibility(View.VISIBLE);
		// Hands the footer to the activity so the activity can show or hide it around its own
		// loads.
		questionsPageListener.questionsProgessFooter(ff);
		animUp = AnimationUtils.loadAnimation(getSherlockActivity(),
				R.anim.bottom_up);
		animDown = AnimationUtils.loadAnimation(getSherlockActivity(),
				R.anim.bottom_down);
		buttonsView = (LinearLayout) getActivity().findViewById(
				R.id.layout_buttons);
		// Scrolling up slides the button bar in with animUp. Scrolling down plays animDown and
		// then hides the bar.
		lv_question
				.setOnDetectScrollListener(new ListView.OnDetectScrollListener() {

					@Override
					public void onUpScrolling() {
						buttonsView.setVisibility(View.VISIBLE);
						buttonsView.startAnimation(animUp);

					}

					@Override
					public void onDownScrolling() {
						buttonsView.startAnimation(animDown);
						buttonsView.setVisibility(View.GONE);

					}

				});

		try {

			lv_question
					.setOnScrollListener(new AbsListView.OnScrollListener() {

						@Override
						public void onScrollStateChanged(AbsListView view,
								int scrollState) {
						}

						@Override
						public void onScroll(AbsListView view,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {
							// Reached the end of the list: ask for the next page
							int l = visibleItemCount + firstVisibleItem;
							// Example: firstVisibleItem 15 and visibleItemCount 5 give 20, so with
							// totalItemCount 20 the end is reached. The footer counts as an item.
							// onScroll fires again and again at the bottom, so only the activity's
							// answer filters out repeat requests.
							if (l >= totalItemCount) {
								if (questionsPageListener
										.fromQuistionsShouldIaskForMore()) {
									// An empty list triggers nothing here, because paging needs
									// the last id. The first page comes through updateQuestionList
									// or questionsFragmentSender.
									if (questionDetailsArray.size() > 0)
										questionsPageListener.loadMoreQuestionsData(
												questionDetailsArray.get(
														questionDetailsArray
																.size() - 1)
														.getQuestionId(), 10);

								}

							}
						}
					});
		} catch (Exception e) {
		} finally {
			// The adapter is attached in finally, so the list gets it even if registering the
			// scroll listener throws.
			adapter = new QuestionListBaseAdapter(getActivity(),
					questionDetailsArray);
			lv_question.setAdapter(adapter);
		}

		return rootView;
	}

	/**
	 * Appends a page to the end. It needs onCreateView to have run, since the adapter is created
	 * there.
	 */
	public void updateStatuslist(ArrayList<QuestionDetails> thenewlist) {

		questionDetailsArray.addAll(thenewlist);

		adapter.notifyDataSetChanged();

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			questionsPageListener = (NeedMoreDataForQuestionsListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnArticleSelectedListener");
		}

	}

	@Override
	public void onStart() {

		super.onStart();
	}

	/**
	 * View pagers call this when a page becomes current, which can be before onCreateView. For
	 * that reason buttonsView and questionDetailsArray are null-checked.
	 */
	@Override
	public void setMenuVisibility(boolean visible) {
		super.setMenuVisibility(visible);
		if (visible) {
			if (buttonsView != null) {
				buttonsView.setVisibility(View.GONE);
				buttonsView.setVisibility(View.VISIBLE);
				buttonsView.startAnimation(animUp);

			}
			if (questionDetailsArray != null && questionDetailsArray.isEmpty()) {
				// An empty list on a visible page passes this fragment to the activity, so the
				// activity can supply data.
				questionsPageListener.questionsFragmentSender(this);
			}
			if (questionsPageListener != null)
				questionsPageListener.writeNewQuestion(true);

		} else if (buttonsView != null) {
			buttonsView.setVisibility(View.VISIBLE);
			buttonsView.startAnimation(animUp);

		}

	}

	/**
	 * Empty list: the activity is asked for 10 questions starting from 0. Otherwise the id of the
	 * first entry is the point after which new questions are fetched, and an id of 0 skips the
	 * refresh.
	 */
	public void updateQuestionList() {
		if (questionDetailsArray.isEmpty()) {

			questionDetailsArray.clear();
			adapter.notifyDataSetChanged();
			questionsPageListener.loadMoreQuestionsData(0, 10);
		} else {
			theUniId = questionDetailsArray.get(0).getQuestionId();
			if (theUniId != 0) {
				Log.v("ListAndkeyInQuestions",
						questionDetailsArray.toString() + " " + theUniId);

				// Ids of the questions already shown, joined with '+'
				Iterator<QuestionDetails> oldPostsIt = questionDetailsArray
						.iterator();
				// Example: ids 12, 9 and 7 build "12+9+7+", and the substring drops the trailing
				// '+' to give "12+9+7". The list is non-empty here, so the string has at least two
				// characters.
				requestedIds = "";
				while (oldPostsIt.hasNext()) {
					QuestionDetails temp = oldPostsIt.next();
					requestedIds = requestedIds + temp.getQuestionId() + "+";

				}
				requestedIds = requestedIds.substring(0,
						requestedIds.length() - 1);

				new GetNewQuestionsData(requestedIds)
						.execute("https://service.example/QaService.svc/GetNewQuestions/"
								+ (theUniId));
			}
		}
	}

	QuestionDetails temp;
	/**
	 * Set to false when a background request starts and to true once its results have been merged.
	 */
	boolean safeToAdd = false;
	/**
	 * Kept as a field only for logging. Each task gets its own copy through its constructor.
	 */
	private String requestedIds;

	/**
	 * GETs questions newer than the id at the end of the URL. doInBackground returns null on a
	 * non-200 status or an I/O failure.
	 */
	private class GetNewQuestionsData extends
			AsyncTask<String, Void, String> {
		ArrayList<QuestionDetails> theList = new ArrayList<QuestionDetails>();
		/**
		 * Built in the field initializer, so the task must be created while the fragment is
		 * attached and getActivity is non-null.
		 */
		ProgressDialog dialog = new ProgressDialog(getActivity());
		private String oldquestionsIds;

		public GetNewQuestionsData(String requestedIds) {
			this.oldquestionsIds = requestedIds;
		}

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Reciving New Questions, please wait...");
			dialog.show();

			// The blocking dialog keeps the user out of the list until the merge finishes.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);

			super.onPreExecute();
			ff.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... uri) {
			safeToAdd = false;
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			String credentials;
			try {
				HttpGet request = new HttpGet(uri[0]);
				credentials = userEmail + ":" + userPassword;
				// The credentials travel as "email:password" in Base64. NO_WRAP keeps the encoded
				// value on one header line.
				request.addHeader(
						"Authorization",
						"Basic "
								+ Base64.encodeToString(
										credentials.getBytes(),
										Base64.NO_WRAP).toString());
				response = httpclient.execute(request);

				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {

					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					responseString = out.toString();

					out.close();

				} else {
					// On a non-200 status the body is closed and an IOException is thrown, which
					// the catch below swallows. That leaves responseString null.
					response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}

			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			try {

				Log.v("All", result);
				// A null result makes parsing throw into the catch below. The footer and dialog
				// are still dismissed after it.
				JSONArray jsonarray = new JSONArray(result);

				if (jsonarray.length() != 0) {

					for (int i = 0; i < jsonarray.length(); i++) {
						JSONObject jsonobject = jsonarray.getJSONObject(i);

						Log.v("Question", jsonobject.toString());
						tempQuestionDetails = new QuestionDetails(jsonobject);
						theList.add(tempQuestionDetails);
					}

					Iterator<QuestionDetails> qusetIt2 = theList.iterator();

					while (qusetIt2.hasNext()) {
						QuestionDetails statusTemp = qusetIt2.next();

						// Each item goes to index 0, which reverses the batch. New [A,B] over old
						// [X] gives [B,A,X]. UpdateOldQuestionsData rebuilds the list afterwards
						// in its own order.
						questionDetailsArray.add(0, statusTemp);
					}
					adapter.notifyDataSetChanged();
					ff.setVisibility(View.GONE);

					// The new items were just added, so this is true whenever the response was
					// non-empty, and the refresh always follows.
					if (!questionDetailsArray.isEmpty()) {

						Log.v("RequestedcodeQuestionThereAreNew",
								requestedIds);
						new UpdateOldQuestionsData(theList, oldquestionsIds)
								.execute("https://service.example/QaService.svc/UpdateQuestion");

					}
					safeToAdd = true;
					adapter.notifyDataSetChanged();

				} else {
					if (!questionDetailsArray.isEmpty()) {
						Log.v("enteringSecondCondInrecivingUpdated",
								questionDetailsArray.toString());

						Log.v("RequestedcodeQuestionNoNew", requestedIds);
						// No new questions: an empty list is passed, so the rebuilt list holds
						// only the refreshed old questions.
						theList = new ArrayList<QuestionDetails>();
						new UpdateOldQuestionsData(theList, oldquestionsIds)
								.execute("https://service.example/QaService.svc/UpdateQuestion");

					}

				}
			} catch (Exception e) {
				Log.e("ExceptionInQuestionPage", e.getMessage());
			}
			ff.setVisibility(View.GONE);
			dialog.dismiss();
		}
	}

	/**
	 * POSTs {"IdList": "12+9+7"} as JSON and turns each returned object into a QuestionDetails
	 * field by field. It then replaces the list contents with theBigList followed by these
	 * questions.
	 */
	private class UpdateOldQuestionsData extends
			AsyncTask<String, Void, String> {

		private ArrayList<QuestionDetails> UpdatedQuestions = new ArrayList<QuestionDetails>();
		private final JSONObject ob = new JSONObject();
		public ArrayList<QuestionDetails> theBigList;
		ProgressDialog dialog = new ProgressDialog(getActivity());

		public UpdateOldQuestionsData(ArrayList<QuestionDetails> theList,
				String requestedToUpdate) {
			try {
				// theBigList is the caller's own list, so the addAll in onPostExecute also changes
				// GetNewQuestionsData's theList.
				this.theBigList = theList;
				ob.put("IdList", requestedToUpdate);
				Log.v("JsonQuestionAskingforUpdateOld", ob.toString());

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				Log.v("OtherExceptionsinQuestion", e.getMessage());
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Replaces the dialog made by the field initializer.
			dialog = new ProgressDialog(getActivity());
			dialog.setMessage("Updating Old Questions, please wait...");
			dialog.show();

			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			ff.setVisibility(View.VISIBLE);

		}

		@Override
		protected String doInBackground(String... uri) {

			safeToAdd = false;
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			String credentials;
			try {
				HttpPost request = new HttpPost(uri[0]);

				credentials = (userEmail) + ":" + (userPassword);

				request.addHeader(
						"Authorization",
						"Basic "
								+ Base64.encodeToString(
										credentials.getBytes(),
										Base64.NO_WRAP).toString());

				request.addHeader("Content-type",
						"application/json; charset=utf-8");
				request.setEntity(new StringEntity(ob.toString(), "UTF-8"));
				response = httpclient.execute(request);

				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					responseString = out.toString();
					Log.v("ResultOK", responseString + " ");
					out.close();

				} else {
					// Unlike the GET tasks, a non-200 status only logs and returns null without
					// throwing.
					Log.v("ResultError", statusLine.getStatusCode() + " ");
					response.getEntity().getContent().close();
				}
			} catch (ClientProtocolException e) {
				Log.v("ClientProtocolExceptionQuestion", e.getMessage());
			} catch (IOException e) {
				Log.v("IOExceptionQuestion", e.getMessage());
			}

			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {

					// Each object must have Id, UserId, UserName, QuestionText, UserProfilePath,
					// UserType, NoOfAnswers, IsFriend and CreateDate, because getInt and getString
					// throw when a key is missing. The list is only changed after the loop, so a
					// bad entry drops the whole batch and leaves the displayed list as it was.
					JSONArray jsonarray = new JSONArray(result);
					if (jsonarray.length() != 0) {

						for (int i = 0; i < jsonarray.length(); i++) {

							JSONObject jsonobject = jsonarray.getJSONObject(i);
							Log.v("Question", jsonobject.toString());
							tempQuestionDetails = new QuestionDetails();
							String tempPath = jsonobject
									.getString("UserProfilePath");
							tempQuestionDetails.setQuestionId(jsonobject
									.getInt("Id"));
							tempQuestionDetails.setUserId(jsonobject
									.getInt("UserId"));
							tempQuestionDetails.setUserName(jsonobject
									.getString("UserName"));
							tempQuestionDetails.setQuestionText(jsonobject
									.getString("QuestionText"));
							tempQuestionDetails.setImageProfilePath(tempPath);
							tempQuestionDetails.setUserType(jsonobject
									.getInt("UserType"));
							tempQuestionDetails.setNumberOfAnswer(jsonobject
									.getInt("NoOfAnswers"));
							tempQuestionDetails.setIsFriend(jsonobject.getInt("IsFriend"));
							tempQuestionDetails.setCreatedDate(UtilityClass.createdDate(jsonobject.getString("CreateDate")));
							UpdatedQuestions.add(tempQuestionDetails);
						}

						// New questions first, then the refreshed old ones
						theBigList.addAll(UpdatedQuestions);
						// Example: theBigList [N1] plus refreshed [O1,O2] gives the list
						// [N1,O1,O2]. An empty response leaves the list as GetNewQuestionsData
						// left it, with new items reversed on top.
						questionDetailsArray.clear();
						adapter.notifyDataSetChanged();
						questionDetailsArray.addAll(theBigList);
						adapter.notifyDataSetChanged();
						safeToAdd = true;

					} else {
						safeToAdd = true;
					}

				} catch (Exception e) {
					Log.e("ExceptionInQuestionPageInGetingUpdated1",
							e.getMessage());
				}
				ff.setVisibility(View.GONE);
			}

			else {
				Log.e("ExceptionInQuestionPageInGetingUpdated2", "Null");
				ff.setVisibility(View.GONE);
			}
			dialog.dismiss();
			ff.setVisibility(View.GONE);
		}

	}

	/**
	 * Sends a GET with Basic auth to the given URI and logs the response. The button, the text
	 * field and the list are disabled for the duration.
	 */
	private class postQuestion extends AsyncTask<String, Void, String> {
		ProgressDialog dialog = new ProgressDialog(getActivity());

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Java resolves this simple name to the Button field rather than the nested class,
			// because a variable takes precedence over a type of the same name.
			postQuestion.setEnabled(false);
			questionText.setText("");
			lv_question.setEnabled(false);
			dialog.setMessage("Uploading your question,please wait...");
			dialog.show();

		}

		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			String credentials;
			try {
				HttpGet request = new HttpGet(uri[0]);
				credentials = (userEmail) + ":" + (userPassword);
				request.addHeader(
						"Authorization",
						"Basic "
								+ Base64.encodeToString(
										credentials.getBytes(),
										Base64.NO_WRAP).toString());
				response = httpclient.execute(request);

				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {

					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					responseString = out.toString();
					out.close();

				} else {
					response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}

			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					Log.v("ResultQuestion", result);
				} catch (Exception e) {
					Log.e("ExceptionInQuestionPage", e.getMessage());
				}
			}
			// Controls are re-enabled whether the request succeeded or not.
			postQuestion.setEnabled(true);
			questionText.setText("");
			lv_question.setEnabled(true);
			dialog.dismiss();
		}

	}

	/**
	 * Cleared both before and after posting.
	 */
	TextView questionText;

}
