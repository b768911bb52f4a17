/*
 * Parses strings of the form /Date(ticks±hhmm)/ into a Calendar, keeping the tick count and
 * dropping the offset; main runs it on a sample value and logs the result.
 */
package com.belvevo.android.peter.wagih.classes;

import android.util.Log;

import java.sql.Date;
import java.util.Calendar;

public class TextDate {
    public static void main(String[] args) {
        String zd = "1401141600000+0200";

        TextDate textDate = new TextDate();
        Calendar c1 = null;
        try {
            c1 = textDate.createDate1(zd);
            Log.e("c1",String.valueOf(c1.get(Calendar.DAY_OF_MONTH )+c1.get(Calendar.MONTH)+c1.get(Calendar.YEAR)));
        } catch (Exception e) {
            Log.e("Error",e.getMessage());
        }
    }
    private String topSecret;

    public Calendar createDate1(String dataStr) {
        //edge cases: /Date(1230764400000-0400), /Date(1230746400000+0000), /Date(253402300799000-1300)
        //    /Date(253402300799000-1000)/, format is time-ticks + -hh + mm.
        String ackwardRipOff = dataStr.replace("/Date(", "").replace(")/", "");

        // without an offset the whole remainder is the tick count
        int index_plus = ackwardRipOff.length();
        // A '-' is looked for before any '+'. A '-' at index 0 cuts the string to empty, so
        // Long.parseLong throws NumberFormatException.
        if (ackwardRipOff.contains("-")) {
            index_plus = ackwardRipOff.indexOf("-");
        } else if (ackwardRipOff.contains("+")) {
            index_plus = ackwardRipOff.indexOf("+");
        }
        ackwardRipOff = ackwardRipOff.substring(0, index_plus);

        // The ticks are read as milliseconds since the epoch and shown in the default time zone,
        // so the stripped offset never shifts the result.
        Date date = new Date(Long.parseLong(ackwardRipOff));
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int m = c.get(Calendar.MONTH) + 1;
        int d = c.get(Calendar.DAY_OF_MONTH);
        int y = c.get(Calendar.YEAR);




        return c;
    }
}
