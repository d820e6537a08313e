/*
 * Shows one large image in a MoveView puzzle and a scrolling strip of more images, fetched from a
 * random-image endpoint into ImageCache. The image passed in the Intent is added to the cache
 * first; a background thread then appends the random list and tells the handler to fill the strip.
 * Picking a strip entry downloads its large version through ImageDownloaderTask, which receives
 * this activity as its PostExecute callback. Each view, like and wallpaper action posts a comment
 * record to the server, and the user can pick a photo from the gallery, compress it and upload it
 * with a name. Background work reaches the UI only through the handler.
 */
package com.jaltetix.finwod.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltetix.finwod.Config;
import com.jaltetix.finwod.ImageCache;
import com.jaltetix.finwod.ImageDownloaderTask;
import com.jaltetix.finwod.ImageInfo;
import com.jaltetix.finwod.PostExecute;
import com.jaltetix.finwod.R;
import com.jaltetix.finwod.adapter.ImageAdapter;
import com.jaltetix.finwod.util.HttpUtils;
import com.jaltetix.finwod.util.ToastUtil;
import com.jaltetix.finwod.util.Utils;
import com.jaltetix.finwod.view.ImageScrollView;
import com.jaltetix.finwod.view.MoveView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageActivity extends BaseActivity implements PostExecute, View.OnClickListener {

	ImageAdapter imageAdapter;
	
	ImageScrollView imageScrollView;
	RelativeLayout	layout;
	MoveView moveView;
	Dialog progressDialog;
	private TextView titleImage ;
	/**
	 * False once loadNextImg has reported that no further images are left.
	 */
	boolean hasNext = true;
	/**
	 * Image currently on show; the strip listeners compare ids with it to skip reloading the same
	 * image.
	 */
	private ImageInfo imageInfo;
	/**
	 * Compressed copy of the photo picked from the gallery; uploadImage sends this file.
	 */
	private File file;

	/**
	 * Values of Message.what sent by the background threads to the handler.
	 */
	public final int GET_INFO_FAIL 	= -1;
	public final int GET_INFO_OK 	= 1;
	public final int POST_IMAGE_OK	= 0;
	
	/**
	 * Created on the UI thread, so it handles messages on that thread, where views may be touched.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The progress dialog is closed for every message, whatever its code.
			if(progressDialog != null)progressDialog.dismiss();
			switch (msg.what) {
			case GET_INFO_FAIL:
				if(progressDialog != null)progressDialog.dismiss();
			break;
			case GET_INFO_OK:
				imageScrollView.initDatas(imageAdapter);
				imageScrollView.notifyCurrentImgChanged();
				if(progressDialog != null)progressDialog.dismiss();
			break;
			case POST_IMAGE_OK:
				layout = (RelativeLayout)findViewById(R.id.layout_photo);
				layout.setVisibility(View.GONE);
				ToastUtil.showMessage(ImageActivity.this, R.string.toast_commit_success);
			break;
			default:
				// Any other code is taken as a string resource id; uploadImage sends
				// R.string.toast_commit_fail this way.
				ToastUtil.showMessage(ImageActivity.this, msg.what);
			break;
			}
		};
	};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image);
        
        titleImage = (TextView) findViewById(R.id.titleImage);
        moveView = (MoveView) findViewById(R.id.moveView);
        
        moveView.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToastUtil.showMessage(ImageActivity.this, imageInfo.getName());
			}
		});
        
        RadioButton radio_upload = (RadioButton)findViewById(R.id.radio_upload);
        radio_upload.setOnClickListener(this); 
        
        RadioButton radio_change = (RadioButton)findViewById(R.id.radio_change);
        radio_change.setOnClickListener(this); 
        
        RadioButton radio_get = (RadioButton)findViewById(R.id.radio_get);
        radio_get.setOnClickListener(this); 
        
        RadioButton radio_like = (RadioButton)findViewById(R.id.radio_like);
        radio_like.setOnClickListener(this); 
        
        RadioButton radio_wallpaper = (RadioButton)findViewById(R.id.radio_wallpaper);
        radio_wallpaper.setOnClickListener(this); 
        
        findViewById(R.id.bt_send).setOnClickListener(new View.OnClickListener(){
            
            public void onClick(View v) {
            	final EditText labelText = (EditText) findViewById(R.id.labelText);
            	String keyword = String.valueOf(labelText.getText());
        		
        		// Starts an upload only when no progress dialog is showing, so a second tap during
        		// an upload does nothing; the handler closes the dialog when the upload ends.
        		if(progressDialog == null || !progressDialog.isShowing()){
    				progressDialog = ProgressDialog.show(ImageActivity.this, "",
    						getString(R.string.dialog_handle), true, false);
        			uploadImage(keyword);
        		}
            	
            }
        });
        
        // The cache is cleared before intentImage adds the passed image, so that image comes first
        // and the random images fetched next are added after it.
        ImageCache.clear();
    	
        intentImage(getIntent());
        
        downImageThread();
        
        this.setAdView();
        
        // Assigned after downImageThread starts, which works because the handler reads it only
        // after onCreate has returned to the UI thread.
        imageScrollView = (ImageScrollView) findViewById(R.id.imageScrollView);
        imageAdapter = new ImageAdapter(this, imageScrollView, ImageCache.getImageList());

		imageScrollView
			.setCurrentImageChangeListener(new ImageScrollView.CurrentImageChangeListener() {
				@Override
				public void onCurrentImgChanged(int position,
						View viewIndicator) {
					
					// Only an image with a different id is downloaded in its large form and marked
					// with the highlight color; picking the image on show does nothing.
					ImageInfo obj = ImageCache.getImageList().get(position);
					if (!obj.getId().equals(imageInfo.getId())) {
						obj.setType("big");
						new ImageDownloaderTask(ImageActivity.this).execute(obj);
						viewIndicator.setBackgroundColor(Color.parseColor("#AA024DA4"));
						imageInfo = obj;
					}
				}
			});
		imageScrollView.setOnItemClickListener(new ImageScrollView.OnItemClickListener() {
			@Override
			public void onClick(View view, int position) {
				ImageInfo obj = ImageCache.getImageList().get(position);
				if (!obj.getId().equals(imageInfo.getId())) {
					obj.setType("big");
					new ImageDownloaderTask(ImageActivity.this).execute(obj);
					view.setBackgroundColor(Color.parseColor("#AA024DA4"));
					imageInfo = obj;
				}
			}
		});
    }
    
    /**
     * Uploads in two steps on a background thread: the file is posted, the "url" field is read
     * from the JSON reply, then name, url and the device id are posted as the image record.
     * Success or failure is reported through the handler.
     */
    public void uploadImage(final String label){
    	
	 	Runnable runnable = new Runnable() {
	    @Override  
	    public void run() {
	    	try {
	    		
	    		String imageJson = HttpUtils.post(Config.getImageUploadUrl(),file);
	    		String imageUrl = new JSONObject(imageJson).getString("url");
	    		
	    		Map<String, String> params = new HashMap<String, String>();
	    		params.put("name", label);
	    		params.put("url", imageUrl);
	    		params.put("label", "");
	    		params.put("username", ((TelephonyManager)
	    				getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
	    		
	    		HttpUtils.post(Config.getImageInputUrl(),params);
	    		handler.sendEmptyMessage(POST_IMAGE_OK);
	    	} catch (Exception ex) {
				ex.printStackTrace();
	    		handler.sendEmptyMessage(R.string.toast_commit_fail);
			} 
	      }
	    };

		Thread thread = new Thread(runnable);
		thread.start();
	}
    
	/**
	 * Sets the bitmap now held by the puzzle view as the wallpaper and reports the result in a
	 * toast.
	 */
	public void setWallpaper(){
		WallpaperManager wallpaperManager = WallpaperManager.getInstance(ImageActivity.this);   
		try {
			wallpaperManager.setBitmap(moveView.getImage());
			ToastUtil.showMessage(ImageActivity.this, R.string.toast_wallpaper_success);
		} catch (IOException ex) {
			ex.printStackTrace();
			ToastUtil.showMessage(ImageActivity.this, R.string.toast_wallpaper_fail);
		}
	}
    
	/**
	 * Every button first hides the upload panel and shows the title; the upload button then hides
	 * the title again.
	 */
	@Override
	public void onClick(View v) {
		Integer viewId = v.getId();
		layout = (RelativeLayout)findViewById(R.id.layout_photo);
		layout.setVisibility(View.GONE);
		titleImage.setVisibility(View.VISIBLE);
		switch (viewId) {
		case R.id.radio_upload:
			titleImage.setVisibility(View.GONE);
			showPickDialog();
			break;
		case R.id.radio_change: 
			// A true result from loadNextImg means the strip has no next image, so hasNext becomes
			// false and a toast says so.
			hasNext = !imageScrollView.loadNextImg();
			if(!hasNext){
				ToastUtil.showMessage(ImageActivity.this, R.string.toast_change_over);
			}else{
				imageScrollView.notifyCurrentImgChanged();
			}
			break;
		case R.id.radio_get: 
			// Restarts the set: the cache is emptied, the strip index reset and a new random list
			// fetched, all behind a progress dialog that the handler closes.
			if(progressDialog == null || !progressDialog.isShowing()){
				progressDialog = ProgressDialog.show(ImageActivity.this, "",
						getString(R.string.dialog_handle), true, false);
				
				ImageCache.clear();
				imageScrollView.initCurrentIndex();
				downImageThread();
			}	
			break;
		case R.id.radio_like:
			// The like is posted first; then, if moveView reports the puzzle unsolved, the image
			// is shuffled and a toast asks for the puzzle first.
			httpComment(getString(R.string.nav_like), imageInfo);
			if(!moveView.isOK()){
				moveView.upsetImage();
				ToastUtil.showMessage(ImageActivity.this, R.string.toast_comment_must_puzzle);
			}
			break;
		case R.id.radio_wallpaper:
			httpComment(getString(R.string.nav_wallpaper), imageInfo);
			this.setWallpaper();
			break;
		default:break;
		}
	}

	/**
	 * Offers only a gallery button; request code 3 is the one onActivityResult handles.
	 */
	public void showPickDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setNegativeButton(R.string.dialog_album,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						Intent intent = new Intent();
						intent.setType("image/*");
						intent.setAction(Intent.ACTION_GET_CONTENT);
						intent.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
						if(progressDialog == null || !progressDialog.isShowing()){
							progressDialog = ProgressDialog.show(ImageActivity.this, "",
									getString(R.string.dialog_handle), true, false);
							startActivityForResult(intent, 3);
						}
					}
				});
		builder.create().show();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The progress dialog opened before the picker is closed for every result, including a
		// cancelled pick.
		if(progressDialog != null)progressDialog.dismiss();

		switch (requestCode) {
		case 3:
			// A cancelled pick gives null data, and nothing further happens.
			if (data != null) {
				Uri uri = data.getData();
				try {
					Bitmap photo = MediaStore.Images.Media.getBitmap(this
							.getContentResolver(), uri);
					
					// Each pick overwrites the same temp.jpg in the app's external directory,
					// which uploadImage later sends.
					file = new File(Config.getExteralDirectory(), "temp.jpg");
					Utils.compressBmpToFile(photo, file);
					
					// layout was found by onClick when the upload button was pressed; showing it
					// opens the name field and send button.
					layout.setVisibility(View.VISIBLE);
					
					Bitmap bm = Utils.compressImageFromFile(file.getAbsolutePath());
					moveView.changeImage(bm);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A cached bitmap is shown at once through postExecute; otherwise the large image is
	 * downloaded and arrives later through the same callback.
	 */
	public void intentImage(Intent intent) {
		Bitmap result;
		if (intent != null && intent.getExtras() != null) {
			imageInfo = (ImageInfo) intent.getExtras().get("imageInfo");
			if (imageInfo != null) {
				ImageCache.addImageInfo(imageInfo);
				imageInfo.setType("big");
				if(!ImageCache.isExistBitmap(imageInfo.getUrl())){
					new ImageDownloaderTask(ImageActivity.this).execute(imageInfo);
				}else{
					result = ImageCache.getBitmapFromDisk(imageInfo.getUrl());
					postExecute(imageInfo, result);
				}
			}
		}
	}

	/**
	 * The reply must be a JSON array; each element becomes an ImageInfo appended to the cache, so
	 * a bad element stops the loop with the earlier ones already added.
	 */
	public void loadImageInfoBig(String json) throws JSONException {
		JSONArray data = new JSONArray(json);
		for (int i = 0; i < data.length(); i++) {
			JSONObject obj = data.getJSONObject(i);
			ImageInfo imageInfo = new ImageInfo(obj);
			
			ImageCache.addImageInfo(imageInfo);
		}
	}
	
	/**
	 * Fetches and parses the random list off the UI thread, saves preferences, then posts
	 * GET_INFO_OK; any exception posts GET_INFO_FAIL, which only closes the dialog.
	 */
	public void downImageThread() {
	 	new Thread(new Runnable() {
		    public void run() {
				try {
					String retSta= HttpUtils.get(Config.getRandomImageUrl());
					loadImageInfoBig(retSta);
					
					Config.writePref(ImageActivity.this);
					
					handler.sendEmptyMessage(GET_INFO_OK);
			    } catch (Exception e) {
					handler.sendEmptyMessage(GET_INFO_FAIL);
					e.printStackTrace();
			    }
		    }
		}).start();
	}

	/**
	 * A null bitmap is ignored; a loaded one replaces the puzzle image, sets the title and records
	 * a view.
	 */
	@Override
	public void postExecute(ImageInfo imageInfo, Bitmap result) {
		if (result != null) {
			moveView.changeImage(result);
			titleImage.setText(imageInfo.getName());
			httpComment("view", imageInfo);
		}
	}

	/**
	 * Stops the puzzle view via setStart(false), then posts the image's id and url with the label
	 * and device details on a background thread, printing any error.
	 */
	public void httpComment(final String label, final ImageInfo imageInfo) {
		moveView.setStart(false);
		final Map<String, String> params = new HashMap<String, String>();
		params.put("commentId", imageInfo.getId());
		params.put("commentType", "image");
		params.put("commentInfo", imageInfo.getUrl());
		params.put("label", label);
		String phoneInfo = " MODEL: " + Build.MODEL;
		phoneInfo += ",SDK: " + Build.VERSION.SDK;
		phoneInfo += ",VERSION.RELEASE: " + Build.VERSION.RELEASE;
		phoneInfo += ",MANUFACTURER: " + Build.MANUFACTURER;
		params.put("phoneInfo", phoneInfo);
		params.put("deviceId", ((TelephonyManager)
				getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());

		Runnable runnable = new Runnable() {
			public void run() {
				try {
					HttpUtils.post(Config.getAddCommentUrl(),
							params);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};

		Thread thread = new Thread(runnable);
		thread.start();
	}
	
}
