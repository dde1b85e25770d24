/*
 * Feedback form that inflates its layout into itself, hides the attach-log checkbox unless debug
 * logging is on, and returns the typed text on request.
 */
package com.galverix.rounded.corner.custom;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galverix.rounded.corner.R;
import com.galverix.rounded.corner.util.Logger;

public class FeedbackView extends RelativeLayout {

	public FeedbackView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		inflate(context, R.layout.feedback, this);
		CheckBox attachLog = (CheckBox) findViewById(R.id.attach_log);
		if (!Logger.debugEnabled) {
			attachLog.setVisibility(View.GONE);
		}

	}

	public String getContent() {
		TextView feedbackContent = (TextView) findViewById(R.id.feedback_content);
		// Missing text yields an empty string rather than null.
		return feedbackContent.getText() == null ? "" : feedbackContent.getText().toString();
	}
}
