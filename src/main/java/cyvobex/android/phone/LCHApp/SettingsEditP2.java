/*
 * Second page of the settings-edit flow: it collects a new password, postal code and country,
 * checks them, and then moves on to the third page. On inflate it binds its views, fills them from
 * Settings.instance and LCHApplication, and starts the loader. It then loads the country list from
 * the XML cache, from the bundled raw file when offline, or from the network in the background.
 * parseXML fills parallel name and code lists that the continue button and setSpinnerPosition use
 * to turn the displayed two-letter code back into a country name.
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

public class SettingsEditP2 extends RelativeLayout {
  /**
   * Set by the constructor to the most recently created page, so other classes can reach it.
   */
  public static SettingsEditP2 instance;
  
  TextView countryAlphaTxtView;
  Button continueBtn;
  CustomEditText postalCodeEditTxt;
  CustomEditText passwordEditTxt;
  CustomEditText passwordConfirmEditTxt;
  ErrorTextView errorTxtView;
  FrameLayout spinnerContainer;
  Spinner countrySpinner;
  
  public static final String COUNTRY_FEED = "/_layouts/LRMSCartAPI.asmx/GetCountryList";
  
  public static final String TAG_COUNTRY = "CartCountry";
  public static final String TAG_NAME = "Name";
  public static final String TAG_ALPHA2 = "Alpha2";
  
  /**
   * One map per country holding only its name under TAG_NAME; it is handed to LCHApplication as
   * countryAdapterList.
   */
  private ArrayList<HashMap<String, String>> _adapterList = new ArrayList<HashMap<String, String>>();
  /**
   * Country name to two-letter code; if two entries share a name, the later code replaces the
   * earlier one.
   */
  private Map<String, String> _countries = new HashMap<String, String>();
  /**
   * _countryNames and _countryAlphas are filled together in parseXML, so the same index gives the
   * same country in both.
   */
  private ArrayList<String> _countryNames = new ArrayList<String>();
  private ArrayList<String> _countryAlphas = new ArrayList<String>();
  
  String className;
  
  public SettingsEditP2(Context context, AttributeSet atts) {
    super(context, atts);
    
    instance = this;
    
    className = getClass().getSimpleName();
  }
  
  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    
    LCHApplication.instance.mTracker.setScreenName(className);
    LCHApplication.instance.mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    
    if (isInEditMode() == false) {
      MainContainer.instance.setTitle(R.string.title_settings);
      ContentContainer.instance.loaderStart();
    }
     
    // Left null in the layout editor, where the font asset is not loaded.
    Typeface museoSlab500 = null;
    if (isInEditMode() == false) {
      museoSlab500 = Typeface.createFromAsset(getContext().getAssets(), "fonts/Museo_Slab_500.otf");
    }
    
    countryAlphaTxtView = (TextView)findViewById(R.id.settingsEditP2CountryAlphaTxtView);
    continueBtn = (Button)findViewById(R.id.settingsEditP2ContinueBtn);
    postalCodeEditTxt = (CustomEditText)findViewById(R.id.settingsEditP2ZipcodeTxtBox);
    passwordEditTxt = (CustomEditText)findViewById(R.id.settingsEditP2PasswordTxtBox);
    passwordConfirmEditTxt = (CustomEditText)findViewById(R.id.settingsEditP2PasswordConfirmTxtBox);
    spinnerContainer = (FrameLayout)findViewById(R.id.settingsEditP2SpinnerContainer);
    countrySpinner = (Spinner)findViewById(R.id.settingsEditP2CountrySpinner);
    errorTxtView = (ErrorTextView)findViewById(R.id.settingsEditP2ErrorTxtView);
    
    countryAlphaTxtView.setTypeface(museoSlab500);
    
    // The password is put into both fields, so continuing without changing it passes the match
    // check.
    postalCodeEditTxt.setText(Settings.instance.updatePostalCode);
    passwordEditTxt.setText(LCHApplication.instance.userPassword);
    passwordConfirmEditTxt.setText(LCHApplication.instance.userPassword);
    
    continueBtn.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        
        LCHApplication.instance.mTracker.send(new HitBuilders.EventBuilder()
            .setCategory("ui_action")
            .setAction("button_press")
            .setLabel(className + ":continue_button")
            .build());
        
        // The checks do not stop at the first failure, so every failing field is marked at once.
        boolean valid = true;
        if (passwordEditTxt.length() == 0) {
          passwordEditTxt.setBackgroundInvalid();
          errorTxtView.setError(getContext().getString(R.string.please_enter_password));
          valid = false;
        }
        // Fails if the confirmation is empty or differs from the password, and then both fields
        // are marked.
        if(passwordConfirmEditTxt.length() == 0 || !passwordEditTxt.getText().toString().equals(passwordConfirmEditTxt.getText().toString())) {
          passwordEditTxt.setBackgroundInvalid();
          passwordConfirmEditTxt.setBackgroundInvalid();
          errorTxtView.setError(getContext().getString(R.string.error_password_match));
          valid = false;
        }
        if(postalCodeEditTxt.length() == 0) {
          postalCodeEditTxt.setBackgroundInvalid();
          errorTxtView.setError(getContext().getString(R.string.please_enter_zipcode));
          valid = false;
        }
        if(valid) {
          Settings.instance.updatePassword = passwordEditTxt.getText().toString();
          Settings.instance.updatePostalCode = postalCodeEditTxt.getText().toString();
          
          // Maps the shown code back to a position; for example, before any list loads the text is
          // not found, -1 becomes 0, and the first country is used.
          int index = _countryAlphas.indexOf(countryAlphaTxtView.getText().toString());
          index = Math.max(index, 0); // if index is -1, set it to 0.
          
          // With no countries loaded, get(0) would throw, so updateCountry keeps its old value.
          if (_countryNames.size() != 0) {
            Settings.instance.updateCountry = _countryNames.get(index);
          }
          
          LCHApplication.hideSoftInput(v.getWindowToken());
          RelativeLayout nib = (RelativeLayout) LayoutInflater.from(SettingsEditP2.this.getContext()).inflate(R.layout.settings_edit_p3, null, false);
          ContentContainer.instance.loadNib(nib, true, false);
          
          errorTxtView.clearError();
        }
      }
    });
    passwordConfirmEditTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          LCHApplication.instance.mTracker.send(new HitBuilders.EventBuilder()
              .setCategory("ui_action")
              .setAction("button_press")
              .setLabel(className + ":ime_action_done")
              .build());
          
          continueBtn.performClick();
        }
        // Returning false leaves the event unconsumed, so the normal IME handling still runs after
        // the click.
        return false;
      }
    });
    
    // The spinner itself cannot be used; taps on its container open CountryPickerActivity instead,
    // with request code 1 sent through MainActivity.
    countrySpinner.setEnabled(false);
    countrySpinner.setClickable(false);
    spinnerContainer.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent i = new Intent(getContext(), CountryPickerActivity.class);
        MainActivity.instance.startActivityForResult(i, 1);
      }
    });
    
    // The cache key is the feed path with the host prefix added, the same key getXML stores under.
    String xml = MainActivity.getXmlFromCache(XMLParser.prependHost(COUNTRY_FEED));
    if (xml != null) {
      parseXML(xml);
    } else {
      if (!LCHApplication.isConnected(getContext())) {
        parseXML(LCHApplication.readRawTextFile(getContext(), R.raw.country_list));
      } else {
        getXML();
      }
    }
  }
  
  /**
   * Fetches the feed off the UI thread; the callback caches the reply only if it contains a
   * CartCountry tag, and otherwise falls back to the bundled list.
   */
  private void getXML() {
    final GenericAsyncTask task = new GenericAsyncTask();
    task.background = new Runnable() {
      @Override
      public void run() {
        task.result = XMLParser.getXMLFromURLPost(XMLParser.prependHost(COUNTRY_FEED));
      }
    };
    task.callback = new Runnable() {
      @Override
      public void run() {
        if(task.result != null && task.result.toString().contains(TAG_COUNTRY)) {
          String xml = task.result.toString();
          MainActivity.addXmlToCache(XMLParser.prependHost(COUNTRY_FEED), xml);
          parseXML(xml);
        } else {
          parseXML(LCHApplication.readRawTextFile(getContext(), R.raw.country_list));
        }
      }
    };
    task.execute();
  }
  
  /**
   * Fills the country lists from feed XML, shows the saved country's code, and stops the loader.
   * The loader is stopped even when the XML cannot be parsed.
   */
  private void parseXML(String xml) {
    Document doc = XMLParser.getDOM(xml);
    
    if(doc != null) {
      NodeList nl = doc.getElementsByTagName(TAG_COUNTRY);
      
      // These three collections are cleared before refilling.
      _countries.clear();
      _countryAlphas.clear();
      _countryNames.clear();
      
      for (int i = 0; i < nl.getLength(); i++) {
        Element e = (Element)nl.item(i);
        
        String countryName = XMLParser.getValue(e, TAG_NAME);
        String alphaTwo = XMLParser.getValue(e, TAG_ALPHA2);
        _countries.put(countryName, alphaTwo);
        _countryNames.add(countryName);
        _countryAlphas.add(alphaTwo);
        
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(TAG_NAME, countryName);
        
        _adapterList.add(map);
      }
      
    }
    
    LCHApplication.instance.countryAdapterList = _adapterList;
    // If the saved country is not in the list, the stored position and the shown code stay
    // unchanged.
    int index = _countryNames.indexOf(Settings.instance.updateCountry);
    if (index != -1) {
      LCHApplication.instance.countrySelectedPosition = index;
      String cselected = _countryNames.get(index);
      String cselectedAlpha = _countries.get(cselected);
      countryAlphaTxtView.setText(cselectedAlpha);
    }
    ContentContainer.instance.loaderFinish();
  }
  
  /**
   * pos indexes _countryNames, so it must be below that list's size or get throws; an empty list
   * leaves the shown code unchanged.
   */
  public void setSpinnerPosition(int pos) {
    if (_countryNames.size() != 0) {
      String cselected = _countryNames.get(pos);
      String cselectedAlpha = _countries.get(cselected);
      countryAlphaTxtView.setText(cselectedAlpha);
    }
  }
  
}
