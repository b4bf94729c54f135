/*
 * Runs the second account-creation step: it checks the password, its confirmation and the postal
 * code, and resolves the shown two-letter code to a country name. On a valid Continue it stores
 * these on LoginContainer.instance and swaps in the create_account_middle_2 layout through
 * ContentContainer. The country data comes from a cached feed, from the bundled raw list when
 * offline, or from a background fetch. All three paths end in parseXML, which fills index-aligned
 * name and code lists and ends the loader that onFinishInflate started.
 */
package cyvobex.android.phone.LCHApp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CreateAccountMiddle extends RelativeLayout{

	/**
	 * Assigned in the constructor, so it holds the most recently constructed view; each new
	 * construction overwrites it.
	 */
	public static CreateAccountMiddle instance;
	
	Spinner countrySpinner;
	FrameLayout spinnerContainer;
	CustomEditText password, reenterPassword, postalCode;
	TextView countryAlphaText;
	Button continueBtn;
	ErrorTextView errorTextView;
	
	/**
	 * One map per parsed country holding only the Name key; published to
	 * LCHApplication.instance.countryAdapterList at the end of parseXML.
	 */
	private ArrayList<HashMap<String, String>> _adapterList = new ArrayList<HashMap<String,String>>();
	/**
	 * Country name to two-letter code; a repeated name keeps the code of its last occurrence.
	 */
	private Map<String, String> _countries = new HashMap<String, String>();
	/**
	 * Kept index-aligned with _countryAlphas: entry i of each list comes from the same CartCountry
	 * element.
	 */
	private ArrayList<String> _countryNames = new ArrayList<String>();
	private ArrayList<String> _countryAlphas = new ArrayList<String>();
	
	/**
	 * Relative feed path; XMLParser.prependHost turns it into the full URL, which is also the key
	 * looked up in the cache.
	 */
	public static final String COUNTRY_FEED = "/_layouts/LRMSCartAPI.asmx/GetCountryList";
	public static final String TAG_COUNTRY = "CartCountry";
	public static final String TAG_NAME = "Name";
	public static final String TAG_ALPHA2 = "Alpha2";
	
	String className;
	
	public CreateAccountMiddle(Context context, AttributeSet attrs) {
		super(context, attrs);
		instance = this;
		className = this.getClass().getSimpleName();
	}

	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		LCHApplication.instance.mTracker.setScreenName(className);
		LCHApplication.instance.mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		// Balanced by loaderFinish at the end of parseXML, which runs on every branch chosen at
		// the end of this method, including the async callback.
		ContentContainer.instance.loaderStart();
		
		// Stays null in the layout editor, where assets are not loaded, so the alpha text keeps
		// its default font there.
		Typeface light = null;
		if(!isInEditMode())
			light = Typeface.createFromAsset(getContext().getAssets(), "fonts/Museo_Slab_500.otf");
		
		countryAlphaText = (TextView) findViewById(R.id.createAccountMiddleCountryAlphaTxtView);
		continueBtn = (Button) findViewById(R.id.createAccountMiddleContinueBtn);
		postalCode = (CustomEditText) findViewById(R.id.createAccountMiddleZipcodeTxtBox);
		password = (CustomEditText) findViewById(R.id.createAccountMiddlePasswordTxtBox);
		reenterPassword = (CustomEditText) findViewById(R.id.createAccountMiddlePasswordConfirmTxtBox);
		spinnerContainer = (FrameLayout) findViewById(R.id.createAccountMiddleSpinnerContainer);
		countrySpinner = (Spinner) findViewById(R.id.createAccountMiddleCountrySpinner);
		errorTextView = (ErrorTextView) findViewById(R.id.createAccountMiddleErrorTxtView);
		
		countryAlphaText.setTypeface(light);
		
		continueBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				LCHApplication.instance.mTracker.send(new HitBuilders.EventBuilder().setCategory("ui_action")
						.setAction("button_press").setLabel(className+":continue_button").build());
				
				// Every check runs, so each bad field is marked. Since setError replaces the text,
				// only the last failing message shows: an empty password plus an empty postal code
				// ends on please_enter_zipcode.
				boolean valid = true;
				if(password.length() == 0){
					valid = false;
					password.setBackgroundInvalid();
					errorTextView.setError(getContext().getString(R.string.please_enter_password));
				} 
				// An empty confirmation fails here even when the password is also empty, so both
				// boxes get marked and the mismatch message overrides the first one.
				if(reenterPassword.length() == 0 || !password.getText().toString().equals(reenterPassword.getText().toString())){
					valid = false;
					password.setBackgroundInvalid();
					reenterPassword.setBackgroundInvalid();
					errorTextView.setError(getContext().getString(R.string.error_password_match));
				} 
				if(postalCode.length() == 0){
					valid = false;
					postalCode.setBackgroundInvalid();
					errorTextView.setError(getContext().getString(R.string.please_enter_zipcode));
				}
				
				if(valid){
					LoginContainer.instance.createAcctPass = password.getText().toString();
					LoginContainer.instance.createAcctPostalCode = postalCode.getText().toString();
					
					// unknown alpha code falls back to the first country
					int pos = _countryAlphas.indexOf(countryAlphaText.getText().toString());
					// indexOf returns -1 when the shown code is not in the list, for example
					// before any pick; clamping gives index 0.
					pos = Math.max(pos, 0);
					
					// With no parsed countries there is no name to pick, and createAcctCountry
					// keeps its previous value.
					if(_countryNames.size() != 0){
						String selection = _countryNames.get(pos);
						LoginContainer.instance.createAcctCountry = selection;
					}
					// The keyboard is hidden before the next step replaces this view.
					LCHApplication.hideSoftInput(v.getWindowToken());
					RelativeLayout nib = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.create_account_middle_2, null, false);
					ContentContainer.instance.loadNib(nib, true, false);
					errorTextView.clearError();
				}
			}
		});
		
		reenterPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_DONE){
					LCHApplication.instance.mTracker.send(new HitBuilders.EventBuilder().setCategory("ui_action")
							.setAction("button_press").setLabel(className+":ime_action_done").build());
					continueBtn.performClick();
				} 
				// Returning false lets the default IME action handling run after the click.
				return false;
			}
		});
		
		// The spinner only displays; taps land on its container, which opens the picker instead.
		countrySpinner.setEnabled(false);
		countrySpinner.setClickable(false);
		
		spinnerContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), CountryPickerActivity.class);
				// Started from LoginActivity.instance with request code 1, so the picker's result
				// is delivered to that activity, not to this view.
				LoginActivity.instance.startActivityForResult(intent, 1);
			}
		});
		// cached feed first, bundled list when offline, otherwise fetch
		String sXML = MainActivity.getXmlFromCache(XMLParser.prependHost(COUNTRY_FEED));
		// A cached response wins. With no cache and no connection the bundled list is used, so the
		// screen always gets a list without waiting on the network.
		if(sXML != null){
			parseXML(sXML);
		} else if(!LCHApplication.isConnected(getContext())){
			String xml = LCHApplication.readRawTextFile(getContext(), R.raw.country_list);
			parseXML(xml);
		} else {
			getXML();
		}
	}
	
	private void getXML(){
		final GenericAsyncTask task = new GenericAsyncTask();
		
		task.background = new Runnable() {
			
			@Override
			public void run() {
				// Runs off the main thread; the response is parked on the task for the callback to
				// read.
				task.result = XMLParser.getXMLFromURLPost(XMLParser.prependHost(COUNTRY_FEED));
			}
		};
		
		task.callback = new Runnable() {
			
			@Override
			public void run() {
				// A response is accepted only if it contains a CartCountry tag; null, error pages
				// or empty replies fall back to the bundled list.
				if(task.result != null && task.result.toString().contains(TAG_COUNTRY)){
					String xml = task.result.toString();
					parseXML(xml);
				} else {
					String xml = LCHApplication.readRawTextFile(getContext(), R.raw.country_list);
					parseXML(xml);
				}
			}
		};
		
		task.execute();
	}
	
	private void parseXML(String sXML){
		Document doc = XMLParser.getDOM(sXML);
		// If the XML does not parse, the lists keep their old contents, but the adapter list is
		// still published and the loader still finished.
		if(doc != null){
			NodeList nList = doc.getElementsByTagName(TAG_COUNTRY);
			
			// Clearing these three together keeps names and codes index-aligned with this parse.
			_countries.clear();
			_countryAlphas.clear();
			_countryNames.clear();
			
			for (int i = 0; i < nList.getLength(); i++) {
				Element e = (Element) nList.item(i);
				String name = XMLParser.getValue(e, TAG_NAME);
				String alpha = XMLParser.getValue(e, TAG_ALPHA2);
				
				_countries.put(name, alpha);
				_countryNames.add(name);
				_countryAlphas.add(alpha);
				
				HashMap<String, String> map = new HashMap<String, String>();
				map.put(TAG_NAME, name);
				_adapterList.add(map);
			}
		}
		LCHApplication.instance.countryAdapterList = _adapterList;
		ContentContainer.instance.loaderFinish();
	}
	
	/**
	 * pos must be a valid index into _countryNames; when the list is empty the shown code is left
	 * unchanged.
	 */
	public void setSpinnerPosition(int pos){
		if(_countryNames.size() != 0){
			String cselected = _countryNames.get(pos);
			String cselectedAlpha = _countries.get(cselected);
			countryAlphaText.setText(cselectedAlpha);
		}
	}
}
