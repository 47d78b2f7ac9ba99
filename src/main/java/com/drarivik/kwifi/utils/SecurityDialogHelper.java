/*
 * Builds and shows a dialog listing the results of the current network's security checks, read
 * from InternetServiceClient. Each check becomes a SecurityCheckItem whose text is taken from the
 * security_safe or security_danger string array at a fixed index and whose flag marks the check as
 * passed. Which checks appear depends on authWifi, and the title, icon, tip and switch button
 * depend on the service status. Nothing is shown when no security info is available.
 */
package com.drarivik.kwifi.utils;

import android.content.Context;
import android.view.View;

import com.drarivik.kwifi.R;
import com.drarivik.kwifi.logic.internet.InternetServiceClient;
import com.drarivik.kwifi.logic.internet.KSecurityInfo;
import com.drarivik.kwifi.viewdata.SecuriryDialogContent;
import com.drarivik.kwifi.viewdata.SecurityCheckItem;
import com.drarivik.kwifi.widget.DialogBuilder;
import com.drarivik.kwifi.widget.TextDialogHelper;

import java.util.ArrayList;

public final class SecurityDialogHelper {
	public static void showSecurityDialog(Context context, View.OnClickListener switchClickListener){
		KSecurityInfo securityInfo = InternetServiceClient.getInstance().getSecurityInfo();
		int status = InternetServiceClient.getInstance().getStatus();
		// Returns before any resource or view is created, so a null result shows no dialog.
		if (securityInfo == null) {
			return;
		}
		SecuriryDialogContent contentView;
		{
			contentView = new SecuriryDialogContent(context);

			// Both arrays are read at indices 0 to 4, and at 5 when authWifi is false, so they
			// must hold that many entries; the same index in each array serves the same check.
			String[] safeList = context.getResources().getStringArray(R.array.security_safe);
			String[] dangerList = context.getResources().getStringArray(R.array.security_danger);
			ArrayList<SecurityCheckItem> listdata = new ArrayList<SecurityCheckItem>();

			// The internet-access item passes only when result equals 1.
			SecurityCheckItem commonItem = new SecurityCheckItem(
					context.getResources().getString(R.string.access_internet),
					(securityInfo.result == 1));
							
			int index2 = -1;
			String des2 = null;
			if (securityInfo.arpSafe) {
				index2 = 0;
			} else {
				index2 = 0;
			}
			// For the device and WPS checks, a true flag means safe.
			des2 = (securityInfo.arpSafe) ? safeList[index2] : dangerList[index2];
			SecurityCheckItem deviceItem = new SecurityCheckItem(des2,
					(securityInfo.arpSafe));

			int index3 = -1;
			String des3 = null;
			if (securityInfo.wpsSafe) {
				index3 = 1;
			} else {
				index3 = 1;
			}
			des3 = (securityInfo.wpsSafe) ? safeList[index3] : dangerList[index3];
			SecurityCheckItem wpsItem = new SecurityCheckItem(des3,
					securityInfo.wpsSafe);

			int index4 = -1;
			String des4 = null;
			if (securityInfo.autoDns) {
				index4 = 2;
			} else {
				index4 = 2;
			}
			// For the DNS, proxy and hidden-SSID checks the flag is inverted: true selects the
			// danger text and the item's pass flag is its negation.
			des4 = (securityInfo.autoDns) ? dangerList[index4] :safeList[index4];
			SecurityCheckItem autoDNSItem = new SecurityCheckItem(des4,
					!securityInfo.autoDns);

			int index5 = -1;
			String des5 = null;
			if (securityInfo.autoProxy) {
				index5 = 3;
			} else {
				index5 = 3;
			}
			des5 = (securityInfo.autoProxy) ? dangerList[index5] :safeList[index5] ;
			SecurityCheckItem autoProxyItem = new SecurityCheckItem(des5,
					!securityInfo.autoProxy);

			int index6 = -1;
			String des6 = null;
			if (securityInfo.hiddenSsid) {
				index6 = 4;
			} else {
				index6 = 4;
			}
			des6 = (securityInfo.hiddenSsid) ? dangerList[index6] : safeList[index6];
			SecurityCheckItem hiddenItem = new SecurityCheckItem(des6,
					!securityInfo.hiddenSsid);

			// Authenticated networks list six items, with a fixed passing line in place of the
			// hidden-SSID and encryption checks; otherwise seven items are listed.
			if(securityInfo.authWifi){
				SecurityCheckItem fineItem = new SecurityCheckItem(
						context.getString(R.string.auth_common_wifi),
						true);
				listdata.add(commonItem);
				listdata.add(deviceItem);
				listdata.add(wpsItem);
				listdata.add(autoDNSItem);
				listdata.add(autoProxyItem);
				listdata.add(fineItem);
			}
			else{
				// 加密方式，已知时附带加密类型名称
				int index7 = -1;
				String des7 = null;
				if (securityInfo.securityType > 0) {
					index7 = 5;
				} else {
					index7 = 5;
				}
				// Any positive securityType counts as encrypted. Zero or a negative value uses the
				// danger text.
				des7 = (securityInfo.securityType > 0) ? safeList[index7] : dangerList[index7];
				// Example: securityType 4 gives safeList[5] followed by "（WPA2）"; a positive type
				// without a name, such as 7, keeps the bare text.
				String info7 = (securityInfo.securityType > 0) ? getAuthName(securityInfo.securityType) : null;
				if (info7 != null && info7.length() > 0) {
					// The suffix uses full-width brackets to match the surrounding resource text.
					des7 += "（" + info7 + "）";
				}
				SecurityCheckItem fineItem = new SecurityCheckItem(des7,
						(securityInfo.securityType > 0));
				listdata.add(commonItem);
				listdata.add(deviceItem);
				listdata.add(wpsItem);
				listdata.add(autoDNSItem);
				listdata.add(autoProxyItem);
				listdata.add(hiddenItem);
				listdata.add(fineItem);
            }
			contentView.setItems(listdata);
		}

		DialogBuilder builder = new DialogBuilder(context);
        // No buttons are registered up front; the back button is added for every status and the
        // switch button only for status 7.
        TextDialogHelper dialogContent = new TextDialogHelper(contentView)
        .registerButtons(new int[]{});
		// 根据连接状态设置标题和图标
		switch (status) {
		case 2:
			builder.setTitle(R.string.safe_title)
					.setTitleIcon(R.drawable.safe_title);
			break;
		case 5:
			builder.setTitle(R.string.common_title).setTitleIcon(R.drawable.warning_title);
			break;
		case 6:
			builder.setTitle(R.string.warning_title)
					.setTips(contentView.getResources().getString(R.string.warning_tips))
					.setTitleIcon(R.drawable.warning_title);
			break;
		case 7:
			builder.setTitle(R.string.danger_title).setTitleIcon(R.drawable.danger_title);
		    // Only this case wires the caller's switch listener; for other statuses it is not
		    // used.
		    dialogContent.addClickListener(R.id.button_switch, switchClickListener); 
			break;
		}
		dialogContent.addClickListener(R.id.button_back, null); 
		builder.setPadding(20).setContent(dialogContent).create().show();
	}
	
	/**
	 * Maps a security type code to a display name; 2 and 5 both read as WPA/WPA2, and unknown
	 * codes give null so no suffix is added.
	 */
	private static String getAuthName(int nAuth) {
        switch (nAuth) {
        case 3:
            return "WPA";
        case 4:
            return "WPA2";
        case 5:
        case 2:
            return "WPA/WPA2";
        case 1:
            return "WEP";
        case 6:
            return "EAP";
        }

        return null;
    }
}
