/*
 * Runs three unrelated checks. The first presses MicTst's back button three times and waits for
 * the title to end in "%", then to read PAUSED, then FINISHED. The second binds a widget id and
 * checks that SampleWidgetProvider's update leaves views for it. The third checks that
 * UtilityClass and TextDate turn a server "/Date(ms±zone)/" string into shown text and a Calendar.
 */
package com.belvevo.android.peter.wagih.aui;

import static com.belvevo.android.peter.wagih.aui.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.TextView;

import com.belvevo.android.peter.wagih.classes.TextDate;
import com.belvevo.android.peter.wagih.classes.UtilityClass;
import com.belvevo.android.peter.wagih.extra.SampleWidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.TimeZone;

/** MicTst's counter, the home-screen widget and the date rule. */
@RunWith(AppTestRunner.class)
public class SmallJobsTest {

    @Test
    public void micTstCounterPausesResumesAndFinishes() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist before
        // findViewById is called.
        MicTst mic = Robolectric.buildActivity(MicTst.class).setup().get();
        TextView text = (TextView) mic.findViewById(R.id.tv_title);
        // The same button is pressed three times, and after each press the title must reach the
        // next state before the test clicks again.
        mic.findViewById(R.id.btn_back).performClick();
        waitFor(() -> text.getText().toString().endsWith("%"));
        mic.findViewById(R.id.btn_back).performClick();
        waitFor(() -> text.getText().toString().equals("PAUSED"));
        mic.findViewById(R.id.btn_back).performClick();
        waitFor(() -> text.getText().toString().equals("FINISHED"));
    }

    @Test
    public void widgetShowsItsViews() {
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        // Id 7 is bound to SampleWidgetProvider in the shadow manager, so the views that onUpdate
        // pushes for id 7 can be read back with getViewFor.
        shadowOf(manager).bindAppWidgetId(7, new ComponentName(RuntimeEnvironment.getApplication(), SampleWidgetProvider.class));
        new SampleWidgetProvider().onUpdate(RuntimeEnvironment.getApplication(), manager, new int[]{7});
        assertNotNull(shadowOf(manager).getViewFor(7));
    }

    @Test
    public void serverDatesBecomeTheShownDates() {
        // UTC is set before the Calendar is made, so the fields set below and the expected "3:07
        // PM" are in the same zone on any machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // getInstance starts from the current time, so the year, seconds and milliseconds change
        // between runs; the expected text depends only on month, day, hour and minute.
        Calendar now = Calendar.getInstance();
        now.set(Calendar.MONTH, Calendar.MARCH);
        now.set(Calendar.DAY_OF_MONTH, 5);
        now.set(Calendar.HOUR_OF_DAY, 15);
        now.set(Calendar.MINUTE, 7);
        long ms = now.getTimeInMillis();
        assertEquals("Mar 5 at 3:07 PM", UtilityClass.createdDate("/Date(" + ms + "-0000)/"));
        // The zone suffix must not move the instant: "+0200" must give the same text as "-0000",
        // and both must parse back to exactly ms.
        assertEquals(UtilityClass.createdDate("/Date(" + ms + "-0000)/"), UtilityClass.createdDate("/Date(" + ms + "+0200)/"));
        assertEquals(ms, new TextDate().createDate1("/Date(" + ms + "+0200)/").getTimeInMillis());
        assertEquals(ms, new TextDate().createDate1("/Date(" + ms + "-0000)/").getTimeInMillis());
    }
}
