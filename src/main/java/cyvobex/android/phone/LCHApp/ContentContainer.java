/*
 * Shows one page view at a time and keeps a static stack of pushed pages for back navigation,
 * showing the MainContainer and LoginContainer back buttons while the stack holds more than one
 * entry. A loading overlay and a centred no-internet message are kept above the page by raising
 * them again after each page load. The loaded flag drives that message, and reload clears it by
 * rebuilding the active page from its recorded layout id or by refetching the featured page.
 */
package cyvobex.android.phone.LCHApp;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Holds active page content, handles page events.
 */
public class ContentContainer extends FriendlyRelativeLayout implements Observer {
	public static ContentContainer instance;
	private ViewGroup _activeNib;
	/**
	 * Static, so the stack outlives any one container; clearStack swaps in a new empty list
	 * instead of emptying this one.
	 */
	private static ArrayList<ViewGroup> _activeStack = new ArrayList<ViewGroup>();
	private Loading _loader;
	public TextView noInternet;
	public boolean loaded = true;
	/**
	 * Layout id of the active page, or -1 when the page was loaded without one; reload re-inflates
	 * only pages with an id of 0 or more.
	 */
	public int activeNibLayoutResID = - 1;

	public ContentContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		instance = this;
		// No Internet TextView
		noInternet = new TextView(context);
		noInternet.setText(context.getString(R.string.error_no_internet));
		// The asset font and the observer registration below are skipped in the layout editor
		// preview.
		if (this.isInEditMode() == false) {
			Typeface mTypeFaceItalic = Typeface.createFromAsset(this.getContext().getAssets(),"fonts/MuseoSans_300_Italic.otf");
			noInternet.setTypeface(mTypeFaceItalic);
		}
		noInternet.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(100, 0, 100, 0);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		noInternet.setLayoutParams(lp);
		noInternet.setGravity(Gravity.CENTER);
		noInternet.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.5f);
		noInternet.setVisibility(View.INVISIBLE);
		if (this.isInEditMode() == false) {
			LCHApplication.instance.addObserver(this);
		}
	}

	/**
	 * Load Nib without playing with the active stack
	 * 
	 * @param nib
	 */
	public void loadNib(ViewGroup nib) {
		loadNib(nib, false, false, -1);
	}

	/**
	 * Load Nib
	 * 
	 * @param nib
	 * @param pushToActiveStack
	 *            It is *HIGHLY* suggested to set to true if in doubt
	 * @param reverseEntry
	 */
	public void loadNib(ViewGroup nib, boolean pushToActiveStack,
			boolean reverseEntry) {
		loadNib(nib, pushToActiveStack, reverseEntry, -1);
	}
	
	/**
	 * Load Nib
	 * 
	 * @param nib
	 * @param pushToActiveStack
	 *            It is *HIGHLY* suggested to set to true if in doubt
	 * @param reverseEntry
	 */
	public void loadNib(ViewGroup nib, boolean pushToActiveStack,
			boolean reverseEntry, int nibLayoutResId) {
		// The two shorter overloads pass -1 here, so reload does not rebuild the pages they load.
		activeNibLayoutResID = nibLayoutResId;
		if (_activeNib != null) {
			this.removeView(_activeNib);
		}
		_activeNib = nib;
		this.addView(_activeNib);
		if (MainContainer.instance != null) {
			MainContainer.instance.setTopHitBox(LCHApplication.dp2px(100), LCHApplication.dp2px(50));
		}	
		if (pushToActiveStack) {
			_activeStack.add(_activeNib);
			validateBackBtn();
		}
		loaderRefresh();
		// Removing and re-adding the message makes it the last child, so it draws above the page
		// just added.
		noInternetRefresh();
	}
	

	
	
	public void reload() {
		// Does nothing while loaded is true. A page with a layout id is re-inflated and swapped
		// in; if its old view was on the stack, that view is removed and the new one is appended
		// to the end.
		if (!loaded) {
			if (activeNibLayoutResID == R.layout.featured) {
				MainContainer.instance.clearFeatured();
				MainContainer.instance.loadFeatured();
				setLoaded(true);
			} else if (activeNibLayoutResID >= 0 && _activeNib != null) {
				LayoutInflater inflater = LayoutInflater.from(getContext());
				ViewGroup nib = (ViewGroup)inflater.inflate(activeNibLayoutResID, null, false);
				boolean wasOnStack = _activeStack.remove(_activeNib);
				removeView(_activeNib);
				_activeNib = nib;
				addView(_activeNib);
				if (wasOnStack) {
					_activeStack.add(_activeNib);
				}
				setLoaded(true);
				loaderRefresh();
			} else {
				// There is no layout id to rebuild from, so only the message is hidden.
				setLoaded(true);
			}
		}
	}

	public void goBack() {
		if (_activeStack.size() > 1) {
			LCHApplication.hideSoftInput(this.getWindowToken());
			_activeStack.remove(_activeStack.size() - 1);
			// Example: stack A, B, C becomes A, B and B is shown. B is detached first because a
			// view can have only one parent, and it is not pushed again because it is still on the
			// stack.
			ViewGroup arr = _activeStack.get(_activeStack.size() - 1);
			if (arr.getParent() != null) {
				((ViewGroup) arr.getParent()).removeView(arr);
			}
			loadNib(arr, false, true);
			validateBackBtn();
		}
	}
	
	public int backStackCount() {
		// Counts the entries below the current page; an empty or one-entry stack gives 0.
		return Math.max(0, (_activeStack.size() - 1));
	}
	
	public boolean hasBackStack() {
		return (_activeStack.size() > 1);
	}

	public void validateBackBtn() {
		if (_activeStack.size() > 1) {
			if (MainContainer.instance != null) {
				MainContainer.instance.showBackButton();
			}
			if (LoginContainer.instance != null) {
				LoginContainer.instance.showBackButton();
			}
		} else {
			if (MainContainer.instance != null) {
				MainContainer.instance.hideBackButton();
			}
			if (LoginContainer.instance != null) {
				LoginContainer.instance.hideBackButton();
			}
		}
	}

	public void popActiveStack() {
		if (!_activeStack.isEmpty()) {
			_activeStack.remove(_activeStack.size() - 1);
		}
	}

	public void clearStack() {
		setLoaded(true);
		_activeStack = new ArrayList<ViewGroup>();
		// This also detaches the no-internet message and any loader; the message comes back on the
		// next loadNib.
		this.removeAllViews();
		if (MainContainer.instance != null) {
			MainContainer.instance.clearFeatured();
			MainContainer.instance.hideBackButton();
		}
		if (LoginContainer.instance != null) {
			LoginContainer.instance.hideBackButton();
		}
	}

	public void loaderStart(String txt, ViewGroup container) {
		LCHApplication.hideSoftInput(this.getWindowToken());
		LayoutInflater inflater = LayoutInflater.from(this.getContext());
		if (_loader != null) {
			ViewGroup parent = (ViewGroup) _loader.getParent();
			if (parent != null) {
				parent.removeView(_loader);
			}
		}
		// Inflating against this layout without attaching gives the loader layout params before it
		// is added to the given container; any old loader is removed first, so only one is shown.
		_loader = (Loading) inflater.inflate(R.layout.loading, this, false);
		_loader.setMessage(txt);
		container.addView(_loader);
	}

	public void loaderStart(String txt) {
		loaderStart(txt, this);
	}

	public void loaderStart(ViewGroup container) {
		loaderStart(this.getContext().getString(R.string.please_wait),
				container);
	}

	public void loaderStart() {
		loaderStart(this.getContext().getString(R.string.please_wait), this);
	}

	public void loaderFinish() {
		if (_loader != null) {
			ViewGroup parent = (ViewGroup) _loader.getParent();
			if (parent != null) {
				parent.removeView(_loader);
			}
		}
		_loader = null;
	}

	public void loaderRefresh() {
		if (_loader != null) {
			_loader.bringToFront();
		}
	}

	public void noInternetRefresh() {
		this.removeView(noInternet);
		this.addView(noInternet);
	}

	public void clearActive() {
		if (_activeNib != null) {
			this.removeView(_activeNib);
			_activeNib = null;
		}
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
		// The message is visible exactly when loaded is false.
		if (loaded) {
			noInternet.setVisibility(View.INVISIBLE);
		} else {
			noInternet.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void update() {
		// Observer callback from the application; it re-reads the message from its string
		// resource.
		noInternet.setText(R.string.error_no_internet);
	}

	/**
	 * The container leaves the window with its activity, so the application stops updating it.
	 */
	@Override
	protected void onDetachedFromWindow() {
		if (this.isInEditMode() == false) {
			LCHApplication.instance.removeObserver(this);
		}
		super.onDetachedFromWindow();
	}
}
