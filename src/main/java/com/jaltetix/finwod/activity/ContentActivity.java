/*
 * Shows one item from MainActivity.talkList in a WebView and lets the user step to the previous or
 * next item, wrapping around at both ends. The position in the shared list is kept in index, which
 * both setIndexView and httpComment read. Every view, prev or next move posts a comment record to
 * the server on a background thread, with the move's label, the item's id and title, and device
 * details. A dialog of floating keywords can also collect a free-text label and post it the same
 * way.
 */
package com.jaltetix.finwod.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jaltetix.finwod.Config;
import com.jaltetix.finwod.R;
import com.jaltetix.finwod.util.HttpUtils;
import com.jaltetix.finwod.util.ToastUtil;
import com.jaltetix.finwod.view.KeywordsFlow;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentActivity  extends BaseActivity{
	/**
	 * Position in MainActivity.talkList of the item on screen; it is read from the launching
	 * Intent and changed by the prev and next buttons.
	 */
	Integer index;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content);
        setAdView();
        
        RadioButton btnPrev = (RadioButton)findViewById(R.id.radio_prev);
        btnPrev.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v) {
        		int count = MainActivity.talkList.size();
        		index --;
        		// Wraps to the last item: with 5 items, stepping back from 0 gives -1, which
        		// becomes 4.
        		if(index<0)index = count-1;
        		setIndexView(index);
        		httpComment("prev");
        	}
        }); 
        
        RadioButton btnNext = (RadioButton)findViewById(R.id.radio_next);
        btnNext.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v) {
        		int count = MainActivity.talkList.size();
        		index ++;
        		// Wraps to the first item: with 5 items, stepping forward from 4 gives 5, which
        		// becomes 0.
        		if(index>=count)index = 0;
        		setIndexView(index);
        		httpComment("next");
        	}
        }); 
      
		 // The Intent must carry an "index" extra, and it must be read before setIndexView and
		 // httpComment, since both use this field.
		 index = (Integer)getIntent().getExtras().get("index");
		 
		 setIndexView(index);
		 httpComment("view");
  
    }
    public void setIndexView(Integer i)
    {
    	// Reads the item at position i; only its "id" is used, to build the page address.
    	JSONObject obj = MainActivity.talkList.get(i);
    	WebView wv = (WebView) findViewById(R.id.content);
    	
	    wv.getSettings().setJavaScriptEnabled(true);
	    wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Returning true stops the WebView from following links, so a tapped link leaves the
        // current page in place.
        wv.setWebViewClient(new WebViewClient(){
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		return true;
            }
        });
        wv.setWebChromeClient(new WebChromeClient(){
        	public void onProgressChanged(WebView view, int progress) {
        		super.onProgressChanged(view, progress);
            }
        });
        try {
			// Loads the words page for this item by appending its id as a query parameter; if the
			// id cannot be read, the JSONException is printed and nothing new loads.
			loadurl(wv, Config.getWordsViewUrl()+"?id="+obj.get("id")); 
		} catch (JSONException e) {
			e.printStackTrace();
		}
    } 
    /**
     * Hands the load to the UI thread, so this can be called from any thread.
     */
    public void loadurl(final WebView view,final String url){
        // A WebView is only to be called on the UI thread.
        runOnUiThread(new Runnable(){
        	@Override
			public void run() {
                view.loadUrl(url);
			}
        });
    }
	
	private void showCommentDialog() {
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle(getString(R.string.main_label));
		View v = this.getLayoutInflater().inflate(R.layout.comment, null);
		final KeywordsFlow keywordsFlow = (KeywordsFlow) v.findViewById(R.id.keywordsFlow);
        final EditText labelText = (EditText) v.findViewById(R.id.labelText);
         
        // The keywords are set and then fed to the flow, and go2Show starts the animation.
        keywordsFlow.setKeywords(Config.wordsKey);
        keywordsFlow.setDuration(800l);
		
        keywordsFlow.feedKeywordsFlow(Config.wordsKey);
        keywordsFlow.go2Show(1);
        
        keywordsFlow.setOnItemClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Only taps on text views add a word, appended with a trailing space so that
				// several picked words stay apart.
				if(v instanceof TextView){
					String keyword = String.valueOf(((TextView)v).getText());
					labelText.append(keyword + " ");
				}
			}
        });
        
		builer.setView(v);
		builer.setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener(){

			public void onClick(DialogInterface dialog, int which) {
				String keyword = String.valueOf(labelText.getText());
				// An empty label only shows a toast, and the dialog stays open; a non-empty one is
				// posted and the dialog closes.
				if(keyword==null||"".equals(keyword)){
					ToastUtil.showMessage(ContentActivity.this, R.string.toast_input_label);
				}else{
					try {
						httpComment(keyword);  
					} catch (Exception e) {
						e.printStackTrace();
					}  
					dialog.dismiss();
				}
			}
		});
		builer.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}			
		});
		 
		AlertDialog commentDialog = builer.create();
		commentDialog.show();
	}
	
	/**
	 * Builds a comment record for the item at index, not at a passed position, so index must
	 * already point at the item shown.
	 */
	public void httpComment(final String label) {

		final Map<String, String> params = new HashMap<String, String>();
		String id ="",title="";
		try {
			// If "id" or "title" is missing, the JSONException is printed and the empty strings
			// set above are sent instead.
			id = MainActivity.talkList.get(index).get("id").toString();
			title = MainActivity.talkList.get(index).get("title").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		
		params.put("commentId", id);
		params.put("commentType", "words");
		params.put("commentInfo", title);
		params.put("label", label);
		 
		// Device model, SDK level, release and manufacturer, joined into one comma-separated
		// string.
		String phoneInfo = " MODEL: " + Build.MODEL; 
		phoneInfo += ",SDK: " + Build.VERSION.SDK; 
		phoneInfo += ",VERSION.RELEASE: " + Build.VERSION.RELEASE; 
		phoneInfo += ",MANUFACTURER: " + Build.MANUFACTURER; 
		
		params.put("phoneInfo", phoneInfo);
		// The device identifier from the telephony service is sent as deviceId with every record.
		params.put("deviceId", ((TelephonyManager)
				getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
		
		Runnable runnabl = new Runnable() {
		    @Override  
		    public void run() {
				try {
					HttpUtils.post(Config.getAddCommentUrl(), params);
				} catch (Exception ex) {
					ex.printStackTrace();
				} 
		    }
		};
		// Sent on its own thread, since the network may not be used on the UI thread.
		new Thread(runnabl).start();
	}
}
