/*
 * Drives the sign-up pages, the friend suggestions and the info page under Robolectric against the
 * backend started in setUp, then checks the preferences the app wrote and the account as the
 * server returns it. The form helpers type into fields, wait until a spinner's entries have
 * arrived and let layout-time selection events run, so a chosen country has loaded its cities
 * before a city is picked. Some tests build a later page directly from intent extras, or create
 * accounts straight through the server with post, so that one page can be tested alone. The forms
 * and post here use the password secret1, which profile relies on to read an account back.
 */
package com.belvevo.android.peter.wagih.aui;

import static com.belvevo.android.peter.wagih.aui.TestSupport.get;
import static com.belvevo.android.peter.wagih.aui.TestSupport.next;
import static com.belvevo.android.peter.wagih.aui.TestSupport.texts;
import static com.belvevo.android.peter.wagih.aui.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;

import backend.Backend;

/** Signing up as an owner, vet or kennel, the friend suggestions after it, and My Info. */
@RunWith(AppTestRunner.class)
public class AccountsTest {
    /**
     * The app's default preferences, where a finished sign-up leaves UserMail, UserId, Category
     * and the clinic or kennel picture path, which the assertions read back.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // This runs before every test and before any page is built, since the pages built in each
        // test load their spinner entries from the server and send their forms to it.
        TestSupport.startBackend();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // a spinner reports a selection once, on its next layout, as on a device; Robolectric's own
        // shortcut reports it at once as well, and a country then loads its cities twice
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void tearDown() {
        // System properties are shared by the whole JVM, so the switch is removed after each test
        // and cannot change how other test classes behave.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private static String newEmail() {
        // nanoTime gives each call a different address, so each sign-up gets a fresh email and
        // passes the server's duplicate-email check.
        return "signup" + System.nanoTime() + "@dogs.example";
    }

    private static OwnerRegister ownerRegister(int category) {
        // The Category extra decides which page follows the owner form: the tests below show 0
        // leading to DogRegister, 1 to VetRegister and 2 to KennelRegister.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OwnerRegister.class).putExtra("Category", category);
        // setup() takes the page through create, start, resume and visible, so its views are
        // attached and accept clicks.
        return Robolectric.buildActivity(OwnerRegister.class, intent).setup().get();
    }

    private static void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /** Picks an entry of a spinner once its entries have come from the server; its listener hears of it on the next layout. */
    private static void choose(Activity page, int id, int position) throws Exception {
        Spinner spinner = (Spinner) page.findViewById(id);
        // The adapter must hold more than position entries, for example at least three for
        // position 2, so the selection lands on a real entry and does not run before the server's
        // list arrives.
        waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > position);
        // Settling first lets the layout that reports the starting entry run, so the listener's
        // next call is for the chosen position.
        settle(spinner);
        spinner.setSelection(position);
        // The second settle lets the layout after setSelection deliver the choice, so a country's
        // listener has already asked for its cities before the caller moves on.
        settle(spinner);
    }

    /** Lays the view out and runs what the layout posted. */
    private static void settle(View view) throws Exception {
        waitFor(() -> !view.isLayoutRequested());
        // Advancing the main looper's clock by 100 ms runs the tasks the layout posted, including
        // those posted with a short delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Fills OwnerRegister (Egypt, Alexandria) and presses Next. */
    private static void fillOwner(OwnerRegister owner, String email, String name) throws Exception {
        type(owner, R.id.edt_email, email);
        type(owner, R.id.edt_password, "secret1");
        type(owner, R.id.edt_name, name);
        // The country is chosen before the city because choose on the city spinner waits for the
        // entries that the country choice loads.
        choose(owner, R.id.spinner_country, 1);
        choose(owner, R.id.spinner_city, 2);
        owner.findViewById(R.id.btn_next_owner).performClick();
    }

    private static void skipDog(DogRegister dog) {
        dog.findViewById(R.id.tv_skip).performClick();
        // Skipping first asks for confirmation, and the dialog's positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The signed-up account as the server holds it. */
    private static JSONObject profile(int id) throws Exception {
        // The email comes from the preferences the sign-up just wrote, and the password is the
        // secret1 that the forms here use.
        JSONObject user = new JSONObject().put("Email", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("UserMail", ""))
                .put("Password", "secret1");
        return new JSONObject(get(user, "GetProfileData/" + id));
    }

    /** A registration posted as DogRegister posts it; the user JSON with Email and Password. */
    private static JSONObject post(String method, JSONObject body) throws Exception {
        // Each posted registration gets a fresh email, the password secret1, country and city id 1
        // and a picture path from TestSupport.upload, added to the fields the caller put in body.
        body.put("userEmail", newEmail()).put("userPassword", "secret1").put("userCountryId", "1").put("userCityId", "1")
                .put("userProfilePicPath", TestSupport.upload(8));
        HttpPost post = new HttpPost(TestSupport.SVC + method);
        post.setEntity(new StringEntity(body.toString(), "UTF-8"));
        post.setHeader("Content-type", "application/json; charset=utf-8");
        JSONObject user = new JSONObject(EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity()));
        // Adding Email and Password lets the returned user be passed to get and signIn like the
        // accounts from TestSupport.register.
        return user.put("Email", body.getString("userEmail")).put("Password", "secret1");
    }

    @Test
    public void signUpButtonsOpenTheRegistrationWithTheAccountType() throws Exception {
        LoginPage login = Robolectric.buildActivity(LoginPage.class).setup().get();
        login.findViewById(R.id.btn_signup).performClick();
        SignUpWelcomePage welcome = next(login, SignUpWelcomePage.class);
        int[] buttons = {R.id.Imagebtn_owner, R.id.Imagebtn_vet, R.id.Imagebtn_breeder};
        // Button i must open OwnerRegister with Category i; getNextStartedActivity removes each
        // intent it returns, so every pass sees only its own click.
        for (int category = 0; category < 3; category++) {
            welcome.findViewById(buttons[category]).performClick();
            Intent opened = shadowOf(welcome).getNextStartedActivity();
            assertEquals(OwnerRegister.class.getName(), opened.getComponent().getClassName());
            assertEquals(category, opened.getIntExtra("Category", -1));
        }
    }

    @Test
    public void ownerSignsUpWithADog() throws Exception {
        String email = newEmail();
        OwnerRegister owner = ownerRegister(0);
        fillOwner(owner, email, "Sara");
        // With Category 0, the owner form leads straight to the dog form.
        DogRegister dog = next(owner, DogRegister.class);
        type(dog, R.id.edt_dogname1, "Rex");
        choose(dog, R.id.spinner_dogbreed, 3);
        // This radio button is the one the server then reports as Gender 1.
        dog.findViewById(R.id.rabtn_dogf_reg).performClick();
        dog.findViewById(R.id.btn_Done_reg1).performClick();
        next(dog, FriendSuggest.class);

        // Finishing the dog form leaves the email, the category and the new user id in the
        // preferences.
        assertEquals(email, prefs.getString("UserMail", ""));
        assertEquals(0, prefs.getInt("Category", -1));
        JSONObject user = profile(prefs.getInt("UserId", -1));
        assertEquals("Sara", user.getString("Name"));
        assertEquals("Alexandria", user.getString("CityName"));
        // No picture was picked in this flow, yet both the user and the dog come back with a .JPEG
        // picture path.
        assertTrue(user.getString("ProfilePicPath").endsWith(".JPEG"));
        JSONObject rex = user.getJSONArray("Dogs").getJSONObject(0);
        assertEquals("Rex", rex.getString("Name"));
        assertEquals("Bulldog", rex.getString("BreedTypeName"));
        assertEquals("1", rex.getString("Gender"));
        assertTrue(rex.getString("ProfilePicPath").endsWith(".JPEG"));
    }

    @Test
    public void ownerSkipsTheDog() throws Exception {
        String email = newEmail();
        // DogRegister is built directly, with the owner's details as intent extras, so this test
        // covers only the dog form and its skip.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DogRegister.class).putExtra("UserEmail", email)
                .putExtra("UserPassword", "secret1").putExtra("UserName", "Omar").putExtra("UserCountryId", "3")
                .putExtra("UserCityId", "8").putExtra("UserPicPath", "1.JPEG");
        DogRegister dog = Robolectric.buildActivity(DogRegister.class, intent).setup().get();
        skipDog(dog);
        next(dog, FriendSuggest.class);
        assertEquals(email, prefs.getString("UserMail", ""));
        JSONObject user = profile(prefs.getInt("UserId", -1));
        assertEquals("Chicago", user.getString("CityName"));
        assertEquals(0, user.getJSONArray("Dogs").length());
    }

    @Test
    public void aPictureWithoutAFilePathLeavesEachFormsPictureAsItWas() throws Exception {
        Intent form = new Intent().putExtra("UserEmail", newEmail());
        // Each form that offers a picture is checked in turn, with pictures[i] naming the picture
        // view of pages[i].
        Activity[] pages = {ownerRegister(0), Robolectric.buildActivity(DogRegister.class, form).setup().get(),
                Robolectric.buildActivity(VetRegister.class, form).setup().get(),
                Robolectric.buildActivity(KennelRegister.class, form).setup().get(),
                Robolectric.buildActivity(InsertNewDog.class).setup().get()};
        int[] pictures = {R.id.imgviewowner, R.id.img_dogprofile, R.id.img_clinic, R.id.img_kennel, R.id.img_dogprofile};
        for (int i = 0; i < pages.length; i++) {
            Activity page = pages[i];
            ImageView picture = (ImageView) page.findViewById(pictures[i]);
            Drawable before = picture.getDrawable();
            picture.performClick();
            // The picker intent started by the click is answered with RESULT_OK and a content URI
            // that resolves to no file path; receiveResult reuses that intent's request code.
            shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("content://nowhere/images/1")));
            // assertSame requires the very same Drawable object, so even reloading the old picture
            // would fail.
            assertSame(before, picture.getDrawable());
        }
    }

    @Test
    public void ownerFormChecksItsFieldsAndTheEmail() throws Exception {
        OwnerRegister owner = ownerRegister(0);
        View next = owner.findViewById(R.id.btn_next_owner);
        // The checks run one at a time in this order: email, password, name, country with city,
        // then city; each step fixes one field and expects the next message.
        type(owner, R.id.edt_email, "not-an-email");
        next.performClick();
        assertTrue(ShadowToast.showedToast("Invalid Email Address."));
        type(owner, R.id.edt_email, newEmail());
        // A five-character password is rejected, while the seven-character secret1 passes.
        type(owner, R.id.edt_password, "12345");
        next.performClick();
        assertTrue(ShadowToast.showedToast("Invalid Password"));
        type(owner, R.id.edt_password, "secret1");
        next.performClick();
        assertTrue(ShadowToast.showedToast("Name filled is empty"));
        type(owner, R.id.edt_name, "Sara");
        next.performClick();
        // getTextOfLatestToast is used where the newest toast must be this exact text, not just
        // any earlier one.
        assertEquals("Please select your country and your city.", ShadowToast.getTextOfLatestToast());
        choose(owner, R.id.spinner_country, 2);
        // Waiting for the city entries means the country has been taken in, so only the missing
        // city is reported.
        waitFor(() -> ((Spinner) owner.findViewById(R.id.spinner_city)).getAdapter() != null);
        next.performClick();
        assertEquals("Please select your city.", ShadowToast.getTextOfLatestToast());

        // An email already registered on the server passes the form checks and is refused only by
        // the server's answer.
        JSONObject taken = TestSupport.register("Taken");
        type(owner, R.id.edt_email, taken.getString("Email"));
        choose(owner, R.id.spinner_city, 1);
        next.performClick();
        // That answer arrives asynchronously, so the test waits for its toast.
        waitFor(() -> ShadowToast.getTextOfLatestToast().contains("exists"));
        assertEquals("This email already exists", ShadowToast.getTextOfLatestToast().trim());
        assertNull(shadowOf(owner).getNextStartedActivity());
    }

    @Test
    public void vetSignsUpWithTheClinic() throws Exception {
        OwnerRegister owner = ownerRegister(1);
        fillOwner(owner, newEmail(), "Dr Nour");
        // With Category 1, the owner form leads to the clinic form.
        VetRegister vet = next(owner, VetRegister.class);
        type(vet, R.id.edt_clinic_name, "Paws Clinic");
        type(vet, R.id.edt_clinic_address, "5 Baker Street");
        type(vet, R.id.edt_doctor_degree, "DVM");
        type(vet, R.id.edt_doctor_exp, "7");
        choose(vet, R.id.spinner_clinic_country, 2);
        choose(vet, R.id.spinner_clinic_city, 1);
        vet.findViewById(R.id.btn_next_vet).performClick();
        // After the clinic form, a vet also passes through the dog form.
        DogRegister dog = next(vet, DogRegister.class);
        skipDog(dog);
        next(dog, FriendSuggest.class);

        assertEquals(1, prefs.getInt("Category", -1));
        JSONObject user = profile(prefs.getInt("UserId", -1));
        assertEquals("Dr Nour", user.getString("Name"));
        assertEquals("Alexandria", user.getString("CityName"));
        assertEquals("DVM", user.getString("DoctorDegree"));
        assertEquals("7", user.getString("Experince"));
        JSONObject clinic = user.getJSONObject("VetData");
        assertEquals("Paws Clinic", clinic.getString("Name"));
        assertEquals("5 Baker Street", clinic.getString("Address"));
        // The clinic's place comes from its own spinners, so it differs from the user's place
        // chosen in fillOwner.
        assertEquals("United Kingdom", clinic.getString("CountryName"));
        assertEquals("London", clinic.getString("CityName"));
        // The clinic picture path saved under VetImagePath must match the one the server stored.
        assertEquals(prefs.getString("VetImagePath", ""), clinic.getString("ProfilePicPath"));
        assertTrue(clinic.getString("ProfilePicPath").endsWith(".JPEG"));
    }

    @Test
    public void kennelSignsUpWithItsBreedTypesAndADog() throws Exception {
        OwnerRegister owner = ownerRegister(2);
        fillOwner(owner, newEmail(), "Hana");
        KennelRegister kennel = next(owner, KennelRegister.class);
        type(kennel, R.id.edt_kennel_name, "Golden Paws");
        type(kennel, R.id.edt_kennel_since, "2009");
        type(kennel, R.id.edt_kennel_website, "goldenpaws.example");
        type(kennel, R.id.edt_kennel_address, "12 Nile Road");
        type(kennel, R.id.edt_kennel_champ, "3");
        choose(kennel, R.id.spinner_kennel_country, 1);
        choose(kennel, R.id.spinner_kennel_city, 3);
        ListView rows = (ListView) kennel.findViewById(R.id.lv_breedTypes);
        kennel.findViewById(R.id.btn_add_breed).performClick();
        kennel.findViewById(R.id.btn_add_breed).performClick();
        kennel.findViewById(R.id.btn_remove_breed).performClick();
        // Two adds followed by one remove must leave two rows, and the second row's spinner must
        // have more than nine entries before position 9 can be chosen.
        waitFor(() -> rows.getChildCount() == 2
                && ((Spinner) rows.getChildAt(1).findViewById(R.id.spinner_breed_type)).getCount() > 9);
        ((Spinner) rows.getChildAt(0).findViewById(R.id.spinner_breed_type)).setSelection(2);
        ((Spinner) rows.getChildAt(1).findViewById(R.id.spinner_breed_type)).setSelection(9);
        // Settling the list lets both rows' selection listeners run before Next reads the chosen
        // breed types.
        settle(rows);
        kennel.findViewById(R.id.btn_next_kennel).performClick();
        DogRegister dog = next(kennel, DogRegister.class);
        type(dog, R.id.edt_dogname1, "Max");
        choose(dog, R.id.spinner_dogbreed, 7);
        dog.findViewById(R.id.btn_Done_reg1).performClick();
        next(dog, FriendSuggest.class);

        assertEquals(2, prefs.getInt("Category", -1));
        JSONObject user = profile(prefs.getInt("UserId", -1));
        JSONObject data = user.getJSONObject("KennelData");
        assertEquals("Golden Paws", data.getString("Name"));
        // The server holds the two rows' choices as 2,9 in row order, and gives their names joined
        // by a comma and a space.
        assertEquals("2,9", data.getString("BreedTypes"));
        assertEquals("Boxer, Poodle", data.getString("BreedName"));
        assertEquals("2009", data.getString("StartDate"));
        assertEquals("goldenpaws.example", data.getString("Website"));
        assertEquals("12 Nile Road", data.getString("Address"));
        assertEquals("Giza", data.getString("CityName"));
        assertEquals("3", data.getString("Champions"));
        assertEquals(prefs.getString("KennelImagePath", ""), data.getString("ProfilePicPath"));
        assertEquals("Golden Retriever", user.getJSONArray("Dogs").getJSONObject(0).getString("BreedTypeName"));
    }

    @Test
    public void clinicAndKennelFormsNeedANameACountryAndACity() throws Exception {
        Intent intent = new Intent().putExtra("UserEmail", newEmail());
        // One intent carrying UserEmail serves both pages; setClass points it at each page in turn
        // before that page is built.
        VetRegister vet = Robolectric.buildActivity(VetRegister.class, intent.setClass(RuntimeEnvironment.getApplication(), VetRegister.class)).setup().get();
        vet.findViewById(R.id.btn_next_vet).performClick();
        assertEquals("Clinic name is empty", ShadowToast.getTextOfLatestToast());
        type(vet, R.id.edt_clinic_name, "Paws Clinic");
        choose(vet, R.id.spinner_clinic_country, 1);
        waitFor(() -> ((Spinner) vet.findViewById(R.id.spinner_clinic_city)).getAdapter() != null);
        vet.findViewById(R.id.btn_next_vet).performClick();
        // With a country chosen but no city, the clinic form still names both in its message.
        assertEquals("Please select the clinic country and city.", ShadowToast.getTextOfLatestToast());

        KennelRegister kennel = Robolectric.buildActivity(KennelRegister.class, intent.setClass(RuntimeEnvironment.getApplication(), KennelRegister.class)).setup().get();
        kennel.findViewById(R.id.btn_next_kennel).performClick();
        assertEquals("Kennel name is empty", ShadowToast.getTextOfLatestToast());
        type(kennel, R.id.edt_kennel_name, "Golden Paws");
        kennel.findViewById(R.id.btn_next_kennel).performClick();
        assertEquals("Please select the kennel country and city.", ShadowToast.getTextOfLatestToast());
        // Running what the clicks posted on the main looper first means that a late page start
        // would still be caught.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(vet).getNextStartedActivity());
        assertNull(shadowOf(kennel).getNextStartedActivity());
    }

    @Test
    public void failedSubmitShowsTheReasonAlone() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DogRegister.class).putExtra("UserEmail", newEmail())
                .putExtra("UserPassword", "secret1").putExtra("UserName", "Omar").putExtra("UserCountryId", "1")
                .putExtra("UserCityId", "1").putExtra("UserPicPath", "1.JPEG");
        DogRegister dog = Robolectric.buildActivity(DogRegister.class, intent).setup().get();
        // With the backend stopped, a direct request to the same endpoint records the exact
        // exception text that the test expects in the app's toast.
        Backend.stop();
        String reason = null;
        try {
            try {
                new DefaultHttpClient().execute(new HttpPost(TestSupport.SVC + "SubmitRegistrationForOwner"));
            } catch (IOException e) {
                reason = e.toString();
            }
            skipDog(dog);
            // The app's last toast is the retry hint, so the reason must have appeared as a toast
            // of its own.
            waitFor(() -> "Press Back Button and try again.".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // The backend is restarted even if these steps fail, so later tests still find a
            // server.
            Backend.start();
        }
        assertTrue(reason, ShadowToast.showedToast(reason));
    }

    @Test
    public void suggestionsListOtherUsersWithTheirDogsAndSendRequests() throws Exception {
        // An owner with one dog is created straight through the server, bypassing the forms.
        JSONObject daisy = post("SubmitRegistrationForOwner", new JSONObject().put("userOwnerName", "Daisy")
                .put("dogName", "Rex").put("dogAge", "2").put("dogGender", "0").put("dogBreedTypeId", "1").put("dogProfilePicPath", ""));
        JSONObject me = TestSupport.register("Max");
        // every user but Daisy already has a request from Max, so she is the only one left to suggest
        for (int id = 1; id < me.getInt("Id"); id++) {
            if (id != daisy.getInt("Id")) {
                get(me, "AddFriendRequest/" + me.getInt("Id") + "/" + id);
            }
        }
        TestSupport.signIn(me);
        FriendSuggest suggest = Robolectric.buildActivity(FriendSuggest.class).setup().get();
        ListView list = (ListView) suggest.findViewById(R.id.list_sugestedFriends);
        // The list fills from the server, so the test waits for the first entry before counting
        // exactly one.
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        // A null convertView makes the adapter build a fresh row for position 0.
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(texts(row).contains("Daisy"));
        HorizontalListView dogs = (HorizontalListView) row.findViewById(R.id.lvItems);
        assertEquals(1, dogs.getAdapter().getCount());

        row.findViewById(R.id.imgbtn_addfriend_profile).performClick();
        waitFor(() -> "Request sent.".equals(ShadowToast.getTextOfLatestToast()));
        // Handing the old row back as convertView re-binds it, so the sent request shows as
        // requestState visible and the add button hidden.
        row = list.getAdapter().getView(0, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.requestState).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.imgbtn_addfriend_profile).getVisibility());
        // The request is stored on the server and listed for its recipient with the sender's id.
        JSONArray requests = new JSONArray(get(daisy, "GetAllFriendRequests/" + daisy.getInt("Id")));
        assertEquals(me.getInt("Id"), requests.getJSONObject(0).getInt("UserId"));

        suggest.findViewById(R.id.btn_skip_suggest_friend).performClick();
        // Both the skip button and Back lead to HostActivity.
        assertEquals(HostActivity.class.getName(), shadowOf(suggest).getNextStartedActivity().getComponent().getClassName());
        suggest.onBackPressed();
        assertEquals(HostActivity.class.getName(), shadowOf(suggest).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void suggestionsAreAtMostThreeAndNeverTheCaller() throws Exception {
        // Four extra accounts give the server more than three candidates besides the caller, so a
        // full list of three can be required.
        for (int i = 0; i < 4; i++) {
            TestSupport.register("Other");
        }
        JSONObject me = TestSupport.register("Max");
        JSONArray users = new JSONArray(get(me, "GetThreeRandomUsersWithDogs"));
        assertEquals(3, users.length());
        for (int i = 0; i < 3; i++) {
            assertFalse(users.getJSONObject(i).getInt("Id") == me.getInt("Id"));
        }
    }

    @Test
    public void myInfoShowsTheSavedVetWithItsClinic() throws Exception {
        // A vet is created through the server with clinic ids 2 and 4, separate from the user's
        // country and city ids of 1.
        JSONObject vet = post("SubmitRegistrationForVet", new JSONObject().put("userOwnerName", "Dr Nour")
                .put("clinicName", "Paws Clinic").put("clinicAddress", "5 Baker Street").put("clinicCountryId", "2")
                .put("clinicCityId", "4").put("doctorDegree", "DVM").put("doctorExperience", "7"));
        TestSupport.signIn(vet);
        UserInfo info = Robolectric.buildActivity(UserInfo.class).setup().get();
        assertEquals("My Info", ((TextView) info.findViewById(R.id.mytext)).getText().toString());
        assertEquals("Dr Nour", ((TextView) info.findViewById(R.id.tv_info_name)).getText().toString());
        assertEquals("Vet", ((TextView) info.findViewById(R.id.tv_info_type)).getText().toString());
        assertEquals("Cairo, Egypt", ((TextView) info.findViewById(R.id.tv_info_place)).getText().toString());
        // The extra text lists the clinic fields one per line, with " years" added after the
        // experience.
        assertEquals("Clinic: Paws Clinic\nAddress: 5 Baker Street\nPlace: London, United Kingdom\nDegree: DVM\nExperience: 7 years",
                ((TextView) info.findViewById(R.id.tv_info_extra)).getText().toString());
    }

    @Test
    public void myInfoOfAnotherUserShowsTheKennelWithItsBreedTypes() throws Exception {
        JSONObject kennel = post("SubmitRegistrationForKennel", new JSONObject().put("userOwnerName", "Hana")
                .put("kennelName", "Golden Paws").put("kennelTypes", "7,3").put("kennelBreedingSince", "2009")
                .put("kennelWebSite", "goldenpaws.example").put("kennelAddress", "12 Nile Road").put("kennelCountryId", "1")
                .put("kennelCityId", "3").put("kennelChampions", "3"));
        JSONObject me = TestSupport.register("Max");
        TestSupport.signIn(me);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfo.class)
                .putExtra("OtherData", get(me, "GetProfileData/" + kennel.getInt("Id"))).putExtra("OtherName", "Hana");
        UserInfo info = Robolectric.buildActivity(UserInfo.class, intent).setup().get();
        assertEquals("Hana", ((TextView) info.findViewById(R.id.mytext)).getText().toString());
        assertEquals("Kennel", ((TextView) info.findViewById(R.id.tv_info_type)).getText().toString());
        // Breed types saved as 7,3 are shown as names in that same order.
        assertEquals("Kennel: Golden Paws\nBreed types: Golden Retriever, Bulldog\nBreeding since: 2009\nWebsite: goldenpaws.example"
                + "\nAddress: 12 Nile Road\nPlace: Giza, Egypt\nChampions: 3",
                ((TextView) info.findViewById(R.id.tv_info_extra)).getText().toString());
    }
}
