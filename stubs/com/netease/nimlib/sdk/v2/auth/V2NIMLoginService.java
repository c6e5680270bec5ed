// Stand-in for the IM SDK's login service, a sign-in service kept plain: an initialised client signs in
// any non-empty account with a non-empty token; there is no server and no token check beyond that.
package com.netease.nimlib.sdk.v2.auth;

import android.text.TextUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.v2.V2NIMError;
import com.netease.nimlib.sdk.v2.V2NIMFailureCallback;
import com.netease.nimlib.sdk.v2.V2NIMSuccessCallback;
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMLoginStatus;

public class V2NIMLoginService {
  public static final int ERROR_NOT_INITIALIZED = 191001;
  public static final int ERROR_INVALID_PARAMETER = 191004;

  public void login(
      String accountId,
      String token,
      Object option,
      V2NIMSuccessCallback<Void> success,
      V2NIMFailureCallback failure) {
    if (!NIMClient.isInitialized()) {
      failure.onFailure(new V2NIMError(ERROR_NOT_INITIALIZED, "client not initialized"));
    } else if (TextUtils.isEmpty(accountId) || TextUtils.isEmpty(token)) {
      failure.onFailure(new V2NIMError(ERROR_INVALID_PARAMETER, "account or token is empty"));
    } else {
      NIMClient.setCurrentAccount(accountId);
      success.onSuccess(null);
    }
  }

  public void logout(V2NIMSuccessCallback<Void> success, V2NIMFailureCallback failure) {
    NIMClient.setCurrentAccount(null);
    success.onSuccess(null);
  }

  public V2NIMLoginStatus getLoginStatus() {
    return NIMClient.getCurrentAccount() == null
        ? V2NIMLoginStatus.V2NIM_LOGIN_STATUS_LOGOUT
        : V2NIMLoginStatus.V2NIM_LOGIN_STATUS_LOGINED;
  }
}
