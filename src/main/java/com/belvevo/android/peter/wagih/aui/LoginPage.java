/*
 * Sign-in screen that exchanges the typed email and password for the user's profile and stores the
 * result for the rest of the app. The sign-in button builds the login URL from the URI-encoded
 * email and password and runs LoginData. That task shows a progress dialog, sends an authenticated
 * GET and, on a 200 response, saves UserId, UserName, Category and ProfileImagePath to the default
 * shared preferences. Its onPostExecute either saves the credentials and raw user JSON and opens
 * HostActivity, or turns the failure into a toast. GetProfileImageData and the Base64 bitmap
 * helpers cache a downloaded image under a preference key chosen by account type.
 */
package com.belvevo.android.peter.wagih.aui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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
import org.json.JSONException;
import org.json.JSONObject;

public class LoginPage extends Activity {

	EditText email;
	EditText password;
	TextView tv_signinfail;
	SharedPreferences spref;
	/**
	 * Base login endpoint; Url is this plus "/email/password" path segments built in the sign-in
	 * click handler.
	 */
	String Urlshort = "https://api.petsocial.example/SocialService.svc/login";
	String Url;
	String emailurl;
	String passwordurl;
	public String getUrlshort() {
		return Urlshort;
	}
	public void setUrlshort(String urlshort) {
		Urlshort = urlshort;
	}
	public String getUrl() {
		return Url;
	}
	public void setUrl(String url) {
		Url = url;
	}
	public TextView getTv_signinfail() {
		return tv_signinfail;
	}
	public void setTv_signinfail(TextView tv_signinfail) {
		this.tv_signinfail = tv_signinfail;
	}
	public EditText getEmail() {
		return email;
	}
	public void setEmail(EditText email) {
		this.email = email;
	}
	public EditText getPassword() {
		return password;
	}
	public void setPassword(EditText password) {
		this.password = password;
	}
	public String getEmailurl() {
		return emailurl;
	}
	public void setEmailurl(String emailurl) {
		this.emailurl = emailurl;
	}
	public String getPasswordurl() {
		return passwordurl;
	}
	public void setPasswordurl(String passwordurl) {
		this.passwordurl = passwordurl;
	}
	/**
	 * Static, so it outlives this activity instance; it is replaced with a new User on each 200
	 * login response.
	 */
	private static User userData;
	public static User getUserData() {
		return userData;
	}

	/**
	 * Account type code, 0 for owner, 1 for vet and 2 for kennel, saved under "Category" and read
	 * by the menu fragment.
	 */
	private int categorey;
	public static Bitmap profileImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_page);
		
		email = (EditText) findViewById(R.id.edt_username);
		password = (EditText) findViewById(R.id.edt_password);
		tv_signinfail = (TextView) findViewById(R.id.tv_signinfail);
		// The failure message stays hidden until a sign-in attempt with an empty field.
		tv_signinfail.setVisibility(TextView.INVISIBLE);
		
		
		spref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		Button btn_signup = (Button) findViewById(R.id.btn_signup);
		btn_signup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginPage.this,SignUpWelcomePage.class);
				startActivity(intent);
			}
		});
		
		Button btn_signin = (Button) findViewById(R.id.btn_signin);
		btn_signin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// check if email and password were entered before making valid login.
				if (email.getText().length() > 0
						&& password.getText().length() > 0) {
					// send login request with current data
					emailurl = "/" + Uri.encode(email.getText().toString());
					passwordurl = "/" + Uri.encode(password.getText().toString());
					// For example, the base URL plus "/a%40b.com/pass1".
					Url = Urlshort + emailurl +passwordurl;
					new LoginData().execute(Url);
				} else {
					// Invalid login, show toast and message
					Toast.makeText(LoginPage.this,
							"The email or password are invalid.",
							Toast.LENGTH_LONG).show();
					tv_signinfail.setVisibility(TextView.VISIBLE);
				}
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Hides the failure message on leaving, so it is not still visible when the user comes
		// back.
		tv_signinfail.setVisibility(TextView.INVISIBLE);
	}
	/**
	 * PNG is lossless, so the quality value 100 has no effect. Base64.DEFAULT adds line breaks,
	 * which Base64.decode in StringToBitMap accepts when turning the string back into a bitmap.
	 */
	public String BitMapToString(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] b = baos.toByteArray();
		String temp = Base64.encodeToString(b, Base64.DEFAULT);
		return temp;
	}

	/**
	 * Returns null on invalid Base64. BitmapFactory also returns null when the bytes are not an
	 * image.
	 */
	public Bitmap StringToBitMap(String encodedString) {
		try {
			byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
			Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0,
					encodeByte.length);
			return bitmap;
		} catch (Exception e) {
			e.getMessage();
			return null;
		}
	}

	private class GetProfileImageData extends AsyncTask<String, Void, Bitmap> {

		/**
		 * Chooses the preference key: 0 is "UserPic", 1 is "VetPic" and 2 is "KennelPic"; any
		 * other value stores nothing.
		 */
		private int myType;

		public GetProfileImageData(int type) {
			myType = type;
		}

		@Override
		protected Bitmap doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			Bitmap bitmap = null;
			try {
				HttpGet request = new HttpGet(uri[0]);
				response = httpclient.execute(request);
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					byte[] bitmapdata = out.toByteArray();
					bitmap = BitmapFactory.decodeByteArray(bitmapdata, 0,
							bitmapdata.length);
					out.close();
				} else {
					// Closes the connection.
					response.getEntity().getContent().close();
				}
			} catch (Exception e) {
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (result != null) {
				if (myType == 0)
					spref.edit().putString("UserPic", BitMapToString(result))
							.apply();
				else if (myType == 1)
					spref.edit().putString("VetPic", BitMapToString(result))
							.apply();
				else if (myType == 2)
					spref.edit().putString("KennelPic", BitMapToString(result))
							.apply();
			}

		}
	}

	private class LoginData extends AsyncTask<String, String, String> {
		/**
		 * Created with the task, shown in onPreExecute and dismissed in onPostExecute on both the
		 * success and the failure branch.
		 */
		ProgressDialog dialog = new ProgressDialog(LoginPage.this);
		/**
		 * Message of the caught exception; onPostExecute reads it only when the result is null.
		 */
		private String error;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("Signing In, Please wait for data to load.");
			dialog.show();
		}

		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			try {
				HttpGet request = new HttpGet(uri[0]);
				// The same email and password sent in the URL path are also sent as the Basic auth
				// header.
				String credentials = email.getText().toString() + ":"
						+ password.getText().toString();
				
				request.addHeader("Authorization","Basic "+ Base64.encodeToString(credentials.getBytes(),Base64.NO_WRAP).toString());
				response = httpclient.execute(request);
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					responseString = out.toString();
					out.close();
					if (responseString != null) {

						userData = new User();
						// Parsing runs on the background thread; a missing Id or Name throws
						// JSONException, which is stored in error.
						JSONObject jsonobject = new JSONObject(responseString);
						SharedPreferences.Editor editor = spref.edit();
						int userId = jsonobject.getInt("Id");
						String userName = jsonobject.getString("Name");
						editor.putInt("UserId", userId)
								.putString("UserName", userName).apply();
						try {
							// IsOwner is checked first, so an account flagged both owner and vet
							// gets 0. A missing flag throws and skips the Category write, keeping
							// any earlier value.
							if (jsonobject.getBoolean("IsOwner")) {
								// Owner
								categorey = 0;
							} else if (jsonobject.getBoolean("IsVet")) {
								// Vet
								categorey = 1;
							} else {
								// Kennel
								categorey = 2;
							}
							SharedPreferences.Editor editor2 = spref.edit();
							editor2.putInt("Category", categorey).apply();
						} catch (Exception e) {
						}
						try {
							SharedPreferences.Editor editor1 = spref.edit();
							// A missing ProfilePicPath is ignored, leaving any earlier stored path
							// in place.
							editor1.putString("ProfileImagePath", jsonobject.getString("ProfilePicPath")).apply();
						} catch (Exception e) {
						}

					} else {
						response.getEntity().getContent().close();
					}
				} else {
					// Closes the connection.
					response.getEntity().getContent().close();
					// A non-200 status becomes an IOException carrying the reason phrase, e.g. 401
					// gives "Unauthorized", which onPostExecute turns into "Invalid mail or
					// password.".
					throw new IOException(statusLine.getReasonPhrase());
				}

			} catch (ClientProtocolException e) {
				error = e.getLocalizedMessage();
			} catch (IOException e) {
				error = e.getLocalizedMessage();
			} catch (JSONException e) {
				error = e.getLocalizedMessage();
			}
			// Null whenever the request did not return 200; onPostExecute uses null versus
			// non-null to choose between its two branches.
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					// A body containing "Error" is shown as a toast instead of completing sign-in.
					if (!result.contains("Error")) {
						// LikesPage reads UserMail and UserPassword for its Basic auth header, and
						// MenuSliderFragment reads UserData for the profile picture path.
						spref.edit()
								.putString("UserMail", email.getText().toString())
								.apply();
						spref.edit()
								.putString("UserPassword",
										password.getText().toString()).apply();
						spref.edit()
						.putString("UserData", result)
						.apply();

						Intent intent = new Intent(LoginPage.this,
								HostActivity.class);
						// Clearing the task makes HostActivity the new root, so pressing Back does
						// not return to this login screen.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivityForResult(intent, 0);
						overridePendingTransition(R.anim.slide_in,
								R.anim.slide_out);
					} else {
						Toast.makeText(
								LoginPage.this,
								result,
								Toast.LENGTH_SHORT).show();
					}
					dialog.dismiss();
				} else {
					// Known messages get friendlier text: a 401 reason phrase, or a failed host
					// lookup, whose message contains "Unable to resolve" when there is no
					// connection.
					if (error != null && error != "") {
						if (error.contains("Unauthorized")) {
							Toast.makeText(LoginPage.this,
									"Invalid mail or password.",
									Toast.LENGTH_LONG).show();
						} else if (error.contains("Unable to resolve")) {
							Toast.makeText(
									LoginPage.this,
									"Unable to connect to the server, Check your internet connection.",
									Toast.LENGTH_LONG).show();
						}
						else
							Toast.makeText(LoginPage.this, error,
									Toast.LENGTH_LONG).show();
					} else {
						// Shown when the request failed but no message was captured.
						Toast.makeText(LoginPage.this,
								"Check your internet connection",
								Toast.LENGTH_LONG).show();
					}
					dialog.dismiss();

				}
			} catch (Exception e) {
				Log.e("LoginError", e.getMessage());
			}
		}

	}

}
