// Stand-in for the async HTTP client: POSTs form parameters to a URL on a thread of its own and hands the
// JSON answer, or the failure, to the handler on the main thread.
package com.b.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Each call starts a new thread and ignores the context; a status of 300 or above, or a body that
 * is not a JSON object, reaches onFailure with the raw body text, which stays null when the
 * connection fails before the body is read.
 */
public class a {
    public void a(Context context, final String url, final g params, final e handler) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                String content = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    out.write(params.encode().getBytes("UTF-8"));
                    out.close();
                    int status = connection.getResponseCode();
                    InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int count; in != null && (count = in.read(buffer)) != -1; ) {
                        body.write(buffer, 0, count);
                    }
                    connection.disconnect();
                    content = body.toString("UTF-8");
                    if (status >= 300) {
                        throw new IOException("HTTP " + status);
                    }
                    final JSONObject json = new JSONObject(content);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onSuccess(json);
                        }
                    });
                } catch (final Exception error) {
                    final String failedContent = content;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onFailure(error, failedContent);
                        }
                    });
                }
            }
        }.start();
    }
}
