/*
 * Background HTTP task that downloads program schedules, parses each response with Gson into
 * ProgramEntity and hands the result to the abstract post. The channel-id constructor builds one
 * URL from Api, and doInBackground fetches it once with num 0. The channel-list constructor starts
 * without a URL, and doInBackground sets url for each channel in turn, posts each result with the
 * channel's index and then calls done. A response that cannot be read or parsed calls error and
 * gives post a null object.
 */
package com.melsabex.twgtv4_special;

import android.content.Context;

import basic.connect.HttpGetPost;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsabex.twgtv4_special.entity.ProgramEntity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

import object.Api;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public abstract class ProgramTask extends HttpGetPost {

    /**
     * Built at the start of doInBackground, before getObject uses it.
     */
    Gson gson;

    Context context;

    int channelId;

    protected List<Channel> channels;

    public ProgramTask(Context context, int channelId) {
        super(new Api(context).getPrograms() + channelId, ProgramEntity.class, HttpType.POST);
        this.context = context;
        this.channelId = channelId;

    }


    public ProgramTask(List<Channel> channels) {


        super(null, ProgramEntity.class, HttpType.POST);
        this.channels = channels;

    }


    /**
     * Reads the whole body as a string, encodes it as UTF-8 bytes and lets Gson read them back
     * into entityClass. Any exception calls error, and null is returned.
     */
    private Object getObject(HttpEntity resEntity) {
        Object obj = null;
        try {
            InputStream inputStream;
            String str_json = EntityUtils.toString(resEntity);
            byte[] jsonBytes = str_json.getBytes("UTF-8");
            inputStream = new ByteArrayInputStream(jsonBytes);
            Reader reader = new InputStreamReader(inputStream, "UTF-8");
            obj = gson.fromJson(reader, entityClass);
            inputStream.close();
        } catch (NullPointerException e) {
            error(e.toString());
        } catch (IOException e) {
            error(e.toString());
        } catch (Exception e) {
            error(e.toString());
        }
        return obj;
    }

    @Override
    public void afterPostExecute(Object result) {
    }

    @Override
    protected Object doInBackground(Void... params) {
        gson = new GsonBuilder().create();


        if (this.channels == null) {

            try {
                // Single-channel mode always passes 0 as num.
                post(getObject(getResponse().getEntity()), channelId, 0);

            } catch (IOException e) {

                e.printStackTrace();
                // As with a response that cannot be read: error(), then post() with null.
                error(e.toString());
                post(null, channelId, 0);
            }

        } else {
            Api api = new Api(context);
            for (int i = 0; i < channels.size(); i++) {
                Channel channel = channels.get(i);
                // url is reassigned before each getResponse call, so each request goes to the
                // endpoint for that channel's id.
                url = api.getPrograms() + channel.id;
                try {
                    post(getObject(getResponse().getEntity()), channel.id, i);
                } catch (IOException ex) {

                }
            }
            // Runs once after the loop; the default body does nothing.
            done();
        }

        // afterPostExecute is empty, so results reach callers only through post and done.
        return null;
    }

    /**
     * @param obj
     * @param id  channel id
     */
    public abstract void post(Object obj, int id, int num);

    public void done() {

    }


}
