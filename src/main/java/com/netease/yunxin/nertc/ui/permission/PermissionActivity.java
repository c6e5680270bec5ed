/*
 * Runs one runtime permission request for PermissionRequester as a transparent full-screen
 * activity and reports the outcome through EventManager. onCreate reads the request data and a
 * sequence number from the launching intent and tells PermissionRequester the activity exists. It
 * then either finishes at once or shows the rationale and asks the system for the permissions.
 * onRequestPermissionsResult either finishes with Granted or shows a dialog that can lead to the
 * app's system settings page. The decision paths store their outcome in mResult through
 * finishWithResult, and onDestroy publishes that value, so listeners hear the result when the
 * activity is torn down rather than when the choice is made.
 */
package com.netease.yunxin.nertc.ui.permission;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.yunxin.nertc.ui.R;
import com.netease.yunxin.nertc.ui.event.EventManager;
import com.netease.yunxin.nertc.ui.permission.PermissionRequester.RequestData;
import com.netease.yunxin.nertc.ui.permission.PermissionRequester.Result;
import com.netease.yunxin.nertc.ui.utils.CallUILog;
import com.netease.yunxin.nertc.ui.utils.DeviceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionActivity extends Activity {

    private static final String TAG = "PermissionActivity";

    private static final int PERMISSION_REQUEST_CODE = 100;

    private TextView mRationaleTitleTv;
    private TextView mRationaleDescriptionTv;
    private ImageView mPermissionIconIv;

    private RequestData mRequestData;
    /**
     * Starts as Denied, so a destroy that happens before any finishWithResult call reports Denied.
     */
    private Result mResult = Result.Denied;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the request data is checked, so PermissionRequester hears of the launch even
        // when the request is rejected below. The sequence is -1 when the intent lacks it.
        PermissionRequester.notifyPermissionActivityCreated(getPermissionRequestSequence());
        mRequestData = getPermissionRequest();
        // A missing extra, or a request for which isPermissionsExistEmpty is true, ends the
        // activity as Denied without showing any UI.
        if (mRequestData == null || mRequestData.isPermissionsExistEmpty()) {
            CallUILog.e(TAG, "onCreate mRequestData exist empty permission");
            finishWithResult(Result.Denied);
            return;
        }
        CallUILog.i(TAG, "onCreate : " + mRequestData.toString());
        // Before Android M, permissions are granted at install time, so the request is reported as
        // Granted without asking.
        if (DeviceUtils.getVersionInt() < Build.VERSION_CODES.M) {
            finishWithResult(Result.Granted);
            return;
        }

        // Window setup and the rationale come before requestPermissions, so the explanation is
        // already on screen while the system prompt is shown.
        makeBackGroundTransparent();
        initView();
        showPermissionRationale();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(mRequestData.getPermissions(), PERMISSION_REQUEST_CODE);
        } else {
            CallUILog.i(TAG, "onCreate : " + mRequestData.toString());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The rationale is hidden on every result, so it does not stay visible under the settings
        // dialog.
        hidePermissionRationale();
        // An empty grantResults array means the request was interrupted and counts as a denial.
        if (isAllPermissionsGranted(grantResults)) {
            finishWithResult(Result.Granted);
        } else {
            showSettingsTip();
        }
    }

    /**
     * The positive button opens the app's details settings and finishes with Requesting, which
     * leaves the final answer open for whoever receives the event. The negative button finishes
     * with Denied. Nothing is shown when mRequestData is null.
     */
    private void showSettingsTip() {
        if (mRequestData != null) {
            View view = LayoutInflater.from(this).inflate(R.layout.view_permission_tip_layout, null);
            TextView tipsView = view.findViewById(R.id.tips);
            TextView positiveView = view.findViewById(R.id.positive_btn);
            TextView negativeView = view.findViewById(R.id.negative_btn);
            tipsView.setText(mRequestData.getSettingsTip());

            Dialog dialog = new AlertDialog.Builder(this)
                    .setView(view)
                    .setCancelable(false)
                    .create();
            positiveView.setOnClickListener(v -> {
                dialog.dismiss();
                launchAppDetailsSettings();
                finishWithResult(Result.Requesting);
            });
            negativeView.setOnClickListener(v -> {
                dialog.dismiss();
                finishWithResult(Result.Denied);
            });
            // Returns true for every key, so the dialog handles no key itself. Releasing back
            // dismisses the dialog without calling finishWithResult, so the activity stays open
            // and mResult is unchanged.
            dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        dialog.dismiss();
                    }
                }
                return true;
            });
            Window window = dialog.getWindow();
            // An empty ColorDrawable replaces the default dialog background so only the inflated
            // layout is drawn, and the width and height below wrap that layout.
            window.setBackgroundDrawable(new ColorDrawable());
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);
            dialog.show();
        }
    }

    private void launchAppDetailsSettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + getPackageName());
        intent.setData(uri);
        // NEW_TASK opens the settings screen in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The intent is resolved first, so startActivity runs only when some activity can handle
        // it. Otherwise only an error is logged.
        List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfos.size() <= 0) {
            CallUILog.e(TAG, "launchAppDetailsSettings can not find system settings");
            return;
        } else {
            startActivity(intent);
        }
    }

    /**
     * finish leads to onDestroy, which is where the stored result is published.
     */
    private void finishWithResult(Result result) {
        CallUILog.i(TAG, "finishWithResult : " + result);
        mResult = result;
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The event carries one entry, PERMISSION_RESULT mapped to mResult, under the fixed key
        // and sub-key pair that listeners match on.
        Map<String, Object> data = new HashMap<>(1);
        data.put("PERMISSION_RESULT", mResult);
        EventManager.getInstance().notifyEvent("PERMISSION_NOTIFY_EVENT_KEY",
                "PERMISSION_NOTIFY_EVENT_SUB_KEY", data);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch that reaches the activity, so taps on the transparent background do
        // nothing.
        return true;
    }

    private RequestData getPermissionRequest() {
        Intent intent = getIntent();
        if (intent == null) {
            return null;
        }
        // Yields null when the extra is absent, and onCreate treats that as a denial.
        return intent.getParcelableExtra("PERMISSION_REQUEST_KEY");
    }

    private int getPermissionRequestSequence() {
        Intent intent = getIntent();
        if (intent == null) {
            return -1;
        }
        return intent.getIntExtra("PERMISSION_REQUEST_SEQUENCE_KEY", -1);
    }

    private void makeBackGroundTransparent() {
        // From Lollipop on, the layout extends under transparent status and navigation bars, which
        // stay hidden in sticky immersive mode, so the activity covers the whole screen.
        if (DeviceUtils.getVersionInt() >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
        // The action bar is hidden on every version, so only the layout's own views are drawn.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    private void initView() {
        setContentView(R.layout.activity_permission_layout);
        mRationaleTitleTv = findViewById(R.id.permission_reason_title);
        mRationaleDescriptionTv = findViewById(R.id.permission_reason);
        mPermissionIconIv = findViewById(R.id.permission_icon);
    }

    private void showPermissionRationale() {
        // Guarded so that a null request leaves the rationale views as the layout defines them.
        if (mRequestData != null) {
            mRationaleTitleTv.setText(mRequestData.getTitle());
            mRationaleDescriptionTv.setText(mRequestData.getDescription());
            mPermissionIconIv.setBackgroundResource(mRequestData.getPermissionIconId());

            mRationaleTitleTv.setVisibility(View.VISIBLE);
            mRationaleDescriptionTv.setVisibility(View.VISIBLE);
            mPermissionIconIv.setVisibility(View.VISIBLE);
        }
    }

    private void hidePermissionRationale() {
        mRationaleTitleTv.setVisibility(View.GONE);
        mRationaleDescriptionTv.setVisibility(View.GONE);
        mPermissionIconIv.setVisibility(View.GONE);
    }

    /**
     * With {GRANTED, DENIED}, the loop returns false at the second entry. With {GRANTED, GRANTED},
     * the loop passes and the method returns true because the length is 2.
     */
    private boolean isAllPermissionsGranted(int[] grantResults) {
        // Returns false on the first entry that is not granted; an empty array returns false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return grantResults.length > 0;
    }

}
