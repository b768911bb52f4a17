/*
 * Shows a fixed about and privacy text under a custom action bar title. onCreate inflates the
 * layout, sets the bar title, wires the back button and renders one long HTML string into a
 * TextView. Each img tag in that HTML is resolved through the emojiGetter field, which looks up a
 * drawable resource by the tag's src name and gives it bounds. getSpannableString places a
 * drawable inline before a title, with bounds set the same way.
 */
package com.belvevo.android.peter.wagih.aui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

//------------------------------------------------------------------------------
public class AboutActivity extends SherlockFragmentActivity
{
	// Private members
	//--------------------------------------------------------------------------

	// Widgets
	private TextView	textName;
	private TextView	privacyText;

	// Button
	private ImageButton back_btn;


	// Methods
	//--------------------------------------------------------------------------
	
	// Methods - Listeners and callbacks
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		// The action bar shows only the custom view, so the default title and home icon are not
		// drawn; the custom bar layout is set before any views are looked up.
		ActionBar ABS = getSupportActionBar();
		ABS.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		ABS.setCustomView(R.layout.welcome_bar);
		
		textName = (TextView) findViewById(R.id.mytext);
		textName.setText("About");
		// reference back btn and on click go back to history stack
		back_btn = (ImageButton) findViewById(R.id.btn_back);
		// The back button acts like the system back key and then finishes the activity.
		back_btn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				onBackPressed();
				finish();
			}
		});
	    
		    privacyText = (TextView) findViewById(R.id.tv_privacy_policy);
			// Html.fromHtml turns the markup into styled text and calls emojiGetter once per img
			// tag with its src value, here ic_launcher, to get the drawable drawn in place. The
			// null last argument means no custom tag handler, so tags fromHtml does not support
			// are dropped while their inner text stays. Newline characters in the string give no
			// line break in HTML; breaks come only from the p, br and heading tags.
			privacyText.setText(Html.fromHtml("<span><h1> Dogs Talk <img src=\"ic_launcher\"/></h1><span> \n <p> <small> Released and powered by <b>“EXAMPLE MOBILE LTD”</b></small></p>" +
					"<p><b>Developed by EXAMPLE MOBILE LTD<span><img src=\"ic_launcher\"/></span>Mobile Applications department.</b></p>\n" +
					"<p><small> “Dogs Talk” is a social network application that includes only Dog&apos;s Lovers,  Dog owners, Vets and Breeders. You may wish to " +
					"share your experience with your dogs by word or pictures or even a small movie, or maybe you wish to get advice from a professional’s people in dogs breeding filled " +
					"or get instant help about your dog illness/condition.</small>\n" +
					"<small>“Dogs Talk” application help you to accomplish all that and it also connect all dogs lover for better experiences for their Dog’s life and for them self’s too </small></p>\n" +
					"<h2>Privacy Policy:</h2><br><b> Last updated: October 1, 2014.</b><br>"+
					"<p><small>Dogs talk, Our Company <b>“EXAMPLE MOBILE LTD”</b> operates the http://pet-forum.example/ website (the “Service”).<br>This page informs you of our policies regarding the collection, use and disclosure of "+
					"Personal Information when you use our Service.<br>We will not use or share your information with anyone except as described in this Privacy Policy.<br>We use your Personal Information "+
					"for providing and improving the Service.<br>By using the Service, you agree to the collection and use of information in accordance with this policy.<br>Unless otherwise "+
					"defined in this Privacy Policy, terms used in this Privacy Policy have the same meanings as in our Terms and Conditions, accessible at http://pet-forum.example/.</small></p>"+

					"<br><h4> Information Collection And Use: </h4><p><small>While using our Service, we may ask you to provide us with certain personally identifiable "+
					"information that can be used to contact or identify you. Personally identifiable information may include, but is not limited to, your email address, name, "+
					"postal address and other information (“Personal Information”). </small></p>"+
					"<h4> Log Data: </h4><p><small> We collect information that your browser sends whenever you visit our Service (“Log Data”). "+
					"This Log Data may include information such as your mobile device Internet Protocol (“IP”) address, browser type, browser version,"+
					" the pages of our Service that you visit, the time and date of your visit, the time spent on those pages and other statistics.</small></p>"+
					"<h4> Service Providers: </h4><p><small>We may employ third party companies and individuals to facilitate our Service, "+
					"to provide the Service on our behalf, to perform Service-related services or to assist us in analyzing how our Service is used."+
					"These third parties have access to your Personal Information only to perform these tasks on our behalf and are obligated not to "+
					"disclose or use it for any other purpose </small></p>"+
					"<h4> Security: </h4><p><small>The security of your Personal Information is important to us, but remember that no method of transmission "+
					"over the Internet, or method of electronic storage is 100% secure. While we strive to use commercially acceptable means to protect your "+
					"Personal Information, we cannot guarantee its absolute security.</small></p>"+
					"<h4> Links To Other Sites: </h4><p><small>Our Service may contain links to other sites that are not operated by us. If you click on a third "+
					"party link, you will be directed to that third party&apos;s site. We strongly advise you to review the Privacy Policy of every site you visit."+
					"We have no control over, and assume no responsibility for the content, privacy policies or practices of any third party sites or services.</p></small>"+
					"<h4> Children&apos;s Privacy: </h4><p><small>Our Service does not address anyone under the age of 13 (“Children”)."+
					"We do not knowingly collect personally identifiable information from children under 13. If you are a parent or guardian"+
					" and you are aware that your Children has provided us with Personal Information, please contact us. If we discover that "+
					"a Children under 13 has provided us with Personal Information, we will delete such information from our servers immediately.</p></small>"+
					"<h4> Changes To This Privacy Policy: </h4><p><small>We may update our Privacy Policy from time to time. We will notify you of any "+
					"changes by posting the new Privacy Policy on this page.You are advised to review this Privacy Policy periodically for any changes."+
					" Changes to this Privacy Policy are effective when they are posted on this page.</p></small>"+
					"<h4>Copyrighted content:</h4><p><small>“Dogs talk” Is a social network. Every user is responsible of making sure that the content "+
					"he is posting is free for distribution. The user must also include the reference(s) if needed in case the owner of the content demanded so. "+
					"In case you found your copyrighted material on “Dogs talk”  please let us know and we will take immediate actions.</p></small>"+

					"<h4>Contact Us:</h4><p><small>If you have any questions about this Privacy Policy, please contact us at : info@pet-forum.example</p></small>",
					emojiGetter, null));
			
	}


	// Method - Internal helpers
	private Html.ImageGetter emojiGetter = new Html.ImageGetter() 
	{
		// Turns an img src name into a drawable resource id in this app's package. A name with no
		// matching drawable yields id 0, which getDrawable rejects with
		// Resources.NotFoundException, so every src in the HTML must name an existing drawable.
		// The suppression covers the single-argument getDrawable, which newer platform versions
		// deprecate.
		@SuppressWarnings("deprecation")
		@Override
		public Drawable getDrawable(String source) 
		{
			int resId = getResources().getIdentifier(source, "drawable",
					getPackageName());
			Drawable d = getResources().getDrawable(resId);
			int x=d.getIntrinsicWidth() * 2;
			int y=d.getIntrinsicHeight() * 2;
			Log.v("BoundryIntersict X and Y", d.getIntrinsicWidth() + ", "+d.getIntrinsicHeight());
			// Bounds are required because the inline image is drawn within them; with this call
			// the icon keeps its intrinsic size, e.g. a 48 by 48 pixel icon spans 0,0 to 48,48.
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			return d;
		}
	};
	/**
	 * Builds a label whose first character is drawn as the given drawable. The title gets two
	 * leading spaces, the span covers index 0 only, and the second space separates the image from
	 * the text. For title Home the text is two spaces then Home, with the image at position 0.
	 * ALIGN_BASELINE puts the bottom of the image on the text baseline rather than on the bottom
	 * of the line.
	 */
	private SpannableString getSpannableString(int drawableResId, String title) 
	{
        Drawable d = getResources().getDrawable(drawableResId);
        SpannableString spannableString = new SpannableString("  " + title);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
        // SPAN_INCLUSIVE_INCLUSIVE makes the span grow to cover any text later inserted at either
        // of its ends.
        spannableString.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }

}
