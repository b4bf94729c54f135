/*
 * Builds the app's top bar and featured area inside a scroll view, and routes top-bar clicks to
 * navigation and content history. The constructor publishes the static instance and registers it
 * with LCHApplication as an observer, and onDetachedFromWindow unregisters it, so update() only
 * runs while the view is attached. onFinishInflate looks up the child views and wires the back,
 * nav, hit-box and developer listeners. Other classes, such as NavButton, then call loadFeatured,
 * setTitle and the show/hide button methods through instance. topActive records which of the back
 * or nav button is showing, so the enlarged hit box can forward clicks to it.
 */
package cyvobex.android.phone.LCHApp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;

public class MainContainer extends LockableScrollView implements Observer {

    public static MainContainer instance;

    public boolean firstLayout = true;
    public TextView titleText;
    public Button navBtn;
    public Button backBtn;
    public ImageView logoImage;
    public RelativeLayout featuredContainer;
    public LinearLayout topBtnHitBox;
    Button topActive;

    AlertDialog devDialog;

    Button devBtn;
    LinearLayout devMenu;
    Button devCloseBtn;
    Button devLogoutBtn;
    Button devClearCacheBtn;
    Button devSwitchLangBtn;
    TextView devServerText;
    EditText devServerInput;
    String className;

    public MainContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        instance = this;
        className = getClass().getSimpleName();

        // isInEditMode is true in layout editors, so registering is skipped there.
        // onDetachedFromWindow applies the same check, which keeps each add paired with a remove.
        if (!this.isInEditMode()) {
            LCHApplication.instance.addObserver(this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        titleText = (TextView) findViewById(R.id.mainTitle);
        navBtn = (Button) findViewById(R.id.mainNavBtn);
        backBtn = (Button) findViewById(R.id.mainBackBtn);
        logoImage = (ImageView) findViewById(R.id.mainLogo);
        featuredContainer = (RelativeLayout) findViewById(R.id.featuredContent);
        topBtnHitBox = (LinearLayout) findViewById(R.id.mainTopBtnHitBox);

        // Runs at most once per view, and only when the activity exists. The nav button becomes
        // visible and becomes the hit-box target, the same state hideBackButton returns to.
        if (MainActivity.instance != null && firstLayout) {
            firstLayout = false;
            showNavButton();
            topActive = navBtn;
        }

        // Controls back button behavior
        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Track the button press
                LCHApplication.instance.mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("ui_action")
                        .setAction("button_press")
                        .setLabel(className + ":back_button")
                        .build());
                // The content loader is finished before stepping back through ContentContainer's
                // history.
                ContentContainer.instance.loaderFinish();
                ContentContainer.instance.goBack();
            }
        });

        // Controls nav button behavior
        navBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Track the button press
                LCHApplication.instance.mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("ui_action")
                        .setAction("button_press")
                        .setLabel(className + ":menu_button")
                        .build());
                MainActivity.instance.navSlider.toggleActions();
            }
        });

        // "Hitbox" layer that sits on top of the back & nav buttons in order to expand the click area
        topBtnHitBox.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Forwards to whichever button showBackButton or showNavButton last made active,
                // so the larger area acts as that button.
                topActive.performClick();
            }
        });


        // An extra menu for developers
        devBtn = (Button) findViewById(R.id.mainDevBtn);
        if(LCHApplication.DEV) {

            devBtn.setVisibility(View.VISIBLE);

            // The menu is inflated once with no parent and kept in devMenu. The dialog built from
            // it on the first dev-button click reuses the same views, so typed input and the
            // server label persist between openings.
            devMenu = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.dev_menu_main, null);
            devServerText = (TextView) devMenu.findViewById(R.id.devMainServerText);
            devServerText.setText(LCHApplication.HOST);
            devServerInput = (EditText) devMenu.findViewById(R.id.devMainServerInput);
            devClearCacheBtn = (Button) devMenu.findViewById(R.id.devMainClearCacheButton);
            devSwitchLangBtn = (Button) devMenu.findViewById(R.id.devMainSwitchLangButton);
            devLogoutBtn = (Button) devMenu.findViewById(R.id.devMainLogoutButton);
            devCloseBtn = (Button) devMenu.findViewById(R.id.devMainCloseButton);

            devClearCacheBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Start a new async task
                    GenericAsyncTask task = new GenericAsyncTask();
                    task.background = new Runnable() {
                        @Override
                        public void run() {
                            // MainActivity.onDestroy sets instance to null, so a task that runs
                            // after the activity is gone does nothing.
                            if (MainActivity.instance != null) {
                                MainActivity.instance.clearCache();
                            }
                        }
                    };
                    task.callback = new Runnable() {
                        @Override
                        public void run() {
                        }
                    };
                    task.execute();
                }
            });
            devSwitchLangBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles between English and Spanish; any id other than "en" switches to
                    // "en". Clicking the featured button then rebuilds the featured view in the
                    // new language.
                    if(LCHApplication.instance.languageId.equals("en"))
                        LCHApplication.instance.setLanguage("es");
                    else
                        LCHApplication.instance.setLanguage("en");
                    Navigation.instance.featuredBtn.performClick();
                    // devDialog is already built here, because this button lives inside devMenu,
                    // which is shown only through devDialog.
                    devDialog.dismiss();
                }
            });
            devLogoutBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    devDialog.dismiss();
                    ContentContainer.instance.clearStack();
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    Bundle bundle = new Bundle();
                    // ShouldPromptCheck is the extra that MainActivity.onCreate reads; false there
                    // skips performVersionCheck.
                    bundle.putBoolean("ShouldPromptCheck", false);
                    intent.putExtras(bundle);
                    getContext().startActivity(intent);
                    MainActivity.instance.finish();
                }
            });
            devCloseBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String newIP = devServerInput.getText().toString();
                    // An empty field leaves HOST as it is. Any other text replaces the static host
                    // for the whole app, and the label is refreshed to match.
                    if(newIP.length() > 0) {
                        LCHApplication.HOST = newIP;
                        devServerText.setText(LCHApplication.HOST);
                    }
                    devDialog.dismiss();
                }
            });
            devBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is built on the first click and reused afterwards, so later
                    // clicks reopen the same dialog.
                    if(devDialog == null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setView(devMenu);
                        devDialog = builder.create();
                    }
                    devDialog.show();
                }
            });
        }
    }

    // The default top-of-screen view for the main menu
    public void loadFeatured() {
        titleText.setVisibility(View.GONE);
        titleText.setText("");
        logoImage.setVisibility(View.VISIBLE);
        RelativeLayout nib;

        // The view is inflated against this container for its layout params but not attached to it
        // (false), and is then added to featuredContainer.
        nib = (RelativeLayout)LayoutInflater.from(getContext()).inflate(R.layout.featured, this, false);
        featuredContainer.addView(nib);

        // While the featured view is shown, the hit box grows to 100 dp square, converted to
        // pixels.
        setTopHitBox(LCHApplication.dp2px(100), LCHApplication.dp2px(100));
    }

    // Remove the (default) featured top-of-screen view
    public void clearFeatured() {
        featuredContainer.removeAllViews();
    }

    /**
     * Back and nav are never both visible through these methods: the back button replaces the nav
     * button and becomes the hit-box target, and hideBackButton reverses both.
     */
    public void showBackButton() {
        hideNavButton();
        backBtn.setVisibility(View.VISIBLE);
        topActive = backBtn;
    }

    public void hideBackButton() {
        backBtn.setVisibility(View.GONE);
        showNavButton();
    }

    public void showNavButton() {
        navBtn.setVisibility(View.VISIBLE);
        topActive = navBtn;
    }

    public void hideNavButton() {
        navBtn.setVisibility(View.GONE);
    }

    /**
     * Shows a text title from a string resource in place of the logo, the reverse of
     * loadFeatured's logo-only header.
     */
    public void setTitle(int id) {
        logoImage.setVisibility(View.GONE);
        titleText.setText(id);
        titleText.setVisibility(View.VISIBLE);
    }

    // Hides the navigation menu, reverts back to the content view
    public void closeNav() {
        // The null checks let callers such as NavButton.select use this before the activity or its
        // slider exists, or after onDestroy.
        if (MainActivity.instance != null && MainActivity.instance.navSlider != null) {
            MainActivity.instance.navSlider.showContent();
        }
    }

    public void openNav() {
        MainActivity.instance.navSlider.showActions();
    }

    @Override
    public void update() {
        // Observer callback that re-reads the back button drawable for the current language.
        backBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_btn));
    }

    // Leaves the window with its activity, so the application stops updating it.
    @Override
    protected void onDetachedFromWindow() {
        if (!this.isInEditMode()) {
            LCHApplication.instance.removeObserver(this);
        }
        super.onDetachedFromWindow();
    }

    // Controls the "hitbox" layer on top of the back & nav buttons, sets the area which should be clickable
    public void setTopHitBox(int width, int height) {
        // The values are pixels. The existing LayoutParams object is changed in place rather than
        // replaced.
        topBtnHitBox.getLayoutParams().width = width;
        topBtnHitBox.getLayoutParams().height = height;
    }
}
