/*
 * Checks the friends features of the main screen against a running backend. These are the friends
 * tab list, accepting, ignoring and unfriending from row buttons and a popup menu, the
 * pending-requests badge and the requests popup fragment. Each test starts the backend, registers
 * and signs in one user, registers others, and sets up relations through direct backend calls
 * before or while the UI is shown. Results are checked on screen, through row texts and toasts,
 * and on the server, through relation and request queries. openHost must run before friendsTab,
 * which reads the host it builds.
 */
package com.belvevo.android.peter.wagih.aui;

import static com.belvevo.android.peter.wagih.aui.TestSupport.get;
import static com.belvevo.android.peter.wagih.aui.TestSupport.texts;
import static com.belvevo.android.peter.wagih.aui.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;

import backend.Backend;

/** The Friends tab, its requests and badge, and the friend-requests popup. */
@RunWith(AppTestRunner.class)
public class FriendsTest {
    /**
     * The signed-in user's record as register returned it; its Id and Name go into the backend
     * paths.
     */
    private JSONObject me;
    private HostActivity host;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        me = TestSupport.register("Daisy");
        TestSupport.signIn(me);
    }

    private void openHost() {
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    private ListView friendsTab() {
        // Index 4 selects the Friends tab, whose list sits inside the friends_list page.
        host.getSupportActionBar().setSelectedNavigationItem(4);
        return (ListView) host.findViewById(R.id.friends_list).findViewById(R.id.lv_request_list);
    }

    /** Sends a friend request from one user to another, as AddFriendRequest does. */
    private static void request(JSONObject from, JSONObject to) throws Exception {
        // The backend answers with a JSON string, so the expected body keeps its quotes.
        assertEquals("\"Request has been added\"", get(from, "AddFriendRequest/" + from.getInt("Id") + "/" + to.getInt("Id")));
    }

    private static void befriend(JSONObject a, JSONObject b) throws Exception {
        request(a, b);
        // Accepts the receiver's first request, which is the one just sent only if the receiver
        // had no other pending request.
        JSONArray requests = new JSONArray(get(b, "GetAllFriendRequests/" + b.getInt("Id")));
        assertEquals("\"Accepted\"", get(b, "AcceptFriendRequest/" + requests.getJSONObject(0).getInt("Id")));
    }

    /** The relation the server gives "of" for "to", as the people search reports it. */
    private static int relation(JSONObject of, JSONObject to) throws Exception {
        // Searches by name and picks the match by Id, since another user could share the name; the
        // tests expect 1 after accepting and 4 after ignoring or unfriending.
        JSONArray found = new JSONArray(get(of, "SearchUsersByName/" + to.getString("Name")));
        for (int i = 0; i < found.length(); i++) {
            if (found.getJSONObject(i).getInt("Id") == to.getInt("Id")) {
                return found.getJSONObject(i).getInt("IsFriend");
            }
        }
        // Fails the test when no search row has the wanted Id.
        throw new AssertionError(to.getString("Name") + " not found");
    }

    /** The shown row of the list whose texts hold the name. */
    private static View row(ListView list, String name) throws Exception {
        // A one-slot array lets the lambda hand the row out, because a lambda can only capture
        // effectively final locals.
        View[] found = new View[1];
        // Only the list's current children are searched, so the wait lasts until the row is
        // actually laid out, not merely in the adapter.
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(name)) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    @Test
    public void friendsTabListsRequestsAboveFriendsAndRefreshReadsThemAgain() throws Exception {
        openHost();
        ListView list = friendsTab();
        // The empty message has to appear first, so the list has loaded before the relations exist
        // and only the refresh can show them.
        waitFor(() -> texts(list).contains("You have no friend requests or friends."));
        JSONObject bella = TestSupport.register("Bella"), coco = TestSupport.register("Coco");
        befriend(coco, me);
        request(bella, me);
        shadowOf(host).clickMenuItem(R.id.refresh_action);
        // The request row, with its two buttons, is expected above the friend row.
        waitFor(() -> texts(list).equals(Arrays.asList("Bella", "Accept", "Ignore", "Coco", "Friend")));
    }

    @Test
    public void acceptMakesTheRequestAFriendOnBothSides() throws Exception {
        JSONObject bella = TestSupport.register("Bella");
        request(bella, me);
        openHost();
        ListView list = friendsTab();
        row(list, "Bella").findViewById(R.id.acceptFriendRequest_friend_requestPart).performClick();
        waitFor(() -> texts(list).equals(Arrays.asList("Bella", "Friend")));
        assertEquals("You are now friend with Bella", ShadowToast.getTextOfLatestToast());
        assertEquals(1, relation(me, bella));
        assertEquals(1, relation(bella, me));
        // An empty JSON array shows the accepted request is gone from the server too.
        assertEquals("[]", get(me, "GetAllFriendRequests/" + me.getInt("Id")));
    }

    @Test
    public void ignoreDropsTheRequestAndLeavesStrangers() throws Exception {
        JSONObject bella = TestSupport.register("Bella");
        request(bella, me);
        openHost();
        ListView list = friendsTab();
        row(list, "Bella").findViewById(R.id.ignoreFriendRequest_friend_requestPart).performClick();
        waitFor(() -> "Done, You are not friends any more.".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> !texts(list).contains("Bella"));
        // The same value from both sides and a pending count of 0 show the request was dropped
        // with no friendship made.
        assertEquals(4, relation(me, bella));
        assertEquals(4, relation(bella, me));
        assertEquals("0", get(me, "GetNoOfFriendRequests/" + me.getInt("Id")));
    }

    @Test
    public void friendsThatDoNotLoadLeaveTheRequestsShownWithARetry() throws Exception {
        request(TestSupport.register("Bella"), me);
        // A paused executor holds every AsyncTask until runAll, so the test decides which tasks
        // run while the backend is still up.
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        openHost();
        ListView list = friendsTab();
        // Runs held tasks until the adapter holds more than one row. runAll never returns a
        // negative count, so the right half only drives the tasks and never ends the wait by
        // itself.
        waitFor(() -> list.getAdapter().getCount() > 1 || tasks.runAll() < 0);
        // Tasks still held when the backend stops fail. The expected texts keep the request row
        // and add a retry row under it.
        Backend.stop();
        tasks.runAll();
        waitFor(() -> texts(list).equals(Arrays.asList("Bella", "Accept", "Ignore", "Check your Internet Connection and Try again", "Retry")));
    }

    @Test
    public void unfriendFromTheFriendsPopupRemovesTheRow() throws Exception {
        JSONObject bella = TestSupport.register("Bella");
        befriend(bella, me);
        openHost();
        ListView list = friendsTab();
        row(list, "Bella").findViewById(R.id.imgbtn_unfriend_profile).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's click listener directly with the unfriend item instead of tapping a
        // shown menu.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.unfriend));
        waitFor(() -> "Friend Removed".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> !texts(list).contains("Bella"));
        assertEquals(4, relation(me, bella));
        // Checked from the other side as well: that user's friends list comes back empty.
        assertEquals("[]", get(bella, "GetAllMyFriends/" + bella.getInt("Id")));
    }

    @Test
    public void unfriendOfSomeoneNoLongerAFriendKeepsTheRowAndSaysSo() throws Exception {
        JSONObject bella = TestSupport.register("Bella");
        befriend(bella, me);
        openHost();
        ListView list = friendsTab();
        View bellaRow = row(list, "Bella");
        // Ends the friendship on the server after the row is shown, so the app still offers
        // unfriend for a friendship that no longer exists.
        assertEquals("\"Done\"", get(bella, "RemoveFriend/" + bella.getInt("Id") + "/" + me.getInt("Id")));
        bellaRow.findViewById(R.id.imgbtn_unfriend_profile).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.unfriend));
        // The toast is matched exactly as the app spells it.
        waitFor(() -> "Something went wrong try agin later.".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed removal the list is unchanged and still holds the friend row.
        assertEquals(Arrays.asList("Bella", "Friend"), texts(list));
    }

    @Test
    public void badgeCountsThePendingRequests() throws Exception {
        request(TestSupport.register("Bella"), me);
        request(TestSupport.register("Coco"), me);
        // This request is accepted at once, so only the two still pending should count toward the
        // badge.
        befriend(TestSupport.register("Max"), me);
        openHost();
        // The badge sits in the custom view of tab 4, not in the page.
        TextView badge = (TextView) host.getSupportActionBar().getTabAt(4).getCustomView().findViewById(R.id.tv_no_friend_requests_notif);
        waitFor(() -> badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals("2"));
    }

    @Test
    public void requestsPopupAcceptsAndIgnores() throws Exception {
        JSONObject bella = TestSupport.register("Bella"), coco = TestSupport.register("Coco");
        request(bella, me);
        request(coco, me);
        openHost();
        // showFriendsRequestDialog is private and is reached by reflection. The main looper is
        // idled afterwards so the fragment is committed before the lookup by tag.
        Method show = HostActivity.class.getDeclaredMethod("showFriendsRequestDialog");
        show.setAccessible(true);
        show.invoke(host);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        NotificationFrindsRequestListFragment popup = (NotificationFrindsRequestListFragment) host.getSupportFragmentManager().findFragmentByTag("fragment_frind_requests");
        assertNotNull(popup);
        ListView list = (ListView) popup.getView().findViewById(R.id.lv_request_list);
        // A header row comes first, then the requests with the later sender above the earlier one.
        waitFor(() -> texts(list).equals(Arrays.asList("Friend Requests", "Coco", "Accept", "Ignore", "Bella", "Accept", "Ignore")));
        row(list, "Coco").findViewById(R.id.acceptFriendRequest).performClick();
        waitFor(() -> !texts(list).contains("Coco"));
        assertEquals(1, relation(me, coco));
        row(list, "Bella").findViewById(R.id.ignoreFriendRequest).performClick();
        // Only the header remains once both requests are handled.
        waitFor(() -> texts(list).equals(Collections.singletonList("Friend Requests")));
        assertEquals(4, relation(me, bella));
        assertEquals("[]", get(me, "GetAllFriendRequests/" + me.getInt("Id")));
    }
}
