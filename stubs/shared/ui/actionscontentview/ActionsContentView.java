// Small working replacement for the sliding-menu container library: its first child is the menu
// pane, its second the content pane, which slides aside by the menu's width to show the menu.
package shared.ui.actionscontentview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ActionsContentView extends FrameLayout {

	private View mActions;
	private View mContent;

	public ActionsContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mActions = getChildAt(0);
		mContent = getChildAt(1);
		mActions.setVisibility(INVISIBLE);
	}

	public void showActions() {
		mActions.setVisibility(VISIBLE);
		mContent.setTranslationX(mActions.getWidth());
	}

	public void showContent() {
		mActions.setVisibility(INVISIBLE);
		mContent.setTranslationX(0);
	}

	public void toggleActions() {
		if (mActions.getVisibility() == VISIBLE)
			showContent();
		else
			showActions();
	}
}
