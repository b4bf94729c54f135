/*
 * Bottom navigation bar that wires six tab buttons plus two social links once layout inflation
 * finishes. Each tap first sends a "ui_action"/"button_press" analytics event labelled with the
 * class name and a button key, then acts. Tab taps go through handleButtonClick, which selects the
 * tapped NavButton and deselects every other entry in _buttons, so at most one tab is left
 * selected by this code. The settings tab and its container refuse to switch while offline and
 * show the no-internet dialog instead. The social images try a native-app URL and fall back to a
 * web URL, starting either through MainActivity.instance.
 */
package cyvobex.android.phone.LCHApp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;

public class Navigation extends RelativeLayout {
	static final int TWITTER_IMAGE_ID = R.drawable.twitter_btn;
	static final int TWITTER_IMAGE_DOWN_ID = R.drawable.twitter_btn_selected;
	static final int FACEBOOK_IMAGE_ID = R.drawable.facebook_btn;
	static final int FACEBOOK_IMAGE_DOWN_ID = R.drawable.facebook_btn_selected;
	/**
	 * Static handle set by the constructor, so it refers to the most recently constructed
	 * Navigation; it stays null until one is inflated.
	 */
	public static Navigation instance;
	// List of buttons in the navigation
	private ArrayList<NavButton> _buttons = new ArrayList<NavButton>();
	// Buttons in the nav
	NavButton featuredBtn;
	NavButton servicesBtn;
	NavButton eventsBtn;
	NavButton supportBtn;
	NavButton speakingScheduleBtn;
	NavButton settingsBtn;
	LinearLayout settingsBtnContainer;
	ImageView facebookBtn;
	ImageView twitterBtn;
	/**
	 * Built from the runtime class, so labels read like "Navigation:events_button".
	 */
	String className;// For google analytics

	public Navigation(Context context, AttributeSet attrs) {
		super(context, attrs);
		instance = this;
		className = getClass().getSimpleName();
	}

	@Override
	protected void onFinishInflate() {
		// Child views exist only after inflation completes, which is why all lookups and listeners
		// are set here and not in the constructor.
		super.onFinishInflate();
		facebookBtn = (ImageView) this.findViewById(R.id.navFacebookBtn);
		twitterBtn = (ImageView) this.findViewById(R.id.navTwitterBtn);

		featuredBtn = (NavButton) this.findViewById(R.id.navFeaturedBtn);
		// Each tab gets two drawables and the layout it stands for; NavButton decides how select
		// and deselect use them.
		featuredBtn.setResources(R.drawable.nav_featured_active, R.drawable.nav_featured_inactive, R.layout.featured);

		servicesBtn = (NavButton) this.findViewById(R.id.navServicesBtn);
		servicesBtn.setResources(R.drawable.nav_services_active, R.drawable.nav_services_inactive, R.layout.services);

		eventsBtn = (NavButton) this.findViewById(R.id.navEventsBtn);
		eventsBtn.setResources(R.drawable.nav_events_active, R.drawable.nav_events_inactive, R.layout.events);

		supportBtn = (NavButton) this.findViewById(R.id.navSupportBtn);
		supportBtn.setResources(R.drawable.nav_support_active, R.drawable.nav_support_inactive, R.layout.support);

		speakingScheduleBtn = (NavButton) this.findViewById(R.id.navSpeakingScheduleBtn);
		speakingScheduleBtn.setResources(R.drawable.nav_speaking_schedule_active, R.drawable.nav_speaking_schedule_inactive, R.layout.schedule);

		settingsBtn = (NavButton) this.findViewById(R.id.navSettingsBtn);
		settingsBtn.setResources(R.drawable.nav_settings_active, R.drawable.nav_settings_inactive, R.layout.settings);
		settingsBtnContainer = (LinearLayout) this.findViewById(R.id.navSettingsBtnContainer);

		// Populates the private list with the buttons
		_buttons.add(featuredBtn);
		_buttons.add(servicesBtn);
		_buttons.add(eventsBtn);
		_buttons.add(supportBtn);
		_buttons.add(speakingScheduleBtn);
		_buttons.add(settingsBtn);

		featuredBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The analytics event is sent before the tab changes, so it is recorded even if
				// the switch fails.
				LCHApplication.instance.mTracker.send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("button_press").setLabel(className + ":featured_button").build());
				handleButtonClick(featuredBtn);
			}
		});
		servicesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LCHApplication.instance.mTracker.send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("button_press").setLabel(className + ":services_button").build());
				handleButtonClick(servicesBtn);
			}
		});
		eventsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LCHApplication.instance.mTracker.send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("button_press").setLabel(className + ":events_button").build());
				handleButtonClick(eventsBtn);
			}
		});
		supportBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LCHApplication.instance.mTracker.send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("button_press").setLabel(className + ":support_button").build());
				handleButtonClick(supportBtn);
			}
		});
		speakingScheduleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LCHApplication.instance.mTracker.send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("button_press").setLabel(className + ":speaking_schedule_button").build());
				handleButtonClick(speakingScheduleBtn);
			}
		});
		settingsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LCHApplication.instance.mTracker.send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("button_press").setLabel(className + ":settings_button").build());
				// Only the settings tab checks connectivity; the other five tabs switch offline
				// too.
				if (!LCHApplication.isConnected(Navigation.this.getContext())) {
					LCHApplication.instance.dialogNoInternet(Navigation.this.getContext());
				} else {
					handleButtonClick(settingsBtn);
				}
			}
		});
		// The container repeats the settings handler, so a tap on the area around the settings
		// button acts exactly like a tap on the button itself.
		settingsBtnContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LCHApplication.instance.mTracker.send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("button_press").setLabel(className + ":settings_button").build());
				if (!LCHApplication.isConnected(Navigation.this.getContext())) {
					LCHApplication.instance.dialogNoInternet(Navigation.this.getContext());
				} else {
					handleButtonClick(settingsBtn);
				}
			}
		});

		facebookBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LCHApplication.instance.mTracker.send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("button_press").setLabel(className + ":facebook_button").build());
				// getPackageInfo throws when the native app is absent, which sends control to the
				// catch; info is never read, so the lookup serves only as that presence test.
				try {
					PackageManager pm = Navigation.this.getContext().getPackageManager();
					PackageInfo info = pm.getPackageInfo("com.facebook.katana", 0);
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Navigation.this.getContext().getString(R.string.facebook_app_url)));
					MainActivity.instance.startActivity(i);
				} catch (Exception e) {
					// Any exception in the try, including one thrown by the first startActivity,
					// ends up opening the web URL here.
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Navigation.this.getContext().getString(R.string.facebook_url)));
					MainActivity.instance.startActivity(i);

				}
			}
		});

		// Swaps the background to the pressed image on finger down and back on finger up; other
		// actions leave the current image unchanged.
		facebookBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.facebook_btn_selected);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.drawable.facebook_btn);
				}
				// Returning false leaves the touch unconsumed, so the click listener above still
				// receives the tap.
				return false;
			}

		});

		twitterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LCHApplication.instance.mTracker.send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("button_press").setLabel(className + ":twitter_button").build());
				try {
					PackageManager pm = Navigation.this.getContext().getPackageManager();
					// Same pattern as the Facebook button: a missing app package throws, and the
					// catch opens the web URL.
					PackageInfo info = pm.getPackageInfo("com.twitter.android", 0);
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Navigation.this.getContext().getString(R.string.twitter_app_url)));
					MainActivity.instance.startActivity(i);
				} catch (Exception e) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Navigation.this.getContext().getString(R.string.twitter_url)));
					MainActivity.instance.startActivity(i);

				}
			}
		});

		twitterBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.twitter_btn_selected);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.drawable.twitter_btn);
				}
				return false;
			}

		});
	}

	/**
	 * Every listener in this class uses this overload, so select always receives reload=false
	 * here.
	 */
	private void handleButtonClick(NavButton btn) {
		handleButtonClick(btn, false);
	}

	private void handleButtonClick(NavButton btn, boolean reload) {
		// The chosen button is selected before the others are deselected; the loop walks all six
		// list entries in insertion order.
		btn.select(reload);
		// Deselects all of the other buttons
		for (NavButton button : _buttons) {
			// Reference comparison, so a button passed in that is not in _buttons is still
			// selected and all six listed ones are deselected.
			if (button != btn) {
				button.deselect();
			}
		}
	}
}
