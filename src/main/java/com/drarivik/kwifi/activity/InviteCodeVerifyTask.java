/*
 * Checks an invite code with the server off the UI thread and reports the outcome in a progress
 * dialog shown over KInviteCodeActivity. onPreExecute shows the dialog, doInBackground runs
 * requestVerifyCode, and onPostExecute picks an icon and a message from the returned code.
 */
package com.drarivik.kwifi.activity;

import android.os.AsyncTask;

import com.drarivik.kwifi.R;
import com.drarivik.kwifi.utils.SafeParser;
import com.drarivik.kwifi.utils.http.HttpUtils;
import com.drarivik.kwifi.widget.ProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

final class InviteCodeVerifyTask extends AsyncTask<Object, Object, Object>
{
	final KInviteCodeActivity inviteActivity;
	ProgressDialog dialog;
	
	InviteCodeVerifyTask(KInviteCodeActivity activity)
	{
		inviteActivity = activity;
	}
	
	@Override
	protected final Object doInBackground(Object[] params)
	{
		return requestVerifyCode();
	}
	
	@Override
	protected final void onPostExecute(Object result)
	{
		// 1 means verified, and 0 and -1 show specific failures. Any other value, including -999
		// when there is no response, shows the network-error message.
		switch((Integer)result)
		{
			case 0:
				dialog.setIconResource(R.drawable.sharefail);
				dialog.showMessageOnly(inviteActivity.getString(R.string.verify_failure));
				break;
			case 1:
				// On success the dialog is dismissed first, then the activity is finished and
				// refreshState is called on it.
				KInviteCodeActivity.onVerifySuccess();
				dialog.setIconResource(R.drawable.verify_success);
				dialog.showMessageOnly(inviteActivity.getString(R.string.verify_success));
				dialog.dismiss();
				inviteActivity.finish();
				inviteActivity.refreshState();
				break;
			case -1:
				dialog.setIconResource(R.drawable.sharefail);
				dialog.showMessageOnly(inviteActivity.getString(R.string.verification_already_use));
				break;
			default:
				dialog.setIconResource(R.drawable.sharefail);
				dialog.showMessageOnly(inviteActivity.getString(R.string.net_error));
				break;
		}
		
		super.onPostExecute(result);
	}
	
	@Override
	protected final void onPreExecute()
	{
		dialog = new ProgressDialog(inviteActivity.getActivity());
		dialog.setMessage(inviteActivity.getString(R.string.verifying));
		dialog.show();
		super.onPreExecute();
	}
	
	private Integer requestVerifyCode()
	{
		int result = 0;
		// The request address is the activity's userId followed directly by the code. A null
		// response becomes -999.
		String response = HttpUtils.httpGet(inviteActivity.userId+inviteActivity.code);
		if(response == null)
		{
			return -999;
		}
		
		try
		{
			JSONObject json = new JSONObject(response);
			// A parse failure or a missing "code" field leaves result at 0, so a malformed reply
			// is reported as a verification failure.
			result = SafeParser.parseIntSafe(json.getString("code"));
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return Integer.valueOf(result);
	}
}
