/*
 * Static helpers for dates and images. createDate1 turns a /Date(millis+offset)/ string into a
 * Calendar, and createdDate formats that Calendar as display text that depends on whether it falls
 * in the current year. BitMapToString and StringToBitMap convert a Bitmap to and from Base64 text
 * through PNG bytes.
 */
package com.belvevo.android.peter.wagih.classes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class UtilityClass {
    public static final String profileImage = "http://images.example/UploadFiles/resized/Thumb/";
    public static final String bigImage = "http://images.example/UploadFiles/resized/BigImage/";

    // Parses a "/Date(millis+offset)/" string, ignoring the offset part
    public static Calendar createDate1(String dataStr){
        // Example: /Date(1400000000000+0200)/ becomes 1400000000000+0200, is cut at the plus to
        // 1400000000000 and parsed as milliseconds since the epoch; the Calendar then uses the
        // device time zone.
        String ackwardRipOff = dataStr.replace("/Date(", "").replace(")/", "");

        int index_plus = ackwardRipOff.length();
        if (ackwardRipOff.contains("-")) {
            index_plus = ackwardRipOff.indexOf("-");
        } else if (ackwardRipOff.contains("+")) {
            index_plus = ackwardRipOff.indexOf("+");
        }
        ackwardRipOff = ackwardRipOff.substring(0, index_plus);
        Date date = new Date(Long.parseLong(ackwardRipOff));
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int month = c.get(Calendar.MONTH) + 1;
        int year = c.get(Calendar.YEAR);

        return c;
    }

    public static String createdDate(String dateString){
        Calendar c = UtilityClass.createDate1(dateString);
        String Date_str = "";

        // get Current date
        Calendar today_date = Calendar.getInstance();
        int today = today_date.get(Calendar.YEAR);

        // Same-year dates show only month and day in US English; other years use the default
        // locale's date format, which includes the year.
        if(c.get(Calendar.YEAR) == today){

            String start = "MMM d";
            SimpleDateFormat sdf = new SimpleDateFormat(start, Locale.US);
            Date_str += sdf.format(c.getTime());
        }
        else{
            DateFormat df = DateFormat.getDateInstance();
            Date_str += df.format(c.getTime());
        }

        Date_str += " at " + DateFormat.getTimeInstance(DateFormat.SHORT, Locale.US).format(c.getTime());

        return Date_str;
    }

    public static  String BitMapToString(Bitmap bitmap){
        ByteArrayOutputStream baos=new  ByteArrayOutputStream();
        // PNG is lossless; Base64.DEFAULT inserts line breaks, which the DEFAULT decode in
        // StringToBitMap accepts.
        bitmap.compress(Bitmap.CompressFormat.PNG,100, baos);
        byte [] b=baos.toByteArray();
        String temp= Base64.encodeToString(b, Base64.DEFAULT);
        return temp;
    }
    public static Bitmap StringToBitMap(String encodedString){
        Bitmap bitmap = null;
        try{
            byte [] encodeByte= Base64.decode(encodedString,Base64.DEFAULT);
            // Returns null if the text is not valid Base64, since that exception is caught, or if
            // the bytes are not a decodable image.
            bitmap= BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        }catch(Exception e){
            e.getMessage();
        }
        return bitmap;
    }
}
