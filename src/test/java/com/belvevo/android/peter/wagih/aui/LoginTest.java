/*
 * Drives the sign-in page against the running backend. A valid account reaches the main screen and
 * stores the user's data in default shared preferences, while a wrong password gives a toast and
 * starts nothing. A password with a space and a hash works for an account made through the dog
 * registration flow, and an empty field is refused on the page. signIn fills both fields and
 * clicks the button, so each test chooses only the mail and password.
 */
package com.belvevo.android.peter.wagih.aui;

import static com.belvevo.android.peter.wagih.aui.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Signing in on LoginPage. */
@RunWith(AppTestRunner.class)
public class LoginTest {
    private LoginPage page;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        TestSupport.startBackend();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        page = Robolectric.buildActivity(LoginPage.class).setup().get();
    }

    private void signIn(String mail, String password) {
        ((EditText) page.findViewById(R.id.edt_username)).setText(mail);
        ((EditText) page.findViewById(R.id.edt_password)).setText(password);
        page.findViewById(R.id.btn_signin).performClick();
    }

    @Test
    public void registeredAccountOpensTheMainScreenWithItsFiveTabs() throws Exception {
        JSONObject user = TestSupport.register("Bella");
        // Uses secret1, the password this test relies on register having set for the account.
        signIn(user.getString("Email"), "secret1");
        HostActivity host = next(page, HostActivity.class);
        assertEquals(5, host.getSupportActionBar().getTabCount());
        assertEquals(user.getInt("Id"), prefs.getInt("UserId", -1));
        assertEquals("Bella", prefs.getString("UserName", ""));
        // The -1 defaults tell a missing key apart from the stored values, here a category of 0.
        assertEquals(0, prefs.getInt("Category", -1));
        assertEquals(user.getInt("Id"), new JSONObject(prefs.getString("UserData", "")).getInt("Id"));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        JSONObject user = TestSupport.register("Luna");
        signIn(user.getString("Email"), "not-it");
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid mail or password.", ShadowToast.getTextOfLatestToast());
        // No activity was started, so the sign-in page stays.
        assertNull(org.robolectric.Shadows.shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void aPasswordWithASpaceAndAHashSignsIn() throws Exception {
        // The account is made through DogRegister. The flow takes the skip path, confirms the
        // dialog's positive button and must reach FriendSuggest before the sign-in with the
        // space-and-hash password is tried.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DogRegister.class).putExtra("UserEmail", "spot@dogs.example")
                .putExtra("UserPassword", "my dog#1").putExtra("UserName", "Spot").putExtra("UserCountryId", "1")
                .putExtra("UserCityId", "1").putExtra("UserPicPath", "1.JPEG");
        DogRegister dog = Robolectric.buildActivity(DogRegister.class, intent).setup().get();
        dog.findViewById(R.id.tv_skip).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(dog, FriendSuggest.class);
        signIn("spot@dogs.example", "my dog#1");
        next(page, HostActivity.class);
    }

    @Test
    public void emptyFieldShowsThePageMessage() {
        signIn("someone@dogs.example", "");
        // The checks run straight after the click with no wait, so the toast and the failure label
        // come from the page itself, synchronously.
        assertEquals("The email or password are invalid.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_signinfail).getVisibility());
    }
}
