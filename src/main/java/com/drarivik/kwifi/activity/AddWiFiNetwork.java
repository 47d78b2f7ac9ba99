/*
 * Screen for entering a network by hand: an SSID, a security type picked from a dialog list, and a
 * password when the type is encrypted. The list position chosen in onItemClick is kept in
 * selectedSecurity. It decides whether the password row shows and which value from securityTypes
 * goes into the result. On OK, onClick checks the inputs and returns a LocalWifiInfo under the
 * "wifi_info" extra with RESULT_OK. The hide-password check is stored under the "hidepwd"
 * preference.
 */
package com.drarivik.kwifi.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.kwifi.R;
import com.drarivik.kwifi.logic.KAPProducerMgr;
import com.drarivik.kwifi.utils.DensityUtils;
import com.drarivik.kwifi.utils.InputUtils;
import com.drarivik.kwifi.utils.PreferenceStore;
import com.drarivik.kwifi.utils.ui.CheckableListAdapter;
import com.drarivik.kwifi.viewdata.CheckableItem;
import com.drarivik.kwifi.viewdata.LocalWifiInfo;
import com.drarivik.kwifi.widget.DialogBuilder;
import com.drarivik.kwifi.widget.TextDialogHelper;

import java.util.ArrayList;

public class AddWiFiNetwork extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView securityOptionView; // 安全选项视图
	private EditText passwordEdit; // 输入密码视图
	private EditText ssidEdit; // SSID视图
	private LinearLayout passwordLayout; // 密码项的布局
	private CheckedTextView hidePasswordCheck; // 显示、隐藏密码的布局

	private Dialog securityDialog; // 安全选项的菜单
	private ArrayList<CheckableItem> securityItems = new ArrayList<CheckableItem>(); // 安全选项菜单中的项目
	private CheckableListAdapter securityAdapter;

	/**
	 * Indexed by the dialog list position, so the order of R.array.security_type must match this
	 * array; for example, position 2 gives 5.
	 */
	private int[] securityTypes = { 0, 1, 5 };
	private int selectedSecurity = 0; // 默认非加密（ 第0项）

	/**
	 * The fragment receives the result in its onActivityResult with request code 4.
	 */
	public static void launchForResult(Fragment f) {
		f.startActivityForResult(
				new Intent(f.getActivity(), AddWiFiNetwork.class),
				4);
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_network);

		setTitle(R.string.add_network);
		getRightButton(R.string.add_network_ok).setOnClickListener(this);
		getLeftButton(R.string.add_network_cancel).setOnClickListener(this);

		// 获取视图
		securityOptionView = (TextView) findViewById(R.id.security_option);
		passwordEdit = (EditText) findViewById(R.id.edit_passwd);
		ssidEdit = (EditText) findViewById(R.id.edit_ssid);
		passwordLayout = (LinearLayout) findViewById(R.id.layout_pwditem);
		hidePasswordCheck = (CheckedTextView) findViewById(R.id.check_hide_passwd);

		// Both start hidden because selectedSecurity starts at 0, the unencrypted entry.
		hidePasswordCheck.setVisibility(View.GONE);
		passwordLayout.setVisibility(View.GONE);

		hidePasswordCheck.setChecked(PreferenceStore
				.getBoolean("hidepwd"));
		passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		InputUtils.setPasswordHidden(passwordEdit, hidePasswordCheck.isChecked());

		// 添加点击事件
		hidePasswordCheck.setOnClickListener(this);
		securityOptionView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.security_option: {
			// 点击安全选项
			if (null == securityDialog) {
				ListView list = new ListView(getActivity());
				list.setDividerHeight(DensityUtils.dpToPx(AddWiFiNetwork.this, 0.5f));
				list.setSelector(new ColorDrawable(getResources().getColor(R.color.gray_d1d1d3)));
				list.setBackgroundResource(R.drawable.dialog_bg);
				// 构造项目
				String[] securities = getResources().getStringArray(
						R.array.security_type);
				for (String security : securities) {
					CheckableItem item = new CheckableItem();
					// An item starts checked only when its title equals the text the option view
					// currently shows.
					item.setChecked(security.equals(securityOptionView.getText()
							.toString()));
					item.setTitle(security);

					securityItems.add(item);
				}
				securityAdapter = new CheckableListAdapter(getActivity(),
						securityItems);
				list.setAdapter(securityAdapter);
				list.setOnItemClickListener(this);

				// 构造弹出窗口
				securityDialog = new DialogBuilder(getActivity())
						.setTitle(R.string.security)
						.setContent(new TextDialogHelper(list)).create();
			}

			securityDialog.show();
		}
			break;

		case R.id.check_hide_passwd: {
			// 切换显示隐藏密码的选项
			CheckedTextView checkView = (CheckedTextView) v;
			// CheckedTextView does not toggle itself on click, so the state is flipped here, then
			// saved and applied to the password field.
			checkView.toggle();
			PreferenceStore.putBoolean("hidepwd",
					checkView.isChecked());
			InputUtils.setPasswordHidden(passwordEdit, checkView.isChecked());
		}
			break;
		case R.id.title_btn_left:
			// 点击取消
			finish();
			break;
		case R.id.title_btn_right: {
			// 点击确认
			String ssid = ssidEdit.getText().toString();
			String password = passwordEdit.getText().toString();
			boolean isCompleted = false; // 记录信息是否输入完整
			// The SSID is checked first. A password is required only when selectedSecurity is not
			// 0, so an open network may have none.
			if (TextUtils.isEmpty(ssid)) {
				// 没填写SSID
				Toast.makeText(AddWiFiNetwork.this,
						getString(R.string.msg_ssid_cannot_empty),
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(password) && selectedSecurity != 0) {
				// 填写了SSID，如果是加密的没填写密码
				Toast.makeText(AddWiFiNetwork.this,
						getString(R.string.msg_password_cannot_empty),
						Toast.LENGTH_SHORT).show();
			} else {
				// ssid + 可选的password
				isCompleted = true;
			}

			// When validation fails a toast has already been shown and the screen stays open.
			if (isCompleted) {
				// 返回数据
				Intent data = new Intent();
				LocalWifiInfo added = new LocalWifiInfo(ssid, password,
						securityTypes[selectedSecurity]);
				// 添加的wifi没有producerinfo
				added.producerInfo = new KAPProducerMgr.KProducerInfo();
				data.putExtra("wifi_info", added);
				setResult(RESULT_OK, data);
				// 结束
				finish();
			}
		}
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tapping the entry that is already selected only closes the dialog.
		if (position != selectedSecurity) {
			// 如果操作的不是已经被选中的
			CheckableItem item = securityItems.get(selectedSecurity); // 之前选中的
			item.setChecked(false);
			item = securityItems.get(position);
			item.setChecked(true);
			securityOptionView.setText(item.getTitle());

			selectedSecurity = position;
			
			int vis = selectedSecurity != securityTypes[0] ? View.VISIBLE : View.GONE;
			// 非加密的时候不显示密码输入框
			passwordLayout.setVisibility(vis);
			hidePasswordCheck.setVisibility(vis);
		}
		// The dialog is dismissed whether or not the selection changed.
		securityDialog.dismiss();
	}
}
