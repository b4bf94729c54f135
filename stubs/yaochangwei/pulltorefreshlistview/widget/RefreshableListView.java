// Small working replacement for the pull-to-refresh list library: a ListView whose first row is the
// pull header. Pulling the list down from its top further than the pull distance runs the update
// task: onUpdateStart and then updateUI on the UI thread, updateBackground between them off it.
package yaochangwei.pulltorefreshlistview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

public class RefreshableListView extends ListView {

	public interface OnUpdateTask {
		void onUpdateStart();

		void updateBackground();

		void updateUI();
	}

	private static final int PULL_DISTANCE_DP = 60;

	private OnUpdateTask mTask;
	private float mDownY = -1;
	private boolean mUpdating;

	public RefreshableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TextView header = new TextView(context);
		header.setText("\u2193");
		header.setGravity(Gravity.CENTER);
		addHeaderView(header, null, false);
	}

	public void setOnUpdateTask(OnUpdateTask task) {
		mTask = task;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			float pullDistance = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
			if (mDownY >= 0 && ev.getY() - mDownY > pullDistance && mTask != null && !mUpdating)
				update();
			mDownY = -1;
		}
		return super.onTouchEvent(ev);
	}

	private void update() {
		mUpdating = true;
		mTask.onUpdateStart();
		new Thread() {
			@Override
			public void run() {
				mTask.updateBackground();
				post(new Runnable() {
					public void run() {
						mTask.updateUI();
						mUpdating = false;
					}
				});
			}
		}.start();
	}
}
