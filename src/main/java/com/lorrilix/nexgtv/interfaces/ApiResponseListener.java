/*
 * Callback for requests: either response text or an error message, each tagged with the caller's
 * requestCode.
 */
package com.lorrilix.nexgtv.interfaces;

import java.io.IOException;

public interface ApiResponseListener {
    void onResponse(String response, int requestCode) throws IOException;
    void onError(String message, int requestCode);
}
