/*
 * Defines a work-type enum and JSON-to-CSV methods that, as written, return an empty string for
 * every input; an exception raised on the way is wrapped in WSException.
 */
package com.mellevan.withsea.util;

import com.mellevan.withsea.exception.WSException;

import org.json.JSONObject;

public class WSJsonCSVConverter {
    public enum WORKTYPE{MESSAGE,};

    /**
     * The MESSAGE case does nothing. A null worktype throws in the switch, and that exception is
     * rethrown as WSException.
     */
    public static String JsonToCSV(WORKTYPE worktype, JSONObject jsonObject) throws WSException {
        try {
            switch (worktype) {
                case MESSAGE:
                    break;
            }

            return "";
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    static String makeJsonToCsvForMessage(JSONObject jobj) throws WSException {
        return "";
    }
}
