/*
 * Asks the web service to move a counseling session from one counselor to another, using the seqs
 * in CounselorMigrateData, and reports to the listener on the UI thread. A successful response is
 * taken as the completion time and stored in the data. On failure the listener gets null instead
 * of the data.
 */
package com.mellevan.withsea.counselor;

import android.os.AsyncTask;

import com.mellevan.withsea.common.WSWebServiceManager;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.util.WSUtil;

public class MigrateCounselorAsyncTask extends AsyncTask<Void, Void, String> {

    private CounselorMigrateData data;
    private CompleteListener completeListener;

    public interface CompleteListener {
        void onComplete(CounselorMigrateData data);
    }

    public static class CounselorMigrateData {
        public String personalSeq;
        public String questionSeq;
        public String roomSeq;
        public String fromCounselorSeq;
        public String toCounselorSeq;
        public String toCounselorId;
        public String toCounselorName;
        public String completeDateTime;
    }

    public MigrateCounselorAsyncTask(CompleteListener listener, CounselorMigrateData data) {
        completeListener = listener;
        this.data = data;
    }

    @Override
    protected String doInBackground(Void... param) {

        // "fail" is the sentinel kept when the request throws, and onPostExecute compares against
        // it.
        String response = "fail";
        try {
            response = requestWebService();
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        return response;
    }

    @Override
    protected void onPostExecute(String ret) {

        try {
            // Any other response, even an empty one, counts as success and is stored as
            // completeDateTime.
            if (!ret.equals("fail")) {

                data.completeDateTime = ret;

                completeListener.onComplete(data);
            } else {
                completeListener.onComplete(null);
            }

        } catch (Exception e) {
            WSUtil.saveExceptionInfo(e);
        }
    }

    private String requestWebService() throws WSException {
        try {
            WSWebServiceManager WSM = new WSWebServiceManager();

            WSM.addParam("work", "counselMigrate");
            WSM.addParam("personalSeq", data.personalSeq);
            WSM.addParam("questionSeq", data.questionSeq);
            WSM.addParam("fromCounselorSeq", data.fromCounselorSeq);
            WSM.addParam("toCounselorSeq", data.toCounselorSeq);
            // The room seq is sent under the name fromCallRoomSeq. toCounselorId and
            // toCounselorName are not sent; they stay in the data for the listener.
            WSM.addParam("fromCallRoomSeq", data.roomSeq);

            String response = WSM.requestWebService();
            return response;
        } catch (Exception e) {
            throw new WSException(e);
        }
    }
}
