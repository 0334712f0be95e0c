/*
 * Fetches user/info for the logged-in user, stores its verified flag in UserData, and passes the
 * user name to the caller; failures are passed on unchanged.
 */
package com.weldeno.moduel.account;

import com.weldeno.moduel.user.UserData;
import com.weldeno.net.Callback;
import com.weldeno.net.HttpClient;
import com.weldeno.net.Request;

import java.util.Map;

public class UserInfoApi {

    /**
     * Asks the server about the logged-in user and updates UserData; answers the user name.
     */
    public static void requestUserInfo(final Callback<String> callback) {
        Request request = new Request();
        request.setPath("user/info");
        request.addCommonParams();
        HttpClient.sendForMap(request, new Callback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> data) {
                // Only "1" sets verified; any other value or a missing key clears it before the
                // caller is answered.
                UserData.setVerified("1".equals(data.get("verified")));
                callback.onSuccess(data.get("un"));
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }
        });
    }
}
