/*
 * Asks for runtime permissions and routes the answer back to one caller. request() reports Granted
 * at once when every permission is already held; otherwise it registers an EventManager observer
 * and starts PermissionActivity with the RequestData and a fresh sequence number. The two static
 * counters are shared by every instance: lastSequence numbers requests, and createdSequence is set
 * through notifyPermissionActivityCreated to the sequence of the activity that came up, so only
 * that request's observer acts on the result event. RequestData is written to and read from a
 * Parcel field by field, so both sides must keep the same order.
 */
package com.netease.yunxin.nertc.ui.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.netease.yunxin.nertc.ui.event.EventManager;
import com.netease.yunxin.nertc.ui.utils.CallUILog;

import java.util.Arrays;
import java.util.Map;

/**
 * Asks for runtime permissions: already granted ones report Granted at once, otherwise
 * PermissionActivity shows the rationale and the system request, and its result (sent through
 * EventManager when it closes) is handed to the callback.
 */
public final class PermissionRequester {
  private static final String TAG = "PermissionRequester";
  /**
   * The observer is registered under this key and the sub key below; a result event only reaches
   * it when posted under the same pair.
   */
  private static final String EVENT_KEY = "PERMISSION_NOTIFY_EVENT_KEY";
  private static final String EVENT_SUB_KEY = "PERMISSION_NOTIFY_EVENT_SUB_KEY";

  /** The sequence of the last request started, and of the last PermissionActivity created. */
  private static int lastSequence;
  /**
   * Starts at -1 while lastSequence starts at 0, so the first request gets 1 and no observer can
   * match before some activity reports its sequence.
   */
  private static int createdSequence = -1;

  private final Context context;
  private final RequestData requestData;

  public PermissionRequester(Context context, RequestData requestData) {
    this.context = context;
    this.requestData = requestData;
  }

  /**
   * Either calls onGranted synchronously without starting any screen, or returns after starting
   * PermissionActivity and leaves the answer to the observer.
   */
  public void request(PermissionCallback callback) {
    if (isGranted(requestData.permissions)) {
      callback.onGranted();
      return;
    }
    // Pre-increment makes each request's number unique within the process: the first request is 1,
    // the second 2, and so on.
    int sequence = ++lastSequence;
    // The activity's result event carries no sequence: only the request whose activity was
    // created last takes it.
    EventManager.getInstance()
        .registerEventObserver(
            EVENT_KEY,
            EVENT_SUB_KEY,
            new EventManager.EventObserver() {
              @Override
              public void onEvent(Map<String, Object> data) {
                // Events that arrive while another request's activity is the latest one are
                // ignored, and this observer then stays registered.
                if (createdSequence != sequence) {
                  return;
                }
                // Unregistered before dispatching, so a second result event cannot deliver this
                // callback twice.
                EventManager.getInstance().unregisterEventObserver(EVENT_KEY, EVENT_SUB_KEY, this);
                // Anything other than Granted or Requesting, including a missing or null result,
                // falls through to onDenied.
                Result result = (Result) data.get("PERMISSION_RESULT");
                CallUILog.i(TAG, "request " + sequence + " result " + result);
                if (result == Result.Granted) {
                  callback.onGranted();
                } else if (result == Result.Requesting) {
                  callback.onRequesting();
                } else {
                  callback.onDenied();
                }
              }
            });
    Intent intent =
        new Intent(context, PermissionActivity.class)
            .putExtra("PERMISSION_REQUEST_KEY", requestData)
            .putExtra("PERMISSION_REQUEST_SEQUENCE_KEY", sequence);
    // Starting an activity from a non-Activity context such as the Application needs a new task
    // flag on Android.
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    context.startActivity(intent);
  }

  /**
   * Stops at the first permission not granted; an empty array counts as granted, so request()
   * reports onGranted for it.
   */
  private boolean isGranted(String[] permissions) {
    for (String permission : permissions) {
      if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }

  /**
   * Package-private; whichever sequence is set here is the one whose observer will consume the
   * next result event.
   */
  static void notifyPermissionActivityCreated(int sequence) {
    createdSequence = sequence;
  }

  public enum Result {
    Granted,
    Denied,
    /** The app's settings were opened; the final grant is not known yet. */
    Requesting
  }

  /** What PermissionActivity asks for and shows. */
  public static final class RequestData implements Parcelable {
    private final String[] permissions;
    private final String title;
    private final String description;
    private final String settingsTip;
    private final int permissionIconId;

    public RequestData(
        String[] permissions,
        String title,
        String description,
        String settingsTip,
        int permissionIconId) {
      this.permissions = permissions;
      this.title = title;
      this.description = description;
      this.settingsTip = settingsTip;
      this.permissionIconId = permissionIconId;
    }

    public String[] getPermissions() {
      return permissions;
    }

    public String getTitle() {
      return title;
    }

    public String getDescription() {
      return description;
    }

    public String getSettingsTip() {
      return settingsTip;
    }

    public int getPermissionIconId() {
      return permissionIconId;
    }

    /** True for no permissions at all or an empty entry among them. */
    public boolean isPermissionsExistEmpty() {
      if (permissions == null || permissions.length == 0) {
        return true;
      }
      for (String permission : permissions) {
        if (TextUtils.isEmpty(permission)) {
          return true;
        }
      }
      return false;
    }

    @Override
    public String toString() {
      // Description, settings tip and icon id are left out of the text.
      return "RequestData{permissions=" + Arrays.toString(permissions) + ", title=" + title + '}';
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      // Field order must match createFromParcel below: string array, title, description, settings
      // tip, then the icon id.
      dest.writeStringArray(permissions);
      dest.writeString(title);
      dest.writeString(description);
      dest.writeString(settingsTip);
      dest.writeInt(permissionIconId);
    }

    public static final Creator<RequestData> CREATOR =
        new Creator<RequestData>() {
          @Override
          public RequestData createFromParcel(Parcel in) {
            // Reads in the same order writeToParcel wrote, the permission array first and the icon
            // id last.
            return new RequestData(
                in.createStringArray(), in.readString(), in.readString(), in.readString(),
                in.readInt());
          }

          @Override
          public RequestData[] newArray(int size) {
            return new RequestData[size];
          }
        };
  }
}
