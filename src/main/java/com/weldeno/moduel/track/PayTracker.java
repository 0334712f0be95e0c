/*
 * Sends track/createOrder with the common params and no callback, so its result is ignored.
 */
package com.weldeno.moduel.track;

import com.weldeno.net.HttpClient;
import com.weldeno.net.Request;

public class PayTracker {

    public static void onCreateOrder() {
        Request request = new Request();
        request.setPath("track/createOrder");
        request.addCommonParams();
        HttpClient.send(request, null);
    }
}
