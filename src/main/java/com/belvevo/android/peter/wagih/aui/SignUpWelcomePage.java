/*
 * Sign-up welcome screen that shows a custom action bar with a welcome title and three role
 * buttons. Each role button opens OwnerRegister, and only the integer Category extra differs
 * between them. A back button returns to LoginPage and closes this page.
 */
package com.belvevo.android.peter.wagih.aui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;

public class SignUpWelcomePage extends SherlockActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup_welcomepage);

		ActionBar ABS = getSupportActionBar();
        // Passing only DISPLAY_SHOW_CUSTOM replaces every other display option, so the bar shows
        // just the custom view set on the next line.
        ABS.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ABS.setCustomView(R.layout.welcome_bar);
        TextView myTextView = (TextView)findViewById(R.id.mytext);
        myTextView.setText(R.string.Welcoming);
        
        ImageButton btn_back= (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
     	
        	@Override
            public void onClick(View v) 
            {
        		Intent intent= new Intent(SignUpWelcomePage.this,LoginPage.class);
        		startActivity(intent);
				// finish() removes this page, so Back from the login page does not come back here.
				finish();
				
            }
        });
 		
    	ImageButton imagebtn_Owner= (ImageButton) findViewById(R.id.Imagebtn_owner);
        imagebtn_Owner.setOnClickListener(new View.OnClickListener() {
     	
        	@Override
            public void onClick(View v) 
            {
        		
        		Intent intent= new Intent(SignUpWelcomePage.this,OwnerRegister.class);
        		// Category 0 is sent for the owner button. The role buttons do not finish this
        		// activity, so Back from registration returns to this page.
        		intent.putExtra("Category", 0);
        		startActivity(intent);
				
            }
        });
        
        ImageButton imagebtn_Vet= (ImageButton) findViewById(R.id.Imagebtn_vet);
        imagebtn_Vet.setOnClickListener(new View.OnClickListener() {
     	
        	@Override
            public void onClick(View v) 
            {
        		
        		Intent intent= new Intent(SignUpWelcomePage.this,OwnerRegister.class);
        		// Category 1 is sent for the vet button.
        		intent.putExtra("Category", 1);
        		startActivity(intent);
				
            }
        });
        
        ImageButton imagebtn_Breeder= (ImageButton) findViewById(R.id.Imagebtn_breeder);
        imagebtn_Breeder.setOnClickListener(new View.OnClickListener() {
     	
        	@Override
            public void onClick(View v) 
            {
        		
        		Intent intent= new Intent(SignUpWelcomePage.this,OwnerRegister.class);
        		// Category 2 is sent for the breeder button.
        		intent.putExtra("Category", 2);
        		startActivity(intent);
				
            }
        });

	}

}
