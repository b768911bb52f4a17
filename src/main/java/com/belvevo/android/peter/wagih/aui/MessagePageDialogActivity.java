/*
 * Shows a chat thread between the signed-in user and one other user, loading it from a web service
 * in pages of ten and letting the user send new messages. Credentials and profile data come from
 * the default shared preferences, and the other party comes from the launching intent's extras;
 * both feed Basic-auth HTTP requests that run on AsyncTasks. The newest page loads at startup and
 * the list scrolls to its end. Scrolling until list position 2 is the first visible row fetches
 * the page before firstMessageId and puts it in front of the list. Sent messages appear at once,
 * then receive their server id, or are removed if the send fails.
 */
package com.belvevo.android.peter.wagih.aui;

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
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.belvevo.android.peter.wagih.R;
import com.belvevo.android.peter.wagih.adapters.MessageListTabBaseAdapter;
import com.belvevo.android.peter.wagih.classes.MessageDetail;
import com.belvevo.android.peter.wagih.classes.UtilityClass;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagePageDialogActivity extends SherlockFragmentActivity {

    /**
     * Default shared preferences holding the signed-in user's email, password, id, name, picture
     * path and category, read once in onCreate.
     */
    SharedPreferences spref;
    private int userId;
    private String userEmail;
    private String userPassword;
    private String userName;
    private String userpic;
    /**
     * Category of the signed-in user, used as the sender type of outgoing messages.
     */
    private int Category;
    private int otherId;
    private int otherType;
    private String otherImagePath;
    private String otherName;
    private UtilityClass uc;
    /**
     * Id of the first message in the list, sent as the paging cursor for the next older page; the
     * first request sends 0 instead.
     */
    private int firstMessageId = 0;

    public int getFirstMessageId() {
        return firstMessageId;
    }

    public void setFirstMessageId(int firstMessageId) {
        this.firstMessageId = firstMessageId;
    }

    public boolean isLoadMoreOfOldMessages() {
        return loadMoreOfOldMessages;
    }

    public void setLoadMoreOfOldMessages(boolean loadMoreOfOldMessages) {
        this.loadMoreOfOldMessages = loadMoreOfOldMessages;
    }

    private Bundle extras;

    public static final  String LOG_TAG = "MyMessages";

    private Button replybutton;
    private EditText textmesssage;

    private ArrayList<MessageDetail> messages;
    private MessageListTabBaseAdapter adapter;
    private ListView messagesList;
    private View headerView;
    private View footerView;
    private View firstView;
    private View secondView;

    private TextView headerName;
    private TextView textName;

    /**
     * Latest scroll state reported by the list's scroll listener.
     */
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    /**
     * Gates older-page loading: onScroll starts a request only while this is true, and it is
     * cleared before each request.
     */
    public boolean loadMoreOfOldMessages = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.headleslist_with_input_text);
        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.welcome_bar);

        textName = (TextView) findViewById(R.id.mytext);

        // Missing keys fall back to an empty string, -1 for UserId and 0 for Category, so the
        // request paths are still built when the user is not stored.
        spref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        userEmail = spref.getString("UserMail", "");
        userPassword = spref.getString("UserPassword", "");
        userId = spref.getInt("UserId",-1);
        userpic=spref.getString("ProfileImagePath","");
        userName=spref.getString("UserName","");
        Category=spref.getInt("Category", 0);

        findViewById(R.layout.headleslist_with_input_text);

        messagesList = (ListView) findViewById(R.id.lv_request_list);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Header and footer are progress rows inflated without a parent; the header serves
        // older-page loads and the footer serves the first load and its retry.
        headerView = inflater.inflate(R.layout.progresheader, null, false);
        footerView = inflater.inflate(R.layout.progresfooter, null, false);
        // The retry button stays hidden until the first load fails.
        footerView.findViewById(R.id.btn_retry).setVisibility(View.GONE);

        messages = new ArrayList<MessageDetail>();


        // Without extras, otherId keeps its default of 0 and otherName stays null, and both are
        // still used in the request paths and the title.
        extras = getIntent().getExtras();
        if (extras != null) {
            try {
                // OtherId defaults to -1 when the extras lack it.
                otherId =  extras.getInt("OtherId",-1);
                otherName =  extras.getString("OtherName");
                otherType =  extras.getInt("OtherType");
                otherImagePath =  extras.getString("OtherImagePath");
                Log.v("Data", otherId + " " + otherName);
                textName.setText(otherName);

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }


        // Header and footer are added before setAdapter, because older platform versions reject
        // addHeaderView after an adapter is set.
        messagesList.addHeaderView(headerView);
        messagesList.addFooterView(footerView);
        setLoadMoreOfOldMessages(false);
        messagesList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.v("ScrollState", scrollState + "");
                setScrollState(scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                Log.v("ScrollMessage", " totalItemCount: " + totalItemCount
                        + "  visibleItemCount: " + visibleItemCount
                        + " firstVisibleItem: " + firstVisibleItem);
                int d=totalItemCount-firstVisibleItem;

                // Near the top of the list: load the previous page of older messages
                if (firstVisibleItem == 2 && isLoadMoreOfOldMessages()) {
                    Log.v("ScrollingUp", "I will excute");
                    Log.v("requestScroll", "https://service.example/DogsTalkService.svc/GetAllMessageBetweenUserAndFriend/" + userId + "/" + otherId + "/" + getFirstMessageId() + "/10");
                    // The header sits at list position 0, so this runs when the second message row
                    // reaches the top while paging is enabled.
                    headerView.setVisibility(View.VISIBLE);
                    headerView.findViewById(R.id.progress_footer).setVisibility(View.VISIBLE);
                    headerView.findViewById(R.id.tv_title).setVisibility(View.GONE);
                    // The flag is cleared before the task starts so that further onScroll calls at
                    // the same position do not launch duplicate requests.
                    setLoadMoreOfOldMessages(false);
                    // The path carries the user id, the other user's id, the cursor from
                    // firstMessageId and a page size of 10.
                    new GetOldMyMessages().execute("https://service.example/DogsTalkService.svc/GetAllMessageBetweenUserAndFriend/" + userId + "/" + otherId + "/" + getFirstMessageId() + "/10");
                }
            }
        });

        adapter = new MessageListTabBaseAdapter(this, messages);
        messagesList.setAdapter(adapter);

        // A cursor of 0 asks for the newest page of ten.
        new GetAllMyMessages().execute("https://service.example/DogsTalkService.svc/GetAllMessageBetweenUserAndFriend/" + userId + "/" + otherId+"/0/10");
        Log.v("MyRequestFirst", "https://service.example/DogsTalkService.svc/GetAllMessageBetweenUserAndFriend/" + userId + "/" + otherId+"/0/10");

        textmesssage = (EditText) findViewById(R.id.edt_new_message);
        replybutton = (Button) findViewById(R.id.btn_send_message);
        replybutton.setOnClickListener(new View.OnClickListener() {
            private MessageDetail tempMessage;
            private MessageDetail firstMessage;

            @Override
            public void onClick(View v) {

                // Empty input is ignored, so no request is sent for a blank message.
                if (!textmesssage.getText().toString().equals("")) {
                    // The local message has no id or date until the server answers, and
                    // SendNewMessage fills those in.
                    tempMessage = new MessageDetail();
                    tempMessage.setTextmessage(textmesssage.getText().toString());
                    tempMessage.setSenderid(userId);
                    tempMessage.setSenderType(Category);
                    tempMessage.setSenderName(userName);
                    tempMessage.setProfilePicPathSender(userpic);
                    tempMessage.setReciverid(otherId);
                    tempMessage.setReciverType(otherType);
                    tempMessage.setReciverName(otherName);
                    tempMessage.setProfilePicPathReciver(otherImagePath);
                    messages.add(tempMessage);
                    adapter.notifyDataSetChanged();

                    // The same list object goes to the task so that it can later set the id and
                    // date on it or remove it from the list.
                    new SendNewMessage(userId, otherId, textmesssage.getText().toString(), messages.get(messages.indexOf(tempMessage))).execute("https://service.example/DogsTalkService.svc/InsertNewMessage");
                }
            }

        });
        ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                finish();
            }
        });
    }

    /**
     * Loads the newest page, appends it to the list and scrolls to the bottom, or shows a retry
     * button in the footer if the request fails.
     */
    private class GetAllMyMessages extends AsyncTask<String, Void, String> {
        /**
         * The request path is kept so that the retry button can repeat the exact request.
         */
        private  String requestString;
        @Override
        protected void onPreExecute() {
            // The header progress stays hidden during the first load; only the footer shows
            // progress.
            headerView.setVisibility(View.GONE);
            headerView.findViewById(R.id.progress_footer).setVisibility(View.GONE);
            headerView.findViewById(R.id.tv_title).setVisibility(View.GONE);
            footerView.setVisibility(View.VISIBLE);
            Button retry=(Button)footerView.findViewById(R.id.btn_retry);
            retry.setVisibility(View.GONE);

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... uri) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response;
            String responseString = null;
            requestString = uri[0];
            try {
                HttpGet getProfileStatus = new HttpGet(uri[0]);


                // Basic auth: the string "email:password" is Base64-encoded without line breaks
                // into the Authorization header.
                String login = userEmail + ":" + userPassword;
                String base64 = Base64.encodeToString(login.getBytes(), Base64.NO_WRAP);
                getProfileStatus.addHeader("Authorization", "Basic " + base64.toString());

                response = httpclient.execute(getProfileStatus);
                StatusLine statusLine = response.getStatusLine();
                // Only a 200 response yields a body. Other statuses and any exception return null,
                // which onPostExecute treats as a connection failure.
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    responseString = out.toString();
                    out.close();
                } else {
                    //Closes the connection.
                    response.getEntity().getContent().close();
                }
            } catch (Exception e) {

                Log.v("ProfileStatusListException2", e.toString());
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result != null) {
                try {
                    JSONArray jsonarray = new JSONArray(result.toString());
                    // Each entry is appended as soon as it is parsed, so a JSONException partway
                    // through leaves the earlier entries in the list without an adapter refresh.
                    for (int i = 0; i < jsonarray.length(); i++) {
                        MessageDetail temp = getMessages(jsonarray, i);
                        messages.add(temp);
                    }
                    if (messages.size() > 0) {
                        // The first list entry becomes the cursor for the next older page.
                        setFirstMessageId(messages.get(0).getId());
                        Log.v("FirstCall", messages.get(0).getId() + "");
                        adapter.notifyDataSetChanged();
                        // The scroll is posted, and the same step switches older-page loading on
                        // or off by list size.
                        scrollMyListViewToBottom();
                    } else {
                        // An empty thread turns paging off and hides the header, since there is
                        // nothing older to fetch.
                        setLoadMoreOfOldMessages(false);
                        headerView.setVisibility(View.INVISIBLE);
                        Toast.makeText(MessagePageDialogActivity.this, "You have no messages yet between you and " + otherName, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    Log.e("ErrorSearchResult", e.getMessage());
                }
                footerView.setVisibility(View.INVISIBLE);
            } else {
                // A failed first load turns paging off; the footer swaps its spinner for a message
                // and the retry button.
                setLoadMoreOfOldMessages(false);
                footerView.setVisibility(View.VISIBLE);
                ProgressBar progres=(ProgressBar)footerView.findViewById(R.id.progress_footer);
                progres.setVisibility(View.GONE);
                TextView mess=(TextView)footerView.findViewById(R.id.tv_title);
                mess.setText("Check your Internet Connection and Try again");
                Button retry=(Button)footerView.findViewById(R.id.btn_retry);
                retry.setVisibility(View.VISIBLE);
                retry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A new task is built because an AsyncTask instance can be executed only
                        // once.
                        new GetAllMyMessages().execute( requestString);
                    }
                });
            }
        }
    }

    /**
     * Fetches the page older than firstMessageId, puts it in front of the current messages and
     * keeps the scroll position near the join.
     */
    private class GetOldMyMessages extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears the gate again so that scrolling during the request cannot start another one.
            setLoadMoreOfOldMessages(false);
            headerView.setVisibility(View.VISIBLE);
            headerView.findViewById(R.id.progress_footer).setVisibility(View.VISIBLE);
            headerView.findViewById(R.id.tv_title).setVisibility(View.GONE);
            Log.v("Start", "StartGettinGold");
        }

        @Override
        protected String doInBackground(String... uri) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response;
            String responseString = null;
            try {
                HttpGet getProfileStatus = new HttpGet(uri[0]);


                String login = userEmail + ":" + userPassword;
                String base64 = Base64.encodeToString(login.getBytes(), Base64.NO_WRAP);
                getProfileStatus.addHeader("Authorization", "Basic " + base64.toString());

                response = httpclient.execute(getProfileStatus);
                StatusLine statusLine = response.getStatusLine();

                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    responseString = out.toString();
                    out.close();
                } else {
                    //Closes the connection.
                    response.getEntity().getContent().close();
                    Log.v("StateErrorCode", statusLine.getStatusCode() + "");
                }
            } catch (Exception e) {
                Log.v("ProfileStatusListException2", e.toString());
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result != null) {
                try {
                    JSONArray jsonarray = new JSONArray(result.toString());
                    // The current messages are copied first so that the list is rebuilt as new
                    // page plus old entries; if parsing fails, the list is left unchanged.
                    ArrayList<MessageDetail> newPackage = new ArrayList<MessageDetail>();
                    ArrayList<MessageDetail> oldPackage = new ArrayList<MessageDetail>();
                    oldPackage.addAll(messages);
                    for (int i = 0; i < jsonarray.length(); i++) {
                        MessageDetail temp = getMessages(jsonarray, i);
                        newPackage.add(temp);
                    }
                    // Older messages go in front of the ones already shown
                    messages.clear();
                    messages.addAll(newPackage);
                    messages.addAll(oldPackage);
                    Log.v("oldmessagesrequest", messages.get(0).getId() + "");

                    // A page shorter than ten is taken as the end of the history, so paging stays
                    // off; a full page turns it back on.
                    if (jsonarray.length() < 10) {
                        adapter.notifyDataSetChanged();
                        // count accumulates the negative total of older rows loaded. With 10 rows
                        // shown and a full page of 10, count becomes -10 and the size becomes 20,
                        // so the selection is 20 - 10 - 4 = 6. A second full page gives 30 - 20 -
                        // 4 = 6 again.
                        count = count - jsonarray.length();
                        messagesList.setSelection((messages.size() + count - 4));
                        setFirstMessageId(messages.get(0).getId());
                        loadMoreOfOldMessages = false;
                        setLoadMoreOfOldMessages(false);
                    } else {
                        adapter.notifyDataSetChanged();
                        count = count - jsonarray.length();
                        messagesList.setSelection((messages.size() + count - 4));
                        setFirstMessageId(messages.get(0).getId());
                        loadMoreOfOldMessages = true;
                        setLoadMoreOfOldMessages(true);
                    }

                } catch (JSONException e) {
                    Log.e("ErrorSearchResult", e.getMessage());
                }

                // The header spinner is hidden after a successful response, whether or not it
                // parsed.
                headerView.setVisibility(View.GONE);
                headerView.findViewById(R.id.progress_footer).setVisibility(View.GONE);
                headerView.findViewById(R.id.tv_title).setVisibility(View.GONE);
            } else {
                // On a failed request paging is re-enabled, so scrolling to the top again retries.
                setLoadMoreOfOldMessages(true);
                headerView.setVisibility(View.GONE);
            }
        }
        private void setLastId(int id) {

        }
    }

    /**
     * Reads the object at index i and maps it with singleMessage; a non-object entry throws
     * JSONException to the caller.
     */
    private MessageDetail getMessages(JSONArray jsonarray, int i) throws JSONException
    {
        JSONObject jsonobject = jsonarray.getJSONObject(i);
        Log.v("Message", jsonobject.toString());
        MessageDetail temp=singleMessage(jsonobject);
        return temp;
    }

    /**
     * Builds a MessageDetail from one server object. Each field uses a getter that throws
     * JSONException when its key is missing or has the wrong type, which aborts the caller's whole
     * loop.
     */
    private MessageDetail singleMessage(JSONObject jsonobject) throws JSONException
    {
        MessageDetail temp=new MessageDetail();

        temp.setId(jsonobject.getInt("Id"));
        temp.setTextmessage(jsonobject.getString("TextMessage"));
        temp.setViewed(jsonobject.getBoolean("IsRead"));

        temp.setSenderid(jsonobject.getInt("SenderUserId"));
        temp.setSenderName(jsonobject.getString("SenderUserName"));
        temp.setSenderType(jsonobject.getInt("SenderUserType"));
        temp.setProfilePicPathSender(jsonobject.getString("SenderUserPicPath"));

        temp.setReciverid(jsonobject.getInt("ReceiverUserId"));
        temp.setReciverName(jsonobject.getString("ReceiverUserName"));
        temp.setReciverType(jsonobject.getInt("ReceiverUserType"));
        temp.setProfilePicPathReciver(jsonobject.getString("ReceiverUserPicPath"));

        // The raw CreateDate string passes through UtilityClass.createdDate before it is stored.
        temp.setCreateDate( UtilityClass.createdDate(jsonobject.getString("CreateDate")));

        return temp;

    }

    /**
     * Posts one message as JSON, then updates or removes its local list entry depending on the
     * reply.
     */
    private class SendNewMessage extends AsyncTask<String, Void, String> {
        /**
         * Request body with the sender id, receiver id and text, filled in by the constructor
         * before execute.
         */
        private final JSONObject ob = new JSONObject();
        private MessageDetail tempMessage;
        /**
         * The progress dialog belongs to the activity and is dismissed on every result branch.
         */
        ProgressDialog dialog = new ProgressDialog(MessagePageDialogActivity.this);

        /**
         * A JSONException while filling the body is only printed, and the task still runs with
         * whatever fields were set.
         */
        public SendNewMessage(int userId, int otherId, String string, MessageDetail tempMessageDetail) {
            try {
                ob.put("userSenderId", userId);
                ob.put("userReceiverId", otherId);
                ob.put("TextMessage", string);
                tempMessage = tempMessageDetail;
                Log.v("RequestMessageObject", ob.toString());

            } catch (JSONException e) {

                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Sending... Please wait...");
            dialog.show();
            textmesssage.setText("");
            // The send button stays disabled until the reply arrives, which blocks a second send
            // in the meantime.
            replybutton.setEnabled(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... uri) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response;
            String responseString = null;

            try {
                HttpPost loginpost = new HttpPost(uri[0]);
                String login = userEmail + ":" + userPassword;
                String base64 = Base64.encodeToString(login.getBytes(), Base64.NO_WRAP);
                loginpost.addHeader("Authorization", "Basic " + base64.toString());
                // The body is sent as UTF-8 JSON to match the declared content type.
                loginpost.addHeader("Content-type", "application/json; charset=utf-8");
                loginpost.setEntity(new StringEntity(ob.toString(), HTTP.UTF_8));
                response = httpclient.execute(loginpost);
                StatusLine statusLine = response.getStatusLine();
                // Only a 200 response returns its body; other statuses, protocol errors and IO
                // errors all return null.
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    responseString = out.toString();
                    Log.v("ResultOK", responseString + " ");

                    out.close();
                } else {
                    //Closes the connection.
                    Log.v("ResultError", statusLine.getStatusCode() + " ");
                    response.getEntity().getContent().close();
                }


            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null or empty reply counts as a failed send.
            if (result != null && !result.isEmpty()) {
                // Any reply containing "Error" is treated as a server rejection, and the reply is
                // shown to the user.
                if (!result.contains("Error")) {
                    Log.v("resulofsentMessageRequest", result);
                    // Quotes are stripped before the id is parsed, so a body of "57" in quotes
                    // gives 57.
                    String cleaned = result.replace("\"", "");
                    Log.v("AfterRep", cleaned);
                    int tempId = Integer.valueOf(cleaned);
                    tempMessage.setId(tempId);
                    // The local message's date is set to the current short time in US format, such
                    // as "at 3:05 PM", instead of a date from the server.
                    String timeStamp = DateFormat
                            .getTimeInstance(DateFormat.SHORT, Locale.US).format(Calendar.getInstance().getTime());
                    tempMessage.setCreateDate("at " + timeStamp);
                    adapter.notifyDataSetChanged();
                    replybutton.setEnabled(true);
                    dialog.dismiss();
                    scrollMyListViewToBottom();
                    if (MessagePageDialogActivity.this != null) {
                        Toast.makeText(MessagePageDialogActivity.this, "Message sent.", Toast.LENGTH_LONG).show();
                    }

                } else {             //error
                    // On rejection the same object is removed from the list; the typed text is not
                    // restored.
                    messages.remove(tempMessage);
                    replybutton.setEnabled(true);
                    adapter.notifyDataSetChanged();
                    dialog.dismiss();

                    if (MessagePageDialogActivity.this != null) {
                        Toast.makeText(MessagePageDialogActivity.this, result, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                replybutton.setEnabled(true);
                dialog.dismiss();
                // On failure the last list entry is removed, and the text is put back in the input
                // box so the user can resend it.
                messages.remove(messages.size() - 1);
                adapter.notifyDataSetChanged();
                textmesssage.setText(tempMessage.getTextmessage());
                if (MessagePageDialogActivity.this != null) {
                    Toast.makeText(MessagePageDialogActivity.this, "Failed to send the Message.", Toast.LENGTH_LONG).show();
                }
            }

        }
    }

    /**
     * Scrolls to the last row and switches older-page loading by the adapter's count.
     */
    private void scrollMyListViewToBottom() {

        // Posting to the list delays the selection until after pending layout, so it uses the
        // refreshed adapter count.
        messagesList.post(new Runnable() {
            @Override
            public void run() {
                // Select the last row so it will scroll into view
                messagesList.setSelection(adapter.getCount() - 1);
                // With fewer than ten rows there is no full page behind them, so paging stays off;
                // otherwise it is turned on.
                if (adapter.getCount() < 10) {
                    setLoadMoreOfOldMessages(false);
                } else {
                    setLoadMoreOfOldMessages(true);
                }

            }
        });
    }

    /**
     * Negative running total of older rows loaded, subtracted in GetOldMyMessages to place the
     * selection after each prepend.
     */
    int count = 0;

    public int getScrollState() {
        return scrollState;
    }

    public void setScrollState(int scrollState) {
        this.scrollState = scrollState;
    }

}
