/*
 * Binds a list of conversation partners to rows that show the partner's thumbnail, name, a
 * shortened last message, its date and an unseen-message badge. getView reads each Messanger's
 * last message to pick the other party: if the signed-in user (UserId in the default shared
 * preferences) sent it, the receiver is shown, otherwise the sender. Tapping the name, the message
 * text or the whole row sends a background MakeItSeen request when messages are unseen, zeroes the
 * local unseen count and opens MessagePageDialogActivity for that partner. MakeItSeen signs its
 * request with the email and password the constructor read from preferences. makeAllMessages turns
 * a list of messages into a JSON array.
 */
package com.belvevo.android.peter.wagih.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.belvevo.android.peter.wagih.aui.HostActivity;
import com.belvevo.android.peter.wagih.aui.MessagePageDialogActivity;
import com.belvevo.android.peter.wagih.aui.R;
import com.belvevo.android.peter.wagih.classes.MessageDetail;
import com.belvevo.android.peter.wagih.classes.Messanger;
import com.belvevo.android.peter.wagih.classes.UtilityClass;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The context must be a HostActivity, because the constructor and every click handler cast it to
 * one; any other Context throws ClassCastException.
 */
public class OriginalMessageListTabBaseAdapter extends BaseAdapter implements Animation.AnimationListener {

	/**
	 * A reference to the {@link com.belvevo.android.peter.wagih.aui.HostActivity} in which the adapter is
	 * running.
	 */
	Context mcontext;
	UtilityClass uc;
	/**
	 * Bounce animation fetched from the host activity when the adapter is built.
	 */
	private Animation animBounce;
	int myId;
	/**
	 * Contract for a listener that receives a list of message details; mCallback holds such a
	 * listener.
	 */
	public interface OnHeadlineSelectedListener {
		public void onOwnerSearchSelected(ArrayList<MessageDetail> messages);
	}

	/**
	 * Read once in the constructor, so a later change to the stored credentials reaches MakeItSeen
	 * only through a new adapter.
	 */
	private String userEmail,userPassword;
	SharedPreferences spref;
	private LayoutInflater inflater;
	private OnHeadlineSelectedListener mCallback;
	/**
	 * Backing list; each adapter position indexes straight into it, and getCount is its size.
	 */
	ArrayList<Messanger> messangers;
	/**
	 * These scratch fields are overwritten by each getView call, so they describe only the row
	 * bound most recently; the click handlers do not use them and re-read the model at click time.
	 */
	private Messanger messanger;
	private MessageDetail ourlastMessage;
	private int sender,uniId,reciver;
	private String breifText , profilePicPath,uniName;
	private	int uniType;

	public OriginalMessageListTabBaseAdapter(Context context, ArrayList<Messanger> messages) {
		mcontext = context;
		messangers = messages;
		spref = PreferenceManager.getDefaultSharedPreferences(mcontext);
		// Falls back to -1 when no user id has been stored.
		myId = spref.getInt("UserId", -1);
		inflater = LayoutInflater.from(mcontext);
		userEmail = spref.getString("UserMail", "");
		userPassword = spref.getString("UserPassword", "");
		// Cast needs the context to be HostActivity; see the class rule.
		animBounce =  ((HostActivity)mcontext).getAnimBounce();

	}

	@Override
	public int getCount() {
		return messangers.size();
	}

	@Override
	public Messanger getItem(int position) {
		return messangers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final View v;
		final ViewHolder holder;

		// View-holder pattern: a new row is inflated and its child views are looked up once and
		// kept in the tag, while a recycled row reuses the cached holder.
		if (convertView == null) {
			// Inflated without a parent, so the root's layout params from XML are not applied
			// against the list.
			v = inflater.inflate(R.layout.message_item_tab, null);
			holder = new ViewHolder();
			v.setTag(holder);

			holder.profileImage = (CircularImageView) v.findViewById(R.id.img_profilepicmessage);
			holder.noOfMyNewMessges=(TextView)v.findViewById(R.id.tv_no_new_messages);
			holder.userName = (TextView) v.findViewById(R.id.tv_message_user_name);
			holder.messageContent = (TextView) v.findViewById(R.id.message_content);
			holder.createdDate = (TextView) v.findViewById(R.id.date);

		} else {
			v = convertView;
			holder = (ViewHolder) v.getTag();
		}
		
		messangers.get(position).getAllOurMessages();
		messanger = messangers.get(position);
		ourlastMessage = messanger.getLastMessageBetweenUs();
		// Sender and receiver ids of the last message decide which side of the conversation this
		// row shows.
		sender = messangers.get(position).getLastMessageBetweenUs().getSenderid();
		reciver = messangers.get(position).getLastMessageBetweenUs().getReciverid();

		int noOfNewMessages =messangers.get(position).getLastMessageBetweenUs().getNumberOfUnSeen();
		// Hidden first so a recycled row never keeps the badge of the item it showed before; it is
		// shown again near the end if needed.
		holder.noOfMyNewMessges.setVisibility(View.INVISIBLE);
		holder.createdDate.setText(messangers.get(position).getLastMessageBetweenUs().getCreateDate());
		// Weak handle to the badge view, read by the click handlers when they hide it.
		WeakReference<TextView> myTextRef = new WeakReference<TextView>(holder.noOfMyNewMessges);
		// When the user sent the last message the partner is the receiver, otherwise the sender;
		// id, picture, name and type all come from that side.
		if(sender== myId)
		{
			uniId = reciver;
			profilePicPath= messangers.get(position).getLastMessageBetweenUs().getProfilePicPathReciver();
			uniName = messangers.get(position).getLastMessageBetweenUs().getReciverName();
			uniType = messangers.get(position).getLastMessageBetweenUs().getReciverType();
		}
		else
		{
			uniId = sender;
			profilePicPath = messangers.get(position).getLastMessageBetweenUs().getProfilePicPathSender();
			uniName = messangers.get(position).getLastMessageBetweenUs().getSenderName();
			uniType = messangers.get(position).getLastMessageBetweenUs().getSenderType();
		}

		// Loads the partner's thumbnail by appending the stored picture path to the service's
		// thumbnail folder; fit() scales it to the image view, and a failed load shows
		// image_break_load.
		Picasso.with(mcontext).load("http://service.petchat.example/UploadFiles/resized/Thumb/" + profilePicPath).fit().error( R.drawable.image_break_load).into(holder.profileImage);
		breifText = messangers.get(position).getLastMessageBetweenUs().getTextmessage(); 

		// Long previews are cut: a 40-character message keeps its first 25 characters plus " ...",
		// 29 characters in all, while one of exactly 30 characters is left whole.
		if(breifText.length() >30)
		{
			breifText = breifText.subSequence(0, 25) + " ...";
		}

		// Messages the user sent are prefixed, e.g. "Hi" becomes "You: Hi"; the prefix is added
		// after truncation, so it never counts toward the limit.
		if(myId ==sender)
		{
			breifText = "You: "+ breifText;
		}
		// Border colour by partner type: 0 uses owner_color, 1 uses vet_color, and any other value
		// uses kennel_color.
		if (uniType == 0) {
			holder.profileImage.setBorderColor(mcontext.getResources().getColor(R.color.owner_color));
		} else if (uniType == 1) {
			holder.profileImage.setBorderColor(mcontext.getResources().getColor(R.color.vet_color));
		} else {
			holder.profileImage.setBorderColor(mcontext.getResources().getColor(R.color.kennel_color));
		}
		holder.userName.setText(uniName);
		// Tapping the name opens the conversation; the text, name and row listeners all follow the
		// same steps.
		holder.userName.setOnClickListener(new View.OnClickListener()
		{
			// Make a new intent in order to start message page dialog activity 

			int otherId;
			String otherName;
			int otherType;
			String otherImagePath;
			int noOfNewMessages;


			public void onClick(View v) {

				// Re-reads the last message at click time through the captured position, so the
				// sender test matches the current model, not the fields set during binding.
				if(myId== messangers.get(position).getLastMessageBetweenUs().getSenderid())
				{
					this.otherId = messangers.get(position).getLastMessageBetweenUs().getReciverid();
					this.otherName = messangers.get(position).getLastMessageBetweenUs().getReciverName();
					this.otherType = messangers.get(position).getLastMessageBetweenUs().getReciverType();
					this.otherImagePath =messangers.get(position).getLastMessageBetweenUs().getProfilePicPathReciver();
					this.noOfNewMessages = messangers.get(position).getLastMessageBetweenUs().getNumberOfUnSeen();
					// Only a positive unseen count triggers the server call; with zero the click
					// just opens the conversation.
					if(noOfNewMessages>0)
					{
						MakeItSeen mis = new MakeItSeen();
						// The other party's id is appended to the mark-seen endpoint; the request
						// runs on a background thread via AsyncTask.
						mis.execute("https://service.petchat.example/DogsTalkService.svc/MakeAllMessagesSeenByFriendId/"+messangers.get(position).getLastMessageBetweenUs().getReciverid());
						// The local count is cleared at once, before the server answers, so the
						// badge disappears straight away; a failed request only shows a toast and
						// does not restore it.
						messangers.get(position).getLastMessageBetweenUs().setNumberOfUnSeen(0);
						holder.noOfMyNewMessges.setVisibility(View.INVISIBLE);
						myTextRef.get().setVisibility(View.INVISIBLE);
						// Rebinding the list makes getView see the zero count and keep the badge
						// hidden.
						notifyDataSetChanged();
						noOfNewMessages = 0; 
					}
				}
				else
				{
					this.otherId = messangers.get(position).getLastMessageBetweenUs().getSenderid();
					this.otherName = messangers.get(position).getLastMessageBetweenUs().getSenderName();
					this.otherType = messangers.get(position).getLastMessageBetweenUs().getSenderType();
					this.otherImagePath =messangers.get(position).getLastMessageBetweenUs().getProfilePicPathSender();
					this.noOfNewMessages = messangers.get(position).getLastMessageBetweenUs().getNumberOfUnSeen();
					if(noOfNewMessages>0)
					{
						MakeItSeen mis = new MakeItSeen();
						mis.execute("https://service.petchat.example/DogsTalkService.svc/MakeAllMessagesSeenByFriendId/"+messangers.get(position).getLastMessageBetweenUs().getSenderid());

						messangers.get(position).getLastMessageBetweenUs().setNumberOfUnSeen(0);
						myTextRef.get().setVisibility(View.INVISIBLE);
						notifyDataSetChanged();
					}

				}
				// The activity gets the partner's id, name, type and picture path under these
				// keys; the unseen count is not passed.
				Intent messageActivity = new Intent(mcontext, MessagePageDialogActivity.class);
				messageActivity.putExtra("OtherId", this.otherId);
				messageActivity.putExtra("OtherName", this.otherName);
				messageActivity.putExtra("OtherType", this.otherType);
				messageActivity.putExtra("OtherImagePath", this.otherImagePath);
				((HostActivity)mcontext).startActivity(messageActivity);
			}
		});

		holder.messageContent.setText(breifText);
		// Tapping the message preview behaves exactly like tapping the name.
		holder.messageContent.setOnClickListener(new View.OnClickListener()
		{
			int otherId;
			String otherName;
			int otherType;
			String otherImagePath;
			int noOfNewMessages;


			public void onClick(View v) {
				if(myId== messangers.get(position).getLastMessageBetweenUs().getSenderid())
				{
					this.otherId = messangers.get(position).getLastMessageBetweenUs().getReciverid();
					this.otherName = messangers.get(position).getLastMessageBetweenUs().getReciverName();
					this.otherType = messangers.get(position).getLastMessageBetweenUs().getReciverType();
					this.otherImagePath =messangers.get(position).getLastMessageBetweenUs().getProfilePicPathReciver();
					this.noOfNewMessages = messangers.get(position).getLastMessageBetweenUs().getNumberOfUnSeen();
					if(noOfNewMessages>0)
					{
						MakeItSeen mis = new MakeItSeen();
						mis.execute("https://service.petchat.example/DogsTalkService.svc/MakeAllMessagesSeenByFriendId/"+messangers.get(position).getLastMessageBetweenUs().getReciverid());
						
						messangers.get(position).getLastMessageBetweenUs().setNumberOfUnSeen(0);
						holder.noOfMyNewMessges.setVisibility(View.INVISIBLE);
						myTextRef.get().setVisibility(View.INVISIBLE);
						notifyDataSetChanged();
						noOfNewMessages = 0; 
					}
				}
				else
				{
					this.otherId = messangers.get(position).getLastMessageBetweenUs().getSenderid();
					this.otherName = messangers.get(position).getLastMessageBetweenUs().getSenderName();
					this.otherType = messangers.get(position).getLastMessageBetweenUs().getSenderType();
					this.otherImagePath =messangers.get(position).getLastMessageBetweenUs().getProfilePicPathSender();
					this.noOfNewMessages = messangers.get(position).getLastMessageBetweenUs().getNumberOfUnSeen();
					if(noOfNewMessages>0)
					{
						MakeItSeen mis = new MakeItSeen();
						mis.execute("https://service.petchat.example/DogsTalkService.svc/MakeAllMessagesSeenByFriendId/"+messangers.get(position).getLastMessageBetweenUs().getSenderid());
						
						messangers.get(position).getLastMessageBetweenUs().setNumberOfUnSeen(0);
						myTextRef.get().setVisibility(View.INVISIBLE);
						notifyDataSetChanged();
					}

				}
				Intent messageActivity = new Intent(mcontext, MessagePageDialogActivity.class);
				messageActivity.putExtra("OtherId", this.otherId);
				messageActivity.putExtra("OtherName", this.otherName);
				messageActivity.putExtra("OtherType", this.otherType);
				messageActivity.putExtra("OtherImagePath", this.otherImagePath);
				((HostActivity)mcontext).startActivity(messageActivity);
			}
		});

		// A tap anywhere else on the row follows the same steps, so the name, the preview and the
		// row all lead to one place.
		v.setOnClickListener(
				new View.OnClickListener()
				{
					int otherId;
					String otherName;
					int otherType;
					String otherImagePath;
					int noOfNewMessages;

					@Override
					public void onClick(View v) {

						if(myId== messangers.get(position).getLastMessageBetweenUs().getSenderid())
						{
							this.otherId = messangers.get(position).getLastMessageBetweenUs().getReciverid();
							this.otherName = messangers.get(position).getLastMessageBetweenUs().getReciverName();
							this.otherType = messangers.get(position).getLastMessageBetweenUs().getReciverType();
							this.otherImagePath =messangers.get(position).getLastMessageBetweenUs().getProfilePicPathReciver();
							this.noOfNewMessages = messangers.get(position).getLastMessageBetweenUs().getNumberOfUnSeen();
							if(noOfNewMessages>0)
							{

								MakeItSeen mis = new MakeItSeen();
								mis.execute("https://service.petchat.example/DogsTalkService.svc/MakeAllMessagesSeenByFriendId/"+messangers.get(position).getLastMessageBetweenUs().getReciverid());

								messangers.get(position).getLastMessageBetweenUs().setNumberOfUnSeen(0);
								holder.noOfMyNewMessges.setVisibility(View.INVISIBLE);
								myTextRef.get().setVisibility(View.INVISIBLE);
								notifyDataSetChanged();
								noOfNewMessages = 0; 
							}
						}
						else
						{
							this.otherId = messangers.get(position).getLastMessageBetweenUs().getSenderid();
							this.otherName = messangers.get(position).getLastMessageBetweenUs().getSenderName();
							this.otherType = messangers.get(position).getLastMessageBetweenUs().getSenderType();
							this.otherImagePath =messangers.get(position).getLastMessageBetweenUs().getProfilePicPathSender();
							this.noOfNewMessages = messangers.get(position).getLastMessageBetweenUs().getNumberOfUnSeen();
							if(noOfNewMessages>0)
							{
								MakeItSeen mis = new MakeItSeen();
								mis.execute("https://service.petchat.example/DogsTalkService.svc/MakeAllMessagesSeenByFriendId/"+messangers.get(position).getLastMessageBetweenUs().getSenderid());
								
								messangers.get(position).getLastMessageBetweenUs().setNumberOfUnSeen(0);
								myTextRef.get().setVisibility(View.INVISIBLE);
								notifyDataSetChanged();

							}

						}
						Intent messageActivity = new Intent(mcontext, MessagePageDialogActivity.class);
						messageActivity.putExtra("OtherId", this.otherId);
						messageActivity.putExtra("OtherName", this.otherName);
						messageActivity.putExtra("OtherType", this.otherType);
						messageActivity.putExtra("OtherImagePath", this.otherImagePath);
						((HostActivity)mcontext).startActivity(messageActivity);
					}
				}
				);
		// The badge shows only when the model still holds unseen messages; its text is the count
		// read at the start of this call.
		if (messangers.get(position).getLastMessageBetweenUs().getNumberOfUnSeen() > 0) {
			holder.noOfMyNewMessges.setVisibility(View.VISIBLE);
			holder.noOfMyNewMessges.setText(noOfNewMessages+"");
		}
		else {
			holder.noOfMyNewMessges.setVisibility(View.INVISIBLE);
		}

		return v;
	}
	/**
	 * Make all messages which that are between me and otherId should be marked as isseen.
	 */

	private class MakeItSeen extends AsyncTask<String, Void, String> {
		/**
		 * Adds nothing before the request starts.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}
		/**
		 * Performs a GET to the first URI given and returns the response body, or null on any
		 * non-200 status or any exception.
		 */
		@Override
		protected String doInBackground(String... uri) {
			// A new client is created for each request.
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			try {
				HttpGet request = new HttpGet(uri[0]);
				// HTTP Basic auth: "email:password" is Base64-encoded without line breaks and sent
				// in the Authorization header.
				String auth = userEmail + ":" +userPassword ;
				request.addHeader("Authorization", "Basic "+ Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP).toString());
				response = httpclient.execute(request);
				StatusLine statusLine = response.getStatusLine();
				// Only a 200 reply is read; its whole body is buffered into memory and turned into
				// a string.
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					responseString = out.toString();
					out.close();
				} else {
					// Closes the connection.
					response.getEntity().getContent().close();
				}
			} catch (Exception ex) {
			}
			return responseString;
		}

		/**
		 * Runs on the UI thread: a non-null body triggers a rebind of the list, and null, whether
		 * from an error status or an exception, shows a toast.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result != null)
			{
				notifyDataSetChanged();
			}
			else
			{
				Toast.makeText(mcontext, "Something went wrong, Check your internt connection and try agian.", Toast.LENGTH_LONG).show();
			}			

		}

	}

	/**
	 * Holds a row's child views so recycled rows skip repeated findViewById lookups.
	 */
	private static class ViewHolder {
		public TextView messageContent,createdDate,noOfMyNewMessges;
		public  TextView userName;
		public CircularImageView profileImage;
	}

	/**
	 * The animation callbacks have no effect.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	/**
	 * Builds a JSON array describing the given messages.
	 * @param details the messages to convert
	 * @return all messages
	 * @throws JSONException if a value cannot be put into the JSON object
	 */

	public JSONArray makeAllMessages(ArrayList<MessageDetail> details) throws JSONException
	{
		// Builds one JSON object per message, in list order; an empty list yields an empty array.
		JSONArray jarr = new JSONArray();
		JSONObject temp;
		for(int i =0;i<details.size();i++)
		{
			temp = new JSONObject();
			MessageDetail d = details.get(i);
			// Keys follow the field names the service uses for a message, each read from the
			// matching getter.
			temp.put("Id", d.getId());
			temp.put("TextMessage", d.getTextmessage());
			// The IsRead key takes the message's viewed flag.
			temp.put("IsRead", d.isViewed());
			temp.put("SenderUserId", d.getSenderid());
			temp.put("SenderUserName", d.getSenderName());
			temp.put("SenderUserType", d.getSenderType());
			temp.put("SenderUserPicPath", d.getProfilePicPathSender());
			temp.put("ReceiverUserId", d.getReciverid());
			temp.put("ReceiverUserName", d.getReciverName());
			temp.put("ReceiverUserType", d.getReciverType());
			temp.put("ReceiverUserPicPath",d.getProfilePicPathReciver());

			jarr.put(temp);
		}
		return jarr;

	}
}
