// Stand-in for the async HTTP client's JSON response handler; its calls arrive on the main thread.
package com.b.a.a;

import org.json.JSONObject;

public interface e {
    void onSuccess(JSONObject json);

    void onFailure(Throwable error, String content);
}
