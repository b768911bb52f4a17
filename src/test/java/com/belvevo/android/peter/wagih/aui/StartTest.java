/*
 * Starts BeginPage against the backend and checks which activity it opens and what it leaves in
 * the default shared preferences. With nothing saved, it opens LoginPage. With a registered
 * account's mail, password and id saved, it opens HostActivity and stores the user's name and
 * JSON. With a refused password, it opens LoginPage and blanks the mail and password. With the
 * backend stopped, it opens LoginPage and keeps both.
 */
package com.belvevo.android.peter.wagih.aui;

import static com.belvevo.android.peter.wagih.aui.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** The splash screen: it opens the login page, or signs in by itself with saved credentials. */
@RunWith(AppTestRunner.class)
public class StartTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Every test begins with the backend running, because TestSupport.register sends its
        // requests to it.
        TestSupport.startBackend();
        // These are the application's default preferences, the same store that TestSupport.signIn
        // writes, so values put here are what BeginPage finds at start.
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void withoutCredentialsOpensLoginAfterTheDelay() throws Exception {
        BeginPage splash = Robolectric.buildActivity(BeginPage.class).setup().get();
        assertNotNull(next(splash, LoginPage.class));
    }

    @Test
    public void savedCredentialsSignInAndOpenTheMainScreen() throws Exception {
        JSONObject user = TestSupport.register("Rex");
        // "secret1" is the password TestSupport.register gives every account, so this saved pair
        // matches a real account.
        prefs.edit().putString("UserMail", user.getString("Email")).putString("UserPassword", "secret1")
                .putInt("UserId", user.getInt("Id")).apply();
        BeginPage splash = Robolectric.buildActivity(BeginPage.class).setup().get();
        next(splash, HostActivity.class);
        assertEquals("Rex", prefs.getString("UserName", ""));
        assertEquals(user.getInt("Id"), new JSONObject(prefs.getString("UserData", "")).getInt("Id"));
    }

    @Test
    public void refusedCredentialsAreClearedAndLoginOpens() throws Exception {
        JSONObject user = TestSupport.register("Max");
        // "wrong-one" differs from the registered "secret1", so the saved pair matches no account
        // while the mail and id are real.
        prefs.edit().putString("UserMail", user.getString("Email")).putString("UserPassword", "wrong-one")
                .putInt("UserId", user.getInt("Id")).apply();
        BeginPage splash = Robolectric.buildActivity(BeginPage.class).setup().get();
        next(splash, LoginPage.class);
        // The keys must hold empty strings, not be removed: a removed key would return the null
        // default and fail against "".
        assertEquals("", prefs.getString("UserMail", null));
        assertEquals("", prefs.getString("UserPassword", null));
    }

    @Test
    public void noAnswerOpensLoginButKeepsTheCredentials() throws Exception {
        JSONObject user = TestSupport.register("Bob");
        prefs.edit().putString("UserMail", user.getString("Email")).putString("UserPassword", "secret1")
                .putInt("UserId", user.getInt("Id")).apply();
        // Stopping the backend leaves the sign-in unanswered; the finally block restarts it even
        // when next() fails, so later tests start with it running.
        Backend.stop();
        try {
            BeginPage splash = Robolectric.buildActivity(BeginPage.class).setup().get();
            next(splash, LoginPage.class);
        } finally {
            TestSupport.startBackend();
        }
        assertEquals(user.getString("Email"), prefs.getString("UserMail", null));
        assertEquals("secret1", prefs.getString("UserPassword", null));
    }
}
