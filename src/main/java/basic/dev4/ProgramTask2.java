/*
 * Requests one program by id and reports it through onProgramsReceived.
 */
package basic.dev4;

import android.content.Context;

import com.melsabex.twgtv4_special.entity.ProgramEntity;

import object.Api;

abstract public class ProgramTask2 {
    abstract protected void onProgramsReceived(ProgramEntity entity);

    /**
     * The URL is the Api programs base with programId appended as text, so an id of 5 adds "5".
     */
    public void get(Context context,int programId) {
        Http<ProgramEntity> http = new Http<ProgramEntity>(
                context,
                new Api(context).getPrograms()+programId,
                ProgramEntity.class) {

            @Override
            public void get(ProgramEntity responseEntity) {
                onProgramsReceived(responseEntity);
            }

            @Override
            public void onError() {
                // An error is reported as a null entity through the same callback.
                onProgramsReceived(null);
            }

        };
        http.exec();
    }
}
