/*
 * Shows the support screen and turns a tap on its donate button into a signed-in browser visit.
 * onFinishInflate logs the screen view, styles the header, widens the background and wires the
 * button. The click handler logs an event, stores the click time and, when online, posts the saved
 * email and password to the login service. A reply containing "true" leads to getToken, which
 * fetches a login token, and parseXML builds the redirect URL from it and opens it. The shared
 * loader started at the click stays up across these requests and is hidden by whichever step ends
 * the flow.
 */
package cyvobex.android.phone.LCHApp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class Support extends RelativeLayout {
	
	String 							className = getClass().getSimpleName();
	
	TextView headerTxtView;
	Button   donateBtn;
	ImageView bkgImage;
	
	public static final String URI_PARAM_TOKEN = "authToken";
	public static final String URI_PARAM_TARGET = "redirTarget";
	public static final String URL_LAKEWOOD = "http://www.app-host.example";
	public static final String URL_REDIRECT = "/pages/Token-Redirect.aspx";
	public static final String URL_LOGIN_TOKEN = "/_layouts/mobileapi.asmx/GetMobileLoginToken";
	public static final String URL_ORDER_HISTORY = "/_layouts/lrmscartapi.asmx/GetOrderHistory";
	
	public Support(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
	 	LCHApplication.instance.mTracker.setScreenName(className);
    	LCHApplication.instance.mTracker.send(
    			new HitBuilders.ScreenViewBuilder().build());
    	
    	// isInEditMode is true in the layout editor's preview; the container calls and the font
    	// loading run only on a device, so the font stays null in the preview.
    	if(!this.isInEditMode()) {
			MainContainer.instance.setScrollingEnabled(false);
			MainContainer.instance.setTitle(R.string.title_support);
    	}
		
		Typeface mTypefaceLight = null;
		if(!this.isInEditMode())
			mTypefaceLight = Typeface.createFromAsset(this.getContext().getAssets() , "fonts/MuseoSans_300.otf");
		
		headerTxtView = (TextView) findViewById(R.id.supportHeaderTxtView);
		donateBtn     = (Button)    findViewById(R.id.supportDonateBtn);
		bkgImage = (ImageView)      findViewById(R.id.supportBkgImageView);
		
		headerTxtView.setTypeface(mTypefaceLight);
		
		// The target width is the screen width less 20dp; if dp2px(20) returns 60 on a 1080 px
		// wide screen, the target is 1020.
		int pixelsToSubtract             = LCHApplication.dp2px(20);
    	int desiredPixelWidth         = LCHApplication.instance.width - pixelsToSubtract;
		Bitmap bitmap    = BitmapFactory.decodeResource(this.getResources(), 
				                                                  R.drawable.support_bg);
		int width  = bitmap.getWidth();
		int height = bitmap.getHeight();
		
		// only upscale the background when it is narrower than the screen
		if(desiredPixelWidth > width) {
			// The height keeps the aspect ratio: an 800x600 bitmap with target 1020 gives ratio
			// 1.275 and height 765, and the cast drops any fraction. When the bitmap is already at
			// least as wide as the target, bkgImage is left unchanged.
			float ratio                = (float) desiredPixelWidth / width;
			int   desiredPixelHeight   = (int) (height * ratio);
			Bitmap scaledBitmap        = Bitmap.createScaledBitmap(
                  bitmap, desiredPixelWidth, desiredPixelHeight, false);
	        bkgImage.setImageBitmap(scaledBitmap);
		}
		
		donateBtn.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View view) {
				
				LCHApplication.instance.mTracker.send(
		    			new HitBuilders.EventBuilder()
						    .setCategory("ui_action")
				            .setAction("button_press")
				            .setLabel(className + ":donate_button")
				            .build());
				
				SharedPreferences        settings;
				SharedPreferences.Editor editor; 
				
				// The click time, in milliseconds since the epoch, is stored under
				// SupportBtnClicked in the app's private preferences; commit writes it
				// synchronously before any network work starts.
				settings = LCHApplication.instance.getSharedPreferences(LCHApplication.PREFS, Context.MODE_PRIVATE);
				editor   = settings.edit();
				
				editor.putLong("SupportBtnClicked", 
						       new Date().getTime());
				editor.commit();
				
				// When offline, only the dialog shows; the loader is never started, so no later
				// step needs to hide it.
				if(!LCHApplication.isConnected(Support.this.getContext()))
					LCHApplication.instance.dialogNoInternet(
							Support.this.getContext());
				else {
					
					ContentContainer.instance.loaderStart();
					final GenericAsyncTask task = new GenericAsyncTask();
					
					// background fills task.result with the raw login reply, or with null if both
					// post attempts fail; callback then reads that field.
					task.background = new Runnable() {
						@Override
						public void run() {
							
							ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();

					    	postParameters.add(new BasicNameValuePair("userName", LCHApplication.instance.userEmail));
					    	postParameters.add(new BasicNameValuePair("password", LCHApplication.instance.userPassword));
					    		    	
					    	// The login URL is switched to https unless LCHApplication.DEV is set.
					    	String url = XMLParser.prependHost("/_layouts/Auth.asmx/Login", !LCHApplication.DEV);
					    	
					    	task.result = XMLParser.getXMLFromURLPost(url, postParameters);
						}
					};
					
					task.callback = new Runnable() {
						@Override
						public void run() {
							if(task.result == null) {
								ContentContainer.instance.loaderFinish();
								LCHApplication.instance.dialogServerError(
										Support.this.getContext());
							} else {
								String resultStr = task.result.toString();
								// Success is a plain substring test on the reply text. The loader
								// is left running on success because getToken continues the flow
								// and parseXML hides it.
								if(resultStr.contains("true")) {
									getToken();
								} else {
									ContentContainer.instance.loaderFinish();
									LCHApplication.instance.dialogLoginInvalid(
											Support.this.getContext());
								}
							}
						}
					};
					
					task.execute();
				}
			}
		});
	}
	
	/**
	 * Fetches the login token with a GET on the shared client and hands the reply to parseXML,
	 * which hides the loader.
	 */
	void getToken() {
		
		final GenericAsyncTask task = new GenericAsyncTask();
		
		task.background = new Runnable() {
			@Override
			public void run() {
				String url = XMLParser.prependHost(URL_LOGIN_TOKEN);
				task.result  = XMLParser.getXMLFromURLGet(url);
			}
		};
		
		task.callback = new Runnable() {
			@Override
			public void run() {
				String xmlStr = null;
				
				// A null or empty reply shows the server-error dialog, yet parseXML is still
				// called with null; getDOM returns null for it, so parseXML only hides the loader.
				if(task.result != null && (task.result.toString().length() != 0)) {
					xmlStr = task.result.toString();
				}
				else
					LCHApplication.instance.dialogServerError(
							Support.this.getContext());
				
				parseXML(xmlStr);
			}
		};
		
		task.execute();
	}
	
	/**
	 * Expects a reply whose top-level element holds the token as its text.
	 */
	void parseXML(String xml) {
		Document doc  = XMLParser.getDOM(xml);
		
		if(doc == null) {
			ContentContainer.instance.loaderFinish();
			return;
		}
			
		// item(0) is the document's first child node, normally its root element; getElementValue
		// joins that node's own text children into the token.
		Node stringNode     = doc.getChildNodes().item(0);
		String  tokenStr    = XMLParser.getElementValue(stringNode);
		
		String urlStr      = XMLParser.prependHost(URL_REDIRECT);
		String targetStr   = this.getResources().getString(R.string.url_donate);
		      
		// With token abc and host H this gives
		// H/pages/Token-Redirect.aspx?authToken=abc&redirTarget= followed by the url_donate
		// string, both values inserted as they are.
		String uriStr  = urlStr + 
				         "?" + URI_PARAM_TOKEN + "=" + tokenStr +
				         "&" + URI_PARAM_TARGET + "=" + targetStr;
		
		// ACTION_VIEW on an http or https URI lets the system open the page, normally in a
		// browser.
		Intent i = new Intent(Intent.ACTION_VIEW,
				              Uri.parse(uriStr));
		
		this.getContext().startActivity(i);
	
		ContentContainer.instance.loaderFinish();
	}
}
