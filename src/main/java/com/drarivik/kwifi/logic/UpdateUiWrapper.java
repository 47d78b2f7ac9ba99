/*
 * Runs the app-update interaction on the thread whose Looper created this Handler. checkUpdate
 * optionally shows a checking dialog, runs KUpdateManager.checkUpdate on a worker thread and posts
 * code 201 with a result in arg1. handleMessage then records the check time and shows an upgrade
 * dialog, an up-to-date message or a failure message. Choosing to upgrade either calls download
 * directly or opens a progress dialog and downloads on another thread, passing this handler. Codes
 * 202, 203 and 204 then update or close that dialog. The background flag and the dialogs are
 * fields written by checkUpdate and showDownloadProgress and read later by handleMessage, so those
 * methods must run before their messages arrive.
 */
package com.drarivik.kwifi.logic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drarivik.common.util.log.Logger;
import com.drarivik.kwifi.R;
import com.drarivik.kwifi.logic.internet.InternetServiceClient;
import com.drarivik.kwifi.utils.DensityUtils;
import com.drarivik.kwifi.utils.PreferenceStore;
import com.drarivik.kwifi.widget.DialogBuilder;
import com.drarivik.kwifi.widget.KUpliveProgressBar;
import com.drarivik.kwifi.widget.ProgressDialog;
import com.drarivik.kwifi.widget.TextDialogHelper;

import org.xml.sax.SAXException;

import java.util.Calendar;

/**
 * update ui wrapper
 */
public final class UpdateUiWrapper extends Handler {
    private Context context;
    /**
     * When true, no checking dialog was made, and each 201 branch avoids touching it.
     */
    private boolean background;
    KUpdateManager updateManager = KUpdateManager.getInstance();
    /**
     * Created by showDownloadProgress; codes 202 and 204 use it without a null check, so they need
     * it to exist.
     */
    private Dialog progressDialog;
    private ProgressDialog checkingDialog;
    /**
     * Both progress views are filled in by showDownloadProgress and updated by code 202.
     */
    private TextView progressText;
    private KUpliveProgressBar progressBar;

    /**
     * The no-argument Handler constructor needs a Looper on the constructing thread, usually the
     * main thread, and messages are handled there.
     */
    public UpdateUiWrapper(Context context) {
        this.context = context;
        progressDialog = null;
        checkingDialog = null;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 201:
                // arg1 carries the code set by the checkUpdate worker thread.
                int result = msg.arg1;

                Logger.verbose("KUpdateUIWrapper", "check result:" + result);
                /* 0-有升级信息 1-已经最新 3-网络连接失败 4-数据格式不正确 */

                Calendar calendar = Calendar.getInstance();
                // Year times 1000 plus day of year, so day 45 of a year becomes that year times
                // 1000 plus 45; since days never reach 1000, later dates always give larger
                // numbers.
                int nowDate = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
                // Only a successful check stores the time; network and parse failures leave the
                // previous value.
                if (0 == result || 1 == result) {
                    // 保存最后检查的时间
                    PreferenceStore.putInt("lastCheckTime", nowDate);
                }

                final Context cont = context;
                if (result == 0) {// 有升级信息
                    // 关闭检测进度框

                    if (!background && checkingDialog != null) {
                        checkingDialog.dismiss();
                    }

                    // 升级信息
                    final UpdateInfo ui = updateManager.getUpdateInfo();

                    // changelog内容合成
                    StringBuilder changeLog = new StringBuilder();
                    // Joins the entries with a leading dash and CRLF between them but not after
                    // the last, so a and b become "- a", CRLF, "- b".
                    for (int i = 0; i < ui.changes.size(); i++) {
                        changeLog.append("- " + ui.changes.get(i));
                        if (i < ui.changes.size() - 1) {
                            changeLog.append("\r\n");
                        }
                    }

                    if (ui != null) {
                        String showLog = changeLog.toString();
                        // Inflated without a parent; the buttons and texts are found inside this
                        // view and handed to the dialog through TextDialogHelper.
                        View view = LayoutInflater.from(cont).inflate(R.layout.layout_updateconfirm, null);
                        TextDialogHelper helper = new TextDialogHelper(view);
                        Button buttonCancel = (Button) view.findViewById(R.id.button_cancel);
                        Button buttonConfirm = (Button) view.findViewById(R.id.button_confirm);
                        TextView textViewTitle = (TextView) view.findViewById(R.id.textview_title);
                        TextView textViewDescribe = (TextView) view.findViewById(R.id.textview_describe);
                        // 设置标题和升级信息
                        textViewTitle.setText(ui.title);
                        textViewDescribe.setText(showLog);
                        final Dialog dialog = new DialogBuilder(cont)
                                .setTitle(cont.getString(R.string.upgrade))
                                .setTitleSize(18).setTitleColor(context.getResources().getColor(R.color.orange_f57505))
                                .setContent(helper).create();
                        dialog.setCancelable(true);
                        buttonCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        buttonConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // If the package is already downloaded, download runs directly on
                                // this thread with no progress dialog; otherwise the progress
                                // dialog opens and downloading moves to a worker thread.
                                if (KUpdateManager.STATE_DOWNLOADED == updateManager.getState()) {
                                    updateManager.download(UpdateUiWrapper.this);
                                } else {
                                    showDownloadProgress();
                                }
                            }
                        });
                        dialog.show();
                    }
                } else if (1 == result) {// 没有升级信息
                    if (!background) {
                        // The checking dialog is reused to show the outcome instead of being
                        // dismissed.
                        checkingDialog.setIconResource(R.drawable.update_success);
                        checkingDialog.showMessageOnly(cont.getString(R.string.msg_latest_version));
                    }
                } else {// 检查失败
                    if (!background) {
                        checkingDialog.setIconResource(R.drawable.update_fail);
                        // An internet-client status of 3 gives the connect-to-internet message;
                        // any other status gives the retry message.
                        if (InternetServiceClient.getInstance().getStatus() == 3) {
                            checkingDialog.showMessageOnly(cont.getString(R.string.please_connect_internet));
                        } else {
                            checkingDialog.showMessageOnly(cont.getString(R.string.upgrade_failure_retry));
                        }
                    }
                }
                break;
            case 202:
                // arg1 is the percentage; the dialog closes only when it is exactly 100.
                progressText.setText(msg.arg1 + "%");
                progressBar.setProgress(msg.arg1);
                if (100 == msg.arg1) {
                    progressDialog.dismiss();
                }
                break;
            case 203:
                // 下载文件结束-失败
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setTitle( context.getString(R.string.soft_update));
                dialog.setMessage(context.getString(R.string.upgrade_file_failure));
                dialog.create().show();
                break;
            case 204:
                // 下载文件取消
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 检查更新
     */
    public void checkUpdate(boolean aBackground) {
        Logger.verbose("KUpdateUIWrapper", "check background:" + aBackground);

        // Stored before the worker thread starts, so handleMessage sees the value for this check.
        background = aBackground;
        if (!background) {
            checkingDialog = new ProgressDialog(context);
            checkingDialog.setDialogWidth(DensityUtils.dpToPx(context, 90f));
            checkingDialog.setTitle(context.getString(R.string.soft_update));
            checkingDialog.setMessage(context.getString(R.string.checking_upgrade));
            checkingDialog.showProgress();
            // Neither back nor an outside touch closes it; it stays up until handleMessage
            // dismisses it or replaces its content.
            checkingDialog.setCancelable(false);
            checkingDialog.setCanceledOnTouchOutside(false);
            checkingDialog.show();
        }

        // The network check runs off the handler's thread; its code goes back through sendMessage,
        // so handleMessage runs on the handler's own thread.
        new Thread() {
            final boolean background = false;

            public void run() {
                // Only NetworkException and SAXException map to codes 3 and 4; any other exception
                // ends the thread without sending 201.
                int i = 0;
                try {
                    if (updateManager.checkUpdate(background)) {
                        // 0—有升级信息
                        i = 0;
                    } else {
                        // 1—暂无新版本
                        i = 1;
                    }
                } catch (KUpdateManager.NetworkException e) {
                    Logger.warn("KUpdateUIWrapper", e.getMessage());
                    // 3—网络连接失败
                    i = 3;
                } catch (SAXException e) {
                    Logger.warn("KUpdateUIWrapper", e.getMessage());
                    // 4—SAX解析失败
                    i = 4;
                }

                // arg1 is the result code; arg2 is unused.
                sendMessage(obtainMessage(201, i, 0));
            }

            ;
        }.start();
    }

    /**
     * 显示下载升级包的进度提示
     */
    final void showDownloadProgress() {
        // The progress views are kept in fields so that later 202 messages can update them.
        final View view = LayoutInflater.from(context).inflate(R.layout.layout_update_progress, null);
        TextDialogHelper helper = new TextDialogHelper(view);
        progressText = (TextView) view.findViewById(R.id.pregress_value);
        progressBar = (KUpliveProgressBar) view.findViewById(R.id.main_top_running_progress_bar);
        progressBar.setProgress(0.0F);
        progressText.setText("0%");

        progressDialog = new DialogBuilder(context)
                .setTitle(context.getString(R.string.upgrade))
                .setTitleSize(18).setTitleColor(context.getResources().getColor(R.color.orange_f57505))
                .setContent(helper).create();

        progressDialog.setCancelable(true);
        // Cancelling with back stops the download through the update manager.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                updateManager.cancelDownload();
            }
        });

        progressDialog.show();



        // The download runs on its own thread and reports back through this handler.
        new Thread() {
            public void run() {
                updateManager.download(UpdateUiWrapper.this);
            }
        }.start();
    }
}
