/*
 * Fetches VIP records, caches them in SharedPreferences as JSON, and later reads them back as a
 * map from account to end time. get() reports through done on success and getError on failure.
 */
package object;

import android.content.Context;
import android.text.TextUtils;

import basic.dev4.Http;

import com.google.gson.Gson;
import com.melsabex.twgtv4_special.entity.VipEntity;

import java.util.HashMap;

import tools.MLog;

public abstract class VipApi {

    public VipApi(Context context) {
        this.context = context;
    }

    Context context;
    public void get(){
        Api api = new Api(context);
        new Http<VipEntity>(context, api.getVip(), VipEntity.class) {
            @Override
            public void onError() {
                VipApi.this.getError();
            }

            @Override
            public void get(VipEntity entity) {
                // A null entity or null data counts as a failure: getError runs and the cache is
                // left unchanged.
                if(entity==null || entity.data==null){
                    onError();
                    return;
                }

                Gson gson = new Gson();
                String json = gson.toJson(entity);
                // commit writes synchronously, so the cache is stored before done() runs.
                VipApi.this.context.getSharedPreferences("vip", Context.MODE_PRIVATE).edit().putString("vip", json).commit();

                VipApi.this.done();
            }
        }.exec();
    }

    protected abstract void done();

    protected abstract void getError();

    public static HashMap<String,String> getList(Context context){
        String json = context.getSharedPreferences("vip", Context.MODE_PRIVATE).getString("vip", "");
        // With nothing cached yet, an empty map is returned.
        if(TextUtils.isEmpty(json)) return new HashMap<>();
        Gson gson = new Gson();
        VipEntity entity = gson.fromJson(json, VipEntity.class);

        HashMap<String,String> map = new HashMap();

        for(VipEntity.Data data:entity.data){
            // Keyed by account, so a repeated account keeps the last endtime in the list.
            map.put(data.account, data.endtime);

            String s = gson.toJson(data);
            MLog.v(VipApi.class, "debug vip:" + s);
        }
        return map;
    }
}
