/*
 * Formats chart values for display: zero becomes blank and any other value goes through
 * String.valueOf, so 2.5f shows as "2.5" and 3f as "3.0".
 */
package com.mellevan.withsea.more.usage;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class CustomFormatter implements ValueFormatter {
	private String returnValue = "";
	
	@Override
	public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {

		// The test is exact, so only a true zero is hidden; 0.001f still prints.
		if((double)value == 0){
			returnValue = "";
		}else{
			returnValue = String.valueOf(value);
		}
		
		return returnValue;
	}

}
