/*
 * Turns a media URL into a tokenized URL. The constructor fills a HashurlBundle, and exec sends it
 * through Http. The subclass then gets returnurl with the new address, or err when the request
 * fails or the reply has no data.
 */
package hash;

import android.content.Context;
import android.view.WindowManager;

import basic.dev4.Http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsabex.play_module.MLog;

import java.util.List;

import tools.Tools;

public abstract class GetHashurl {
    final String tag = GetHashurl.class.getSimpleName();
    Context context;
    String baseUrl;
    HashurlBundle bundle;

    public GetHashurl(Context context, String url) {
        this.context = context;
        baseUrl = url;
        bundle = new HashurlBundle();
        // Every '=' becomes ':', so "a?id=5" is sent as "a?id:5"; the untouched baseUrl is kept
        // for building the result.
        bundle.url = baseUrl.replace("=", ":");
        bundle.device = Tools.getDeviceId(context);
        MLog.w(tag, "HASH request " + bundle.getUrl(context));
    }

    public abstract void returnurl(String url);

    public abstract void err();

    public void networkNotWork() {
    }

    public void exec() {
        try {
            new Http<HashurlEntity>(context, bundle.getUrl(context), HashurlEntity.class) {
                @Override
                public void get(HashurlEntity entity) {
                    if (null == entity || null == entity.data || entity.data.size() == 0) {
                        err();
                    } else {
                        // Gson wraps each string in quotes; HTML escaping is off so characters
                        // such as '=', '&' and '<' stay as they are instead of turning into
                        // unicode escapes.
                        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                        String start = gson.toJson(entity.data.get(0).start);
                        String end = gson.toJson(entity.data.get(0).end);
                        String token = gson.toJson(entity.data.get(0).token);
                        // strip the surrounding JSON quotes
                        start = start.substring(1, start.length() - 1);
                        end = end.substring(1, end.length() - 1);
                        token = token.substring(1, token.length() - 1);

                        // For example, base "h/v.m3u8" with start "s=1", end "e=2" and token "t=x"
                        // gives "h/v.m3u8?s=1&e=2&t=x".
                        String new_url = baseUrl + "?" + start + "&" + end + "&" + token;
                        MLog.w(tag, "HASH get: " + new_url);

                        returnurl(new_url);
                    }
                }

                @Override
                public void onError() {
                    MLog.e(tag, "HASH ERROR");
                    err();
                }
            }.exec();
        } catch (WindowManager.BadTokenException e) {
            // A BadTokenException is only printed, and neither callback runs.
            e.printStackTrace();
        }

    }

}
