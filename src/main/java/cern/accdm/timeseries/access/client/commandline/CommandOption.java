/*
 * Enumerates every option the command line understands, each with a short switch, whether it takes
 * an argument, a help description and an example value. CommandMethod reads the abbreviation, name
 * and example to build method help. The description and argument flag are exposed through
 * protected getters for argument parsing. Several descriptions embed the allowed values of other
 * enums through their getValues calls, which run when this enum is initialised.
 */
package cern.accdm.timeseries.access.client.commandline;

import cern.accdm.timeseries.access.domain.constants.BeamModeValue;
import cern.accdm.timeseries.access.domain.constants.LoggingTimeInterval;
import cern.accdm.timeseries.access.domain.constants.ScaleAlgorithm;

/**
 * It defines the different  options are available  through the command-line
 * 
 *
 */
public enum CommandOption {
	
	/**
	 * Options created with withArg false are plain switches (help, stdOut, showMetaData,
	 * groupByTimestamp, version), and each has an empty example.
	 */
	help("h",false,"Call this HELP menu",""),
	/**
	 * The description says DS is used when no method is given; the example value DS is what the
	 * help prints.
	 */
	method("M",true,"The method {DS,LD}\nIf nothing is specified DS method is used.\n"+
			"DS  - Gets data set (Default)\nLD  - Gets last data\nFD  - Gets fill data\n","DS"),
	variables("vs",true,"The variables of interest "+	"(if more than one, they should be separated by comma)","SYS.ALL.SUMMARY:REQ_CNT,SPS.BCTDC.31832:INT"),
	variablesList("vl",true,"The variable list", "DEMO_VARIABLE_LIST"),
	variableFilterList("vfl",true,"Filters the variable defined in the list vl "+
			"(accepts wildcards *)","*LHC*"),
	fundamentals("fs",true,"The fundamental variables", "SPS:2CNGS-LHCFAST-CNGS_V1.CNGS_PDOT_REF08.C0:CNGS1"),
	time1("t1",true,"The time 1 (Usually the start time)","\"2008-11-01 00:00:00.000\""),
	time2("t2",true,"The time 2 (Usually the end time)","\"2008-11-01 23:59:59.999\""),
	fillNumber("fn",true,"The fill Number","1120"),
	beamMode1("bm1",true,"The Beam Mode 1 (If not specified takes the begining of the fill)",BeamModeValue.RAMP.name()),
	/**
	 * The argument is a positive occurrence number or L for the last occurrence, as the
	 * description states.
	 */
	beamModeOccurence1("bmo1",true,"The occurence for Beam Mode 1 (1,2,3..,L). L corresponds to the last occurence. This option must be specified if the beam mode appears more than once in the fill.","1"),
	beamMode2("bm2",true,"The Beam Mode 2 (If not specified takes the end of the fill)",BeamModeValue.RAMP.name()),
	beamModeOccurence2("bmo2",true,"The occurence for Beam Mode 2 (1,2,3..,L). L corresponds to the last occurence. This option must be specified if the beam mode appears more than once in the fill.","L"),
	scaleAlgorithm("sa",true,"The Time Scale Algorithm {"+ScaleAlgorithm.getValues()+"}","SUM"),
	scaleSize("ss",true,"The Time Scale Size ","5"),
	scaleInterval("si",true,"The Time Scale Interval {"+LoggingTimeInterval.getValues()+"}","HOUR"),
	dataInterval("di",true,"The DataInterval for LD {"+LoggingTimeInterval.getValues()+"}","HOUR"),
	fileName("N",true,"The file name","demo_file"),
	fileFormat("F",true,"The OutputFileFormat {"+OutputFileFormat.getValues()+"}","CSV"),
	stdOut("O",false,"If specified the result is printed to stdout",""),
	showMetaData("MD",false,"If specified the meta data is printed as well",""),
	noOfIntervals("NI",true,"The no of intervals (combine with intervalType) to determine the" +
	" intemediate time windows between t1 and t2 for which to extract data into multiple files.","1"),
	intervalType("IT",true,"The interval type (combine with noOfIntervals) to determine the" +
	" intemediate time windows between t1 and t2 for which to extract data into multiple files {"+LoggingTimeInterval.getValues()+"}",LoggingTimeInterval.HOUR.name()),
	configuration("C",true,"Specifies a configuration file. The default file is"+" \"configuration.properties\"",""),
	groupByTimestamp("G",false,"Group by timestamp",""),
	version("v",false,"Prints the products version",""); 
	
	
	/**
	 * Printed after a dash in help; some switches share a prefix, e.g. M (method) and MD
	 * (showMetaData), N (fileName) and NI (noOfIntervals).
	 */
	private String abbrev;
	private  boolean withArg;
	private String description;
	private String example;
	
	protected String getExample() {
		return example;
	}


	/**
	 * withArg arrives boxed and is unboxed into the primitive field; every constant passes a
	 * literal.
	 */
	CommandOption(String abbrev,Boolean withArg,String description,String example){
		this.abbrev = abbrev;
		this.withArg = withArg;
		this.description = description;
		this.example = example;
	}
	
	protected String getAbbrev() {
		return abbrev;
	}
	
	protected  boolean isWithArg() {
		return withArg;
	}
	protected String getDescription() {
		return description;
	}

}
