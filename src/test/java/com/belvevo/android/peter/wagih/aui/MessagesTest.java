/*
 * Covers messaging across its screens against the running backend: the inbox tab, a conversation
 * with paged older messages, sending and failing to send, and the unread badge. It also covers the
 * new-messages popup and the MessagePage, MessagingActivity and NewMessageDialog screens. setUp
 * registers three users and signs in the first. The other users' messages are made with send,
 * straight on the backend. Results are read back both from adapter rows and from backend queries,
 * and tests that stop the backend check what each screen keeps after a failure.
 */
package com.belvevo.android.peter.wagih.aui;

import static com.belvevo.android.peter.wagih.aui.TestSupport.get;
import static com.belvevo.android.peter.wagih.aui.TestSupport.next;
import static com.belvevo.android.peter.wagih.aui.TestSupport.texts;
import static com.belvevo.android.peter.wagih.aui.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import backend.Backend;

/** Messages: the inbox tab, conversations, sending, the unread badge and the new-messages screens. */
@RunWith(AppTestRunner.class)
public class MessagesTest {
    /**
     * The signed-in user and two others who exchange messages with that user.
     */
    private JSONObject daisy, rex, coco;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        daisy = TestSupport.register("Daisy");
        rex = TestSupport.register("Rex");
        coco = TestSupport.register("Coco");
        TestSupport.signIn(daisy);
    }

    private static int id(JSONObject user) throws Exception {
        return user.getInt("Id");
    }

    /** Sends a message through the GET form of InsertNewMessage, as MessagePage does. */
    private static void send(JSONObject from, JSONObject to, String text) throws Exception {
        get(from, "InsertNewMessage/" + id(from) + "/" + id(to) + "/" + Uri.encode(text));
    }

    private static Adapter adapter(ListView list) {
        // The lists here are wrapped in a HeaderViewListAdapter. Unwrapping it leaves out header
        // and footer rows, so counts and positions are those of the data, and the cast throws for
        // a list with no wrapper.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The texts of each row the list's adapter makes. */
    private static List<List<String>> rows(ListView list) {
        List<List<String>> out = new ArrayList<>();
        for (int i = 0; i < adapter(list).getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh row each time, so rows not on
            // screen are read too.
            out.add(texts(adapter(list).getView(i, null, list)));
        }
        return out;
    }

    private HostActivity inbox() throws Exception {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        host.getSupportActionBar().setSelectedNavigationItem(1);
        return host;
    }

    private static ListView inboxList(HostActivity host) {
        return (ListView) host.findViewById(R.id.messagingpage).findViewById(R.id.listView1);
    }

    private static ListView bubbles(MessagePageDialogActivity page) {
        return (ListView) page.findViewById(R.id.lv_request_list);
    }

    private static String today() {
        // Row dates start with the US month abbreviation, the day and " at ", and the clock part
        // is not compared.
        return new SimpleDateFormat("MMM d", Locale.US).format(new Date()) + " at ";
    }

    private static int unread(JSONObject user) throws Exception {
        // The count comes back as plain text and is parsed here.
        return Integer.parseInt(get(user, "GetCountOfMessagesUnread/" + id(user)));
    }

    private static String said(String json) throws Exception {
        JSONArray a = new JSONArray(json);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < a.length(); i++) {
            // Each TextMessage gets a trailing bar, so two messages a and b give "a|b|" and none
            // gives an empty string, letting a whole conversation be compared as one string.
            out.append(a.getJSONObject(i).getString("TextMessage")).append('|');
        }
        return out.toString();
    }

    @Test
    public void theInboxShowsOneRowPerPersonWithTheLastMessageAndTheUnreadCount() throws Exception {
        send(rex, daisy, "Hello Daisy");
        get(daisy, "MakeAllMessagesSeenByFriendId/" + id(rex));
        // The first sender's message was marked seen before this reply, so that conversation has
        // no unread count and its last message is the reply, shown with a You: prefix.
        send(daisy, rex, "Hi Rex");
        send(coco, daisy, "First from Coco");
        send(coco, daisy, "Second from Coco");
        HostActivity host = inbox();
        waitFor(() -> adapter(inboxList(host)).getCount() == 2);
        List<List<String>> rows = rows(inboxList(host));
        // The most recent conversation comes first, showing name, last text, a date starting with
        // today and the unread count 2.
        assertEquals(Arrays.asList("Coco", "Second from Coco"), rows.get(0).subList(0, 2));
        assertTrue(rows.get(0).get(2).startsWith(today()));
        assertEquals("2", rows.get(0).get(3));
        assertEquals(Arrays.asList("Rex", "You: Hi Rex"), rows.get(1).subList(0, 2));
        // Only three texts: the conversation with nothing unseen shows no count.
        assertEquals(3, rows.get(1).size());
    }

    @Test
    public void refreshReadsTheInboxAgainWithEachConversationOnceAndNewestFirst() throws Exception {
        send(rex, daisy, "Hello Daisy");
        send(coco, daisy, "Hello from Coco");
        HostActivity host = inbox();
        waitFor(() -> adapter(inboxList(host)).getCount() == 2);
        assertEquals("Coco", rows(inboxList(host)).get(0).get(0));
        send(rex, daisy, "Again from Rex");
        shadowOf(host).clickMenuItem(R.id.refresh_action);
        waitFor(() -> adapter(inboxList(host)).getCount() == 2 && rows(inboxList(host)).get(0).get(0).equals("Rex"));
        assertEquals(Arrays.asList("Rex", "Again from Rex"), rows(inboxList(host)).get(0).subList(0, 2));
        assertEquals(Arrays.asList("Coco", "Hello from Coco"), rows(inboxList(host)).get(1).subList(0, 2));
    }

    @Test
    public void anInboxRowMarksTheConversationSeenAndOpensItWithOlderMessagesOnScroll() throws Exception {
        // Eleven received and one sent make twelve messages, two more than the first load of ten.
        for (int i = 1; i <= 11; i++) {
            send(rex, daisy, "m" + i);
        }
        send(daisy, rex, "mine");
        HostActivity host = inbox();
        waitFor(() -> adapter(inboxList(host)).getCount() == 1);
        adapter(inboxList(host)).getView(0, null, inboxList(host)).performClick();
        MessagePageDialogActivity page = next(host, MessagePageDialogActivity.class);
        waitFor(() -> unread(daisy) == 0);
        assertEquals("Rex", ((TextView) page.findViewById(R.id.mytext)).getText().toString());
        // Only the latest ten load, so the oldest shown is m3 and the sent message is last, at
        // position 9.
        waitFor(() -> adapter(bubbles(page)).getCount() == 10);
        View received = adapter(bubbles(page)).getView(0, null, bubbles(page));
        View sent = adapter(bubbles(page)).getView(9, null, bubbles(page));
        assertEquals("m3", texts(received).get(0));
        assertTrue(texts(received).get(1).startsWith(today()));
        assertEquals("mine", texts(sent).get(0));
        // Received bubbles are aligned left and sent ones right, read from the RelativeLayout
        // rules of the comment view.
        assertEquals(RelativeLayout.TRUE, rule(received, RelativeLayout.ALIGN_PARENT_LEFT));
        assertEquals(RelativeLayout.TRUE, rule(sent, RelativeLayout.ALIGN_PARENT_RIGHT));
        waitFor(page::isLoadMoreOfOldMessages);
        // Calls the scroll listener as if item 2 of 12 were first with 5 visible. The page then
        // fetches the two older messages, giving 12 with m1 first.
        shadowOf(bubbles(page)).getOnScrollListener().onScroll(bubbles(page), 2, 5, 12);
        waitFor(() -> adapter(bubbles(page)).getCount() == 12);
        assertEquals("m1", texts(adapter(bubbles(page)).getView(0, null, bubbles(page))).get(0));
    }

    private static int rule(View bubble, int verb) {
        return ((RelativeLayout.LayoutParams) bubble.findViewById(R.id.comment).getLayoutParams()).getRule(verb);
    }

    private MessagePageDialogActivity conversationWithRex() throws Exception {
        // Opens a conversation straight from an intent. The empty-conversation toast shows the
        // first load finished before the test goes on.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessagePageDialogActivity.class)
                .putExtra("OtherId", id(rex)).putExtra("OtherName", "Rex").putExtra("OtherType", 0)
                .putExtra("OtherImagePath", "");
        MessagePageDialogActivity page = Robolectric.buildActivity(MessagePageDialogActivity.class, intent).setup().get();
        waitFor(() -> "You have no messages yet between you and Rex".equals(ShadowToast.getTextOfLatestToast()));
        return page;
    }

    @Test
    public void sendingShowsTheBubbleAndReachesTheOtherInboxAndConversation() throws Exception {
        MessagePageDialogActivity page = conversationWithRex();
        ((EditText) page.findViewById(R.id.edt_new_message)).setText("Walk at 5?");
        page.findViewById(R.id.btn_send_message).performClick();
        waitFor(() -> "Message sent.".equals(ShadowToast.getTextOfLatestToast()));
        List<String> bubble = texts(adapter(bubbles(page)).getView(0, null, bubbles(page)));
        assertEquals("Walk at 5?", bubble.get(0));
        // The time is checked by shape only, as in "at 4:07 PM"; \W accepts a space or any other
        // non-word separator before AM or PM.
        assertTrue(bubble.get(1).matches("at \\d{1,2}:\\d\\d\\W[AP]M"));
        // Read as the other user: the first inbox row carries the new text, the sender's Id and
        // one unseen.
        JSONObject inbox = new JSONArray(get(rex, "GetMessagesOfUser")).getJSONObject(0);
        assertEquals(Arrays.asList("Walk at 5?", id(daisy), 1), Arrays.asList(inbox.getString("TextMessage"),
                inbox.getInt("SenderUserId"), inbox.getInt("NoOfUnSeen")));
        assertEquals("Walk at 5?|", said(get(rex, "GetAllMessageBetweenUserAndFriend/" + id(rex) + "/" + id(daisy) + "/0/10")));
    }

    @Test
    public void theMessageMeButtonOfAProfileOpensTheConversation() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchProfileActivity.class)
                .putExtra("OtherUserId", id(rex)).putExtra("OtherImagePath", "").putExtra("OtherCategory", 0)
                .putExtra("OtherUserName", "Rex").putExtra("FriendshipStatue", 1);
        SearchProfileActivity profile = Robolectric.buildActivity(SearchProfileActivity.class, intent).setup().get();
        profile.findViewById(R.id.imgbtn_messageme_profile).performClick();
        MessagePageDialogActivity page = next(profile, MessagePageDialogActivity.class);
        assertEquals("Rex", ((TextView) page.findViewById(R.id.mytext)).getText().toString());
        waitFor(() -> "You have no messages yet between you and Rex".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theBadgeCountsUnreadMessagesOpensTheTabAndClearsOnceTheyAreSeen() throws Exception {
        send(rex, daisy, "One");
        send(rex, daisy, "Two");
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        TextView badge = (TextView) host.getSupportActionBar().getTabAt(1).getCustomView().findViewById(R.id.tv_no_message);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", badge.getText().toString());
        // Clicking the badge selects the inbox tab and hides the badge at once, before anything is
        // marked seen on the server.
        badge.performClick();
        assertEquals(1, host.getSupportActionBar().getSelectedNavigationIndex());
        assertEquals(View.INVISIBLE, badge.getVisibility());
        waitFor(() -> adapter(inboxList(host)).getCount() == 1);
        shadowOf(host).clickMenuItem(R.id.refresh_action);
        // A refresh shows the badge again, because both messages are still unread on the server.
        waitFor(() -> badge.getVisibility() == View.VISIBLE && adapter(inboxList(host)).getCount() == 1);
        adapter(inboxList(host)).getView(0, null, inboxList(host)).performClick();
        next(host, MessagePageDialogActivity.class);
        // Opening the conversation marks it seen, so after the next refresh the badge stays
        // hidden.
        waitFor(() -> unread(daisy) == 0);
        shadowOf(host).clickMenuItem(R.id.refresh_action);
        waitFor(() -> badge.getVisibility() == View.INVISIBLE);
    }

    @Test
    public void messagePageShowsTheConversationAndSendsThroughThePath() throws Exception {
        send(rex, daisy, "Hi from Rex");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessagePage.class)
                .putExtra("OtherId", id(rex)).putExtra("OtherName", "Rex");
        MessagePage page = Robolectric.buildActivity(MessagePage.class, intent).setup().get();
        ListView list = (ListView) page.findViewById(R.id.lv_request_list);
        waitFor(() -> adapter(list).getCount() == 1);
        assertEquals(Arrays.asList("Rex", "Hi from Rex"), rows(list).get(0));
        ((EditText) page.findViewById(R.id.edt_new_message)).setText("See you at 5/6?");
        // The text holds a slash. The conversation read back afterwards must show it whole,
        // proving the path sending kept it.
        page.findViewById(R.id.btn_send_message).performClick();
        waitFor(() -> adapter(list).getCount() == 2);
        assertEquals(Arrays.asList("Daisy", "See you at 5/6?"), rows(list).get(1));
        assertEquals("Hi from Rex|See you at 5/6?|", said(get(rex, "GetAllMessageBetweenUserAndFriend/" + id(rex) + "/" + id(daisy) + "/0/100")));
    }

    @Test
    public void messagePageScrolledWhileItReloadsAfterASendShowsTheConversation() throws Exception {
        for (int i = 1; i <= 20; i++) {
            send(rex, daisy, "m" + i);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessagePage.class)
                .putExtra("OtherId", id(rex)).putExtra("OtherName", "Rex");
        MessagePage page = Robolectric.buildActivity(MessagePage.class, intent).setup().get();
        ListView list = (ListView) page.findViewById(R.id.lv_request_list);
        waitFor(() -> adapter(list).getCount() == 20);
        ((EditText) page.findViewById(R.id.edt_new_message)).setText("Bye");
        page.findViewById(R.id.btn_send_message).performClick();
        // After a send the page empties its list while it reloads, and the test scrolls inside
        // that window.
        waitFor(() -> adapter(list).getCount() == 0);
        // Scrolling a full height while the list is empty must not spoil the reload: all 21
        // messages come back, with the sent one last.
        list.scrollListBy(list.getHeight());
        waitFor(() -> adapter(list).getCount() == 21);
        assertEquals(Arrays.asList("Daisy", "Bye"), rows(list).get(20));
    }

    private static ListView showNewMessages(HostActivity host) throws Exception {
        // showMessagesDialog is private and is reached by reflection. The fragment is then awaited
        // by tag rather than read at once.
        Method show = HostActivity.class.getDeclaredMethod("showMessagesDialog");
        show.setAccessible(true);
        show.invoke(host);
        waitFor(() -> host.getSupportFragmentManager().findFragmentByTag("fragment_new_messages") != null);
        DialogFragment popup = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("fragment_new_messages");
        return (ListView) popup.getDialog().findViewById(R.id.listView1);
    }

    @Test
    public void theNewMessagesPopupGroupsUnseenMessagesBySenderAndARowOpensThem() throws Exception {
        send(rex, daisy, "Rex one");
        send(coco, daisy, "Coco one");
        send(rex, daisy, "Rex two");
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        ListView list = showNewMessages(host);
        waitFor(() -> adapter(list).getCount() == 2);
        // Senders are grouped, the latest first, each with their last text and their count of
        // unseen messages.
        assertEquals(Arrays.asList("Rex", "Rex two", "2"), rows(list).get(0));
        assertEquals(Arrays.asList("Coco", "Coco one", "1"), rows(list).get(1));
        adapter(list).getView(0, null, list).performClick();
        NewMessageDialog dialog = next(host, NewMessageDialog.class);
        // Opening a sender's messages marks them seen on the server, leaving only the other
        // sender's message new.
        waitFor(() -> said(get(daisy, "GetAllNewMessage/" + id(daisy))).equals("Coco one|"));
        ListView shown = (ListView) dialog.findViewById(R.id.lv_request_list);
        // The dialog shows that sender's messages oldest first.
        assertEquals(Arrays.asList(Arrays.asList("Rex", "Rex one"), Arrays.asList("Rex", "Rex two")), rows(shown));

        ListView again = showNewMessages(host);
        waitFor(() -> adapter(again).getCount() == 1);
        // The row's reply button, not the row itself, is clicked here, and it must start
        // NewMessageDialog for that row's sender.
        adapter(again).getView(0, null, again).findViewById(R.id.replay_to_sender).performClick();
        Intent reply = shadowOf(host).getNextStartedActivity();
        assertEquals(NewMessageDialog.class.getName(), reply.getComponent().getClassName());
        assertEquals(id(coco), reply.getIntExtra("OtherId", 0));
    }

    @Test
    public void messagingActivityListsTheNewMessagesBySender() throws Exception {
        send(rex, daisy, "Rex one");
        send(rex, daisy, "Rex two");
        send(coco, daisy, "Coco one");
        MessagingActivity page = Robolectric.buildActivity(MessagingActivity.class).setup().get();
        ListView list = (ListView) page.findViewById(R.id.listView1);
        waitFor(() -> adapter(list).getCount() == 2);
        assertEquals(Arrays.asList(Arrays.asList("Rex", "Rex two", "2"), Arrays.asList("Coco", "Coco one", "1")), rows(list));
        adapter(list).getView(0, null, list).performClick();
        assertEquals(id(rex), next(page, NewMessageDialog.class).getIntent().getIntExtra("OtherId", 0));
        adapter(list).getView(1, null, list).findViewById(R.id.replay_to_sender).performClick();
        assertEquals(id(coco), next(page, NewMessageDialog.class).getIntent().getIntExtra("OtherId", 0));
    }

    @Test
    public void newMessageDialogRepliesToTheSenderOfTheMessagesItWasGivenAndCloses() throws Exception {
        send(rex, daisy, "Are you there?");
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        ListView list = showNewMessages(host);
        waitFor(() -> adapter(list).getCount() == 1);
        adapter(list).getView(0, null, list).performClick();
        NewMessageDialog dialog = next(host, NewMessageDialog.class);
        ((EditText) dialog.findViewById(R.id.edt_new_message)).setText("Yes, here");
        dialog.findViewById(R.id.btn_send_message).performClick();
        // A successful reply closes the dialog.
        waitFor(dialog::isFinishing);
        assertEquals("Are you there?|Yes, here|", said(get(rex, "GetAllMessageBetweenUserAndFriend/" + id(rex) + "/" + id(daisy) + "/0/10")));
    }

    // Rules and branches the jobs rest on.

    @Test
    public void anEmptyInboxSaysSoAndAnEmptyTextIsNotSent() throws Exception {
        HostActivity host = inbox();
        waitFor(() -> texts(inboxList(host)).contains("You don't have any messages"));
        MessagePageDialogActivity page = conversationWithRex();
        // An empty field adds no bubble, and the conversation read later holds only the one real
        // message.
        page.findViewById(R.id.btn_send_message).performClick();
        assertEquals(0, adapter(bubbles(page)).getCount());
        ((EditText) page.findViewById(R.id.edt_new_message)).setText("Woof");
        page.findViewById(R.id.btn_send_message).performClick();
        waitFor(() -> "Message sent.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, adapter(bubbles(page)).getCount());
        assertEquals("Woof|", said(get(rex, "GetAllMessageBetweenUserAndFriend/" + id(rex) + "/" + id(daisy) + "/0/10")));
    }

    @Test
    public void olderMessagesThatFailToLoadHideTheSpinnerAndCanBeAskedForAgain() throws Exception {
        for (int i = 1; i <= 12; i++) {
            send(rex, daisy, "m" + i);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessagePageDialogActivity.class)
                .putExtra("OtherId", id(rex)).putExtra("OtherName", "Rex").putExtra("OtherType", 0)
                .putExtra("OtherImagePath", "");
        MessagePageDialogActivity page = Robolectric.buildActivity(MessagePageDialogActivity.class, intent).setup().get();
        // The first load must have enabled loading older messages before the backend is stopped,
        // so only the older fetch fails.
        waitFor(page::isLoadMoreOfOldMessages);
        Backend.stop();
        shadowOf(bubbles(page)).getOnScrollListener().onScroll(bubbles(page), 2, 5, 12);
        // After the failed fetch the page allows loading again.
        waitFor(page::isLoadMoreOfOldMessages);
        // Position 0 of the unwrapped list adapter is the loading row, which is hidden after the
        // failure.
        assertEquals(View.GONE, bubbles(page).getAdapter().getView(0, null, bubbles(page)).getVisibility());
    }

    @Test
    public void aConversationKeepsTheTextOfAMessageThatCouldNotBeSent() throws Exception {
        MessagePageDialogActivity page = conversationWithRex();
        // Stopped after the empty first load, so only the send fails.
        Backend.stop();
        ((EditText) page.findViewById(R.id.edt_new_message)).setText("Walk at 5?");
        page.findViewById(R.id.btn_send_message).performClick();
        // showedToast looks through every toast shown, not only the latest.
        waitFor(() -> ShadowToast.showedToast("Failed to send the Message."));
        assertEquals(0, adapter(bubbles(page)).getCount());
        // The typed text stays in the field for another try.
        assertEquals("Walk at 5?", ((EditText) page.findViewById(R.id.edt_new_message)).getText().toString());
    }

    @Test
    public void newMessageDialogSaysSoAndKeepsTheTextWhenTheReplyCannotBeSent() throws Exception {
        send(rex, daisy, "Are you there?");
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        ListView list = showNewMessages(host);
        waitFor(() -> adapter(list).getCount() == 1);
        adapter(list).getView(0, null, list).performClick();
        NewMessageDialog dialog = next(host, NewMessageDialog.class);
        Backend.stop();
        ((EditText) dialog.findViewById(R.id.edt_new_message)).setText("Yes, here");
        dialog.findViewById(R.id.btn_send_message).performClick();
        waitFor(() -> ShadowToast.showedToast("Failed to send the Message."));
        assertEquals("Yes, here", ((EditText) dialog.findViewById(R.id.edt_new_message)).getText().toString());
        // The dialog stays open when the reply cannot be sent.
        assertFalse(dialog.isFinishing());
    }
}
