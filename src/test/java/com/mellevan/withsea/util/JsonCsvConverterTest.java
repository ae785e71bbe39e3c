/*
 * Round-trips protocol objects through the MPS encoding and back. On the way out they go Gson to
 * JSON, JsonCsvConverter to CSV keyed by work name, then WSZip to compressed bytes. The return
 * path is decode, CsvJsonConvert, then Gson. One test sends a chat message whose text holds commas
 * and a callback response with a two-entry detail list. The other checks that an unlisted work and
 * plain JSON bytes come back unchanged.
 */
package com.mellevan.withsea.util;

import com.google.gson.Gson;
import com.mellevan.withsea.protocol.message.CallBackDataResponseData;
import com.mellevan.withsea.protocol.message.CallBackDataResponseDataDetailBody;
import com.mellevan.withsea.protocol.message.MessageData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

/** "MPS..." payloads: JSON -> CSV -> LZMA on the way out, and back on the way in (WSServerConnector, SocketListener). */
@RunWith(RobolectricTestRunner.class)
public class JsonCsvConverterTest {

    /**
     * Runs both directions in one call. encode yields zipByte and decode yields oriByte. The CSV
     * is turned into UTF-8 bytes before compression, which is why CsvJsonConvert takes bytes
     * rather than a String.
     */
    private static <T> T overMps(String work, Object data, Class<T> cls) throws Exception {
        String csv = JsonCsvConverter.JsonCsvConvert(work, new Gson().toJson(data));
        byte[] zipped = WSZip.encode(csv.getBytes("UTF-8")).zipByte;
        return new Gson().fromJson(JsonCsvConverter.CsvJsonConvert(WSZip.decode(zipped).oriByte), cls);
    }

    @Test
    public void messageAndCallbackListSurviveTheMpsLine() throws Exception {
        MessageData md = new MessageData();
        md.header.work = "message";
        md.body.roomSeq = "12";
        // The commas inside the text check that CSV field splitting does not cut the message
        // apart.
        md.body.message = "hello, sea, hi";
        md.body.msgType = "WithTalk";
        MessageData back = overMps("message", md, MessageData.class);
        assertEquals("hello, sea, hi", back.body.message);
        assertEquals("12", back.body.roomSeq);
        assertEquals("WithTalk", back.body.msgType);

        CallBackDataResponseData cb = new CallBackDataResponseData();
        cb.header.work = "msgcbDatRep";
        cb.body.roomSeq = "7";
        // Two entries are added so that both the list and its order must survive; the second entry
        // is the one checked after the trip.
        cb.body.detail = new ArrayList<>();
        for (String seq : new String[]{"31", "32"}) {
            CallBackDataResponseDataDetailBody d = new CallBackDataResponseDataDetailBody();
            d.msgSeq = seq;
            d.cbPlace = "MPS";
            cb.body.detail.add(d);
        }
        CallBackDataResponseData cbBack = overMps("msgcbDatRep", cb, CallBackDataResponseData.class);
        assertEquals("7", cbBack.body.roomSeq);
        assertEquals(2, cbBack.body.detail.size());
        assertEquals("32", cbBack.body.detail.get(1).msgSeq);
        assertEquals("MPS", cbBack.body.detail.get(1).cbPlace);
    }

    /** Works outside the table and non-CSV input pass through unchanged. */
    @Test
    public void otherPayloadsPassThrough() throws Exception {
        String json = "{\"header\":{\"work\":\"boardRequest\"}}";
        assertEquals(json, JsonCsvConverter.JsonCsvConvert("boardRequest", json));
        // CsvJsonConvert also accepts bytes that hold JSON rather than CSV and returns them as the
        // same string.
        assertEquals(json, JsonCsvConverter.CsvJsonConvert(json.getBytes("UTF-8")));
    }
}
