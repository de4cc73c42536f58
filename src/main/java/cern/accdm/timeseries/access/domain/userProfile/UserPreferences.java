/*
 * Lists the stored user preference keys, each with a text default, and builds SQL column fragments
 * from them in declaration order. getSELECTAttributes gives a column list and getUPDATEAttributes
 * gives assignments whose bind indexes are the ordinal positions, so callers must bind values in
 * values() order.
 */
package cern.accdm.timeseries.access.domain.userProfile;

import java.io.Serializable;

public enum UserPreferences implements Serializable {
	
	DATASOURCE_PREF 				("LHCLOG_PRO->LHCLOG_TEST->MEASDB_PRO->MEASDB_DEV"),
	OUT$CHART_AUTO_TILED			("Y"),
	OUT$CHART_OVERWRITE				("N"),
	OUT$TYPE						("stats"),
	QUERY$TIME_SELECTION_TYPE		("window"),
	QUERY$TIME_LAST_INT_TYPE_BEF	("hh"),
	QUERY$TIME_LAST_INT_VALUE_BEF	("5"),
	QUERY$TIME_LAST_INT_TYPE_AFT	("hh"),
	QUERY$TIME_LAST_INT_VALUE_AFT	("0"),
	QUERY$TIME_ZONE					("utc"),
	OUT$CHART_MULTIPLE_AXIS			("Y"), //default Y - ON
	OUT$CHART_LOGARITHMIC_SCALE		("N"), //default N - OFF
	QUERY$USE_SUB_SELECTION			("N"), //default N - OFF
	DATA$DERIVATION_SELECTION		("BEST_NOW"), //default BEST NOW
	DATA$DERIVATION_TIME_UTC		("2010-09-01"),
	OUT$FILE_UNIX_TIME_FORMAT		("N"),
	OUT$STATISTICS_COLUMNS_DISPLAY	("MIN=Y MAX=Y AVG=Y SDTDEV=Y FREQ=Y"),
	OUT$CHART_TYPE                  ("Timeseries"),
	OUT$CHART_AXIS_MODE				("MULTIPLE_AXES"),
	OUT$CHART_THEME                 ("1"),
	OUT$FUNDAMENTAL_PANEL_OPTIONS	("summary=Y details=Y duration=Y"),
	OUT$FILE_FORMAT 				("Comma Delimited") //default Comma separated
	
	;
	
	String defaultValue = null;
	
	private UserPreferences (String _defaultValue){
		defaultValue = _defaultValue;
	}
	
	public String getDefaultValue() {
		return defaultValue;
	}
	
	public static String getSELECTAttributes(){
		StringBuffer sql = new StringBuffer();
		
		for(int i=0 ; i < values().length ; i++){
			// Each name is followed by " ,", so for keys A and B the buffer holds "A ,B ," and the
			// substring below drops only the last comma, giving "A ,B ".
			sql.append(values()[i] + " ,");
		}
		
		return sql.substring(0, sql.length()-1);
	}
	
	public static String getUPDATEAttributes(){
		StringBuffer sql = new StringBuffer();
		
		for(int i=0 ; i < values().length ; i++){
			// For keys A and B this builds "A = :0 , B = :1 , ", and dropping two characters
			// leaves "A = :0 , B = :1 ".
			sql.append(values()[i] + " = :" + i + " , ");
		}
		
		return sql.substring(0, sql.length()-2);
	}
	

}
