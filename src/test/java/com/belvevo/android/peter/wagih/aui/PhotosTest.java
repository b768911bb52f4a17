/*
 * Drives the app's photo screens under Robolectric against a backend that setUp starts and
 * registers one user on, then checks both the screens and what the backend stored. Helpers seed
 * data straight over HTTP with the same Basic-auth JSON POST the app sends (post, addDog, tagged,
 * postWithPicture). signInAgain then lets the app see the seeded dogs. Dialogs, slide-menu pages
 * and grids are driven by clicks followed by idling the main looper. held and failAll capture the
 * AsyncTasks a screen starts and run them later with the backend down, to check screens closed
 * before their load ends. tearDown resets the static menu flag that gallery pages change.
 */
package com.belvevo.android.peter.wagih.aui;

import static com.belvevo.android.peter.wagih.aui.TestSupport.get;
import static com.belvevo.android.peter.wagih.aui.TestSupport.next;
import static com.belvevo.android.peter.wagih.aui.TestSupport.texts;
import static com.belvevo.android.peter.wagih.aui.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvevo.android.peter.wagih.uploadimageandvideo.SelectionActivity;

import org.apache.http.client.methods.HttpGet;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

/** Photos: uploading a tagged picture, the galleries, adding a dog and a dog's profile. */
@RunWith(AppTestRunner.class)
public class PhotosTest {
    /**
     * The user registered in setUp; its Email and Password sign every request, and its Id fills
     * the path parameters of the backend methods.
     */
    private JSONObject daisy;

    @Before
    public void setUp() throws Exception {
        // The backend is started before the user is registered on it.
        TestSupport.startBackend();
        daisy = TestSupport.register("Daisy");
    }

    /** The gallery and profile pages lock the slide menu in a static; the next test starts as a new process would. */
    @After
    public void tearDown() {
        // Reset even when a test fails midway, since several tests assert this static false while
        // a gallery page is open.
        HostActivity.FREE_TO_OPEN = true;
    }

    /** A POST of a JSON body to a backend method as the user, as the app sends it; the raw answer. */
    private static String post(JSONObject as, String method, JSONObject body) throws Exception {
        // The method name is appended to the service base, so method is the backend operation name
        // alone.
        HttpPost post = new HttpPost(TestSupport.SVC + method);
        // The body is encoded as UTF-8, and the header below names the same charset.
        post.setEntity(new StringEntity(body.toString(), "UTF-8"));
        post.setHeader("Content-type", "application/json; charset=utf-8");
        // Basic credentials are Email and Password joined by a colon, Base64-encoded with NO_WRAP
        // so no line break ends up inside the header.
        String base = as.getString("Email") + ":" + as.getString("Password");
        post.addHeader("Authorization", "Basic " + android.util.Base64.encodeToString(base.getBytes(), android.util.Base64.NO_WRAP));
        // Returns the response body as text whatever the status code; callers parse it as JSON
        // only where they need the created record.
        return EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity());
    }

    /** Adds a dog to the user through InsertNewDog; returns the dog JSON. */
    private static JSONObject addDog(JSONObject user, String name) throws Exception {
        // Age, gender and breed id go as strings the way the app's form posts them; the profile
        // picture is the name returned by an upload made first.
        JSONObject dog = new JSONObject().put("userId", user.getInt("Id")).put("dogName", name).put("dogAge", "3")
                .put("dogGender", "1").put("dogBreedTypeId", "3").put("dogProfilePicPath", TestSupport.upload(6));
        // The answer is the created dog, whose Id tests compare with the gallery's DogsImages
        // entries.
        return new JSONObject(post(user, "InsertNewDog", dog));
    }

    /** Signs the user in with the profile the server now holds (its dogs included). */
    private static void signInAgain(JSONObject user) throws Exception {
        // The profile is read fresh from GetProfileData so the dogs added over HTTP are part of
        // it.
        JSONObject now = new JSONObject(get(user, "GetProfileData/" + user.getInt("Id")));
        // Email and Password are put back onto the fetched profile before signIn, so the signed-in
        // record can still authenticate requests.
        TestSupport.signIn(now.put("Email", user.getString("Email")).put("Password", user.getString("Password")));
    }

    /** Clicks "Upload Photo" and returns the view of the tag dialog it opens. */
    private static View openTagDialog(HostActivity host) {
        // Clicking "Upload Photo" shows the dialog fragment through a transaction that only runs
        // when the main looper is idled.
        host.findViewById(R.id.text_tag).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Without the idle above, findFragmentByTag would not yet find "TagImage" and the cast
        // would fail on null.
        return ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("TagImage")).getView();
    }

    @Test
    public void aPhotoTaggedWithADogIsUploadedIntoItsPictures() throws Exception {
        // The dog is added on the server and the user signed in again, so the tag list opened
        // later already contains it.
        JSONObject rex = addDog(daisy, "Rex");
        signInAgain(daisy);
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        View dialog = openTagDialog(host);
        // The picture is chosen first; pickPicture answers the picker the dialog started, and the
        // app then opens DogTagList.
        dialog.findViewById(R.id.imgv_uploaded_dog).performClick();
        TestSupport.pickPicture(host);
        DogTagList tagList = next(host, DogTagList.class);
        ListView dogs = (ListView) tagList.findViewById(R.id.lv_dog_tag);
        assertEquals("Rex", texts(dogs.getAdapter().getView(0, null, dogs)).get(0));
        // Clicking the first row picks the dog and must finish the list activity.
        shadowOf(dogs).performItemClick(0);
        assertTrue(tagList.isFinishing());
        dialog.findViewById(R.id.btn_Donetag).performClick();
        // The upload runs off the main thread, so the test waits for the success toast instead of
        // checking at once.
        waitFor(() -> "Uploading Done, you may view your uploaded picture in gallery now.".equals(ShadowToast.getTextOfLatestToast()));
        // The server must now hold exactly one dog picture for the user.
        JSONArray pictures = new JSONArray(get(daisy, "GetAllPicturesOfDogsByUserId/" + daisy.getInt("Id")));
        assertEquals(1, pictures.length());
        JSONObject gallery = new JSONObject(get(daisy, "GetUserGallery/" + daisy.getInt("Id")));
        // The first DogsImages entry must be the tagged dog, and its first image the same path as
        // the stored picture.
        JSONObject dog = gallery.getJSONArray("DogsImages").getJSONObject(0);
        assertEquals(rex.getInt("Id"), dog.getInt("Id"));
        assertEquals(pictures.getJSONObject(0).getString("ImagePath"), dog.getJSONArray("Images").getJSONObject(0).getString("ImagePath"));
    }

    /** Tags an uploaded picture of the user with the dog as the app does; returns its name. */
    private static String tagged(JSONObject user, JSONObject dog) throws Exception {
        // Uploads a file, then links that file name to the dog with AddDogImageTag; the tag call
        // needs the name the upload returned.
        String name = TestSupport.upload(10);
        get(user, "AddDogImageTag/" + dog.getInt("Id") + "/" + name);
        return name;
    }

    /** A post of the user with a picture; returns the picture's name. */
    private static String postWithPicture(JSONObject user) throws Exception {
        // The picture goes in as the postImagePath of a new post, so it counts among the post
        // pictures rather than a dog's.
        String name = TestSupport.upload(12);
        post(user, "InsertNewPost", new JSONObject().put("userId", user.getInt("Id")).put("textPost", "At the beach").put("postImagePath", name));
        return name;
    }

    /**
     * Builds a fresh row view from the adapter rather than reading a laid-out child, so it also
     * works for rows the ListView has not drawn.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Clicks the first picture of the grid in the row and returns the picture ImageViewer then shows. */
    private static String openFirstPicture(Activity from, View row) throws Exception {
        GridView grid = (GridView) row.findViewById(R.id.gridview);
        // The grid's first cell is built straight from its adapter, and its picture view is
        // clicked.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.picture).performClick();
        // next returns the ImageViewer activity started from the given activity.
        ImageViewer viewer = next(from, ImageViewer.class);
        // Picasso hands its results on in batches after a delay, so the clock has to move.
        waitFor(() -> {
            // Each round moves the clock 50 ms until the viewer hides its progress view.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return viewer.findViewById(R.id.progress_viewer).getVisibility() == View.GONE;
        });
        ImageView image = (ImageView) viewer.findViewById(R.id.img_viewer);
        // The viewer must not have fallen back to the broken-image drawable, which would mean the
        // picture failed to load.
        assertNotEquals(R.drawable.image_break_load, shadowOf(image.getDrawable()).getCreatedFromResId());
        // The path passed to the viewer as PicturePath, which callers compare with the name they
        // uploaded.
        return viewer.getIntent().getStringExtra("PicturePath");
    }

    @Test
    public void donePicksAPictureFirstAndWithoutADogItJoinsTheOtherPictures() throws Exception {
        addDog(daisy, "Rex");
        signInAgain(daisy);
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        View dialog = openTagDialog(host);
        // Done before any picture is chosen only shows the toast asking for a tag.
        dialog.findViewById(R.id.btn_Donetag).performClick();
        assertEquals("Please, Select Tag name first then try again!", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.imgv_uploaded_dog).performClick();
        TestSupport.pickPicture(host);
        // Finishing DogTagList without clicking a row leaves the picture without a dog.
        next(host, DogTagList.class).finish();
        dialog.findViewById(R.id.btn_Donetag).performClick();
        waitFor(() -> "Uploading Done, you may view your uploaded picture in gallery now.".equals(ShadowToast.getTextOfLatestToast()));
        // No picture is linked to a dog, yet the dog keeps a DogsImages entry with an empty Images
        // list and the picture counts as one PostsImages item.
        assertEquals("[]", get(daisy, "GetAllPicturesOfDogsByUserId/" + daisy.getInt("Id")));
        JSONObject gallery = new JSONObject(get(daisy, "GetUserGallery/" + daisy.getInt("Id")));
        assertEquals(0, gallery.getJSONArray("DogsImages").getJSONObject(0).getJSONArray("Images").length());
        assertEquals(1, gallery.getJSONArray("PostsImages").length());
    }

    @Test
    public void aFailedUploadGivesTheDialogBackToTryAgain() throws Exception {
        // A plain signIn of the registered user is enough here, as no dog is needed.
        TestSupport.signIn(daisy);
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        View dialog = openTagDialog(host);
        dialog.findViewById(R.id.imgv_uploaded_dog).performClick();
        TestSupport.pickPicture(host);
        next(host, DogTagList.class).finish();
        // The backend stops only after the picture is chosen, so just the tag upload fails;
        // finally restarts it even if the wait times out.
        Backend.stop();
        try {
            dialog.findViewById(R.id.btn_Donetag).performClick();
            waitFor(() -> ShadowToast.showedToast("Failed To Tag"));
        } finally {
            Backend.start();
        }
        // After the failure no progress dialog may still be showing, and Done and the gallery
        // button must be enabled again for a retry.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(dialog.findViewById(R.id.btn_Donetag).isEnabled());
        assertTrue(dialog.findViewById(R.id.imgbtn_gallery).isEnabled());
    }

    @Test
    public void theGalleryShowsEachDogWithItsPicturesThenThePostPictures() throws Exception {
        // The second dog has no tagged pictures, and the gallery shows no row for it: two rows,
        // the first dog then the post pictures.
        JSONObject rex = addDog(daisy, "Rex");
        addDog(daisy, "Bella");
        String walk = tagged(daisy, rex);
        postWithPicture(daisy);
        signInAgain(daisy);
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        ListView gallery = openGallery(host);
        // The list fills from a background load, so the test waits for the count.
        waitFor(() -> gallery.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("Rex"), texts(row(gallery, 0)));
        assertEquals(Arrays.asList("My others pictures"), texts(row(gallery, 1)));
        // The first picture of the dog's row must be the one tagged to it.
        assertEquals(walk, openFirstPicture(host, row(gallery, 0)));
    }

    /** Opens "Gallery" from the slide menu and returns its list. */
    private static ListView openGallery(HostActivity host) {
        // The home item opens the slide menu; item 1 of its list is the gallery entry.
        shadowOf(host).clickMenuItem(android.R.id.home);
        shadowOf((ListView) host.findViewById(R.id.list)).performItemClick(1);
        // Idling runs the fragment transaction, so lv_gallery exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) host.findViewById(R.id.lv_gallery);
    }

    @Test
    public void theGalleryClosesByUpOrByAnotherTab() throws Exception {
        TestSupport.signIn(daisy);
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        assertNotNull(openGallery(host));
        // An open gallery holds the menu flag false; up must remove the gallery list and set the
        // flag true again.
        assertFalse(HostActivity.FREE_TO_OPEN);
        shadowOf(host).clickMenuItem(android.R.id.home);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(host.findViewById(R.id.lv_gallery));
        assertTrue(HostActivity.FREE_TO_OPEN);
        assertNotNull(openGallery(host));
        // Selecting navigation item 2 must also close the gallery and free the flag.
        host.getSupportActionBar().setSelectedNavigationItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(host.findViewById(R.id.lv_gallery));
        assertTrue(HostActivity.FREE_TO_OPEN);
    }

    @Test
    public void theGalleryGivenAnotherUsersIdShowsTheirDogs() throws Exception {
        JSONObject coco = TestSupport.register("Coco");
        tagged(coco, addDog(coco, "Max"));
        TestSupport.signIn(daisy);
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        // Created directly with OtherId among its arguments, so it loads that user's gallery
        // instead of the signed-in user's.
        GelleryEnacncedFragmentNew gallery = new GelleryEnacncedFragmentNew();
        Bundle args = new Bundle();
        args.putInt("OtherId", coco.getInt("Id"));
        gallery.setArguments(args);
        show(host, gallery);
        ListView rows = (ListView) host.findViewById(R.id.lv_gallery);
        // One row only: the other user has one tagged dog and no post pictures, and no
        // post-pictures row appears.
        waitFor(() -> rows.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("Max"), texts(row(rows, 0)));
    }

    /** Puts the page over the current tab as the slide menu's gallery is put there. */
    private static void show(HostActivity host, android.support.v4.app.Fragment page) {
        // replace into host.getView() as container, with addToBackStack, stacks the page over the
        // tab so up can pop it.
        host.getSupportFragmentManager().beginTransaction().replace(host.getView(), page).addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Holds the AsyncTasks the action starts, as a slow network would; they run when given to failAll. */
    private static List<Runnable> held(Runnable action) {
        // Tasks handed to the executor are kept in this list instead of run.
        List<Runnable> tasks = new ArrayList<>();
        // While overridden, each AsyncTask the action starts gives its runnable to the list rather
        // than running it.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        try {
            action.run();
        } finally {
            // Restored in finally so an action that throws does not leave later AsyncTasks held.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        return tasks;
    }

    /** Runs the held tasks with the backend down and hands their results to the screen. */
    private static void failAll(List<Runnable> tasks) throws Exception {
        // The backend is stopped first so every held load fails.
        Backend.stop();
        try {
            // Each task runs on its own thread and is joined before the next starts, so they
            // finish one at a time.
            for (Runnable task : tasks) {
                Thread t = new Thread(task);
                t.start();
                t.join();
            }
            // Idling the main looper then delivers the failed results to the screens' callbacks.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            Backend.start();
        }
    }

    @Test
    public void theGalleryLeftBeforeItsLoadFailsSaysNothing() throws Exception {
        TestSupport.signIn(daisy);
        ActivityController<HostActivity> host = Robolectric.buildActivity(HostActivity.class).setup();
        List<Runnable> load = held(() -> openGallery(host.get()));
        // The activity is destroyed before the held load runs, so the failure arrives after the
        // screen is gone and must show no toast.
        host.pause().stop().destroy();
        failAll(load);
        assertFalse(ShadowToast.showedToast("FailedToGetImages"));
    }

    @Test
    public void thePhotoGridLeftByUpBeforeItsLoadFailsSaysNothing() throws Exception {
        TestSupport.signIn(daisy);
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        List<Runnable> load = held(() -> {
            // The grid is put in without a back stack entry; its load is held until failAll.
            host.getSupportFragmentManager().beginTransaction().replace(host.getView(), new PhotoGalleryPageFragment()).commit();
            shadowOf(Looper.getMainLooper()).idle();
        });
        // Up must close the grid and free the menu flag before the held load fails.
        shadowOf(host).clickMenuItem(android.R.id.home);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(host.findViewById(R.id.gv_photo_gallery));
        assertTrue(HostActivity.FREE_TO_OPEN);
        failAll(load);
        assertFalse(ShadowToast.showedToast("FailedToGetImages"));
    }

    @Test
    public void thePhotoGridStaysThroughARotation() throws Exception {
        TestSupport.signIn(daisy);
        ActivityController<HostActivity> host = Robolectric.buildActivity(HostActivity.class).setup();
        show(host.get(), new PhotoGalleryPageFragment());
        // recreate tears the activity down and builds a new one, as a rotation does; the grid must
        // be found again in the new instance.
        host.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(host.get().findViewById(R.id.gv_photo_gallery));
    }

    @Test
    public void anotherUsersProfileOpensTheirGallery() throws Exception {
        JSONObject coco = TestSupport.register("Coco");
        String walk = tagged(coco, addDog(coco, "Max"));
        String beach = postWithPicture(coco);
        TestSupport.signIn(daisy);
        // The extras carry the other user's id, name, picture path, category and friendship
        // status, under the keys the profile screen reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchProfileActivity.class)
                .putExtra("OtherUserId", coco.getInt("Id")).putExtra("OtherUserName", "Coco")
                .putExtra("OtherImagePath", coco.getString("ProfilePicPath")).putExtra("OtherCategory", 0)
                .putExtra("FriendshipStatue", 4);
        SearchProfileActivity profile = Robolectric.buildActivity(SearchProfileActivity.class, intent).setup().get();
        // The photos button starts the gallery activity for the other user; its title holds their
        // name.
        profile.findViewById(R.id.btn_photos_userprofile).performClick();
        GelleryEnacncedActivityNew gallery = next(profile, GelleryEnacncedActivityNew.class);
        assertEquals("Coco's Gallery", ((TextView) gallery.findViewById(R.id.mytext)).getText().toString());
        ListView rows = (ListView) gallery.findViewById(R.id.lv_gallery);
        waitFor(() -> rows.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("Max"), texts(row(rows, 0)));
        // The post pictures row is titled with the other user's name instead of the own-gallery
        // wording.
        assertEquals(Arrays.asList("Coco other pictures"), texts(row(rows, 1)));
        // Opening the first picture of the post row must show the post's picture.
        assertEquals(beach, openFirstPicture(gallery, row(rows, 1)));
        // The tagged picture is checked on the server directly, since only the post row was
        // opened.
        assertEquals(walk, new JSONArray(get(daisy, "GetAllPicturesOfDogsByUserId/" + coco.getInt("Id"))).getJSONObject(0).getString("ImagePath"));
    }

    @Test
    public void anotherUsersProfilePageShowsTheirDogPicturesInADialog() throws Exception {
        JSONObject coco = TestSupport.register("Coco");
        String walk = tagged(coco, addDog(coco, "Max"));
        postWithPicture(coco);
        TestSupport.signIn(daisy);
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        // The same profile page hosted as a fragment shows the dog pictures in a dialog tagged
        // gallery_fragment instead of starting an activity.
        SearchProfileFragment other = new SearchProfileFragment();
        Bundle args = new Bundle();
        args.putInt("OtherUserId", coco.getInt("Id"));
        args.putString("OtherUserName", "Coco");
        args.putInt("OtherCategory", 0);
        args.putString("OtherImagePath", coco.getString("ProfilePicPath"));
        args.putInt("FriendshipStatue", 4);
        other.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().replace(host.getView(), other).commit();
        shadowOf(Looper.getMainLooper()).idle();
        other.getView().findViewById(R.id.btn_photos_userprofile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("gallery_fragment")).getView();
        GridView grid = (GridView) dialog.findViewById(R.id.gv_photo_gallery);
        // The grid counts one picture: the tagged one, not the post picture.
        waitFor(() -> grid.getAdapter().getCount() == 1);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.picture).performClick();
        assertEquals(walk, next(host, ImageViewer.class).getIntent().getStringExtra("PicturePath"));
    }

    @Test
    public void aNewDogJoinsTheProfileAndOpensItsOwnProfile() throws Exception {
        TestSupport.signIn(daisy);
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        shadowOf(host).clickMenuItem(android.R.id.home);
        // Item 0 of the slide menu opens the profile page that holds add_new_dog.
        shadowOf((ListView) host.findViewById(R.id.list)).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        host.findViewById(R.id.add_new_dog).performClick();
        // The form is started for a result; the test builds it from that intent and later hands
        // its result back.
        ShadowActivity.IntentForResult forResult = shadowOf(host).getNextStartedActivityForResult();
        InsertNewDog form = Robolectric.buildActivity(InsertNewDog.class, forResult.intent).setup().get();
        ((EditText) form.findViewById(R.id.edt_dogname1)).setText("Rex");
        ((Spinner) form.findViewById(R.id.spinner_dog_age)).setSelection(3);
        Spinner breeds = (Spinner) form.findViewById(R.id.spinner_dogbreed);
        // The breed spinner fills from the backend, so selecting index 3 waits until it holds more
        // than three entries.
        waitFor(() -> breeds.getCount() > 3);
        breeds.setSelection(3);
        form.findViewById(R.id.rabtn_dogf_reg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.btn_Done_reg1).performClick();
        waitFor(form::isFinishing);
        // The form's result code and data are passed to the host as the framework would after
        // finish.
        shadowOf(host).receiveResult(forResult.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        ViewGroup dogs = (ViewGroup) host.findViewById(R.id.lvItems);
        // The dog list fills asynchronously after the result, so the test waits for its one child.
        waitFor(() -> dogs.getChildCount() == 1);
        // The new dog must be in both the UserData preference JSON and the server's list.
        JSONObject saved = new JSONObject(PreferenceManager.getDefaultSharedPreferences(host).getString("UserData", ""));
        assertEquals("Rex", saved.getJSONArray("Dogs").getJSONObject(0).getString("Name"));
        assertEquals("Rex", new JSONArray(get(daisy, "GetAllDogsByUserId/" + daisy.getInt("Id"))).getJSONObject(0).getString("Name"));
        dogs.getChildAt(0).performClick();
        DogProfile dog = next(host, DogProfile.class);
        // A dog opened from one's own list carries Mine true.
        assertTrue(dog.getIntent().getBooleanExtra("Mine", false));
        // Age index 3 shows as 3 years, the female button as Female, breed index 3 as Bulldog, and
        // the owner is the signed-in user.
        assertEquals(Arrays.asList("Rex", "Age: 3 years\nGender: Female\nBreed: Bulldog\nOwner: Daisy"),
                texts(dog.findViewById(android.R.id.content)));
    }

    @Test
    public void aGalleryWithoutPicturesSaysSo() throws Exception {
        JSONObject coco = TestSupport.register("Coco");
        addDog(coco, "Max");
        TestSupport.signIn(daisy);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GelleryEnacncedActivityNew.class)
                .putExtra("OtherId", coco.getInt("Id")).putExtra("OtherUserName", "Coco");
        GelleryEnacncedActivityNew gallery = Robolectric.buildActivity(GelleryEnacncedActivityNew.class, intent).setup().get();
        // A dog without pictures gives no rows; the toast uses the name passed in OtherUserName.
        waitFor(() -> "Sorry Coco has no Images in his gallery yet".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ListView) gallery.findViewById(R.id.lv_gallery)).getAdapter().getCount());
    }

    @Test
    public void aNewDogNeedsANameAndABreed() throws Exception {
        TestSupport.signIn(daisy);
        InsertNewDog form = Robolectric.buildActivity(InsertNewDog.class).setup().get();
        // Waits for the breeds so validation runs on a filled spinner; only the name is set, so
        // Done must refuse.
        waitFor(() -> ((Spinner) form.findViewById(R.id.spinner_dogbreed)).getCount() > 1);
        ((EditText) form.findViewById(R.id.edt_dogname1)).setText("Rex");
        form.findViewById(R.id.btn_Done_reg1).performClick();
        assertEquals("Please fill your dog data.", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        // Nothing reaches the server after the refused form.
        assertEquals("[]", get(daisy, "GetAllDogsByUserId/" + daisy.getInt("Id")));
    }

    @Test
    public void aPickedPictureGoesUpToTheSetUploadAddress() throws Exception {
        // The upload address comes from the FileUploadUrl preference, which is set before the
        // activity is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("FileUploadUrl", "http://images.example/AndroidFileUpload/fileUpload.php").commit();
        SelectionActivity selection = Robolectric.buildActivity(SelectionActivity.class).setup().get();
        // The activity starts a chooser at once; the pick intent wrapped in it must accept both
        // images and videos.
        Intent pick = shadowOf(selection).peekNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Arrays.asList("image/*", "video/*"), Arrays.asList(pick.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)));
        TestSupport.pickPicture(selection);
        waitFor(selection::isFinishing);
        // The last toast is the stored file name, which must end in .jpg.
        String name = ShadowToast.getTextOfLatestToast();
        assertTrue(name, name.endsWith(".jpg"));
        byte[] stored = EntityUtils.toByteArray(new DefaultHttpClient()
                .execute(new HttpGet("http://images.example/UploadFiles/" + name)).getEntity());
        // The file fetched back must equal, byte for byte, walk.jpg in the app's cache directory.
        assertArrayEquals(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getCacheDir(), "walk.jpg").toPath()), stored);
    }
}
