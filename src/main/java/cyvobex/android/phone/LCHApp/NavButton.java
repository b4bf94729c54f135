package cyvobex.android.phone.LCHApp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

// A custom "button" for the navigation menu
public class NavButton extends ImageView {

    private int _resIdActive;
    private int _resIdInactive;
    private int _layout;
    /**
     * Starts false, so the first select() always swaps the drawable and loads the layout.
     */
    private boolean _selected = false;

    public NavButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Store the drawable resources for selected and deselected states, and the associated layout
    public void setResources(int resIdActive, int resIdInactive, int layout) {
        _resIdActive = resIdActive;
        _resIdInactive = resIdInactive;
        _layout = layout;
    }

    public void deselect() {
        // If the button is currently selected
        if(_selected) {
            // Change the drawable
            _selected = false;
            // The drawable changes only on a real state change.
            setBackgroundResource(_resIdInactive);
        }
    }

    public void select() {
        this.select(false);
    }

    /**
     * When force is true, an already selected button reloads its layout, clearing history again.
     */
    public void select(boolean force) {
        // If the nav menu is open, close
        MainContainer.instance.closeNav();

        // If the button is currently not selected
        if(!_selected) {
            // Change the drawable
            _selected = true;
            setBackgroundResource(_resIdActive);
            loadLayout();
        } else if (force) {
            loadLayout();
        }
    }

    private void loadLayout() {
        // Clear the current stack (history), finish any loading
        ContentContainer.instance.clearStack();
        ContentContainer.instance.loaderFinish();

        // Featured is a special case: load it into the top view and clear the active content
        if(_layout == R.layout.featured) {
            MainContainer.instance.loadFeatured();
            ContentContainer.instance.clearActive();
            ContentContainer.instance.activeNibLayoutResID = R.layout.featured;
        // Else (something besides the "featured" layout)
        } else {
            // Inflate the layout and load it into the content container
            LayoutInflater inflater = LayoutInflater.from(getContext());
            ViewGroup nib = (ViewGroup) inflater.inflate(_layout, MainContainer.instance, false);
            ContentContainer.instance.loadNib(nib, true, false, _layout);
        }
    }
}
