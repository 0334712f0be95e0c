/*
 * Sends report/paySuccess with the common params and no callback, so its result is ignored.
 */
package com.weldeno.moduel.report;

import com.weldeno.net.HttpClient;
import com.weldeno.net.Request;

public class PayReporter {

    public static void onPaySuccess() {
        Request request = new Request();
        request.setPath("report/paySuccess");
        request.addCommonParams();
        HttpClient.send(request, null);
    }
}
