/*
 * Drives PermissionRequester end to end for RECORD_AUDIO. request() asks for the permission, takes
 * the intent that starts PermissionActivity and builds the screen from that same intent. answer()
 * feeds a system permission result back with request code 100. Outcomes are read from the
 * callback, which appends "granted", "denied" or "requesting" to results, so their order is
 * checked as well. Denial paths go through the settings-tip dialog, reached via ShadowDialog.
 */
package com.netease.yunxin.nertc.ui.permission;

import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.netease.yunxin.nertc.ui.R;
import com.netease.yunxin.nertc.ui.permission.PermissionRequester.RequestData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequesterTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final List<String> results = new ArrayList<>();
  private final PermissionCallback callback =
      new PermissionCallback() {
        @Override
        public void onGranted() {
          results.add("granted");
        }

        @Override
        public void onDenied() {
          results.add("denied");
        }

        @Override
        public void onRequesting() {
          results.add("requesting");
        }
      };

  /** Requests the microphone and builds the permission screen from the intent it starts. */
  private ActivityController<PermissionActivity> request() {
    // The checks below show that "Mic" is the title shown on the screen and "Allow it" is the tip
    // text in the denial dialog.
    new PermissionRequester(
            app,
            new RequestData(
                new String[] {RECORD_AUDIO}, "Mic", "For calls", "Allow it", R.drawable.ic_permission))
        .request(callback);
    // The requester starts the screen from the application context, and the intent must name
    // PermissionActivity.
    Intent started = shadowOf(app).getNextStartedActivity();
    assertEquals(PermissionActivity.class.getName(), started.getComponent().getClassName());
    return Robolectric.buildActivity(PermissionActivity.class, started).setup();
  }

  private void answer(ActivityController<PermissionActivity> screen, int grant) {
    // The answer is always given for request code 100.
    screen.get().onRequestPermissionsResult(100, new String[] {RECORD_AUDIO}, new int[] {grant});
  }

  @Test
  public void grantReportsGrantedAfterTheRationaleOrAtOnce() {
    ActivityController<PermissionActivity> screen = request();
    TextView title = screen.get().findViewById(R.id.permission_reason_title);
    // While the system prompt is pending, the rationale title is shown and visible, and exactly
    // RECORD_AUDIO was requested.
    assertEquals("Mic", title.getText().toString());
    assertEquals(View.VISIBLE, title.getVisibility());
    assertEquals(
        Arrays.asList(RECORD_AUDIO),
        Arrays.asList(shadowOf(screen.get()).getLastRequestedPermission().requestedPermissions));

    // A grant finishes the screen, and "granted" is in results once the screen is destroyed.
    answer(screen, PackageManager.PERMISSION_GRANTED);
    assertTrue(screen.get().isFinishing());
    screen.destroy();
    assertEquals(Arrays.asList("granted"), results);

    // When the permission is already held, request starts no screen and reports granted straight
    // away, even with empty texts and icon 0.
    shadowOf(app).grantPermissions(RECORD_AUDIO);
    shadowOf(app).clearNextStartedActivities();
    new PermissionRequester(app, new RequestData(new String[] {RECORD_AUDIO}, "", "", "", 0))
        .request(callback);
    assertNull(shadowOf(app).getNextStartedActivity());
    assertEquals(Arrays.asList("granted", "granted"), results);
  }

  @Test
  public void denialShowsSettingsTipWhoseButtonsGiveRequestingOrDenied() {
    // Makes the app-details settings intent for this package resolvable, so the positive button
    // has something to open; its action and data are compared below.
    Intent settings =
        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            .setData(android.net.Uri.parse("package:" + app.getPackageName()));
    ResolveInfo settingsApp = new ResolveInfo();
    settingsApp.activityInfo = new ActivityInfo();
    settingsApp.activityInfo.packageName = "com.android.settings";
    settingsApp.activityInfo.name = "AppDetails";
    shadowOf(app.getPackageManager()).addResolveInfoForIntent(settings, settingsApp);

    ActivityController<PermissionActivity> screen = request();
    answer(screen, PackageManager.PERMISSION_DENIED);
    // A denial opens the tip dialog, which shows the RequestData tip text.
    assertEquals(
        "Allow it",
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tips)).getText().toString());
    // The positive button starts app-details settings for this package and accounts for the
    // "requesting" entry.
    ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
    Intent opened = shadowOf(screen.get()).getNextStartedActivity();
    assertEquals(settings.getAction(), opened.getAction());
    assertEquals(settings.getData(), opened.getData());
    screen.destroy();

    screen = request();
    answer(screen, PackageManager.PERMISSION_DENIED);
    // The negative button finishes the screen and accounts for the first "denied" entry.
    ShadowDialog.getLatestDialog().findViewById(R.id.negative_btn).performClick();
    assertTrue(screen.get().isFinishing());
    screen.destroy();

    // An interrupted request comes back with no results: a denial, not a grant
    screen = request();
    // Empty arrays leave the screen open. Its "denied" entry is present after destroy.
    screen.get().onRequestPermissionsResult(100, new String[0], new int[0]);
    assertFalse(screen.get().isFinishing());
    screen.destroy();
    assertEquals(Arrays.asList("requesting", "denied", "denied"), results);
  }
}
