/*
 * Lets the user send feedback: a non-empty description is handed to a mail app through a mailto
 * intent whose subject carries the app version, Android ID and OS release, then the screen closes.
 */
package com.drarivik.kwifi.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.drarivik.common.kinfoc.KInfocUtils;
import com.drarivik.kwifi.R;
import com.drarivik.kwifi.utils.PhoneInfo;
import com.drarivik.kwifi.utils.ToastUtils;

public class KFeedbackActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText desEdit;
	private EditText connectEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initBackButton(R.string.activity_title_feedback);
		desEdit = (EditText) findViewById(R.id.edit_des);
		connectEdit = (EditText) findViewById(R.id.edit_connect);
		findViewById(R.id.bottom_button).setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bottom_button: // 提交
			if (!TextUtils.isEmpty(desEdit.getEditableText().toString())) {
				String content = desEdit.getEditableText().toString();
				
				String subject = String.format("CM Wifi Feedback - (ver:%s;aid:%s;aver:%s)",
						KInfocUtils.getVersionName(this), PhoneInfo.getAndroidId(), Build.VERSION.RELEASE);
				
				// SENDTO with a bare mailto: URI limits handlers to mail apps, and the recipient
				// comes from EXTRA_EMAIL instead of the URI.
				Intent intent = new Intent(Intent.ACTION_SENDTO); // it's not ACTION_SEND
				intent.setData(Uri.parse("mailto:"));
				intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@support.example" });
				intent.putExtra(Intent.EXTRA_SUBJECT, subject);
				intent.putExtra(Intent.EXTRA_TEXT, content);
				// startActivity throws ActivityNotFoundException when no app handles mailto, so a
				// toast is shown instead of a crash.
				try {
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(this, R.string.intl_no_have_mail_software, Toast.LENGTH_SHORT).show();
				}
				// This runs on both paths, so the form closes even when no mail app was found.
				finish();
			} else {
				// An empty description keeps the form open and returns focus to that field.
				desEdit.requestFocus();
				ToastUtils.showToast(getActivity(),getString(R.string.feedback_no_content));
			}
			break;
		}
	}
}
