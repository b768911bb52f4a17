/*
 * Steps the activity tests share. register and upload create accounts and pictures by sending the
 * same HTTP requests the app sends to the service, and signIn writes the preferences that a
 * sign-in leaves. waitFor and next let a test run the main looper until background work is done
 * and then follow the activity that was started. Media and pickPicture answer a picture chooser
 * with one JPEG from the cache directory, served by a content provider under the authority
 * "media". texts lists the visible text of a view tree so tests can compare it.
 */
package com.belvevo.android.peter.wagih.aui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import backend.Backend;

/** Shared steps of the tests: the backend replacement, accounts made as the app makes them, waiting for AsyncTasks. */
public final class TestSupport {
    private static final AtomicInteger SEQ = new AtomicInteger();
    /**
     * Base URL of the JSON service methods; register and get append the method name, e.g. SVC +
     * "SubmitRegistrationForOwner".
     */
    public static final String SVC = "https://service.example/DogsTalkService.svc/";

    private TestSupport() {
    }

    public static void startBackend() {
        Backend.start();
    }

    /** Uploads a picture through api/Upload/PostFile as the app does; returns the stored name. */
    public static String upload(int width) throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A width × 4 bitmap saved as a JPEG at quality 90; the width is what survives a round
        // trip, so upload(6) later decodes to a picture 6 pixels wide.
        Bitmap.createBitmap(width, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        HttpPost post = new HttpPost("http://service.example/api/Upload/PostFile/");
        // The parser in Accounts.multipart looks parts up by these exact names, including the
        // spelling "FileExtention"; OldFileName and userId are sent empty.
        post.setEntity(MultipartEntityBuilder.create().addBinaryBody("FileContents", jpeg.toByteArray())
                .addTextBody("FileExtention", ".JPEG").addTextBody("OldFileName", "").addTextBody("userId", "").build());
        // No Authorization header is sent. The result is the body, which is the stored file name,
        // or null when the status is not 200.
        return call(post, null);
    }

    /** Registers an owner with an uploaded picture through SubmitRegistrationForOwner, as DogRegister's Skip does; returns the user JSON. */
    public static JSONObject register(String name) throws Exception {
        JSONObject ob = new JSONObject();
        ob.put("userEmail", name.toLowerCase() + SEQ.incrementAndGet() + "@dogs.example");
        ob.put("userPassword", "secret1");
        ob.put("userOwnerName", name);
        ob.put("userCountryId", "1");
        ob.put("userCityId", "1");
        // Each registration uploads its own 8-pixel-wide picture first and registers with the
        // returned name as the profile picture path.
        ob.put("userProfilePicPath", upload(8));
        // All dog fields are sent empty, and Accounts.submit adds a dog only when dogName is not
        // empty, so the owner is registered without a dog.
        for (String k : new String[]{"dogName", "dogAge", "dogGender", "dogBreedTypeId", "dogProfilePicPath"}) {
            ob.put(k, "");
        }
        HttpPost post = new HttpPost(SVC + "SubmitRegistrationForOwner");
        post.setEntity(new StringEntity(ob.toString(), "UTF-8"));
        post.setHeader("Content-type", "application/json; charset=utf-8");
        // A non-200 answer makes call return null, and an error text is not JSON, so in both cases
        // the parse throws and the test fails here.
        JSONObject user = new JSONObject(call(post, null));
        // Email and Password are copied into the returned user so that call can build the Basic
        // header and signIn can save them.
        user.put("Email", ob.getString("userEmail"));
        user.put("Password", "secret1");
        return user;
    }

    /** A GET to a backend method as the given user; the raw body, or null when the answer isn't 200. */
    public static String get(JSONObject as, String method) throws Exception {
        return call(new HttpGet(SVC + method), as);
    }

    private static String call(HttpRequestBase request, JSONObject as) throws Exception {
        if (as != null) {
            // Basic authentication: "email:password" is Base64-encoded with NO_WRAP, so no line
            // break ends up inside the header value.
            String base = as.getString("Email") + ":" + as.getString("Password");
            request.addHeader("Authorization", "Basic " + android.util.Base64.encodeToString(base.getBytes(), android.util.Base64.NO_WRAP));
        }
        // A new DefaultHttpClient is made for each call, so no cookies or connections carry over
        // from one request to the next.
        HttpResponse response = new DefaultHttpClient().execute(request);
        String body = EntityUtils.toString(response.getEntity());
        return response.getStatusLine().getStatusCode() == 200 ? body : null;
    }

    /** Saves the credentials and user data the way LoginPage does after a sign-in. */
    public static void signIn(JSONObject user) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Each key is read from the user JSON, so a user without Id, Name, ProfilePicPath or
        // UserType makes getString or getInt throw. apply() updates the in-memory preferences at
        // once, so an activity built right after this call sees the values.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putString("UserMail", user.getString("Email"))
                .putString("UserPassword", user.getString("Password"))
                .putInt("UserId", user.getInt("Id"))
                .putString("UserName", user.getString("Name"))
                .putString("UserData", user.toString())
                .putString("ProfileImagePath", user.getString("ProfilePicPath"))
                .putInt("Category", user.getInt("UserType"))
                .apply();
    }

    /** Idles the main looper while background work runs, until the condition holds (fails after 20 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs what has been posted to the main looper, such as results handed back by
            // background work, before the condition is tested.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The condition is tested before the deadline is checked, so it gets at least one try.
            // After 20 s the assertion fails; between tries a 20 ms sleep lets background threads
            // move on.
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Waits for the activity to start another one and builds that one, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        final Intent[] started = new Intent[1];
        // The lambda can only capture effectively final locals, so the intent is kept in a
        // one-element array. getNextStartedActivity removes the intent it returns, so the value
        // has to be kept from the call that found it.
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        // Class names are compared, and the failure message names the component that was actually
        // opened.
        assertTrue("opened " + started[0].getComponent(), started[0].getComponent().getClassName().equals(expected.getName()));
        // The new activity is built from the captured intent and taken through setup, so it
        // receives that intent's extras.
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    /** The media store of the device: every picture is the one file. */
    public static class Media extends ContentProvider {
        /**
         * Set by pickPicture. Every query returns one row holding this path, whatever uri,
         * projection or selection is given.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The one column is MediaStore's DATA column, so code that reads a file path from the
            // cursor gets the cache file.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Answers the picture chooser the activity opened last with a picture of the device, as the media store gives it. */
    public static void pickPicture(Activity activity) throws Exception {
        // A 40 × 30 JPEG is written to walk.jpg in the cache directory, overwriting it on each
        // call.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "walk.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Robolectric.buildContentProvider(Media.class).create("media");
        // The path only has to be set before the activity handles the result, since the query runs
        // then.
        Media.path = file.getPath();
        // If the activity started nothing for a result, chooser is null and the next line throws
        // NullPointerException.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // receiveResult passes the request's code, RESULT_OK and an intent carrying the media uri
        // to the activity's onActivityResult. Media ignores the uri's id 1.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
    }

    /** The texts of the shown TextViews under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Both INVISIBLE and GONE views are skipped along with their whole subtree; only each
        // view's own visibility is checked.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Any TextView subclass, such as a Button, counts; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first: a parent's own text comes before its children's, and children follow
            // index order, e.g. a layout with title "A" and button "OK" gives ["A", "OK"].
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(texts(group.getChildAt(i)));
            }
        }
        return out;
    }
}
