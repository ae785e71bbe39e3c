/*
 * Exit reply body with one result string, tagged JsonCsv value and empty rather than null by
 * default.
 */
package com.mellevan.withsea.protocol.exit;

import com.mellevan.withsea.protocol.JsonCsv;

public class ExitResponseDataBody {

	@JsonCsv(mType=JsonCsv.MType.value)
	public String result = "";

}
