/*
 * Shows the connection detail panel: the security-check state and result, a speed-test result, and
 * live signal and speed readings. handleCheckResult and showSecurityResult set the network
 * button's text, and onClick chooses that button's action by comparing that text with string
 * resources. Actions that change screens go through the parent ConnectDetailLayout set with
 * setDetailListener. onClick and switchWifi use that listener without a null check, so it must be
 * set before the user can tap the network button or the detail text. measureContent reads laid-out
 * child heights, so it gives real sizes only after layout.
 */
package com.drarivik.kwifi.widget;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarivik.common.util.log.Logger;
import com.drarivik.kwifi.R;
import com.drarivik.kwifi.interfaces.ActionNames;
import com.drarivik.kwifi.logic.KWifiApplication;
import com.drarivik.kwifi.logic.KWifiManager;
import com.drarivik.kwifi.logic.internet.InternetServiceClient;
import com.drarivik.kwifi.logic.internet.KCheckBase;
import com.drarivik.kwifi.provider.WifiDataContract;
import com.drarivik.kwifi.utils.InputUtils;
import com.drarivik.kwifi.utils.ReportHelper;
import com.drarivik.kwifi.utils.SecurityDialogHelper;
import com.drarivik.kwifi.utils.TextFormatUtils;
import com.drarivik.kwifi.utils.WifiUtils;
import com.drarivik.kwifi.viewdata.KWiFiItem;

/**
 * A vertical layout built from layout_detail; it handles clicks on the arrow, network button area,
 * retry icon and detail text itself.
 */
public class DetailLayout extends AlphaLinearLayout implements View.OnClickListener {

    private View operaLayout;
    private View actionLayout;
    private View infoLayout;
    private View checkLayout;
    private ImageView arrowImage;
    private View normalLayout;
    private TextView titleText;
    private TextView detailText;

    private View networkLayout;
    private TextView networkButton;

    private ImageView retryImage;
    private TextView signalText;
    private TextView speedText;
    private ImageView signalImage;
    private TextView infoText;

    private ProgressBar progressBar;
    private ImageView iconImage;

    private Context context;
    
    /**
     * Mirrors the last setExpanded call; it decides whether normalLayout is shown.
     */
    boolean expanded = false;

    /**
     * 下拉控制监听
     */
    private ConnectDetailLayout detailListener;

    public DetailLayout(Context context) {
        super(context);
        initView(context);
    }

    public DetailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DetailLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        setOrientation(VERTICAL);
        View.inflate(getContext(), R.layout.layout_detail, this);
        setBackgroundResource(R.drawable.alpha_layout_bg);
        actionLayout = findViewById(R.id.layout_action);
        infoLayout = findViewById(R.id.layout_info);
        arrowImage = (ImageView) findViewById(R.id.image_arrow);
        operaLayout = findViewById(R.id.layout_opera);
        normalLayout = operaLayout.findViewById(R.id.layout_normal);
        networkLayout = findViewById(R.id.layout_network);
        networkButton = (TextView) networkLayout.findViewById(R.id.button_network);
        retryImage = (ImageView) findViewById(R.id.image_retry);
        signalText = (TextView) findViewById(R.id.text_real_time_signal);
        speedText = (TextView) findViewById(R.id.text_real_time_speed);
        signalImage = (ImageView) findViewById(R.id.image_real_time_signal);
        infoText = (TextView) findViewById(R.id.text_info);
        titleText = (TextView) findViewById(R.id.text_title);
        detailText = (TextView) findViewById(R.id.text_detail);
        checkLayout = findViewById(R.id.layout_check);
        // The check spinner is the only visible progress bar while a check runs (result 1); every
        // other state makes it INVISIBLE, and isChecking relies on that.
        progressBar = (ProgressBar) checkLayout.findViewById(R.id.progress);
        iconImage = (ImageView) checkLayout.findViewById(R.id.image_icon);

        // LinkMovementMethod makes links in the info text clickable. A transparent highlight color
        // hides the press highlight.
        infoText.setMovementMethod(LinkMovementMethod.getInstance());
        infoText.setHighlightColor(Color.TRANSPARENT);

        arrowImage.setOnClickListener(this);
        networkLayout.setOnClickListener(this);
        retryImage.setOnClickListener(this);
        detailText.setOnClickListener(this);

        // The arrow's drawable has to be an AnimationDrawable, or this cast throws; its animation
        // is started once here and then loops for the life of the view.
        AnimationDrawable animationDrawable = (AnimationDrawable) arrowImage.getDrawable();
        animationDrawable.start();
    }

    int contentHeight;

    /**
     * Takes the height available to the panel, removes the arrow, operation and info heights, and
     * returns what is left; contentHeight also removes the network button and divider and becomes
     * the action layout's height. Example: 1000 − 40 − 200 − 100 returns 660, and with a network
     * layout of 80 and a divider of 2, contentHeight is 578.
     */
    final int measureContent(int height) {
        int listHeight = height;
        listHeight -= arrowImage.getHeight();
        listHeight -= operaLayout.getHeight();
        listHeight -= infoLayout.getHeight();
        contentHeight = listHeight - networkLayout.getHeight() - findViewById(R.id.image_divider).getHeight();
        InputUtils.setSize(actionLayout, LayoutParams.MATCH_PARENT, contentHeight);
        return listHeight;
    }

    final int getContentHeight() {
        return contentHeight;
    }

    /**
     * Reports 1 when expanding and 0 when collapsing, then shows or hides normalLayout to match.
     */
    public final void setExpanded(boolean isExpanded) {
        expanded = isExpanded;
        if (expanded) {
            ReportHelper.reportFunctionView(1);
            normalLayout.setVisibility(View.VISIBLE);
        } else {
            ReportHelper.reportFunctionView(0);
            normalLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 下拉详情父画面监听设置
     */
    public final void setDetailListener(ConnectDetailLayout listener) {
        detailListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.layout_network:
            // The button's current text is its state: switch_wifi after a failed internet check,
            // button_login for a login page, and any other text opens the speed check.
            String text = networkButton.getText().toString();
            if (text.equals(getResources().getString(R.string.switch_wifi))) {
                switchWifi();
            } else if (text.equals(getResources().getString(R.string.button_login))) {
                KCheckBase check = InternetServiceClient.getInstance().getCurrentCheck();
                if (check != null) {
                    // The tag is a Boolean set only by handleCheckResult for results 4 (false) and
                    // 8 (true), the same cases that set the login text; it tells openBrowser
                    // whether the login came from a redirect.
                    boolean authRedirect = (Boolean) networkLayout.getTag();
                    WifiUtils.openBrowser(getContext(), check.getSsid(), authRedirect);
                }
            } else {
                detailListener.animateToSpeedCheck();
            }
            break;

        case R.id.image_retry:
            // Retry asks for a new internet check by broadcast and at once switches this panel to
            // the checking state (result 1), which needs no Wi-Fi item.
            Intent intent = new Intent(ActionNames.ACTION_CHECK_INTERNET);
            getContext().sendBroadcast(intent);
            handleCheckResult(null, 1);
            break;
        case R.id.text_detail:
            // The detail text opens the security dialog; its button callback runs the same
            // switchWifi as the network button.
            SecurityDialogHelper.showSecurityDialog(getContext(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchWifi();
                }
            });
            break;
        default:
            break;
        }
    }

    /**
     * Puts the parent into state 4 first, then disables the current network through KWifiManager.
     */
    final void switchWifi() {
        detailListener.changeState(4);
        KWifiManager.getInstance().disableCurrentNetwork();
    }

    /**
     * speedLevel 0 leaves the panel untouched. Levels 1 to 4 pick the icon and title from low to
     * best. Any other non-zero level still updates the average-speed text and button, but keeps
     * the previous icon and title.
     */
    final void showSpeedResult(int speed, int speedLevel) {
        if (speedLevel != 0) {
            titleText.setTextSize(18);
            detailText.setVisibility(View.GONE);
            infoText.setVisibility(View.VISIBLE);
            String speedStr = TextFormatUtils.formatSpeed(speed, 1);
            infoText.setText(getResources().getString(R.string.average_speed, speedStr));
            infoText.setTextSize(16);
            progressBar.setVisibility(View.INVISIBLE);
            networkButton.setText(R.string.recheck_network_speed);
            switch (speedLevel) {
            case 1:
                titleText.setText(Html.fromHtml(context.getString(R.string.low_speed_title)));
                iconImage.setImageResource(R.drawable.chat_icon);
                break;
            case 2:
                iconImage.setImageResource(R.drawable.internet_icon);
                titleText.setText(Html.fromHtml(context.getString(R.string.normal_speed_title)));
                break;
            case 3:
                iconImage.setImageResource(R.drawable.game_icon);
                titleText.setText(Html.fromHtml(context.getString(R.string.great_speed_title)));
                break;
            case 4:
                iconImage.setImageResource(R.drawable.video_icon);
                titleText.setText(Html.fromHtml(context.getString(R.string.best_speed_title)));
                break;
            }
        }
    }

    final void handleCheckResult(KWiFiItem wifiItem, int result) {
        // The title size is reset to 21 on every result, undoing the 18 that showSpeedResult sets.
        titleText.setTextSize(21);

        switch (result) {
        case 1:
            
            // The network area is disabled during a check so its text-based action cannot run
            // until a result arrives.
            networkLayout.setEnabled(false);
            networkButton.setEnabled(false);
            networkButton.setText(R.string.check_network_speed);
            progressBar.setVisibility(View.VISIBLE);
            retryImage.setVisibility(View.GONE);
            infoText.setVisibility(View.GONE);
            iconImage.setImageResource(R.drawable.check_security_icon);
            titleText.setText(R.string.checking_security);
            detailText.setVisibility(View.GONE);
            break;

        case 2:
            showSecurityResult(wifiItem, 2);
            break;

        case 5:
            showSecurityResult(wifiItem, 5);
            break;

        case 3:
            iconImage.setImageResource(R.drawable.result_unaccess_internet_icon);
            progressBar.setVisibility(View.INVISIBLE);
            infoText.setVisibility(View.GONE);
            titleText.setText(R.string.can_not_access_internet);
            retryImage.setVisibility(View.VISIBLE);
            networkButton.setText(R.string.switch_wifi);
            networkLayout.setEnabled(true);
            networkButton.setEnabled(true);
            detailText.setVisibility(View.GONE);
            break;

        // Result 4 falls through to 8: both show the login prompt and differ only in the redirect
        // flag tagged on networkLayout.
        case 4:

        case 8:
            iconImage.setImageResource(R.drawable.result_redirect_icon);
            progressBar.setVisibility(View.INVISIBLE);
            infoText.setVisibility(View.GONE);
            titleText.setText(R.string.title_login);
            retryImage.setVisibility(View.GONE);
            if (result == 8) {
                networkLayout.setTag(true);
            } else {
                networkLayout.setTag(false);
            }
            networkButton.setText(R.string.button_login);
            networkLayout.setEnabled(true);
            networkButton.setEnabled(true);
            detailText.setVisibility(View.GONE);
            break;

        case 6:
            showSecurityResult(wifiItem, 6);
            break;

        case 7:
            showSecurityResult(wifiItem, 7);
            break;

        // Unknown result codes change nothing beyond the title size and only log.
        default:
            Logger.debug("ConnectDetailLayout", "handle result idle");
            break;
        }
    }

    /**
     * Used for results 2, 5, 6 and 7: it sets the title and icon for the level, fills the info
     * text with a check count or a warning count, and labels the network button with the stored
     * top speed when one exists. wifiItem must not be null, since its info, SSID and security type
     * are read.
     */
    private void showSecurityResult(KWiFiItem wifiItem, int result) {
        networkLayout.setEnabled(true);
        networkButton.setEnabled(true);
        retryImage.setVisibility(View.GONE);
        infoText.setVisibility(View.VISIBLE);
        infoText.setTextSize(13);
        detailText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        switch (result) {
        case 2:
            titleText.setText(R.string.safe_title);
            iconImage.setImageResource(R.drawable.result_safe_icon);
            break;

        case 5:
            titleText.setText(R.string.common_title);
            iconImage.setImageResource(R.drawable.result_warning_icon);
            break;

        case 6:
            titleText.setText(R.string.warning_title);
            iconImage.setImageResource(R.drawable.result_warning_icon);
            break;

        case 7:
            titleText.setText(R.string.danger_title);
            iconImage.setImageResource(R.drawable.result_danger_icon);
            break;

        default:
            break;
        }

        int infoId = R.string.scan_safe_result;
        Object arg = null;

        InternetServiceClient client = InternetServiceClient.getInstance();
        // The security level from InternetServiceClient is used as a warning count: 0 means no
        // warnings, and the info text then states how many items were checked.
        int warningCount = client.getSecurityLevel();
        if (warningCount == 0) {
            // number of checked items depends on the security flag
            int checkCount;
            // When bit 1 of the producer flags is set, one check is counted as skipped, giving 6
            // instead of 7.
            if ((wifiItem.info.getProducerInfo().getFlags() & 1) == 1) {
                checkCount = 6;
            } else {
                checkCount = 7;
            }
            arg = checkCount;
        } else {
            arg = warningCount;
            infoId = R.string.scan_warning_result;
        }

        String infoStr = getContext().getString(infoId, arg);
        infoText.setText(infoStr);

        String ssid = wifiItem.getSsid();
        int securityType = wifiItem.getSecurityType();

        // Looks up saved max_speed rows for this SSID and security type, ordered by id, and uses
        // only the first row.
        String[] projection = { "max_speed" };
        String[] selectionArgs = { ssid, securityType + "" };
        Cursor cursor = KWifiApplication.getInstance().getContentResolver()
                .query(WifiDataContract.SPEED_URI, projection, "ssid=? and enc_type = ?", selectionArgs, "id");
        // −1 means no saved speed; it stays −1 when the cursor is null or empty.
        int speed = -1;
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                speed = cursor.getInt(cursor.getColumnIndex("max_speed"));
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        // A saved speed becomes the button label. Without one, a danger result (7) offers to
        // switch Wi-Fi, and other levels offer a speed check.
        if (speed >= 0) {
            networkButton.setText(WifiUtils.buildSpeedText(speed));
        } else if (result == 7) {
            networkButton.setText(R.string.switch_wifi);
        } else {
            networkButton.setText(R.string.check_network_speed);
        }
    }

    /**
     * While the retry icon is visible (the no-internet result 3), the live speed is shown as 0 and
     * value is ignored.
     */
    final void updateRealTimeSpeed(int value) {
        if (retryImage.getVisibility() == View.VISIBLE) {
            String speed = TextFormatUtils.formatSpeed(0, 2);
            speedText.setText(getResources().getString(R.string.real_time_speed, speed));
        } else {
            String speed = TextFormatUtils.formatSpeed(value, 2);
            speedText.setText(getResources().getString(R.string.real_time_speed, speed));
        }

    }

    /**
     * The caller supplies the signal icon resource; the text shows the level that WifiUtils
     * computes from the RSSI.
     */
    final void updateSignal(int rssi, int res) {
        signalText.setText(getResources().getString(R.string.real_time_signal,
                WifiUtils.rssiToLevel(rssi, 100, 1)));
        signalImage.setImageResource(res);
    }

    final boolean isChecking() {
        return progressBar.getVisibility() == View.VISIBLE;
    }

    public final void setArrowTouchListener(View.OnTouchListener listener) {
        arrowImage.setOnTouchListener(listener);
    }
}
