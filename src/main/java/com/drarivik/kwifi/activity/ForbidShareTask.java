/*
 * Background task that withdraws sharing for the access point shown in WiFiDetailActivity.
 * onPreExecute shows a progress dialog, doInBackground builds a KAPItem from the activity's
 * wifiItem and hands it to KAPManager.forbidShare, and onPostExecute dismisses the dialog and acts
 * on the returned code. It must be executed from the UI thread, because the dialog created in
 * onPreExecute is the one dismissed later.
 */
package com.drarivik.kwifi.activity;

import android.os.AsyncTask;

import com.drarivik.kwifi.logic.KAPItem;
import com.drarivik.kwifi.logic.KAPManager;
import com.drarivik.kwifi.utils.Md5Util;
import com.drarivik.kwifi.utils.PreferenceStore;
import com.drarivik.kwifi.utils.ToastUtils;
import com.drarivik.kwifi.widget.ProgressDialog;

final class ForbidShareTask extends AsyncTask<Object, Object, Object>
{
	final WiFiDetailActivity detailActivity;
	ProgressDialog dialog;
	
	ForbidShareTask(WiFiDetailActivity activity)
	{
		detailActivity = activity;
	}
	
	@Override
	protected final Object doInBackground(Object[] params)
	{
		KAPItem apItem = new KAPItem();
		apItem.enabled = true;
		apItem.summary = detailActivity.wifiItem.getServerId();
		apItem.type = detailActivity.wifiItem.getSecurityType();
		apItem.count = 1;
		apItem.title = detailActivity.wifiItem.getSsid();
		
		return KAPManager.getInstance().forbidShare(apItem);
	}
	
	@Override
	protected final void onPostExecute(Object result)
	{
		super.onPostExecute(result);
		dialog.dismiss();
		// Only a result of 0 counts as success. The result is unboxed as an Integer, so
		// forbidShare has to return one.
		if((Integer)result == 0)
		{
			// Success replaces the verification marker (the MD5 of server id plus shared flag)
			// with null, so the next withdrawal asks for verification again. It then closes the
			// screen with is_delete false.
			PreferenceStore.putString(Md5Util.stringMd5(detailActivity.wifiItem.getServerId()+detailActivity.wifiItem.isShared()), null);
			ToastUtils.showToast(detailActivity.getActivity(), "\u7981\u6B62\u6210\u529F");
			detailActivity.finishWithResult(false);
		}else{
			ToastUtils.showToast(detailActivity.getActivity(), "\u7981\u6B62\u5931\u8D25,\u8BF7\u91CD\u8BD5");
		}
	}
	
	@Override
	protected final void onPreExecute()
	{
		super.onPreExecute();
		dialog = new ProgressDialog(detailActivity.getActivity());
		dialog.setMessage("\u6B63\u5728\u7981\u6B62\u5206\u4EAB,\u8BF7\u7A0D\u540E");
		dialog.show();
	}
}
