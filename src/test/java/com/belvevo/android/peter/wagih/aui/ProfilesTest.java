/*
 * Robolectric tests of finding other users and of their profiles, shown either as a separate
 * SearchProfileActivity started for request code 68 or as a SearchProfileFragment inside the main
 * screen. Each test signs in a newly registered Daisy and seeds users, dogs, posts, likes and
 * friendships over HTTP: post sends JSON bodies with Basic authentication, and TestSupport.get
 * handles the rest. Profiles started for a result are built by openProfile and closed by back,
 * which passes their result to the host the way the system would, so the updates on screen can be
 * checked. Server state is read back through relation and the post-list calls. The tall-screen
 * qualifier lays out more list rows at once for row(), which only scans laid-out children.
 */
package com.belvevo.android.peter.wagih.aui;

import static com.belvevo.android.peter.wagih.aui.TestSupport.get;
import static com.belvevo.android.peter.wagih.aui.TestSupport.texts;
import static com.belvevo.android.peter.wagih.aui.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.belvevo.android.peter.wagih.classes.UtilityClass;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** People search, other users' profiles (screen and in-page), their friends and writing on their walls. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ProfilesTest {
    private JSONObject me;
    private HostActivity host;
    /**
     * Kept so the rotation test can recreate the host; openHost sets it together with host.
     */
    private ActivityController<HostActivity> hostController;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        me = TestSupport.register("Daisy");
        TestSupport.signIn(me);
    }

    private void openHost() {
        hostController = Robolectric.buildActivity(HostActivity.class).setup();
        host = hostController.get();
    }

    private String title() {
        // Title in the custom action bar view, used to tell which page the host shows.
        return ((TextView) host.getSupportActionBar().getCustomView().findViewById(R.id.tv_title)).getText().toString();
    }

    /**
     * Sends body as JSON to the service method, authenticated as the given user with Basic
     * credentials built from Email and Password. NO_WRAP keeps the encoded value on one line, as a
     * header value needs. Returns the raw response body.
     */
    private static String post(JSONObject as, String method, JSONObject body) throws Exception {
        HttpPost request = new HttpPost(TestSupport.SVC + method);
        request.addHeader("Authorization", "Basic " + android.util.Base64.encodeToString(
                (as.getString("Email") + ":" + as.getString("Password")).getBytes(), android.util.Base64.NO_WRAP));
        request.setEntity(new StringEntity(body.toString(), "UTF-8"));
        request.setHeader("Content-type", "application/json; charset=utf-8");
        return EntityUtils.toString(new DefaultHttpClient().execute(request).getEntity());
    }

    private static int wallPost(JSONObject author, String text) throws Exception {
        // Posts on the author's own wall and returns the new post's Id from the response.
        return new JSONObject(post(author, "InsertNewPost", new JSONObject().put("userId", author.getInt("Id"))
                .put("textPost", text).put("postImagePath", ""))).getInt("Id");
    }

    private static void dog(JSONObject owner, String name) throws Exception {
        // Age, gender and breed are fixed; only the dog's name varies.
        post(owner, "InsertNewDog", new JSONObject().put("userId", owner.getInt("Id")).put("dogName", name)
                .put("dogAge", "3").put("dogGender", "1").put("dogBreedTypeId", "2").put("dogProfilePicPath", ""));
    }

    private static void request(JSONObject from, JSONObject to) throws Exception {
        // The expected reply includes the JSON quotes around the string.
        assertEquals("\"Request has been added\"", get(from, "AddFriendRequest/" + from.getInt("Id") + "/" + to.getInt("Id")));
    }

    private static void befriend(JSONObject a, JSONObject b) throws Exception {
        request(a, b);
        // b's first pending request is taken to be a's, so b must have no earlier request.
        JSONArray requests = new JSONArray(get(b, "GetAllFriendRequests/" + b.getInt("Id")));
        assertEquals("\"Accepted\"", get(b, "AcceptFriendRequest/" + requests.getJSONObject(0).getInt("Id")));
    }

    private static int relation(JSONObject of, JSONObject to) throws Exception {
        // Uri.encode turns the space in a name such as "Bella Zq123" into %20 for the path.
        // Returns IsFriend of the match with to's Id. The tests read 2 after a request is sent and
        // 4 after unfriending. A missing match fails the test.
        JSONArray found = new JSONArray(get(of, "SearchUsersByName/" + Uri.encode(to.getString("Name"))));
        for (int i = 0; i < found.length(); i++) {
            if (found.getJSONObject(i).getInt("Id") == to.getInt("Id")) {
                return found.getJSONObject(i).getInt("IsFriend");
            }
        }
        throw new AssertionError(to.getString("Name") + " not found");
    }

    /** The shown child of the list (or row of views) whose texts hold the text. */
    private static View row(android.view.ViewGroup list, String text) throws Exception {
        // The one-element array lets the lambda hand out the match. Only children currently laid
        // out are scanned, so the row must be on screen; the first matching child wins.
        View[] found = new View[1];
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(text)) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static void pick(int itemId) {
        // Calls the listener of the most recent popup menu directly with the item of itemId, so
        // the click that shows the popup must come first.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    /** Waits for the activity to start another one for a result and returns that request. */
    private static ShadowActivity.IntentForResult startedForResult(Activity from) throws Exception {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // The assignment inside the condition keeps the request taken. Each poll takes the next
        // entry, if any, off the shadow's record of started activities.
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
        return started[0];
    }

    private static Intent started(Activity from) throws Exception {
        Intent[] started = new Intent[1];
        // Same polling, for activities started without a result.
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    private static SearchProfileActivity openProfile(ShadowActivity.IntentForResult request) {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drops the plain record of the same start, so later checks see only new starts
        }
        // Masks to the low 16 bits, since requests started from a support fragment carry the
        // fragment's index above them.
        assertEquals(68, request.requestCode & 0xffff);
        assertEquals(SearchProfileActivity.class.getName(), request.intent.getComponent().getClassName());
        // Builds and starts the profile from the request's own intent, so it sees the same extras
        // the app sent.
        return Robolectric.buildActivity(SearchProfileActivity.class, request.intent).setup().get();
    }

    private static ListView wall(Activity profile) {
        return (ListView) profile.findViewById(R.id.lv_status_profile);
    }

    /** Presses Back on the profile and hands its result to the main screen, as the system does. */
    private void back(SearchProfileActivity profile, ShadowActivity.IntentForResult request) {
        // The profile must finish with RESULT_OK on Back, and its result intent is what the host
        // then receives.
        profile.onBackPressed();
        assertTrue(profile.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        shadowOf(host).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(profile).getResultIntent());
        // Runs the main-thread work posted while the result was handled, before the test checks
        // the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView friendsTab() {
        // Tab 4 holds the friends page, and the list is looked up inside its friends_list view.
        host.getSupportActionBar().setSelectedNavigationItem(4);
        return (ListView) host.findViewById(R.id.friends_list).findViewById(R.id.lv_request_list);
    }

    @Test
    public void searchFindsPeopleWithTheirRelationAndUpdatesFromTheirProfile() throws Exception {
        // The token keeps the three names unique to this run, so the search is expected to return
        // just them. For example, a nanoTime ending in 123456 gives "Zq123456".
        String token = "Zq" + System.nanoTime() % 1000000;
        JSONObject bella = TestSupport.register("Bella " + token), coco = TestSupport.register("Coco " + token),
                dina = TestSupport.register("Dina " + token);
        // Bella becomes a friend, Coco gets a pending request from Daisy, and Dina stays
        // unrelated, giving one row for each relation.
        befriend(bella, me);
        request(me, coco);
        openHost();
        shadowOf(host).clickMenuItem(R.id.search_action);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Search", title());
        ((EditText) host.findViewById(R.id.edt_search)).setText(token.toLowerCase());
        // The query is the token in lower case, so the expected rows show that matching ignores
        // case.
        host.findViewById(R.id.btn_search).performClick();
        ListView results = (ListView) host.findViewById(R.id.lv_search_result);
        // Each result row yields its name and then its relation label, in this order.
        waitFor(() -> texts(results).equals(Arrays.asList("Bella " + token, "Friend", "Coco " + token, "Request sent", "Dina " + token, "Add Friend")));

        // Adding Dina from her row must relabel it and show on the server as status 2.
        row(results, "Dina " + token).findViewById(R.id.imgbtn_addfriend_profile).performClick();
        waitFor(() -> texts(row(results, "Dina " + token)).contains("Request sent"));
        assertEquals(2, relation(me, dina));

        // For a friend, the unfriend button opens a popup. Message me starts the message screen
        // with Bella's id and name.
        row(results, "Bella " + token).findViewById(R.id.imgbtn_unfriend_profile).performClick();
        pick(R.id.message_me);
        Intent message = started(host);
        assertEquals(MessagePageDialogActivity.class.getName(), message.getComponent().getClassName());
        assertEquals(bella.getInt("Id"), message.getIntExtra("OtherId", 0));
        assertEquals("Bella " + token, message.getStringExtra("OtherName"));
        // Opening the popup again and choosing unfriend turns the row back to Add Friend and the
        // server status to 4.
        row(results, "Bella " + token).findViewById(R.id.imgbtn_unfriend_profile).performClick();
        pick(R.id.unfriend);
        waitFor(() -> texts(row(results, "Bella " + token)).contains("Add Friend"));
        assertEquals(4, relation(me, bella));

        // Opening Bella's profile passes the row's current status, 4. A request sent there must
        // reach the search row after Back, through the returned result.
        row(results, "Bella " + token).findViewById(R.id.tv_profileNameheader).performClick();
        ShadowActivity.IntentForResult request = startedForResult(host);
        assertEquals(4, request.intent.getIntExtra("FriendshipStatue", 0));
        SearchProfileActivity profile = openProfile(request);
        profile.findViewById(R.id.imgbtn_addfriend_profile).performClick();
        waitFor(() -> profile.findViewById(R.id.friend_request_already_sent).isShown());
        back(profile, request);
        waitFor(() -> texts(row(results, "Bella " + token)).contains("Request sent"));

        // The search menu item toggles: a second press returns to Home and removes the results
        // list.
        shadowOf(host).clickMenuItem(R.id.search_action);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Home", title());
        assertNull(host.findViewById(R.id.lv_search_result));
    }

    @Test
    public void findFriendsFromTheMenuClosesWithBackOrAnotherTab() throws Exception {
        openHost();
        // Starting on tab 2 (Q&A), item 2 of the slide menu opens the search page, and Back must
        // return to the tab shown before.
        host.getSupportActionBar().setSelectedNavigationItem(2);
        shadowOf(host).clickMenuItem(android.R.id.home);
        shadowOf((ListView) host.findViewById(R.id.list)).performItemClick(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Search", title());
        assertTrue(host.findViewById(R.id.lv_search_result).isShown());
        host.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Q&A", title());
        assertNull(host.findViewById(R.id.lv_search_result));

        shadowOf(host).clickMenuItem(R.id.search_action);
        shadowOf(Looper.getMainLooper()).idle();
        // Switching to another tab while searching also closes the search page.
        host.getSupportActionBar().setSelectedNavigationItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Notifications", title());
        assertNull(host.findViewById(R.id.lv_search_result));
    }

    @Test
    public void searchWithoutMatchesSaysSo() throws Exception {
        openHost();
        shadowOf(host).clickMenuItem(R.id.search_action);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) host.findViewById(R.id.edt_search)).setText("Nobody" + System.nanoTime());
        host.findViewById(R.id.btn_search).performClick();
        waitFor(() -> "No Match Found.".equals(ShadowToast.getTextOfLatestToast()));
        // The toast is not enough: the result list must also be empty.
        assertEquals(0, ((ListView) host.findViewById(R.id.lv_search_result)).getAdapter().getCount());
    }

    @Test
    public void friendsProfileShowsDogsAndWallAndBackPutsThePostsIntoTheHomeFeed() throws Exception {
        JSONObject bella = TestSupport.register("Bella");
        // Bella's dog and two posts are created before the host opens, so both posts are in
        // Daisy's home feed.
        befriend(bella, me);
        dog(bella, "Rex");
        int first = wallPost(bella, "First walk"), second = wallPost(bella, "Second walk");
        openHost();
        ListView home = (ListView) host.findViewById(R.id.lv_status_home);
        // Dates are read before the likes below, so they can be compared after the refresh.
        String firstDate = ((TextView) row(home, "First walk").findViewById(R.id.date)).getText().toString();
        String secondDate = ((TextView) row(home, "Second walk").findViewById(R.id.date)).getText().toString();
        assertFalse(firstDate.isEmpty());
        get(me, "InsertNewLike/" + first + "/" + me.getInt("Id"));
        get(bella, "InsertNewLike/" + second + "/" + bella.getInt("Id"));

        // The likes were added on the server only, after the feed loaded. The author's name span
        // then opens Bella's profile for a result.
        TextView author = (TextView) row(home, "First walk").findViewById(R.id.tv_Status_user_name2);
        ((Spanned) author.getText()).getSpans(0, author.length(), ClickableSpan.class)[0].onClick(author);
        ShadowActivity.IntentForResult request = startedForResult(host);
        SearchProfileActivity profile = openProfile(request);
        // The profile lists the header, the relation label, the message button, the dog and the
        // posts.
        waitFor(() -> texts(wall(profile)).containsAll(Arrays.asList("Bella", "Friend", "Message me", "Rex", "Second walk", "First walk")));

        // After Back, the home rows must show the new like counts from the result while keeping
        // their dates.
        back(profile, request);
        waitFor(() -> ((TextView) row(home, "First walk").findViewById(R.id.tv_status_like)).getText().toString().equals("1"));
        waitFor(() -> ((TextView) row(home, "Second walk").findViewById(R.id.tv_status_like)).getText().toString().equals("1"));
        assertEquals(firstDate, ((TextView) row(home, "First walk").findViewById(R.id.date)).getText().toString());
        assertEquals(secondDate, ((TextView) row(home, "Second walk").findViewById(R.id.date)).getText().toString());
    }

    @Test
    public void friendsProfileOffersMessageUnfriendInfoAndFriends() throws Exception {
        JSONObject bella = TestSupport.register("Bella"), coco = TestSupport.register("Coco");
        befriend(bella, me);
        // Coco is Bella's friend but not Daisy's, so she appears in Bella's friend list with an
        // add button.
        befriend(bella, coco);
        // Nine posts: an older "Sunny day" and eight newer ones, so the oldest falls on the second
        // page.
        wallPost(bella, "Sunny day");
        for (int i = 0; i < 8; i++) {
            wallPost(bella, "Walk " + i);
        }
        openHost();
        row(friendsTab(), "Bella").performClick();
        SearchProfileActivity profile = openProfile(startedForResult(host));
        // Header, a first page of eight posts and the end row: 1 + 8 + 1 = 10 entries.
        waitFor(() -> wall(profile).getAdapter().getCount() == 1 + 8 + 1);
        // Jumping to row 9, the end row, makes the profile load the next page, which holds "Sunny
        // day".
        wall(profile).setSelection(9);
        waitFor(() -> texts(wall(profile)).contains("Sunny day"));

        // On a friend's profile, the add button opens the message and unfriend popup.
        profile.findViewById(R.id.imgbtn_addfriend_profile).performClick();
        pick(R.id.message_me);
        Intent message = started(profile);
        assertEquals(MessagePageDialogActivity.class.getName(), message.getComponent().getClassName());
        assertEquals(bella.getInt("Id"), message.getIntExtra("OtherId", 0));
        assertEquals("Bella", message.getStringExtra("OtherName"));

        // The info screen gets the whole user record as JSON in OtherData.
        profile.findViewById(R.id.btn_info_userprofile).performClick();
        Intent info = started(profile);
        assertEquals(UserInfo.class.getName(), info.getComponent().getClassName());
        assertEquals(bella.getInt("Id"), new JSONObject(info.getStringExtra("OtherData")).getInt("Id"));
        assertEquals("Bella", info.getStringExtra("OtherName"));

        profile.findViewById(R.id.btn_friends_userprofile).performClick();
        // The friends dialog is added as a fragment, so the main looper is idled before looking it
        // up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment friends = (DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("friend_fragment");
        ListView friendList = (ListView) friends.getView().findViewById(R.id.lv_request_list);
        waitFor(() -> texts(friendList).containsAll(Arrays.asList("Bella Friends", "Daisy", "Coco")));
        row(friendList, "Coco").findViewById(R.id.tv_profileNameheader).performClick();
        ShadowActivity.IntentForResult cocoProfile = startedForResult(profile);
        assertEquals(coco.getInt("Id"), cocoProfile.intent.getIntExtra("OtherUserId", 0));
        // Coco's profile opens with status 4, since she and Daisy are not related yet.
        assertEquals(4, cocoProfile.intent.getIntExtra("FriendshipStatue", 0));
        View addCoco = row(friendList, "Coco").findViewById(R.id.imgbtn_addfriend_profile);
        assertTrue(addCoco.isShown());
        // Sending the request from the dialog row relabels it, and the server reports status 2.
        addCoco.performClick();
        waitFor(() -> texts(row(friendList, "Coco")).contains("Request sent"));
        assertEquals(2, relation(me, coco));

        // Unfriending Bella relabels the button and hides her wall posts, and the server reports
        // 4.
        profile.findViewById(R.id.imgbtn_addfriend_profile).performClick();
        pick(R.id.unfriend);
        waitFor(() -> ((TextView) profile.findViewById(R.id.imgbtn_addfriend_profile)).getText().toString().equals("Add Friend"));
        assertFalse(texts(wall(profile)).contains("Sunny day"));
        assertEquals(4, relation(me, bella));
    }

    @Test
    public void strangersProfileHidesTheWallAndSendsARequest() throws Exception {
        // A unique name as in the search test, with its own prefix.
        String token = "Yq" + System.nanoTime() % 1000000;
        JSONObject dina = TestSupport.register("Dina " + token);
        dog(dina, "Pip");
        wallPost(dina, "Private thoughts");
        openHost();
        shadowOf(host).clickMenuItem(R.id.search_action);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) host.findViewById(R.id.edt_search)).setText(token);
        host.findViewById(R.id.btn_search).performClick();
        ListView results = (ListView) host.findViewById(R.id.lv_search_result);
        row(results, "Dina " + token).findViewById(R.id.img_profilepicheaders).performClick();
        ShadowActivity.IntentForResult request = startedForResult(host);
        SearchProfileActivity profile = openProfile(request);
        // A stranger's dogs are shown, but the wall is replaced by a notice and her posts stay
        // hidden.
        waitFor(() -> texts(wall(profile)).containsAll(Arrays.asList("Pip", "You are not friend with Dina " + token)));
        assertFalse(texts(wall(profile)).contains("Private thoughts"));

        profile.findViewById(R.id.imgbtn_addfriend_profile).performClick();
        waitFor(() -> profile.findViewById(R.id.friend_request_already_sent).isShown());
        assertEquals(2, relation(me, dina));
        back(profile, request);
        // The profile's result carries the new status 2, which the search row then shows.
        assertEquals(2, shadowOf(profile).getResultIntent().getIntExtra("FriendshipStatue", 0));
        waitFor(() -> texts(row(results, "Dina " + token)).contains("Request sent"));
    }

    @Test
    public void writingOnAFriendsWallWithAPictureShowsOnTheWallAndInBothFeeds() throws Exception {
        JSONObject bella = TestSupport.register("Bella");
        befriend(bella, me);
        openHost();
        row(friendsTab(), "Bella").performClick();
        SearchProfileActivity profile = openProfile(startedForResult(host));
        // The end-of-wall text shows that the empty wall has loaded.
        waitFor(() -> texts(wall(profile)).contains("There are no earlier posts..."));

        profile.findViewById(R.id.textPost).performClick();
        // The write dialog is a fragment, so the looper is idled before looking it up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment write = (DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("Write_on_friend_wall_fragment");
        assertEquals("Write Post On Friend's Wall", ((TextView) write.getView().findViewById(R.id.tv_title_page)).getText().toString());
        write.getView().findViewById(R.id.imgbtn_SelectImage).performClick();
        // Attaches a picture through the image picker before the text is entered and posted.
        TestSupport.pickPicture(profile);
        ((EditText) write.getView().findViewById(R.id.edt_status_profile)).setText("Happy birthday");
        write.getView().findViewById(R.id.btn_post_status_profile).performClick();
        waitFor(() -> "Post Uploaded".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> texts(wall(profile)).contains("Happy birthday"));

        JSONObject onWall = new JSONArray(get(me, "GetMoreOfMyPostsByUserId/" + bella.getInt("Id") + "/0/8")).getJSONObject(0);
        assertEquals("Happy birthday", onWall.getString("PostText"));
        assertEquals(me.getInt("Id"), onWall.getInt("UserId"));
        // The stored image path is checked only for its .JPEG ending, and Daisy, not Bella, must
        // be the post's author.
        assertTrue(onWall.getString("PostImagePath").endsWith(".JPEG"));
        // The new post must be the newest item in the feeds of both Daisy and Bella.
        for (JSONObject user : new JSONObject[]{me, bella}) {
            JSONObject feed = new JSONArray(get(user, "GetMorePostsByUserId/" + user.getInt("Id") + "/0/5")).getJSONObject(0);
            assertEquals(onWall.getInt("Id"), feed.getInt("Id"));
        }
    }

    /** Opens the profile of the sender of a pending request from the Friends tab, inside the main screen. */
    private SearchProfileFragment openRequestersProfile(JSONObject requester) throws Exception {
        // The request goes from requester to Daisy, so the requester shows as pending in Daisy's
        // Friends tab.
        request(requester, me);
        openHost();
        row(friendsTab(), requester.getString("Name")).findViewById(R.id.tv_profilefriendName).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Polls the host's fragments for a visible SearchProfileFragment. If several match, the
        // last one in the list is returned.
        SearchProfileFragment[] found = new SearchProfileFragment[1];
        waitFor(() -> {
            for (android.support.v4.app.Fragment f : host.getSupportFragmentManager().getFragments()) {
                if (f instanceof SearchProfileFragment && f.isVisible()) {
                    found[0] = (SearchProfileFragment) f;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void requestersProfileInTheMainScreenShowsDogsInfoAndTheirFriends() throws Exception {
        // Bella has a dog and Coco as a friend, while Daisy only receives Bella's request.
        JSONObject bella = TestSupport.register("Bella"), coco = TestSupport.register("Coco");
        dog(bella, "Rex");
        befriend(bella, coco);
        SearchProfileFragment page = openRequestersProfile(bella);
        ListView list = (ListView) page.getView().findViewById(R.id.lv_status_profile);
        // A pending requester's header shows Follow Me, and the host's write button reads as for a
        // friend's wall.
        waitFor(() -> texts(list).containsAll(Arrays.asList("Bella", "Follow Me", "Message me", "Rex")));
        assertEquals("Write on friend's wall", ((TextView) host.findViewById(R.id.textPost)).getText().toString());

        page.getView().findViewById(R.id.btn_info_userprofile).performClick();
        Intent info = started(host);
        assertEquals(UserInfo.class.getName(), info.getComponent().getClassName());
        assertEquals("Bella", new JSONObject(info.getStringExtra("OtherData")).getString("Name"));
        assertEquals("Bella", info.getStringExtra("OtherName"));

        page.getView().findViewById(R.id.btn_friends_userprofile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment friends = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("friend_fragment");
        ListView friendList = (ListView) friends.getView().findViewById(R.id.lv_request_list);
        // The list must be exactly the header and Coco. Daisy is not listed, since she and Bella
        // are not friends yet.
        waitFor(() -> texts(friendList).equals(Arrays.asList("Bella Friends", "Coco")));
        row(friendList, "Coco").findViewById(R.id.img_profilepicheaders).performClick();
        ShadowActivity.IntentForResult cocoProfile = startedForResult(host);
        // Coco's profile is started for request code 68 with her name and status 4.
        assertEquals(68, cocoProfile.requestCode);
        assertEquals("Coco", cocoProfile.intent.getStringExtra("OtherUserName"));
        assertEquals(4, cocoProfile.intent.getIntExtra("FriendshipStatue", 0));
    }

    @Test
    public void requestersProfileInTheMainScreenStaysOverARotation() throws Exception {
        openRequestersProfile(TestSupport.register("Bella"));
        // Recreating the host imitates a rotation, and the restored page must show Bella's profile
        // again in the new activity.
        hostController.recreate();
        host = hostController.get();
        waitFor(() -> texts(host.findViewById(R.id.lv_status_profile)).containsAll(Arrays.asList("Bella", "Follow Me")));
        // Choosing tab 0 must remove the in-page profile.
        host.getSupportActionBar().setSelectedNavigationItem(0);
        waitFor(() -> host.findViewById(R.id.lv_status_profile) == null);
    }

    @Test
    public void requestersProfileSendsARequestOnceTheirsIsGone() throws Exception {
        JSONObject bella = TestSupport.register("Bella");
        SearchProfileFragment page = openRequestersProfile(bella);
        // Daisy declines Bella's request on the server while the page still shows it as pending.
        JSONArray pending = new JSONArray(get(me, "GetAllFriendRequests/" + me.getInt("Id")));
        assertEquals("\"Done\"", get(me, "DeclineFriendRequest/" + pending.getJSONObject(0).getInt("Id")));
        // The add button must then send Daisy's own request: Bella sees status 2 and exactly one
        // pending request.
        page.getView().findViewById(R.id.imgbtn_addfriend_profile).performClick();
        waitFor(() -> page.getView().findViewById(R.id.friend_request_already_sent).isShown());
        assertEquals(2, relation(bella, me));
        assertEquals(1, new JSONArray(get(bella, "GetAllFriendRequests/" + bella.getInt("Id"))).length());
    }

    @Test
    public void writingOnTheRequestersWallFromTheMainScreen() throws Exception {
        JSONObject bella = TestSupport.register("Bella");
        SearchProfileFragment page = openRequestersProfile(bella);
        // The write button is shown in the host for an in-page profile.
        assertTrue(host.findViewById(R.id.textPost).isShown());
        host.findViewById(R.id.textPost).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment write = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("Write_on_friend_wall_fragment");
        ((EditText) write.getView().findViewById(R.id.edt_status_profile)).setText("Welcome!");
        write.getView().findViewById(R.id.btn_post_status_profile).performClick();
        ListView list = (ListView) page.getView().findViewById(R.id.lv_status_profile);
        // The new post must appear on the in-page wall and in Daisy's home feed.
        waitFor(() -> texts(list).contains("Welcome!"));
        waitFor(() -> texts(host.findViewById(R.id.lv_status_home)).contains("Welcome!"));
        JSONObject onWall = new JSONArray(get(bella, "GetMoreOfMyPostsByUserId/" + bella.getInt("Id") + "/0/8")).getJSONObject(0);
        assertEquals("Welcome!", onWall.getString("PostText"));
        assertEquals(me.getInt("Id"), onWall.getInt("UserId"));
        // Back pops the in-page profile and returns to the Friends page with the profile's buttons
        // hidden.
        host.onBackPressed();
        waitFor(() -> !page.isAdded());
        assertTrue(host.findViewById(R.id.friends_list).isShown());
        assertFalse(host.findViewById(R.id.layout_buttons).isShown());
    }

    @Test
    public void inPageProfileOfAFriendShowsTheDatesOfTheirPosts() throws Exception {
        JSONObject bella = TestSupport.register("Bella");
        befriend(bella, me);
        wallPost(bella, "Dated walk");
        JSONObject posted = new JSONArray(get(me, "GetMoreOfMyPostsByUserId/" + bella.getInt("Id") + "/0/8")).getJSONObject(0);
        openHost();
        // The fragment is built by hand with the arguments it reads, here as for a friend with
        // status 1. It is placed into the host's container and added to the back stack.
        SearchProfileFragment page = new SearchProfileFragment();
        Bundle args = new Bundle();
        args.putInt("OtherUserId", bella.getInt("Id"));
        args.putString("OtherUserName", "Bella");
        args.putInt("OtherCategory", 0);
        args.putString("OtherImagePath", bella.getString("ProfilePicPath"));
        args.putInt("FriendshipStatue", 1);
        page.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().replace(host.getView(), page).addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) page.getView().findViewById(R.id.lv_status_profile);
        View post = row(list, "Dated walk");
        String shown = ((TextView) post.findViewById(R.id.date)).getText().toString();
        // The shown date must be the server's CreateDate run through UtilityClass.createdDate, and
        // it must not be empty.
        assertEquals(UtilityClass.createdDate(posted.getString("CreateDate")), shown);
        assertNotEquals("", shown);
    }
}
