/*
 * Robolectric tests of the notifications tab, the notifications popup, the single post view that
 * opens from a notification, and the tab's unseen-count badge, all run against a test backend.
 * setUp registers Daisy and Rex, creates Daisy's post and signs her in. Most tests then call
 * rexActs to make four notifications on the server before startHost builds HostActivity, so the
 * first load already sees them. The helpers find the shown rows, open a post by clicking a row,
 * and read each notification's seen flag straight from the server. tearDown resets a static flag
 * on HostActivity so that one test's open post view does not carry into the next.
 */
package com.belvevo.android.peter.wagih.aui;

import static com.belvevo.android.peter.wagih.aui.TestSupport.get;
import static com.belvevo.android.peter.wagih.aui.TestSupport.texts;
import static com.belvevo.android.peter.wagih.aui.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvevo.android.peter.wagih.classes.StatusProfileDetails;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The notifications tab and popup, opening a notification, the single post's view and the badge. */
@RunWith(AppTestRunner.class)
public class NotificationsTest {
    /**
     * The exact row texts as the list renders them; the tests expect them in the order WALL,
     * COMMENTED, LIKED, ACCEPTED, which is the reverse of the order rexActs produces them.
     */
    private static final String LIKED = "Rex liked your post", WALL = "Rex posted on your wall Good boy",
            ACCEPTED = "Rex accepted your friend request.", COMMENTED = "Rex comment on your post";
    /**
     * The registered users' JSON; Id, Email and Password are read from it for URLs and Basic auth.
     */
    private JSONObject me, rex;
    /**
     * myPost is set in setUp for every test, but wallPost only once rexActs has run.
     */
    private int myPost, wallPost;
    private HostActivity host;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        me = TestSupport.register("Daisy");
        rex = TestSupport.register("Rex");
        // The response body is parsed as JSON, and its Id becomes myPost; an empty postImagePath
        // gives a post without a picture.
        myPost = new JSONObject(post(me, "InsertNewPost", new JSONObject().put("userId", me.getInt("Id"))
                .put("textPost", "Walk in the park").put("postImagePath", ""))).getInt("Id");
        TestSupport.signIn(me);
    }

    @After
    public void tearDown() {
        // a post view left open keeps this static flag down for the next test's HostActivity
        HostActivity.FREE_TO_OPEN = true;
    }

    /** A POST of a JSON body to a backend method as the given user; the raw body. */
    private static String post(JSONObject as, String method, JSONObject body) throws Exception {
        HttpPost request = new HttpPost(TestSupport.SVC + method);
        request.setEntity(new StringEntity(body.toString(), "UTF-8"));
        request.setHeader("Content-type", "application/json; charset=utf-8");
        // Credentials are Email:Password, encoded with NO_WRAP so the Base64 has no trailing
        // newline to break the header; the response status is never checked, and only the body is
        // returned.
        String base = as.getString("Email") + ":" + as.getString("Password");
        request.addHeader("Authorization", "Basic " + android.util.Base64.encodeToString(base.getBytes(), android.util.Base64.NO_WRAP));
        HttpResponse response = new DefaultHttpClient().execute(request);
        return EntityUtils.toString(response.getEntity());
    }

    /** Rex accepts Daisy's friend request, likes and comments on her post and writes on her wall (with a picture). */
    private void rexActs() throws Exception {
        // Daisy sends the request and Rex accepts it, so Daisy receives the accepted-request
        // notification; the request accepted is the first one in Rex's list.
        int meId = me.getInt("Id"), rexId = rex.getInt("Id");
        get(me, "AddFriendRequest/" + meId + "/" + rexId);
        get(rex, "AcceptFriendRequest/" + new JSONArray(get(rex, "GetAllFriendRequests/" + rexId)).getJSONObject(0).getInt("Id"));
        get(rex, "InsertNewLike/" + myPost + "/" + rexId);
        // PostID is sent as a string while userId is a number, matching what the backend method
        // reads.
        post(rex, "InsertNewComment", new JSONObject().put("PostID", String.valueOf(myPost)).put("userId", rexId).put("textComment", "Nice"));
        // The wall post carries an uploaded picture, which the wall row and the post view are
        // checked for; its id is kept for the like-count test.
        wallPost = new JSONObject(post(rex, "PostInFriendWall", new JSONObject().put("userId", rexId).put("friendId", meId)
                .put("textPost", "Good boy").put("postImagePath", TestSupport.upload(8)))).getInt("Id");
    }

    private void startHost() {
        // setup() drives the activity through create, start and resume, so its views are laid out
        // and visible.
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    private ListView notificationList() {
        // The list lives inside the notiflist2 container, the same container postView later finds
        // the opened post fragment in.
        return (ListView) host.findViewById(R.id.notiflist2).findViewById(R.id.lv_request_list);
    }

    /** The shown notification rows of a list. */
    private static List<View> rows(ListView list) {
        // Only children that are shown and have a content text count, so footers and hidden views
        // are skipped; this covers rendered children, not every adapter item.
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).isShown() && list.getChildAt(i).findViewById(R.id.notifcation_content) != null) {
                out.add(list.getChildAt(i));
            }
        }
        return out;
    }

    private static List<String> rowTexts(ListView list) {
        List<String> out = new ArrayList<>();
        for (View row : rows(list)) {
            out.add(((TextView) row.findViewById(R.id.notifcation_content)).getText().toString());
        }
        return out;
    }

    private static View row(ListView list, String text) {
        for (View row : rows(list)) {
            if (((TextView) row.findViewById(R.id.notifcation_content)).getText().toString().equals(text)) {
                return row;
            }
        }
        // The failure message lists the rows that were visible, to show what was there instead.
        throw new AssertionError("no row " + text + " in " + rowTexts(list));
    }

    private static int background(View row) {
        // The row background must be a ColorDrawable; any other drawable fails the cast.
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    /** Opens the Notifications tab and waits for the given number of rows. */
    private ListView openNotifications(int count) throws Exception {
        // Navigation item 3 is the fourth tab, the Notifications one; the same index finds the
        // badge's tab.
        host.getSupportActionBar().setSelectedNavigationItem(3);
        ListView list = notificationList();
        // The list loads in the background, so the count is polled until it matches exactly.
        waitFor(() -> rows(list).size() == count);
        return list;
    }

    /** Clicks the row and waits for the post view to show the post's text. */
    private View openPost(ListView list, String rowText, String postText) throws Exception {
        row(list, rowText).performClick();
        // The post fragment and its text both arrive later; matching the post text also tells one
        // opened post from another.
        waitFor(() -> postView() != null && postView().getView() != null
                && postText.equals(((TextView) postView().getView().findViewById(R.id.tv_Status_profile2)).getText().toString()));
        return postView().getView();
    }

    private Fragment postView() {
        return host.getSupportFragmentManager().findFragmentById(R.id.notiflist2);
    }

    /** The seen flag of the caller's notification of the given type, as the server now holds it. */
    private boolean seen(String type) throws Exception {
        // This endpoint returns notifications whether seen or not, so the flag is read from the
        // server and not from the row colour.
        JSONArray all = new JSONArray(get(me, "NewGetAllNotficationByUserIdWithoutseenCondition/" + me.getInt("Id")));
        for (int i = 0; i < all.length(); i++) {
            JSONObject n = all.getJSONObject(i);
            if (n.getString("NotificationType").equals(type)) {
                // Each type keeps its flag in a different field: a like uses IsReadUserPostOwner,
                // a comment uses IsReadByUser, and every other type, such as post or
                // acceptedfriendrequests, uses IsSeen; only the first notification of the type is
                // checked.
                return n.getBoolean(type.equals("like") ? "IsReadUserPostOwner" : type.equals("comment") ? "IsReadByUser" : "IsSeen");
            }
        }
        throw new AssertionError("no " + type + " in " + all);
    }

    private JSONObject serverPost(int id) throws Exception {
        return new JSONObject(get(me, "GetPostByPostId/" + id));
    }

    @Test
    public void theTabListsWhatHappenedWithTheUnseenOnesGrey() throws Exception {
        rexActs();
        startHost();
        ListView list = openNotifications(4);
        assertEquals(Arrays.asList(WALL, COMMENTED, LIKED, ACCEPTED), rowTexts(list));
        int grey = host.getResources().getColor(R.color.grey);
        for (View row : rows(list)) {
            assertEquals(grey, background(row));
        }
        assertTrue(row(list, WALL).findViewById(R.id.imageView1).isShown());
    }

    @Test
    public void withNoneTheTabSaysSoAndTheRefreshActionReadsThemAgain() throws Exception {
        startHost();
        host.getSupportActionBar().setSelectedNavigationItem(3);
        waitFor(() -> texts(notificationList()).contains("There are no new notifications."));
        get(rex, "InsertNewLike/" + myPost + "/" + rex.getInt("Id"));
        shadowOf(host).clickMenuItem(R.id.refresh_action);
        waitFor(() -> rowTexts(notificationList()).equals(Arrays.asList(LIKED)));
        assertFalse(texts(notificationList()).contains("There are no new notifications."));
    }

    @Test
    public void leavingBeforeTheTabsListComesEndsQuietly() throws Exception {
        rexActs();
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        host = controller.get();
        List<Runnable> load = new ArrayList<>();
        // the list's request is held as a slow network would hold it, while the user leaves
        ShadowPausedAsyncTask.overrideExecutor(load::add);
        host.getSupportActionBar().setSelectedNavigationItem(3);
        ShadowPausedAsyncTask.overrideExecutor(null);
        ListView list = notificationList();
        controller.pause().stop().destroy();
        for (Runnable task : load) {
            Thread t = new Thread(task);
            t.start();
            t.join();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, list.getAdapter().getCount() - list.getFooterViewsCount());
    }

    @Test
    public void openingALikeMarksItSeenAndShowsItsPostInTheTab() throws Exception {
        rexActs();
        startHost();
        ListView list = openNotifications(4);
        View view = openPost(list, LIKED, "Walk in the park");
        assertEquals("Daisy", ((TextView) view.findViewById(R.id.tv_Status_user_name2)).getText().toString());
        waitFor(() -> seen("like"));
        assertFalse(seen("comment") || seen("post") || seen("acceptedfriendrequests"));
        assertEquals(host.getResources().getColor(R.color.white), background(row(list, LIKED)));
    }

    @Test
    public void aCommentAndAWallPostOpenTheirOwnPosts() throws Exception {
        rexActs();
        startHost();
        ListView list = openNotifications(4);
        openPost(list, COMMENTED, "Walk in the park");
        host.onBackPressed();
        waitFor(() -> postView() == null);
        openPost(list, WALL, "Good boy");
        waitFor(() -> seen("comment") && seen("post"));
        assertFalse(seen("like"));
    }

    @Test
    public void openingAnAcceptedRequestMarksItSeenAndOpensThatProfile() throws Exception {
        rexActs();
        startHost();
        row(openNotifications(4), ACCEPTED).performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(SearchProfileActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(rex.getInt("Id"), started.getIntExtra("OtherUserId", 0));
        assertEquals("Rex", started.getStringExtra("OtherUserName"));
        assertEquals(1, started.getIntExtra("FriendshipStatue", 0));
        waitFor(() -> seen("acceptedfriendrequests"));
    }

    @Test
    public void aPostShowsItsAuthorTextPictureAndCountsAndItsLikeButtonToggles() throws Exception {
        rexActs();
        get(rex, "InsertNewLike/" + wallPost + "/" + rex.getInt("Id"));
        startHost();
        View view = openPost(openNotifications(4), WALL, "Good boy");
        TextView author = (TextView) view.findViewById(R.id.tv_Status_user_name2);
        assertEquals("Rex", author.getText().toString());
        assertTrue(view.findViewById(R.id.imgv_Status_profile).isShown());
        TextView likes = (TextView) view.findViewById(R.id.tv_status_like);
        assertEquals("1", likes.getText().toString());
        assertEquals("0 comments", ((TextView) view.findViewById(R.id.tv_status_comment)).getText().toString());

        view.findViewById(R.id.imgbtn_status_like2).performClick();
        waitFor(() -> likes.getText().toString().equals("2"));
        assertTrue(serverPost(wallPost).getBoolean("IsLikedByUser"));
        view.findViewById(R.id.imgbtn_status_like2).performClick();
        waitFor(() -> likes.getText().toString().equals("1"));
        assertFalse(serverPost(wallPost).getBoolean("IsLikedByUser"));

        ((Spanned) author.getText()).getSpans(0, 3, ClickableSpan.class)[0].onClick(author);
        Intent profile = shadowOf(host).getNextStartedActivity();
        assertEquals(SearchProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(rex.getInt("Id"), profile.getIntExtra("OtherUserId", 0));
    }

    @Test
    public void aPostsCommentCountOpensTheCommentsAndFollowsTheirCountAndItsLikesOpenTheList() throws Exception {
        rexActs();
        startHost();
        View view = openPost(openNotifications(4), LIKED, "Walk in the park");
        TextView comments = (TextView) view.findViewById(R.id.tv_status_comment);
        assertEquals("1 comments", comments.getText().toString());
        comments.performClick();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(CommentsPagActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(5828, started.requestCode);
        assertEquals(myPost, started.intent.getIntExtra("StatusId", 0));
        assertEquals(1, started.intent.getIntExtra("NoOfComments", 0));
        assertEquals("Walk in the park", started.intent.getStringExtra("StatusContent"));
        assertNotNull(started.intent.getStringExtra("StatusCreateDate"));
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("adapterCount", 3).putExtra("postid", myPost));
        assertEquals("3 comments", comments.getText().toString());

        view.findViewById(R.id.tv_status_like_word).performClick();
        waitFor(() -> host.getSupportFragmentManager().findFragmentByTag("like_fragment") != null);
        Fragment likesPage = host.getSupportFragmentManager().findFragmentByTag("like_fragment");
        assertTrue(likesPage instanceof LikesPage);
        assertEquals(myPost, likesPage.getArguments().getInt("StatusId"));
    }

    @Test
    public void whileAPostIsOpenThePagesDontSwipeAndTheMenuStaysShutAndBackClosesIt() throws Exception {
        rexActs();
        startHost();
        ListView list = openNotifications(4);
        CustomViewPager pager = (CustomViewPager) host.findViewById(R.id.pager);
        openPost(list, LIKED, "Walk in the park");
        swipeLeft(pager);
        assertEquals(3, pager.getCurrentItem());
        shadowOf(host).clickMenuItem(android.R.id.home);
        assertFalse(host.findViewById(R.id.list).isShown());
        assertNotNull(postView());
        host.onBackPressed();
        waitFor(() -> postView() == null);
        swipeLeft(pager);
        assertEquals(4, pager.getCurrentItem());
        shadowOf(host).clickMenuItem(android.R.id.home);
        assertTrue(host.findViewById(R.id.list).isShown());
    }

    private static void swipeLeft(CustomViewPager pager) {
        // The first idle finishes layout so width and height are real; the second lets the pager
        // settle after the gesture.
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // The touch starts 10 px from the right edge and moves left by an eighth of the width per
        // step, five times. With a width of 800 that is 790, 690, …, 290, a drag of 5/8 of the
        // width.
        int y = pager.getHeight() / 2, x = pager.getWidth() - 10;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * pager.getWidth() / 8, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - 5 * pager.getWidth() / 8, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theBadgeCountsTheUnseenAndARefreshAfterOneIsSeenNoLongerCountsIt() throws Exception {
        rexActs();
        startHost();
        TextView badge = (TextView) host.getSupportActionBar().getTabAt(3).getCustomView().findViewById(R.id.tv_no_notif);
        waitFor(() -> badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals("4"));
        JSONArray all = new JSONArray(get(me, "NewGetAllNotficationByUserIdWithoutseenCondition/" + me.getInt("Id")));
        assertNotNull(get(me, "MakeNotificationseen/" + all.getJSONObject(0).getInt("Id") + "/Post"));
        shadowOf(host).clickMenuItem(R.id.refresh_action);
        waitFor(() -> badge.getText().toString().equals("3"));
        assertEquals(View.VISIBLE, badge.getVisibility());
    }

    @Test
    public void thePopupListsAllNotificationsTheSameWay() throws Exception {
        rexActs();
        startHost();
        GeneralNotifiactionsListFragment popup = new GeneralNotifiactionsListFragment();
        popup.show(host.getSupportFragmentManager(), "all_notifications");
        waitFor(() -> popup.getView() != null && rowTexts(popupList(popup)).size() == 4);
        assertEquals(Arrays.asList(WALL, COMMENTED, LIKED, ACCEPTED), rowTexts(popupList(popup)));
    }

    private static ListView popupList(GeneralNotifiactionsListFragment popup) {
        return (ListView) popup.getView().findViewById(R.id.lv_request_list);
    }

    @Test
    public void likingInThePostViewKeepsTheHomeFeedsCopyAServerOne() throws Exception {
        rexActs();
        startHost();
        ListView home = (ListView) host.findViewById(R.id.lv_status_home);
        waitFor(() -> homeCopy(home) != null);
        View view = openPost(openNotifications(4), LIKED, "Walk in the park");
        view.findViewById(R.id.imgbtn_status_like2).performClick();
        waitFor(() -> homeCopy(home).getLikesNo() == 2);
        assertTrue(homeCopy(home).isFromServer());
    }

    /** The home feed's copy of Daisy's post, or null. */
    private StatusProfileDetails homeCopy(ListView home) {
        // Adapter items are scanned, not child views, so an item scrolled out of view is still
        // found; items of other types are skipped.
        for (int i = 0; i < home.getAdapter().getCount(); i++) {
            Object item = home.getAdapter().getItem(i);
            if (item instanceof StatusProfileDetails && ((StatusProfileDetails) item).getStatusId() == myPost) {
                return (StatusProfileDetails) item;
            }
        }
        return null;
    }
}
