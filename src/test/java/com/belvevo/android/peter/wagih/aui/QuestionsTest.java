/*
 * Drives the Q&A screens end to end under Robolectric against a local backend that is restarted
 * before each test. Fixture data is written straight to the service over HTTP with Basic auth
 * through post, ask and answer, while Alice, who is signed in, works the UI. questionTab, row and
 * chooseInPopup open the tab, wait for laid-out rows and pick popup items, and each test then
 * checks the shown rows against what the service stores. questionTab must run before any helper or
 * assertion that reads host.
 */
package com.belvevo.android.peter.wagih.aui;

import static com.belvevo.android.peter.wagih.aui.TestSupport.get;
import static com.belvevo.android.peter.wagih.aui.TestSupport.next;
import static com.belvevo.android.peter.wagih.aui.TestSupport.texts;
import static com.belvevo.android.peter.wagih.aui.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.belvevo.android.peter.wagih.classes.QuestionDetails;
import com.belvevo.android.peter.wagih.classes.UtilityClass;

import androidx.test.platform.app.InstrumentationRegistry;

import org.apache.http.HttpResponse;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

/** Questions and answers: the Q&A tab, asking, refreshing, deleting, and the answers page. */
@RunWith(AppTestRunner.class)
public class QuestionsTest {
    /**
     * Registered users as returned by TestSupport.register; post reads their Email and Password
     * keys for Basic auth and the helpers read Id.
     */
    private JSONObject alice, bob;
    /**
     * Set only by questionTab, so tests that build AnswersPageActivity directly leave it unset and
     * must not read it.
     */
    private HostActivity host;

    @Before
    public void setUp() throws Exception {
        // GetMoreQuestions lists everyone's questions, so each test starts from an empty store.
        Backend.stop();
        Backend.start();
        // A phone is in touch mode: lists keep no selection that would scroll them on a reload.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        alice = TestSupport.register("Alice");
        bob = TestSupport.register("Bob");
        TestSupport.signIn(alice);
    }

    /** A JSON POST to a backend method as the given user (or none); the raw body, or null when not 200. */
    private static String post(JSONObject as, String method, JSONObject body) throws Exception {
        // TestSupport.SVC is joined directly to the method name, so method carries any path
        // segments itself, such as an id.
        HttpPost request = new HttpPost(TestSupport.SVC + method);
        if (as != null) {
            String base = as.getString("Email") + ":" + as.getString("Password");
            // NO_WRAP keeps the Base64 output on one line; the default flags would end it with a
            // newline, which does not belong in the header value.
            request.addHeader("Authorization", "Basic " + android.util.Base64.encodeToString(base.getBytes(), android.util.Base64.NO_WRAP));
        }
        request.setEntity(new StringEntity(body.toString(), "UTF-8"));
        request.setHeader("Content-type", "application/json; charset=utf-8");
        HttpResponse response = new DefaultHttpClient().execute(request);
        // The body is read whatever the status, which also consumes the entity, but it is returned
        // only on 200; callers that parse the result straight into JSON rely on the call having
        // succeeded.
        String text = EntityUtils.toString(response.getEntity());
        return response.getStatusLine().getStatusCode() == 200 ? text : null;
    }

    private static JSONObject ask(JSONObject user, String text) throws Exception {
        // The question is filed under the id sent in the body, and the service's JSON reply is
        // returned; tests read its Id, CreateDate, UserId and other keys from it.
        return new JSONObject(post(user, "InsertNewQuestion", new JSONObject().put("textQuestion", text).put("userId", user.getInt("Id"))));
    }

    private static JSONObject answer(JSONObject user, JSONObject question, String text) throws Exception {
        return new JSONObject(post(user, "InsertNewAnswer", new JSONObject().put("userId", user.getInt("Id"))
                .put("questionId", question.getInt("Id")).put("textAnswer", text)));
    }

    private JSONArray answersOnServer(JSONObject question) throws Exception {
        // Read as Alice whoever asked or answered, so the check does not depend on the asker's own
        // session.
        return new JSONArray(get(alice, "GetAllAnswersByQuestionId/" + question.getInt("Id")));
    }

    /** Opens the main screen and its Q&A tab, and waits for the first load to end. */
    private ListView questionTab() throws Exception {
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        // Tab index 2 is the one that holds lv_questions in this activity.
        host.getSupportActionBar().setSelectedNavigationItem(2);
        ListView list = (ListView) host.findViewById(R.id.lv_questions);
        // The list first shows a "Loading..." row, so a loaded list is one with children and no
        // such text; an empty store still gives one child holding the empty message.
        waitFor(() -> !texts(list).contains("Loading...") && list.getChildCount() > 0);
        return list;
    }

    /**
     * Only QuestionDetails items are collected, so loading, empty and end-of-list rows are skipped
     * and the result is the questions in adapter order.
     */
    private static List<String> shownQuestions(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof QuestionDetails) {
                out.add(((QuestionDetails) item).getQuestionText());
            }
        }
        return out;
    }

    /** The shown row of the list at the adapter position, once the list has laid it out. */
    private static View row(ListView list, int position) throws Exception {
        // getChildAt takes an index among visible children, not an adapter position; with first
        // visible position 5, adapter position 11 is child 6. The wait also covers a pending
        // layout after an adapter change, when children are not yet rebound.
        waitFor(() -> !list.isLayoutRequested() && list.getChildAt(position - list.getFirstVisiblePosition()) != null);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void chooseInPopup(int itemId) {
        // Uses the most recently shown popup, so the option button must have been clicked just
        // before this call.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    private static Intent answersIntent(JSONObject question, boolean withAnswers) throws Exception {
        // Extras mirror the fields of a question as the service returns them, so the answers page
        // can be opened without going through the list; CreateDate is passed already formatted by
        // UtilityClass.createdDate.
        return new Intent(RuntimeEnvironment.getApplication(), AnswersPageActivity.class)
                .putExtra("QuestionId", question.getInt("Id")).putExtra("QuestionContent", question.getString("QuestionText"))
                .putExtra("OtherId", question.getInt("UserId")).putExtra("OtherName", question.getString("UserName"))
                .putExtra("OtherUserType", question.getInt("UserType"))
                .putExtra("OtherUserProfileImagePath", question.getString("UserProfilePath"))
                .putExtra("QuestionCreateDate", UtilityClass.createdDate(question.getString("CreateDate")))
                .putExtra("startLoading", withAnswers);
    }

    @Test
    public void browseShowsEachQuestionAndLoadsTheNextPageAtTheEnd() throws Exception {
        // The vet is registered with no auth header, and the credentials are then added to the
        // returned object so post and ask can sign in as the vet later.
        JSONObject vet = new JSONObject(post(null, "SubmitRegistrationForVet", new JSONObject().put("userEmail", "vera@dogs.example")
                .put("userPassword", "secret1").put("userOwnerName", "Dr Vera").put("userProfilePicPath", "")))
                .put("Email", "vera@dogs.example").put("Password", "secret1");
        List<JSONObject> asked = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            // Bob asks questions 1 to 11 and the vet asks 12, so the newest and first-shown
            // question belongs to the vet and the next row belongs to Bob, an owner.
            asked.add(ask(i == 12 ? vet : bob, "Question " + i + ": how often should a puppy eat?"));
        }
        JSONObject newest = asked.get(11);
        answer(bob, newest, "Three times a day.");
        answer(alice, newest, "Ask your vet.");
        ListView list = questionTab();
        // Only the first page of 10 of the 12 questions is loaded at first.
        assertEquals(10, shownQuestions(list).size());
        View first = row(list, 0);
        // The row shortens long text: the expected value is the first 30 characters, "Question 12:
        // how often should ", followed by "...". "2" is the count of the two answers posted just
        // above.
        assertEquals(Arrays.asList("Dr Vera", "Question 12: how often should ...", "2", "Answers",
                UtilityClass.createdDate(newest.getString("CreateDate"))), texts(first));
        // The border colour is held in a private field of the image view, read by reflection; it
        // tells a vet row from an owner row.
        Paint border = ReflectionHelpers.getField(first.findViewById(R.id.img_user_profile), "paintBorder");
        assertEquals(host.getResources().getColor(R.color.vet_color), border.getColor());
        border = ReflectionHelpers.getField(row(list, 1).findViewById(R.id.img_user_profile), "paintBorder");
        assertEquals(host.getResources().getColor(R.color.owner_color), border.getColor());
        // The menu button is hidden because the question is not Alice's.
        assertEquals(View.INVISIBLE, first.findViewById(R.id.question_option).getVisibility());

        // Selecting the last row reaches the end and loads the next page, which brings in the last
        // 2 questions; a second scroll finds nothing older and shows the end message.
        list.setSelection(list.getCount() - 1);
        waitFor(() -> shownQuestions(list).size() == 12);
        list.setSelection(list.getCount() - 1);
        waitFor(() -> texts(list).contains("There are no earlier questions..."));
        // Questions run newest first, so the oldest one, question 1, ends up at index 11.
        assertEquals("Question 1: how often should a puppy eat?", shownQuestions(list).get(11));
    }

    @Test
    public void anEmptyListSaysNoQuestionIsPostedYet() throws Exception {
        ListView list = questionTab();
        assertTrue(texts(list).contains("There are no questions posted yet."));
    }

    @Test
    public void refreshPutsNewQuestionsOnTopAndKeepsTheOldOnesDated() throws Exception {
        JSONObject old = ask(bob, "Food for an old beagle?");
        ListView list = questionTab();
        // These are added after the first load, so only the refresh can bring them in.
        ask(bob, "Second question");
        ask(alice, "Third question");
        answer(bob, old, "Soft food.");
        shadowOf(host).clickMenuItem(R.id.refresh_action);
        // The wait covers the answer count too, since the refresh must also update the old
        // question's row from 0 to 1 answers, not just add new rows.
        waitFor(() -> shownQuestions(list).size() == 3 && ((QuestionDetails) list.getAdapter().getItem(2)).getNumberOfAnswer() == 1);
        assertEquals(Arrays.asList("Third question", "Second question", "Food for an old beagle?"), shownQuestions(list));
        assertEquals(Arrays.asList("Bob", "Food for an old beagle?", "1", "Answers",
                UtilityClass.createdDate(old.getString("CreateDate"))), texts(row(list, 2)));
    }

    @Test
    public void askingUploadsTheQuestionAndARefreshShowsIt() throws Exception {
        ask(bob, "Is chocolate bad for dogs?");
        ListView list = questionTab();
        host.findViewById(R.id.textPost).performClick();
        // Running the main looper lets the dialog fragment commit so it can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = host.getSupportFragmentManager().findFragmentByTag("Question_fragment").getView();
        ((EditText) dialog.findViewById(R.id.edt_questions)).setText("Where is a good vet in Cairo?");
        dialog.findViewById(R.id.btn_postquestion).performClick();
        // The toast asks for a refresh, so the list is not expected to change yet.
        waitFor(() -> "Question uploaded, refresh to view.".equals(ShadowToast.getTextOfLatestToast()));
        // The first page is newest first, so index 0 is the question just posted through the
        // dialog.
        JSONObject mine = new JSONArray(get(alice, "GetMoreQuestions/0/10")).getJSONObject(0);
        assertEquals("Where is a good vet in Cairo?", mine.getString("QuestionText"));
        assertEquals(alice.getInt("Id"), mine.getInt("UserId"));

        shadowOf(host).clickMenuItem(R.id.refresh_action);
        waitFor(() -> shownQuestions(list).size() == 2);
        assertEquals("Where is a good vet in Cairo?", shownQuestions(list).get(0));
    }

    @Test
    public void deletingAnOwnQuestionRemovesItsRowAndTheNextRowStillOpens() throws Exception {
        ask(alice, "My older question");
        JSONObject others = ask(bob, "Bob's question");
        ask(alice, "My newest question");
        ListView list = questionTab();
        // Bob's question sits between Alice's two and keeps its menu hidden; only her own rows
        // offer delete.
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.question_option).getVisibility());
        View first = row(list, 0);
        first.findViewById(R.id.question_option).performClick();
        chooseInPopup(R.id.delete_question);
        // The toast text includes the quote marks.
        waitFor(() -> "\"Done\"".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("Bob's question", "My older question"), shownQuestions(list));
        assertFalse(get(alice, "GetMoreQuestions/0/10").contains("My newest question"));

        // After the delete, the view at position 0 may be the one that held the deleted question;
        // clicking it must open Bob's question, not the removed one.
        View recycled = row(list, 0);
        shadowOf(recycled).checkedPerformClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(AnswersPageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(others.getInt("Id"), opened.getIntExtra("QuestionId", -1));
    }

    @Test
    public void aRefusedDeleteBringsTheRowBack() throws Exception {
        JSONObject mine = ask(alice, "Gone elsewhere already");
        ListView list = questionTab();
        get(alice, "DeleteQuestion/" + mine.getInt("Id"));
        row(list, 0).findViewById(R.id.question_option).performClick();
        chooseInPopup(R.id.delete_question);
        waitFor(() -> "Can't be deleted right now!".equals(ShadowToast.getTextOfLatestToast()));
        // After the refused delete the row is shown again, and clicking it still opens that
        // question.
        assertEquals(Arrays.asList("Gone elsewhere already"), shownQuestions(list));
        shadowOf(row(list, 0)).checkedPerformClick();
        assertEquals(mine.getInt("Id"), shadowOf(host).getNextStartedActivity().getIntExtra("QuestionId", -1));
    }

    @Test
    public void aQuestionOpensItsAnswersUnderAHeader() throws Exception {
        JSONObject question = ask(bob, "What vaccines does a puppy need first?");
        answer(alice, question, "Parvo and distemper.");
        ListView list = questionTab();
        // Tapping the answer count, not the whole row, opens the answers page.
        row(list, 0).findViewById(R.id.tv_question_answers).performClick();
        AnswersPageActivity page = next(host, AnswersPageActivity.class);
        ListView answers = (ListView) page.findViewById(R.id.lv_answers);
        // Two items: the question header and the single answer.
        waitFor(() -> answers.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("Bob", "What vaccines does a puppy need first?",
                UtilityClass.createdDate(question.getString("CreateDate"))), texts(row(answers, 0)));
        // The answer's date comes from the stored record, since answer's reply is not kept here.
        JSONObject stored = answersOnServer(question).getJSONObject(0);
        assertEquals(Arrays.asList("Alice", "Parvo and distemper.", UtilityClass.createdDate(stored.getString("CreateDate"))),
                texts(row(answers, 1)));
    }

    @Test
    public void aQuestionWithoutAnswersSaysSo() throws Exception {
        JSONObject question = ask(bob, "Anyone?");
        Robolectric.buildActivity(AnswersPageActivity.class, answersIntent(question, false)).setup();
        waitFor(() -> "No Answers to this Question yet.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void answeringSendsTheAnswerAndReloadsTheList() throws Exception {
        JSONObject question = ask(bob, "How long to walk a husky?");
        AnswersPageActivity page = Robolectric.buildActivity(AnswersPageActivity.class, answersIntent(question, false)).setup().get();
        ListView answers = (ListView) page.findViewById(R.id.lv_answers);
        // The first click is made with an empty box; the single stored answer checked below shows
        // that this click sent nothing.
        page.findViewById(R.id.btn_postAnswer).performClick();
        ((EditText) page.findViewById(R.id.edt_Answer)).setText("At least two hours a day.");
        page.findViewById(R.id.btn_postAnswer).performClick();
        waitFor(() -> texts(answers).contains("At least two hours a day."));
        assertEquals(2, answers.getAdapter().getCount());
        JSONArray stored = answersOnServer(question);
        assertEquals(1, stored.length());
        assertEquals(alice.getInt("Id"), stored.getJSONObject(0).getInt("UserId"));
    }

    @Test
    public void aFailedAnswerStaysInTheBoxAndLeavesTheListUsable() throws Exception {
        JSONObject question = ask(bob, "Deleted soon");
        AnswersPageActivity page = Robolectric.buildActivity(AnswersPageActivity.class, answersIntent(question, false)).setup().get();
        get(bob, "DeleteQuestion/" + question.getInt("Id"));
        EditText box = (EditText) page.findViewById(R.id.edt_Answer);
        box.setText("Too late");
        page.findViewById(R.id.btn_postAnswer).performClick();
        // The test expects this toast when the post fails, even though the failure comes from the
        // deleted question.
        waitFor(() -> "No Network Connection".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(page.findViewById(R.id.lv_answers).isEnabled());
        // The typed answer is kept in the box so it is not lost.
        assertEquals("Too late", box.getText().toString());
    }

    @Test
    public void leavingTheAnswersWhileAnAnswerIsSentClosesItsProgress() throws Exception {
        JSONObject question = ask(bob, "Quick one?");
        ActivityController<AnswersPageActivity> page = Robolectric.buildActivity(AnswersPageActivity.class, answersIntent(question, false)).setup();
        // Waiting for this toast means the first load has ended before the answer is sent.
        waitFor(() -> "No Answers to this Question yet.".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) page.get().findViewById(R.id.edt_Answer)).setText("Quick answer");
        page.get().findViewById(R.id.btn_postAnswer).performClick();
        // The activity is torn down while the answer is still being sent, and the progress dialog
        // must already be closed afterwards.
        page.pause().stop().destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ListView answers = (ListView) page.get().findViewById(R.id.lv_answers);
        // The send still completes after destroy: the list gains the answer under the header and
        // the progress frame is no longer visible.
        waitFor(() -> answers.getAdapter().getCount() == 2 && page.get().findViewById(R.id.frame_progress).getVisibility() != View.VISIBLE);
    }

    @Test
    public void deletingAnOwnAnswerRemovesItsRow() throws Exception {
        JSONObject question = ask(bob, "Best brush for long hair?");
        answer(alice, question, "A slicker brush.");
        answer(bob, question, "A comb.");
        AnswersPageActivity page = Robolectric.buildActivity(AnswersPageActivity.class, answersIntent(question, true)).setup().get();
        ListView answers = (ListView) page.findViewById(R.id.lv_answers);
        waitFor(() -> answers.getAdapter().getCount() == 3);
        // Row 0 is the question header, row 1 Alice's answer and row 2 Bob's; Alice may not delete
        // Bob's answer, so his menu is GONE.
        assertEquals(View.GONE, row(answers, 2).findViewById(R.id.answer_option).getVisibility());
        row(answers, 1).findViewById(R.id.answer_option).performClick();
        chooseInPopup(R.id.delete_answer);
        waitFor(() -> "\"Done\"".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, answers.getAdapter().getCount());
        // Once Alice's row is removed, Bob's answer moves up to position 1.
        assertTrue(texts(row(answers, 1)).contains("A comb."));
        JSONArray stored = answersOnServer(question);
        assertEquals(1, stored.length());
        assertEquals("A comb.", stored.getJSONObject(0).getString("AnswerText"));
    }

    @Test
    public void theAskersNameAndPictureOpenTheirProfile() throws Exception {
        get(alice, "AddFriendRequest/" + alice.getInt("Id") + "/" + bob.getInt("Id"));
        ask(bob, "Where to buy a crate?");
        ListView list = questionTab();
        // The name and the picture of the asker must each start the same profile screen with the
        // same extras.
        for (int id : new int[]{R.id.tv_question_userName, R.id.img_user_profile}) {
            row(list, 0).findViewById(id).performClick();
            Intent opened = shadowOf(host).getNextStartedActivity();
            assertEquals(SearchProfileActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(bob.getInt("Id"), opened.getIntExtra("OtherUserId", -1));
            assertEquals(bob.getString("ProfilePicPath"), opened.getStringExtra("OtherImagePath"));
            assertEquals(0, opened.getIntExtra("OtherCategory", -1));
            assertEquals("Bob", opened.getStringExtra("OtherUserName"));
            assertEquals(2, opened.getIntExtra("FriendshipStatue", -1));
        }
    }
}
