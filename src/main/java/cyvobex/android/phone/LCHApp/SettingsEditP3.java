/*
 * Third page of the settings-edit flow: it lets the user choose English or Spanish with two image
 * radio buttons. Each choice is written to Settings.instance.updateLanguage at once. The continue
 * button does no checks and only loads the fourth page.
 */
package cyvobex.android.phone.LCHApp;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;

public class SettingsEditP3 extends RelativeLayout {
  
  Button continueBtn;
  TextView noteTxtView;
  
  ImageView radioEnglish;
  ImageView radioSpanish;
  LinearLayout radioEnglishContainer;
  LinearLayout radioSpanishContainer;
  
  TextView radioEnglishTxtView;
  TextView radioSpanishTxtView;
  
  static final int RADIO_HITBOX_INCREASE = 20;
  
  String className = getClass().getSimpleName();
  
  private static final int RADIO_RES_ID = R.drawable.radio;
  
  private static final int RADIO_SELECTED_RES_ID = R.drawable.radio_selected;
  
  public SettingsEditP3(Context context, AttributeSet atts) {
    super(context, atts);
  }
  
  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    
    LCHApplication.instance.mTracker.setScreenName(className);
    LCHApplication.instance.mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    if (isInEditMode() == false) {
      MainContainer.instance.setTitle(R.string.title_settings);
    }
    
    Typeface museo500Italic = null;
    Typeface museo500 = null;
    if (isInEditMode() == false) {
      museo500Italic = Typeface.createFromAsset(getContext().getAssets(),
          "fonts/Museo_500_Italic.otf");
      museo500 = Typeface.createFromAsset(getContext().getAssets(), "fonts/Museo_700.otf");
    }
    
    continueBtn = (Button)findViewById(R.id.settingsEditP3ContinueBtn);
    radioEnglish = (ImageView)findViewById(R.id.settingsEditP3RadioEnglish);
    radioSpanish = (ImageView)findViewById(R.id.settingsEditP3RadioSpanish);
    noteTxtView = (TextView)findViewById(R.id.settingsEditP3NoteTxtView);
    radioEnglishTxtView = (TextView)findViewById(R.id.settingsEditP3RadioEnglishTxt);
    radioSpanishTxtView = (TextView)findViewById(R.id.settingsEditP3RadioSpanishTxt);
    radioEnglishContainer = (LinearLayout)findViewById(R.id.settingsEditP3RadioEnglishContainer);
    radioSpanishContainer = (LinearLayout)findViewById(R.id.settingsEditP3RadioSpanishContainer);
    
    noteTxtView.setTypeface(museo500Italic);
    radioEnglishTxtView.setTypeface(museo500);
    radioSpanishTxtView.setTypeface(museo500);

    // Starts from the language stored when editing began; because setRadios also writes
    // updateLanguage, continuing without a tap keeps that value. It must be non-null, or equals
    // throws.
    setRadios(Settings.instance.updateLanguageStarting);
    
    // The whole container, label included, takes the tap, not just the small radio image.
    radioEnglishContainer.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        setRadios("en");
      }
    });
    radioSpanishContainer.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        setRadios("es");
      }
    });
    
    continueBtn.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        
        LCHApplication.instance.mTracker.send(new HitBuilders.EventBuilder()
            .setCategory("ui_action")
            .setAction("button_press")
            .setLabel(className + ":continue_button")
            .build());
        
        RelativeLayout nib = (RelativeLayout) LayoutInflater
            .from(SettingsEditP3.this.getContext())
            .inflate(R.layout.settings_edit_p4, null, false);
        // The new page is loaded with the same flags the second page uses to reach this one.
        ContentContainer.instance.loadNib(nib, true, false);
      }
    });
  }
  
  /**
   * Always stores langId, but only changes the images for "en" or "es"; any other code is saved
   * while both images stay as they are. The chosen image gets the selected drawable and the other
   * is reset, so exactly one appears selected.
   */
  private void setRadios(String langId) {
    Settings.instance.updateLanguage = langId;
    if (langId.equals("en")) {
      radioEnglish.setImageResource(RADIO_SELECTED_RES_ID);
      radioSpanish.setImageResource(RADIO_RES_ID);
    } else if (langId.equals("es")) {
      radioSpanish.setImageResource(RADIO_SELECTED_RES_ID);
      radioEnglish.setImageResource(RADIO_RES_ID);
    }
  }
  
}
