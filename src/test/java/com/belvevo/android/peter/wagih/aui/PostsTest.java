/*
 * Drives the home feed, post writing, likes, comments and post edits under Robolectric against a
 * backend, with two users made friends in setUp and the first one signed in. Data is seeded
 * directly on the backend through send and write, and checked back through feed or further backend
 * reads. Screens are read through row and card, which wait until the ListView has laid out the
 * wanted position. choose drives a popup menu and dialog waits for a tagged dialog fragment.
 * Activities the app starts for a result are built by the test from the started intent, and their
 * results are fed back with receiveResult.
 */
package com.belvevo.android.peter.wagih.aui;

import static com.belvevo.android.peter.wagih.aui.TestSupport.get;
import static com.belvevo.android.peter.wagih.aui.TestSupport.next;
import static com.belvevo.android.peter.wagih.aui.TestSupport.texts;
import static com.belvevo.android.peter.wagih.aui.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.belvevo.android.peter.wagih.classes.StatusProfileDetails;
import com.belvevo.android.peter.wagih.classes.UtilityClass;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Backend;


/** Posts: the home feed, refresh, writing, likes, comments, editing and deleting, names on a card. */
@RunWith(AppTestRunner.class)
public class PostsTest {
    /**
     * me is the signed-in user; friend writes most seeded posts and is a confirmed friend of me.
     */
    private JSONObject me, friend;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        me = TestSupport.register("Daisy");
        friend = TestSupport.register("Rex");
        get(me, "AddFriendRequest/" + me.getInt("Id") + "/" + friend.getInt("Id"));
        // The friend accepts using the id of its first pending request, which is the one just
        // sent, so the two are friends before any screen opens.
        JSONArray requests = new JSONArray(get(friend, "GetAllFriendRequests/" + friend.getInt("Id")));
        get(friend, "AcceptFriendRequest/" + requests.getJSONObject(0).getInt("Id"));
        TestSupport.signIn(me);
        // as on a phone: a list keeps no selection that could follow its footer
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    /** A JSON POST to a backend method as the given user; the raw body. */
    static String send(JSONObject as, String method, JSONObject body) throws Exception {
        // The method name is appended to the service base URL.
        HttpPost post = new HttpPost(TestSupport.SVC + method);
        String base = as.getString("Email") + ":" + as.getString("Password");
        // Credentials are Email:Password in Basic auth, Base64 with NO_WRAP so the header stays on
        // one line.
        post.addHeader("Authorization", "Basic " + android.util.Base64.encodeToString(base.getBytes(), android.util.Base64.NO_WRAP));
        post.setHeader("Content-type", "application/json; charset=utf-8");
        post.setEntity(new StringEntity(body.toString(), "UTF-8"));
        // Returns the raw response body whatever the status code.
        return EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity());
    }

    /**
     * A text-only post, with an empty postImagePath; returns the Id the backend gives the new
     * post.
     */
    static int write(JSONObject as, String text) throws Exception {
        JSONObject post = new JSONObject().put("userId", as.getInt("Id")).put("textPost", text).put("postImagePath", "");
        return new JSONObject(send(as, "InsertNewPost", post)).getInt("Id");
    }

    private JSONArray feed() throws Exception {
        // The first page of me's feed, read with the arguments 0 and 5; tests take entry 0 as the
        // newest post.
        return new JSONArray(get(me, "GetMorePostsByUserId/" + me.getInt("Id") + "/0/5"));
    }

    private static ListView home(HostActivity host) {
        return (ListView) host.findViewById(R.id.lv_status_home);
    }

    /** The laid-out row of the list at the adapter position, once it shows. */
    static View row(ListView list, int position) throws Exception {
        // A ListView has children only for visible positions, indexed from the first visible one;
        // with first visible 3, position 5 is child 2.
        waitFor(() -> position >= list.getFirstVisiblePosition() && position <= list.getLastVisiblePosition()
                && list.getChildAt(position - list.getFirstVisiblePosition()) != null);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Waits for the card at the position to show the text. */
    static View card(ListView list, int position, String postText) throws Exception {
        // Rechecks the row each round, since it may at first be missing, hold another card, or be
        // a row without the post text view, such as the footer.
        waitFor(() -> list.getAdapter().getCount() > position
                && row(list, position).findViewById(R.id.tv_Status_profile2) != null
                && text(row(list, position), R.id.tv_Status_profile2).equals(postText));
        return row(list, position);
    }

    static void choose(View anchor, int item) {
        // Clicking the anchor shows its popup, whose listener is then called with the item
        // directly rather than tapping the menu.
        anchor.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    private static HostActivity openHost() {
        return Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    /** Opens the comments of the card, as its comment count does. */
    private static CommentsPagActivity openComments(HostActivity host, View card) {
        // The comment count starts CommentsPagActivity for a result; the test checks request code
        // 5828 and builds the activity from that intent.
        card.findViewById(R.id.tv_status_comment).performClick();
        IntentForResult opened = shadowOf(host).peekNextStartedActivityForResult();
        assertEquals(5828, opened.requestCode);
        return Robolectric.buildActivity(CommentsPagActivity.class, opened.intent).setup().get();
    }

    /** The dialog fragment shown under the tag, once its view is made. */
    static DialogFragment dialog(android.support.v4.app.FragmentActivity activity, String tag) throws Exception {
        // Waits for both the fragment and its view, because callers reach into getView right away.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && activity.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void homeFeedPagesNewestFirstToItsEndAndTheButtonsFollowTheScroll() throws Exception {
        for (int i = 1; i <= 7; i++) {
            // Seven posts by the friend, written oldest first.
            write(friend, "post " + i);
        }
        HostActivity host = openHost();
        ListView list = home(host);
        // The first card must be the newest post, with the author's name, the formatted date, no
        // likes and no comments.
        View first = card(list, 0, "post 7");
        JSONObject newest = feed().getJSONObject(0);
        assertEquals("Rex", text(first, R.id.tv_Status_user_name2));
        assertEquals(UtilityClass.createdDate(newest.getString("CreateDate")), text(first, R.id.date));
        assertEquals("0", text(first, R.id.tv_status_like));
        assertEquals("0 comments", text(first, R.id.tv_status_comment));
        View buttons = host.findViewById(R.id.layout_buttons);
        // Scrolls 150 pixels at a time until the footer says there are no earlier posts, which
        // needs the later pages loaded.
        waitFor(() -> {
            list.scrollListBy(150);
            return texts(list).contains("There are no earlier posts...");
        });
        // At the end of the feed the buttons are hidden; scrolling back 100 pixels shows them
        // again.
        assertEquals(View.GONE, buttons.getVisibility());
        // Eight items: the seven posts, newest first, plus the footer.
        assertEquals(8, list.getAdapter().getCount());
        for (int i = 0; i < 7; i++) {
            assertEquals("post " + (7 - i), ((StatusProfileDetails) list.getItemAtPosition(i)).getStatusText());
        }
        list.scrollListBy(-100);
        assertEquals(View.VISIBLE, buttons.getVisibility());
    }

    @Test
    public void refreshBringsNewerPostsOnTopAndRereadsTheShownOnes() throws Exception {
        int old = write(friend, "old news");
        HostActivity host = openHost();
        ListView list = home(host);
        card(list, 0, "old news");
        write(friend, "fresh news");
        get(friend, "InsertNewLike/" + old + "/" + friend.getInt("Id"));
        // A like and a comment are added to the old post on the server after it is shown, so the
        // refresh must reread it.
        send(friend, "InsertNewComment", new JSONObject().put("PostID", "" + old).put("userId", friend.getInt("Id")).put("textComment", "Woof"));
        shadowOf(host).clickMenuItem(R.id.refresh_action);
        card(list, 0, "fresh news");
        View oldCard = card(list, 1, "old news");
        // The comment count may arrive after the card text, so it is waited for.
        waitFor(() -> text(oldCard, R.id.tv_status_comment).equals("1 comments"));
        assertEquals("1", text(oldCard, R.id.tv_status_like));
        // Minus the footer, two posts.
        assertEquals(2, list.getAdapter().getCount() - 1);
    }

    private static DialogFragment writePage(HostActivity host) throws Exception {
        // Tapping the post box opens the write dialog tagged WritePostOnUrProfile.
        host.findViewById(R.id.textPost).performClick();
        return dialog(host, "WritePostOnUrProfile");
    }

    @Test
    public void writePostWithTextAndWithAPictureFromTheDevice() throws Exception {
        HostActivity host = openHost();
        ListView list = home(host);
        DialogFragment page = writePage(host);
        // An empty post is refused with a toast and not sent.
        page.getView().findViewById(R.id.btn_post_status_profile).performClick();
        assertEquals("There are nothing to post.", ShadowToast.getTextOfLatestToast());
        ((EditText) page.getView().findViewById(R.id.edt_status_profile)).setText("Walk time");
        page.getView().findViewById(R.id.btn_post_status_profile).performClick();
        card(list, 0, "Walk time");
        assertEquals("Walk time", feed().getJSONObject(0).getString("PostText"));

        DialogFragment second = writePage(host);
        second.getView().findViewById(R.id.imgbtn_SelectImage).performClick();
        // The first pick is answered with a content URI that resolves to nothing; the page is then
        // used again for a real pick.
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://nowhere/images/1")));
        second.getView().findViewById(R.id.imgbtn_SelectImage).performClick();
        TestSupport.pickPicture(host);
        ((EditText) second.getView().findViewById(R.id.edt_status_profile)).setText("Look at me");
        second.getView().findViewById(R.id.btn_post_status_profile).performClick();
        View withPicture = card(list, 0, "Look at me");
        JSONObject posted = feed().getJSONObject(0);
        String picture = posted.getString("PostImagePath");
        // The posted picture name ends in .JPEG, and the service must answer 200 for it under its
        // originals path.
        assertTrue(picture.endsWith(".JPEG"));
        assertEquals(200, new DefaultHttpClient().execute(new HttpGet("http://service.example/UploadFiles/original/" + picture)).getStatusLine().getStatusCode());
        View image = withPicture.findViewById(R.id.imgv_Status_profile);
        assertEquals(View.VISIBLE, image.getVisibility());
        // Tapping the card's picture opens ImageViewer with the same path.
        image.performClick();
        ImageViewer viewer = next(host, ImageViewer.class);
        assertEquals(picture, viewer.getIntent().getStringExtra("PicturePath"));
        assertNotNull(viewer.findViewById(R.id.img_viewer));
    }

    @Test
    public void aPostThatFailsToSendStaysInThePage() throws Exception {
        HostActivity host = openHost();
        // Waits for the empty-feed text so the feed's own load is done before the backend stops
        // and only the post fails.
        waitFor(() -> texts(home(host)).contains("There are no posts yet."));
        DialogFragment page = writePage(host);
        Backend.stop();
        EditText box = (EditText) page.getView().findViewById(R.id.edt_status_profile);
        box.setText("Offline walk");
        page.getView().findViewById(R.id.btn_post_status_profile).performClick();
        waitFor(() -> ShadowToast.showedToast("FailedToPost"));
        // The text must stay in the box to try again.
        assertEquals("Offline walk", box.getText().toString());
    }

    @Test
    public void likeTogglesTheIconAndTheCount() throws Exception {
        int post = write(friend, "Likeable");
        HostActivity host = openHost();
        ListView list = home(host);
        View card = card(list, 0, "Likeable");
        ImageButton like = (ImageButton) card.findViewById(R.id.imgbtn_status_like2);
        like.performClick();
        // Rows are read afresh after each click, since the list may rebind the card to a new view.
        waitFor(() -> text(row(list, 0), R.id.tv_status_like).equals("1"));
        assertEquals(R.drawable.ic_like, shadowOf(((ImageButton) row(list, 0).findViewById(R.id.imgbtn_status_like2)).getDrawable()).getCreatedFromResId());
        // The server marks the post as liked by me after the first click.
        assertTrue(feed().getJSONObject(0).getBoolean("IsLikedByUser"));
        row(list, 0).findViewById(R.id.imgbtn_status_like2).performClick();
        waitFor(() -> text(row(list, 0), R.id.tv_status_like).equals("0"));
        assertEquals(R.drawable.ic_unlike, shadowOf(((ImageButton) row(list, 0).findViewById(R.id.imgbtn_status_like2)).getDrawable()).getCreatedFromResId());
        // After the second click no like remains on the server.
        assertEquals(0, new JSONArray(get(me, "GetAllLikesByPostId/" + post)).length());
    }

    @Test
    public void theLikeCountListsWhoLiked() throws Exception {
        int post = write(me, "Like me");
        get(friend, "InsertNewLike/" + post + "/" + friend.getInt("Id"));
        HostActivity host = openHost();
        // The like word, not the count, opens the like dialog, which must list only the friend's
        // name.
        card(home(host), 0, "Like me").findViewById(R.id.tv_status_like_word).performClick();
        DialogFragment likes = dialog(host, "like_fragment");
        waitFor(() -> texts(likes.getView()).equals(List.of("Rex")));
    }

    @Test
    public void commentsListSendDeleteAndTheCardCountFollows() throws Exception {
        int post = write(me, "Talk to me");
        send(friend, "InsertNewComment", new JSONObject().put("PostID", "" + post).put("userId", friend.getInt("Id")).put("textComment", "Nice"));
        HostActivity host = openHost();
        ListView list = home(host);
        View card = card(list, 0, "Talk to me");
        // The card counts the one comment seeded on the server.
        assertEquals("1 comments", text(card, R.id.tv_status_comment));
        CommentsPagActivity comments = openComments(host, card);
        ListView lines = (ListView) comments.findViewById(R.id.lv_comments);
        // The list shows the post text, then the commenter's name and comment.
        waitFor(() -> texts(lines).containsAll(List.of("Talk to me", "Rex", "Nice")));
        // The options button of row 1, the friend's comment, is not shown to me.
        assertFalse(row(lines, 1).findViewById(R.id.btn_comment_option).isShown());
        for (String line : new String[]{"Thanks", "Oops"}) {
            ((EditText) comments.findViewById(R.id.edt_newcomment)).setText(line);
            comments.findViewById(R.id.btn_postcomment).performClick();
            waitFor(() -> {
                // Selecting the last item scrolls the new comment into view so its row is laid out
                // before its text is read.
                lines.setSelection(lines.getCount() - 1);
                return texts(lines).contains(line);
            });
        }
        // Row 3 is the second comment sent: rows are the post, the seeded comment, Thanks, then
        // Oops.
        choose(row(lines, 3).findViewById(R.id.btn_comment_option), R.id.delete_comment);
        // The toast text includes the quote marks.
        waitFor(() -> "\"Done\"".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(texts(lines).contains("Oops"));
        JSONArray kept = new JSONArray(get(me, "GetAllCommentsByPostId/" + post));
        // Two comments stay on the server, with Thanks at index 1 after the seeded one.
        assertEquals(2, kept.length());
        assertEquals("Thanks", kept.getJSONObject(1).getString("CommentText"));
        // Back sets the page's result; handing it to the host updates the card's count to 2.
        comments.onBackPressed();
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent,
                shadowOf(comments).getResultCode(), shadowOf(comments).getResultIntent());
        waitFor(() -> text(row(list, 0), R.id.tv_status_comment).equals("2 comments"));
    }

    @Test
    public void aCommentThatFailsToSendStaysInTheBox() throws Exception {
        write(me, "Offline");
        HostActivity host = openHost();
        CommentsPagActivity comments = openComments(host, card(home(host), 0, "Offline"));
        // Waits for the empty-comments toast so the comment load is done before the backend stops.
        waitFor(() -> "No Comments to this post yet.".equals(ShadowToast.getTextOfLatestToast()));
        Backend.stop();
        EditText box = (EditText) comments.findViewById(R.id.edt_newcomment);
        box.setText("Still here");
        comments.findViewById(R.id.btn_postcomment).performClick();
        // After the failure toast the typed comment must still be in the box.
        waitFor(() -> ShadowToast.showedToast("Failed to Comment, Check Internet Connection and try again."));
        assertEquals("Still here", box.getText().toString());
    }

    @Test
    public void leavingTheCommentsWhileACommentIsSentClosesItsProgress() throws Exception {
        write(me, "Bye");
        HostActivity host = openHost();
        card(home(host), 0, "Bye").findViewById(R.id.tv_status_comment).performClick();
        ActivityController<CommentsPagActivity> page = Robolectric.buildActivity(CommentsPagActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup();
        waitFor(() -> "No Comments to this post yet.".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) page.get().findViewById(R.id.edt_newcomment)).setText("Gone");
        page.get().findViewById(R.id.btn_postcomment).performClick();
        // The page is destroyed while the comment is still being sent; its progress dialog must be
        // closed by then.
        page.pause().stop().destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The send still completes afterwards with its toast, and the page's progress frame is not
        // left visible.
        waitFor(() -> "Comment Uploaded".equals(ShadowToast.getTextOfLatestToast())
                && page.get().findViewById(R.id.frame_progress).getVisibility() != View.VISIBLE);
    }

    @Test
    public void editingACommentShowsTheNewText() throws Exception {
        int post = write(me, "Edit below");
        // The misspelt comment is seeded on the server; the edit dialog must start with it and the
        // save must reach the server.
        send(me, "InsertNewComment", new JSONObject().put("PostID", "" + post).put("userId", me.getInt("Id")).put("textComment", "Tpyo"));
        HostActivity host = openHost();
        CommentsPagActivity comments = openComments(host, card(home(host), 0, "Edit below"));
        ListView lines = (ListView) comments.findViewById(R.id.lv_comments);
        waitFor(() -> texts(lines).contains("Tpyo"));
        choose(row(lines, 1).findViewById(R.id.btn_comment_option), R.id.edit_comment);
        DialogFragment edit = dialog(comments, "EditCommentFragment");
        EditText box = (EditText) edit.getView().findViewById(R.id.edt_edit_text);
        assertEquals("Tpyo", box.getText().toString());
        box.setText("Typo");
        edit.getView().findViewById(R.id.btn_save_edit).performClick();
        waitFor(() -> texts(lines).contains("Typo"));
        assertEquals("Typo", new JSONArray(get(me, "GetAllCommentsByPostId/" + post)).getJSONObject(0).getString("CommentText"));
    }

    @Test
    public void editingAPostShowsAfterTheNextRefresh() throws Exception {
        write(me, "Frist post");
        HostActivity host = openHost();
        ListView list = home(host);
        // The post's option menu offers edit_post.
        choose(card(list, 0, "Frist post").findViewById(R.id.statu_option), R.id.edit_post);
        DialogFragment edit = dialog(host, "Edit_Post_fragment");
        EditText box = (EditText) edit.getView().findViewById(R.id.edt_edit_text);
        assertEquals("Frist post", box.getText().toString());
        box.setText("First post");
        edit.getView().findViewById(R.id.btn_save_edit).performClick();
        // The server holds the new text once the toast shows, but the card only shows it after a
        // refresh.
        waitFor(() -> "Post Updated".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("First post", feed().getJSONObject(0).getString("PostText"));
        shadowOf(host).clickMenuItem(R.id.refresh_action);
        card(list, 0, "First post");
    }

    @Test
    public void deletingAPostRemovesItsCard() throws Exception {
        write(me, "Keep me");
        write(me, "Delete me");
        HostActivity host = openHost();
        ListView list = home(host);
        // Deleting the newest post brings the older one to position 0.
        choose(card(list, 0, "Delete me").findViewById(R.id.statu_option), R.id.delete_post);
        card(list, 0, "Keep me");
        waitFor(() -> "\"Post Successfully Deleted\"".equals(ShadowToast.getTextOfLatestToast()));
        // Only one post is left on the server.
        assertEquals(1, feed().length());
    }

    @Test
    public void theNamesOnACardOpenTheOtherUsersProfile() throws Exception {
        // A post by me on the friend's wall shows both names joined by a separator.
        send(me, "PostInFriendWall", new JSONObject().put("userId", me.getInt("Id")).put("friendId", friend.getInt("Id"))
                .put("textPost", "Hi Rex").put("postImagePath", ""));
        HostActivity host = openHost();
        View card = card(home(host), 0, "Hi Rex");
        TextView names = (TextView) card.findViewById(R.id.tv_Status_user_name2);
        assertEquals("Daisy \u25BA Rex", names.getText().toString());
        // The options button is shown on a post me wrote on the friend's wall.
        assertTrue(card.findViewById(R.id.statu_option).isShown());
        // Clicking one's own name starts nothing.
        name(names, "Daisy").onClick(names);
        assertNull(shadowOf(host).getNextStartedActivityForResult());
        // The other name starts SearchProfileActivity for a result with request code 68, the
        // friend's id and name, and status 1.
        name(names, "Rex").onClick(names);
        IntentForResult opened = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(68, opened.requestCode);
        assertEquals(SearchProfileActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(friend.getInt("Id"), opened.intent.getIntExtra("OtherUserId", 0));
        assertEquals("Rex", opened.intent.getStringExtra("OtherUserName"));
        assertEquals(1, opened.intent.getIntExtra("FriendshipStatue", 0));
    }

    /** The link on the name in a card's names. */
    static ClickableSpan name(TextView names, String name) {
        Spanned text = (Spanned) names.getText();
        // Finds the span whose covered text equals the name.
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (text.toString().substring(text.getSpanStart(span), text.getSpanEnd(span)).equals(name)) {
                return span;
            }
        }
        // No link covers the name, so the test fails naming it.
        throw new AssertionError("no link on " + name);
    }

    @Test
    public void anEmptyFeedStillSaysSoAfterARefresh() throws Exception {
        HostActivity host = openHost();
        ListView list = home(host);
        waitFor(() -> texts(list).contains("There are no posts yet."));
        shadowOf(host).clickMenuItem(R.id.refresh_action);
        // Right after the refresh the empty-feed text is gone while the feed reloads.
        assertFalse(texts(list).contains("There are no posts yet."));
        // It must come back once the empty answer arrives.
        waitFor(() -> texts(list).contains("There are no posts yet."));
    }
}
