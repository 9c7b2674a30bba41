/*
 * Shows a full-screen guide gallery whose pages come from GalleryAdapter, and is left through
 * either the close image or the back key. Both exits run the same steps: read the first-init flag
 * from PreferencesUtils, open MainActivity when it is true, then finish this screen. The flag is
 * only read here, never changed.
 */
package com.dorvarix.android.flip.ez.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dorvarix.android.ezone.R;
import com.dorvarix.android.flip.ez.adapter.GalleryAdapter;
import com.dorvarix.android.flip.ez.util.PreferencesUtils;
import com.dorvarix.android.flip.ez.widget.GuidelineGallery;

public class StartupMenuActivity extends Activity{
	
	public static int screenWidth;
	public static int screenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_startup_menu);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// The gallery id comes from the gallery library's R class, not the app's R used for the
		// layout and the close button.
		GuidelineGallery mygallery = (GuidelineGallery)findViewById(com.dorvarix.flip.gallery.R.id.mygallery);
		mygallery.setVerticalFadingEdgeEnabled(false);//水平滚动的时候关闭边上的阴影
		mygallery.setHorizontalFadingEdgeEnabled(false);
		mygallery.setAdapter(new GalleryAdapter(this));
		
		ImageView closeButton = (ImageView) findViewById(R.id.close_button);
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(StartupMenuActivity.this);
		        Boolean isFirstInit = preferencesUtils.getFirstInit();
		        
		        if(isFirstInit){
		  	        Intent intentLogin = new Intent(StartupMenuActivity.this,MainActivity.class);
		  	        startActivity(intentLogin);
		        }
		        finish();
			}
		});
    }
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent arg1) {
         // Same steps as the close button, so a change to one exit belongs in both.
         if(keyCode==KeyEvent.KEYCODE_BACK) {
       	 PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(this);
	        Boolean isFirstInit = preferencesUtils.getFirstInit();
	        
	        if(isFirstInit){
	  	        Intent intentLogin = new Intent(this,MainActivity.class);
	  	        startActivity(intentLogin);
	        }
	        finish();
        }
         // Returns false for every key, back included, so no key event is reported as consumed
         // here.
         return false;
    }
}
