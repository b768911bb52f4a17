/*
 * Launch screen that chooses between automatic sign-in and the manual login screen, based on
 * credentials kept in the default SharedPreferences. With stored credentials it runs GetData,
 * which fetches the profile for the stored user id off the main thread using HTTP Basic auth. On
 * success it copies the JSON and some of its fields back into preferences and opens HostActivity;
 * on failure it shows toasts and routes to LoginPage. Without credentials, a background thread
 * waits three seconds and then opens LoginPage. GetProfilePicData downloads images, stores them as
 * Base64 strings, and for vet and kennel accounts chains a second download whose path comes from
 * the JSON GetData saved, so it depends on GetData having succeeded first.
 */
package com.belvevo.android.peter.wagih.aui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belvevo.android.peter.wagih.classes.User;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class BeginPage extends Activity {

    /**
     * Filled from the profile's "Name" field in GetData.onPostExecute and then also saved under
     * "UserName".
     */
    public String MyName;


    /**
     * Read in onCreate, then written by both tasks' onPostExecute, so it has to be assigned before
     * either task starts.
     */
    SharedPreferences sharedpreferences;
    /**
     * Stays -1 when no "UserId" was saved, and that value is still appended to the profile URL in
     * onCreate.
     */
    int userId = -1;
    private String userEmail;
    private String userPassword;
    private JSONObject jsonUserObject;


    private RelativeLayout awiat_layout;
    /**
     * Static flag shared with GetData: its background step sets it, and onPostExecute reads it to
     * tell a 200 body from a non-200 empty string.
     */
    public static boolean IsStreamed = false;
    /**
     * Boxed flags filled from the profile JSON; they stay null until a profile has been parsed.
     */
    Boolean isOwner, isKennel, isVet;
    public User appUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.begin_page);

        // Keys read here ("UserId", "UserMail", "UserPassword") are written by other screens, and
        // GetData clears the last two after a rejected sign-in.
        sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        userId = sharedpreferences.getInt("UserId",-1);
        userEmail = sharedpreferences.getString("UserMail", "");
        userPassword = sharedpreferences.getString("UserPassword", "");

        awiat_layout = (RelativeLayout)this.findViewById(R.id.await_layout);
        awiat_layout.setVisibility(View.INVISIBLE);

        // Auto sign-in runs unless both values are empty; for example, email "a" with password ""
        // still takes this branch.
        if (!("".equals(userEmail) && "".equals(userPassword)))
        {
            //Automatically Enter
            Log.v("EnteringGetData", userId + "  "+ userEmail);
            // Only the user id goes in the path; the email and password travel in the
            // Authorization header that GetData builds.
            new GetData().execute("https://service.example/DogsTalkService.svc/GetProfileData/" + userId);
        }
        else {

            //Start its activity.
            Thread timer = new Thread() {
                public void run() {
                    try {
                        // Keeps the launch layout on screen for three seconds before the login
                        // page replaces it.
                        sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        // Placed in finally, so the login page opens even if the sleep is
                        // interrupted; finish() removes this screen from the back stack.
                        Intent openloginPage = new Intent(BeginPage.this, LoginPage.class);
                        startActivity(openloginPage);
                        finish();
                    }
                }
            };
            timer.start();
        }



    }





    @Override
    protected void onPause() {
        super.onPause();
    }


    //This Function Convert Bitmap to String.
    public String BitMapToString(Bitmap bitmap)
    {
        ByteArrayOutputStream baos=new  ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 has no effect on the output bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG,100, baos);
        // DEFAULT flags insert line breaks into the Base64 text; StringToBitMap decodes with the
        // same flags.
        String temp=Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        return temp;
    }



    //This Function Convert String to Bitmap.
    public Bitmap StringToBitMap(String encodedString)
    {
        try {
            // Any exception, such as malformed Base64, is swallowed and null is returned;
            // decodeByteArray also yields null when the bytes are not an image.
            byte [] encodeByte=Base64.decode(encodedString, Base64.DEFAULT);
            Bitmap bitmap=BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
            return bitmap;
        } catch(Exception e) {
            e.getMessage();
            return null;
        }
    }

    public User getAppUser() {
        return appUser;
    }

    public void setAppUser(User appUser) {
        this.appUser = appUser;
    }

    /**
     * Keeps the parsed profile so GetProfilePicData can later read the nested VetData or
     * KennelData picture paths.
     */
    private void setJsonObject(JSONObject jsonobject) {
        jsonUserObject = jsonobject;
    }
    private JSONObject getJsonObject(){
        return jsonUserObject;
    }






    //For Retriving Data from Server
    private class GetData extends AsyncTask<String, Void, String> {
        /**
         * Error text shown in a toast by onPostExecute; it is set only on non-200 responses or
         * exceptions.
         */
        private String myProplem;
        /**
         * Copied from the profile's "UserType"; it is also stored as "Category".
         */
        private int myType;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the waiting layout is visible for
            // the whole request.
            super.onPreExecute();
            //Show Progress Bar while Retriving data.
            awiat_layout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... uri) {

            HttpParams httpParams = new BasicHttpParams();
            // Connecting may take up to 5000 ms, and waiting for response data up to 15000 ms,
            // before an IOException ends the request.
            int someTimeOutValueInMillis = 5000;
            HttpConnectionParams.setConnectionTimeout(httpParams, someTimeOutValueInMillis);
            HttpConnectionParams.setSoTimeout(httpParams,15000);
            HttpClient httpclient = new DefaultHttpClient(httpParams);
            HttpResponse response;
            String responseString = null;
            try {



                //Parameter in the Get Request
                HttpGet request = new HttpGet(uri[0]);
                // Basic auth value is "email:password" Base64-encoded with NO_WRAP so the header
                // has no newline; for example, "a:b" becomes "YTpi".
                String base = userEmail + ":" + userPassword;
                Log.v("Loging",userEmail);
                request.addHeader("Authorization", "Basic " +
                        Base64.encodeToString(base.getBytes(), Base64.NO_WRAP).toString());
                response = httpclient.execute(request);
                StatusLine statusLine = response.getStatusLine();

                // Only a 200 stores the body; any other status returns an empty string, which
                // onPostExecute treats as a rejected sign-in.
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    // toString uses the platform default charset to turn the body bytes into text.
                    responseString = out.toString();
                    out.close();
                    Log.v("Response", responseString);
                    IsStreamed = true;
                }
                else{
                    //Closes the connection.
                    response.getEntity().getContent().close();
                    // Empty rather than null, so onPostExecute clears the saved credentials
                    // instead of only showing the error.
                    responseString = "";
                    // Appending "" turns a null reason phrase into the text "null".
                    myProplem = statusLine.getReasonPhrase() + "";
                    Log.v("ActualErrorInBeginIs", statusLine.getStatusCode() + " ");
                    IsStreamed = false;

                }
            } catch (ClientProtocolException e) {
                // ClientProtocolException extends IOException, so it has to be caught first; in
                // both catches responseString stays null and IsStreamed keeps its earlier value.
                myProplem = e.getMessage();
                Log.v("ClientProtocolException", e.getMessage());
            } catch (IOException e) {
                // Appends to the current value, which is still null at this point unless set
                // earlier, so the toast text starts with "null ".
                myProplem = myProplem + " " + e.getMessage();
                Log.v("IOException", e.getMessage());
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);


            // Null means the request threw; an empty string means a non-200 reply; anything else
            // with IsStreamed set is the profile body.
            if (result != null){
                if(IsStreamed){
                    try {

                        // A missing key in any get call below throws JSONException; the catch only
                        // logs it, so no screen opens, although preference writes already done are
                        // kept.
                        JSONObject jsonobject = new JSONObject(result);
                        setJsonObject(jsonobject);

                        myType = jsonobject.getInt("UserType");
                        isOwner = jsonobject.getBoolean("IsOwner");
                        isKennel = jsonobject.getBoolean("IsKennel");
                        isVet = jsonobject.getBoolean("IsVet");
                        Log.v("MyNameInBeggining", jsonobject.getString("Name") + "");
                        MyName = jsonobject.getString("Name");
                        Log.v("isOwner", isOwner.toString());
                        Log.v("isKennel", isKennel.toString());
                        Log.v("isVet", isVet.toString());
                        Log.v("LoginAutomatic", result);

                        // The raw profile JSON is cached for other screens, together with the
                        // name, picture path and user type as "Category".
                        sharedpreferences.edit().putString("UserData", result).apply();
                        sharedpreferences.edit().putString("UserName",MyName).apply();
                        sharedpreferences.edit().putString("ProfileImagePath",(jsonobject.getString("ProfilePicPath"))).apply();
                        sharedpreferences.edit().putInt("Category",(jsonobject.getInt("UserType"))).apply();


                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putInt("Category",myType);
                        editor.apply();
                        //For Main Page Controling
                        Intent intent = new Intent(BeginPage.this,HostActivity.class);
                        // NEW_TASK with CLEAR_TASK clears this task before HostActivity starts, so
                        // Back does not return to this screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);





                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    // Non-200 path: the server rejected or failed the request.
                    Toast.makeText(BeginPage.this.getApplicationContext(),myProplem, Toast.LENGTH_LONG).show();
                    Toast.makeText(BeginPage.this.getApplicationContext(),"Switching to manual signing in page." , Toast.LENGTH_LONG).show();
                    // Clearing both values makes the next launch skip auto sign-in and take the
                    // timer branch in onCreate.
                    sharedpreferences.edit().putString("UserMail", "").putString("UserPassword","").apply();
                    Intent openloginPage = new Intent(BeginPage.this, LoginPage.class);
                    openloginPage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(openloginPage);
                    overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                    finish();
                }
            }
            else{
                // Request threw, for example on a timeout; the stored credentials are kept, so the
                // next launch tries automatic sign-in again.
                Toast.makeText(BeginPage.this.getApplicationContext(),myProplem, Toast.LENGTH_LONG).show();
                Toast.makeText(BeginPage.this.getApplicationContext(),"Switching to manual signing in page." , Toast.LENGTH_LONG).show();
                Intent openloginPage = new Intent(BeginPage.this, LoginPage.class);
                openloginPage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(openloginPage);
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                finish();
            }
            //Hide the Progress Bar.
            awiat_layout.setVisibility(View.INVISIBLE);
        }





    }

    //TO Retrieve Profile picture
    private class GetProfilePicData extends AsyncTask<String, Void, Bitmap> {
        /**
         * Account kind: 0 owner, 1 vet, 2 kennel, matching the branches in onPostExecute.
         */
        private int myType;
        /**
         * 0 means the user's own picture; 1 and 2 mean the second, vet or kennel, picture that
         * follows it.
         */
        private int forWho;
        public GetProfilePicData(int type,int forwho) {
            super();
            myType = type;
            forWho = forwho;
            Log.v("typeInImage" , myType + "");
        }

        @Override
        protected Bitmap doInBackground(String... uri) {

            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response = null;
            Bitmap bitmap = null;
            try {
                // Unlike GetData, this client sets no timeouts and sends no Authorization header.
                response = httpclient.execute(new HttpGet(uri[0]));
                StatusLine statusLine = response.getStatusLine();

                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    byte[] bitmapdata = out.toByteArray();
                    // Returns null for bytes that are not a decodable image, which leads to the
                    // no-network toast in onPostExecute.
                    bitmap=BitmapFactory.decodeByteArray(bitmapdata, 0, bitmapdata.length);
                    out.close();
                } else {
                    //Closes the connection.
                    response.getEntity().getContent().close();
                }
            } catch (ClientProtocolException e) {
                Log.e("erro1",e.getMessage());
            } catch (IOException e) {
                Log.e("erro2",e.getMessage());
            }

            return bitmap;
        }


        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);


            if (result != null){
                // Pictures are kept in preferences as Base64 text so other screens can rebuild
                // them with StringToBitMap.
                String pic = BitMapToString(result);
                SharedPreferences.Editor editor = sharedpreferences.edit();

                // A type and target pair matching none of these branches, such as (0,1), drops the
                // bitmap and does nothing.
                if (myType == 0 && forWho==0) {//Owner
                    editor.putString("UserPic", pic);
                    editor.apply();

                    // "Category" defaults to 0 here, so a missing value is treated as an owner and
                    // opens HostActivity.
                    if (sharedpreferences.getInt("Category",0) == 0) {
                        //For Main Page Controling
                        Intent intent = new Intent(BeginPage.this,HostActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                    }
                }else if (myType == 1 && forWho == 0) { // Vet
                    editor.putString("UserPic", pic);
                    editor.apply();
                    try {
                        // Reads from the profile stored by GetData; the nested "VetData" object
                        // must be present or the JSONException is only printed and no second
                        // download starts.
                        String vetPicPath = getJsonObject().getJSONObject("VetData").getString("ProfilePicPath");
                        // Chains the vet picture download; its onPostExecute takes the (1,1)
                        // branch, which stores "VetPic" and then opens HostActivity.
                        new GetProfilePicData(1,1).execute("http://service.example/UploadFiles/original/"+vetPicPath);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }else if (myType == 1 && forWho == 1) { // Vet Pic
                    editor.putString("VetPic", pic);
                    editor.apply();


                    // HostActivity opens only after the second picture arrives and only when the
                    // stored category is vet.
                    if (sharedpreferences.getInt("Category",0) == 1) {
                        //For Main Page Controling
                        Intent intent = new Intent(BeginPage.this,HostActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                    }

                }else if (myType == 2 && forWho==0) {
                    // Kennel
                    editor.putString("UserPic", pic);
                    editor.apply();

                    try {
                        // Same chaining as the vet case, using "KennelData" and the (2,2) branch.
                        String kennelPicPath = getJsonObject().getJSONObject("KennelData").getString("ProfilePicPath");
                        new GetProfilePicData(2,2).execute("http://service.example/UploadFiles/original/"+kennelPicPath);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }else if (myType == 2 && forWho==2) {
                    //Kennel Pic
                    editor.putString("KennelPic", pic);
                    editor.apply();


                    // For kennel accounts, the host screen starts only after both pictures are
                    // stored.
                    if (sharedpreferences.getInt("Category",0) == 2) {
                        //For Main Page Controling
                        Intent intent = new Intent(BeginPage.this,HostActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                    }
                }

            }
            else{
                // Also shown for a non-200 reply or an undecodable image, since all three produce
                // a null bitmap.
                Toast.makeText(BeginPage.this.getApplicationContext(),"No Network avilable", Toast.LENGTH_LONG).show();
            }

        }
    }
}
