/*
 * Exercises the main screen after sign-in. It covers the action bar tabs with their title and
 * bottom button, and swiping the pager with paging on and off. It also covers the empty home feed
 * with its hidden badges, the stored profile picture and a missing one, and the slide menu with
 * its About and Sign out items. setUp starts the backend, signs in a freshly registered user and
 * builds the host once per test, and the helpers read the title, bottom button and menu list from
 * it.
 */
package com.belvevo.android.peter.wagih.aui;

import static com.belvevo.android.peter.wagih.aui.TestSupport.next;
import static com.belvevo.android.peter.wagih.aui.TestSupport.texts;
import static com.belvevo.android.peter.wagih.aui.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The main screen: tabs, pages, badges and the slide menu. */
@RunWith(AppTestRunner.class)
public class HostActivityTest {
    private HostActivity host;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        TestSupport.signIn(TestSupport.register("Daisy"));
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    private String title() {
        // The title is read from a TextView in the action bar's custom view, not from the bar's
        // own title.
        return ((TextView) host.getSupportActionBar().getCustomView().findViewById(R.id.tv_title)).getText().toString();
    }

    private String bottomButton() {
        return ((TextView) host.findViewById(R.id.textPost)).getText().toString();
    }

    private ListView menuList() {
        return (ListView) host.findViewById(R.id.list);
    }

    @Test
    public void tabsSwitchTheTitleAndTheBottomButton() {
        host.getSupportActionBar().setSelectedNavigationItem(2);
        assertEquals("Q&A", title());
        assertEquals("Ask a questiuon ...??", bottomButton());
        host.getSupportActionBar().setSelectedNavigationItem(1);
        assertEquals("Inbox", title());
        host.getSupportActionBar().setSelectedNavigationItem(3);
        assertEquals("Notifications", title());
        host.getSupportActionBar().setSelectedNavigationItem(4);
        assertEquals("Friends", title());
        host.getSupportActionBar().setSelectedNavigationItem(0);
        assertEquals("Home", title());
        assertEquals("Write Post", bottomButton());
    }

    private void swipeLeft(CustomViewPager pager) {
        // Idling first lets the pager lay out, so its width and height are nonzero when the
        // gesture is built.
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // The touch starts 10 px from the right edge, halfway down.
        int y = pager.getHeight() / 2, x = pager.getWidth() - 10;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves of an eighth of the width carry the finger 5/8 of the width to the left; on a
        // 480 px pager that is 300 px. Event times step by 10 ms, so the pager sees a real
        // velocity.
        for (int i = 1; i <= 5; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * pager.getWidth() / 8, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - 5 * pager.getWidth() / 8, y, 0));
        // Lets the page settle and the page-change callback select the tab before the test reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void swipingSelectsTheNextTabUnlessPagingIsOff() {
        CustomViewPager pager = (CustomViewPager) host.findViewById(R.id.pager);
        swipeLeft(pager);
        assertEquals(1, host.getSupportActionBar().getSelectedNavigationIndex());
        assertEquals("Inbox", title());
        pager.setPagingEnabled(false);
        swipeLeft(pager);
        // With paging off the same swipe leaves the pager on page 1, so the flag alone decides
        // whether touch paging works.
        assertEquals(1, pager.getCurrentItem());
        pager.setPagingEnabled(true);
        swipeLeft(pager);
        assertEquals(2, host.getSupportActionBar().getSelectedNavigationIndex());
    }

    @Test
    public void homeShowsItsEmptyFeedAndTheBadgesStayHidden() throws Exception {
        waitFor(() -> texts(host.findViewById(R.id.lv_status_home)).contains("There are no posts yet."));
        // Tabs 1 to 4 are checked. A tab may lack some of the three badge ids, so a missing id is
        // skipped, and every badge found must be INVISIBLE.
        for (int tab = 1; tab < 5; tab++) {
            View custom = host.getSupportActionBar().getTabAt(tab).getCustomView();
            for (int id : new int[]{R.id.tv_no_message, R.id.tv_no_notif, R.id.tv_no_friend_requests_notif}) {
                if (custom.findViewById(id) != null) {
                    assertEquals(View.INVISIBLE, custom.findViewById(id).getVisibility());
                }
            }
        }
    }

    @Test
    public void theUsersPictureIsKeptAndAMissingOneIsTold() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Waits until the host has stored the picture. Then the stored user data gets a different
        // picture path for a second host to read.
        waitFor(() -> prefs.getString("UserPic", null) != null);
        JSONObject user = new JSONObject(prefs.getString("UserData", null));
        prefs.edit().putString("UserData", user.put("ProfilePicPath", "missing.jpg").toString()).apply();
        // A second host is built so its startup reads the changed data, and the test waits for the
        // missing-picture toast.
        Robolectric.buildActivity(HostActivity.class).setup();
        waitFor(() -> "User Image Not Avilable".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theHomeButtonOpensTheSlideMenuWithItsItems() {
        assertFalse(menuList().isShown());
        shadowOf(host).clickMenuItem(android.R.id.home);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menuList().isShown());
        assertEquals(Arrays.asList("Profile", "Gallery", "Find Friends", "About", "Sign out"), texts(menuList()));
    }

    @Test
    public void signOutClearsTheCredentialsAndOpensLogin() throws Exception {
        shadowOf(host).clickMenuItem(android.R.id.home);
        // Position 4 is Sign out, and position 3 below is About, in the order the menu test
        // asserts.
        shadowOf(menuList()).performItemClick(4);
        next(host, LoginPage.class);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Sign-out writes empty strings rather than removing the keys, so the null default is not
        // what comes back.
        assertEquals("", prefs.getString("UserMail", null));
        assertEquals("", prefs.getString("UserPassword", null));
    }

    @Test
    public void aboutShowsItsText() throws Exception {
        shadowOf(host).clickMenuItem(android.R.id.home);
        shadowOf(menuList()).performItemClick(3);
        AboutActivity about = next(host, AboutActivity.class);
        assertTrue(((TextView) about.findViewById(R.id.tv_privacy_policy)).getText().toString().contains("Released and powered by"));
    }
}
