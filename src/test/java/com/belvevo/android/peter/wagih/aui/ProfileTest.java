/*
 * Robolectric tests of the signed-in user's own profile screen, run against a live test backend.
 * setUp starts the backend, registers Daisy and Rex, makes them friends through a request and its
 * acceptance, and signs Daisy in. Each test seeds posts or dogs over HTTP, then calls openProfile,
 * which builds the host activity and stores it in host for later lookups. Results from other
 * screens are handed back by hand through receiveResult. Loading is asynchronous, so every check
 * on the screen goes through waitFor polling.
 */
package com.belvevo.android.peter.wagih.aui;

import static com.belvevo.android.peter.wagih.aui.PostsTest.card;
import static com.belvevo.android.peter.wagih.aui.PostsTest.name;
import static com.belvevo.android.peter.wagih.aui.PostsTest.send;
import static com.belvevo.android.peter.wagih.aui.PostsTest.text;
import static com.belvevo.android.peter.wagih.aui.TestSupport.get;
import static com.belvevo.android.peter.wagih.aui.TestSupport.next;
import static com.belvevo.android.peter.wagih.aui.TestSupport.texts;
import static com.belvevo.android.peter.wagih.aui.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.belvevo.android.peter.wagih.classes.StatusProfileDetails;
import com.belvevo.android.peter.wagih.classes.UtilityClass;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import backend.Backend;

/** The own profile: posts page by page, its refresh, the picture, the dogs. */
@RunWith(AppTestRunner.class)
public class ProfileTest {
    private JSONObject me, friend;
    /**
     * Set only by openProfile, so dogs() and any view lookup must come after that call.
     */
    private HostActivity host;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        me = TestSupport.register("Daisy");
        friend = TestSupport.register("Rex");
        get(me, "AddFriendRequest/" + me.getInt("Id") + "/" + friend.getInt("Id"));
        // Rex's first pending request is taken to be Daisy's, which holds only while Rex has no
        // other request in this setup.
        JSONArray requests = new JSONArray(get(friend, "GetAllFriendRequests/" + friend.getInt("Id")));
        get(friend, "AcceptFriendRequest/" + requests.getJSONObject(0).getInt("Id"));
        TestSupport.signIn(me);
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    /** Opens the profile from the slide menu, as the user does. */
    private ListView openProfile() throws Exception {
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        shadowOf(host).clickMenuItem(android.R.id.home);
        // Position 0 of the slide menu list is the profile entry. The profile page is added after
        // the click, so the next line polls for its list.
        shadowOf((ListView) host.findViewById(R.id.list)).performItemClick(0);
        waitFor(() -> host.findViewById(R.id.lv_status_profile) != null);
        return (ListView) host.findViewById(R.id.lv_status_profile);
    }

    /**
     * Writes text as author on wall's owner, with an empty image path. Passing the same user for
     * both gives a post on one's own wall.
     */
    private void post(JSONObject author, JSONObject wall, String text) throws Exception {
        send(author, "PostInFriendWall", new JSONObject().put("userId", author.getInt("Id"))
                .put("friendId", wall.getInt("Id")).put("textPost", text).put("postImagePath", ""));
    }

    private void addDog(String name) throws Exception {
        // Age, gender and breed are fixed. aDogInTheStripOpensItsProfile checks the text these
        // exact values produce on the dog profile.
        send(me, "InsertNewDog", new JSONObject().put("userId", me.getInt("Id")).put("dogName", name)
                .put("dogAge", "3").put("dogGender", "1").put("dogBreedTypeId", "2").put("dogProfilePicPath", ""));
    }

    private View dogs() {
        return host.findViewById(R.id.lvItems);
    }

    @Test
    public void ownProfileShowsNameDogsAndTheWallPageByPage() throws Exception {
        addDog("Buddy");
        // Six own posts, then one by Rex on Daisy's wall, one by Daisy on Rex's wall and one by
        // Rex on his own wall. Only the last must stay off Daisy's profile.
        for (int i = 1; i <= 6; i++) {
            post(me, me, "mine " + i);
        }
        post(friend, me, "from Rex");
        post(me, friend, "to Rex");
        post(friend, friend, "elsewhere");
        ListView list = openProfile();
        assertEquals("Daisy", ((TextView) host.findViewById(R.id.tv_profileName)).getText().toString());
        waitFor(() -> texts(dogs()).contains("Buddy"));
        // Row 0 is the profile header, so the newest post, which Daisy wrote last on Rex's wall,
        // is expected at row 1.
        card(list, 1, "to Rex");
        // Scrolling 150 pixels on each poll keeps bringing the list end into view, so further
        // pages load until the end-of-wall text shows.
        waitFor(() -> {
            list.scrollListBy(150);
            return texts(list).contains("There are no earlier posts...");
        });
        String[] wall = {"to Rex", "from Rex", "mine 6", "mine 5", "mine 4", "mine 3", "mine 2", "mine 1"};
        // Eight posts plus the header row and the end-of-wall row: 8 + 2 = 10 entries.
        assertEquals(wall.length + 2, list.getAdapter().getCount());
        for (int i = 0; i < wall.length; i++) {
            // Adapter items are offset by one for the header, so wall[0] is item 1, newest first.
            assertEquals(wall[i], ((StatusProfileDetails) list.getItemAtPosition(i + 1)).getStatusText());
        }
    }

    @Test
    public void backFromAnotherProfileTheWallIsRefreshedWithItsDates() throws Exception {
        post(friend, me, "from Rex");
        ListView list = openProfile();
        View card = card(list, 1, "from Rex");
        // Fetches the first page of Rex's wall as Daisy sees it. Its first post then gets a like
        // from Rex on the server only, so the like is not yet on screen.
        JSONArray friendsWall = new JSONArray(get(me, "GetMoreOfMyPostsByUserId/" + friend.getInt("Id") + "/0/8"));
        get(friend, "InsertNewLike/" + friendsWall.getJSONObject(0).getInt("Id") + "/" + friend.getInt("Id"));
        TextView names = (TextView) card.findViewById(R.id.tv_Status_user_name2);
        // Clicking Rex's name on the card starts his profile for a result with request code 68.
        name(names, "Rex").onClick(names);
        IntentForResult opened = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(68, opened.requestCode);
        // Builds the reply a closed profile would give: Rex's id, friendship status 1, and his
        // wall as JSON in OtherStatue.
        Intent back = new Intent().putExtra("OtherUserId", friend.getInt("Id")).putExtra("FriendshipStatue", 1)
                .putExtra("OtherStatue", friendsWall.toString());
        shadowOf(host).receiveResult(opened.intent, Activity.RESULT_OK, back);
        // Row 1 must pick up the like count and the date from the returned posts, with the date
        // formatted by UtilityClass.createdDate.
        waitFor(() -> text(PostsTest.row(list, 1), R.id.tv_status_like).equals("1"));
        assertEquals(UtilityClass.createdDate(friendsWall.getJSONObject(0).getString("CreateDate")),
                text(PostsTest.row(list, 1), R.id.date));
    }

    @Test
    public void aFailedLoadSaysWhyAndRetryLoadsAgain() throws Exception {
        ListView list;
        try {
            // With the backend down, the first page load fails. The finally block starts it again
            // even if the wait times out, so later tests find it running.
            Backend.stop();
            list = openProfile();
            waitFor(() -> texts(list).contains("Check your Internet Connection and Try again"));
        } finally {
            Backend.start();
        }
        // Daisy has no posts in this test, so a successful retry ends in the empty-wall text and
        // the Retry row goes away.
        list.findViewById(R.id.btn_retry).performClick();
        waitFor(() -> texts(list).contains("There are no posts yet."));
        assertFalse(texts(list).contains("Retry"));
    }

    @Test
    public void tappingTheProfilePictureChangesIt() throws Exception {
        openProfile();
        ImageView picture = (ImageView) host.findViewById(R.id.img_profilepic);
        // Picasso hands its results on after a delay, so the clock has to move.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return picture.getDrawable() != null;
        });
        // The first pick answers with a bare content URI. The dialog checked below is the latest
        // one, raised after the second pick through TestSupport.pickPicture.
        picture.performClick();
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://nowhere/images/1")));
        picture.performClick();
        TestSupport.pickPicture(host);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Submit this Image?", shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The upload is done once the stored ProfileImagePath differs from the path given at
        // registration. The server's profile must then hold that same path.
        waitFor(() -> !PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("ProfileImagePath", "").equals(me.getString("ProfilePicPath")));
        String uploaded = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("ProfileImagePath", "");
        assertEquals(uploaded, new JSONObject(get(me, "GetProfileData/" + me.getInt("Id"))).getString("ProfilePicPath"));
    }

    @Test
    public void aNewDogComesBackToTheStrip() throws Exception {
        openProfile();
        host.findViewById(R.id.add_new_dog).performClick();
        IntentForResult opened = shadowOf(host).getNextStartedActivityForResult();
        // Only the low 16 bits are compared, because requests started from a support fragment
        // carry the fragment's index in the upper bits.
        assertEquals(16, opened.requestCode & 0xffff);
        InsertNewDog form = Robolectric.buildActivity(InsertNewDog.class, opened.intent).setup().get();
        ((EditText) form.findViewById(R.id.edt_dogname1)).setText("Luna");
        Spinner breeds = (Spinner) form.findViewById(R.id.spinner_dogbreed);
        // Breeds load asynchronously, and more than two entries are needed before index 2 can be
        // chosen.
        waitFor(() -> breeds.getCount() > 2);
        breeds.setSelection(2);
        waitFor(() -> breeds.getSelectedItemPosition() == 2);
        form.findViewById(R.id.btn_Done_reg1).performClick();
        waitFor(form::isFinishing);
        // The form was built by hand, so its result is passed to the host as the system would pass
        // it when the form finishes.
        shadowOf(host).receiveResult(opened.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        waitFor(() -> texts(dogs()).contains("Luna"));
        JSONObject dog = new JSONArray(get(me, "GetAllDogsByUserId/" + me.getInt("Id"))).getJSONObject(0);
        assertEquals("Luna", dog.getString("Name"));
        // The chosen spinner position 2 is expected to be stored as breed type id 2.
        assertEquals(2, dog.getInt("BreedTypeId"));
    }

    @Test
    public void aDogInTheStripOpensItsProfile() throws Exception {
        addDog("Buddy");
        openProfile();
        waitFor(() -> texts(dogs()).contains("Buddy"));
        ((ViewGroup) dogs()).getChildAt(0).performClick();
        // next() yields the DogProfile started by clicking the strip's first child, Buddy, the
        // only dog.
        DogProfile dog = next(host, DogProfile.class);
        assertEquals("Buddy", ((TextView) dog.findViewById(R.id.tv_dog_profile_name)).getText().toString());
        String info = ((TextView) dog.findViewById(R.id.tv_dog_profile_info)).getText().toString();
        // Shows how the fixed values from addDog appear, with the owner's name added.
        assertEquals("Age: 3 years\nGender: Female\nBreed: Boxer\nOwner: Daisy", info);
    }
}
