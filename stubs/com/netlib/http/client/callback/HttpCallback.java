// Stand-in for the HTTP helper library's callback: success body or failure, answered on the main looper.
package com.netlib.http.client.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class HttpCallback {
    public abstract void onSuccess(String body, int id);

    public abstract void onFailure(Call call, Response response, Exception e, int id);
}
