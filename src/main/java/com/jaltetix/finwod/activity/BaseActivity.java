/*
 * Base screen for the app's activities: it removes the title bar, switches to full screen when
 * Config asks for it, and reports each resume and pause to the StatService analytics library.
 * redirectActivity opens another screen.
 */
package com.jaltetix.finwod.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;
import com.jaltetix.finwod.Config;
import com.jaltetix.finwod.R;

public class BaseActivity extends Activity {
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content view is set, so subclasses call
        // setContentView only after super.onCreate returns.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(Config.isFullScreen()) {  
        	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
        			WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        }
    }
	
	public void setAdView() {
		  LinearLayout layout = (LinearLayout)findViewById(R.id.adsLayout);
	 }
	
	@Override
	public void onResume() {
	    super.onResume();
	    StatService.onResume(this);
	}
	@Override
	public void onPause() {
	    super.onPause();
	    StatService.onPause(this);
	}
	
	public void redirectActivity(Class<?> cls) {
		// Skips the launch when the target is this activity's own class, so the same screen is not
		// stacked on itself.
		if(!this.getClass().equals(cls)) {
			Intent intent =new Intent();
    		intent.setClass(this, cls);
			startActivity(intent);
		}
	}
}
