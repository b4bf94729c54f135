/*
 * Final screen of password recovery, shown after the reset request. On inflation it logs a screen
 * view, shows the email saved in LoginContainer.instance.createAcctEmail by the start screen, and
 * offers a return button that empties the content stack and loads the login layout.
 */
package cyvobex.android.phone.LCHApp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;

public class PasswordRecoveryEnd extends RelativeLayout {
	TextView emailTxtView;
	Button returnBtn;
	String className = PasswordRecoveryEnd.this.getClass().getSimpleName();

	public PasswordRecoveryEnd(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LCHApplication.instance.mTracker.setScreenName(className);
		LCHApplication.instance.mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		emailTxtView = (TextView) this.findViewById(R.id.passRecoveryEndEmailTxtView);
		returnBtn = (Button) this.findViewById(R.id.passRecoveryEndReturnBtn);

		// Reads the shared field during inflation, so the start screen has to store the email
		// before it inflates this layout.
		emailTxtView.setText(LoginContainer.instance.createAcctEmail);

		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LCHApplication.instance.mTracker.send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("button_press").setLabel(className + ":return_button").build());
				// The stack is cleared before the login layout is pushed, so the recovery screens
				// are discarded and are not left beneath login.
				ContentContainer.instance.clearStack();
				RelativeLayout nib = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.login, null);
				ContentContainer.instance.loadNib(nib, true, false);
			}
		});
	}
}
