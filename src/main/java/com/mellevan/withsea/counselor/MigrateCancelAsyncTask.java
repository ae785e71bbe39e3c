/*
 * Sends a cancel request for a counselor migration, identified by the person, question, room and
 * counselor seqs in MigrateCancelData, and reports the server's answer to the listener on the UI
 * thread. The raw response is split into a result code and an optional completion time. Both are
 * written into the same data object passed to the constructor before it is handed to onComplete.
 */
package com.mellevan.withsea.counselor;

import android.os.AsyncTask;

import com.mellevan.withsea.common.WSWebServiceManager;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.util.WSUtil;

import org.apache.commons.lang3.StringUtils;

public class MigrateCancelAsyncTask extends AsyncTask<Void, Void, String> {

    private MigrateCancelData data;
    private CompleteListener completeListener;

    public interface CompleteListener {
        void onComplete(MigrateCancelData data);
    }

    public static class MigrateCancelData {
        public String personalSeq;
        public String questionSeq;
        public String roomSeq;
        public String counselorSeq;
        public String retmsg;
        public String completeDateTime;
    }

    /**
     * Codes the server may return as the first part of the response. doInBackground starts from
     * FAIL, so an exception yields "F".
     */
    public static class ResultType {
        public static String SUCCESS = "C"; // 성공
        public static String SYSTEMERROR = "N";
        public static String FAIL = "F";
        public static String MIGRATED = "T";
    }

    public MigrateCancelAsyncTask(CompleteListener listener, MigrateCancelData data) {
        completeListener = listener;
        this.data = data;
    }

    @Override
    protected String doInBackground(Void... param) {

        String ret = ResultType.FAIL;
        try {
            ret = requestWebService();
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        return ret;
    }

    @Override
    protected void onPostExecute(String ret) {

        try {

            String completeTime = "";

            // response may be "result|completeTime"
            if (StringUtils.isNotEmpty(ret)) {
                // '|' is turned into '@' before splitting because String.split takes a regex,
                // where a bare "|" would split between every character. For example, "C|1234"
                // gives ["C","1234"], so retmsg is "C" and completeDateTime is "1234". A plain "F"
                // gives one part, leaving retmsg "F" and completeDateTime "".
                String[] arr = ret.replace("|", "@").split("@");
                if (2 == arr.length) {
                    ret = arr[0];
                    completeTime = arr[1];
                }
            }

            // The data is changed in place, and the listener receives the instance given to the
            // constructor.
            data.retmsg = ret;
            data.completeDateTime = completeTime;

            completeListener.onComplete(data);

        } catch (Exception e) {
            WSUtil.saveExceptionInfo(e);
        }
    }

    private String requestWebService() throws WSException {
        try {
            WSWebServiceManager WSM = new WSWebServiceManager();

            // Posts the four seqs under the counselMigrateCancel operation.
            WSM.addParam("work", "counselMigrateCancel");
            WSM.addParam("personalSeq", data.personalSeq);
            WSM.addParam("questionSeq", data.questionSeq);
            WSM.addParam("roomSeq", data.roomSeq);
            WSM.addParam("counselorSeq", data.counselorSeq);

            String response = WSM.requestWebService();
            return response;
        } catch (Exception e) {
            throw new WSException(e);
        }
    }
}
