/*
 * Self-diagnosis target names. The SetTopBox value is a prefix of the SetTopBoxHub value.
 */
package com.mellevan.withsea.type.selfdiagnosis;

public class WSSelfDiagnosisType {

	public static final String SetTopBox	= "setTopBox";
	public static final String SetTopBoxHub	= "setTopBoxHub";
	public static final String AppSetTopBox	= "appSetTopBox";

}
