/*
 * Abstract base for output writers. Subclasses implement write, which goes to a named file in a
 * given OutputFileFormat or to stdout, and dataToWrite, which reports whether anything is present.
 * The constructors record the time zone and display flags and build an additional description from
 * the time-scaling settings and fundamental filtering. The four-argument write sets the append
 * flag before delegating, so subclasses can read appendOn during the write.
 */
package cern.accdm.timeseries.access.client.commandline;

import cern.accdm.timeseries.access.domain.constants.LoggingTimeZone;
import cern.accdm.timeseries.access.domain.constants.TimescalingProperties;
import cern.accdm.timeseries.access.exceptions.DataAccessException;

/**
 * The abstract data file object used to write the output result. 
 * 
 *
 */
public abstract class DataFile {
	
	
	protected  final static int MAX_VALUES_EXCEL_2003 = 65000;

	protected static final int MAX_VALUES_EXCEL_2007 = 1048576;
	
	protected LoggingTimeZone timeZone;

	/**
	 * Stays empty unless time scaling or fundamental filtering is set by a constructor.
	 */
	protected String additionalDescription = "";
	protected boolean isFundamentalFiltered = false;
	protected boolean isTimeScalingApplied = false;
	protected boolean showMetaData = false;
	protected boolean appendOn = false;
	protected boolean timeInUnixFormat = false;
	
	/**
	 * Leaves time scaling and filtering off, so additionalDescription stays empty.
	 */
	protected DataFile(LoggingTimeZone timeZone){
    	this.timeZone = timeZone;
    	this.showMetaData = false;
	}
    protected DataFile(LoggingTimeZone timeZone,boolean showMetaData, TimescalingProperties timescaleProperties,boolean isFundamentalFiltered){
    	this.isFundamentalFiltered = isFundamentalFiltered;
    	// Time scaling counts as applied whenever properties are given, whatever their content.
    	this.isTimeScalingApplied = timescaleProperties!=null;
    	this.timeZone = timeZone;
    	this.showMetaData = showMetaData;
    	// With scaling properties and the fundamental filter the text is "<properties text>
    	// Filtered by Fundamentals". With the filter alone it is "Filtered by Fundamentals", and
    	// with neither it stays "".
    	if(isTimeScalingApplied){
    		additionalDescription = timescaleProperties.toString();
    		if(isFundamentalFiltered){
    			additionalDescription += " Filtered by Fundamentals";
    		}
    	} else {
    		if(isFundamentalFiltered){
    			additionalDescription = "Filtered by Fundamentals";
    		}
    	}
    }
    /**
     * Same as the four-argument constructor, but also records whether timestamps are written in
     * Unix format.
     */
    protected DataFile(LoggingTimeZone timeZone,boolean showMetaData, TimescalingProperties timescaleProperties,boolean isFundamentalFiltered, boolean timeInUnixFormat){
    	this.isFundamentalFiltered = isFundamentalFiltered;
    	this.isTimeScalingApplied = timescaleProperties!=null;
    	this.timeZone = timeZone;
    	this.showMetaData = showMetaData;
    	if(isTimeScalingApplied){
    		additionalDescription = timescaleProperties.toString();
    		if(isFundamentalFiltered){
    			additionalDescription += " Filtered by Fundamentals";
    		}
    	} else {
    		if(isFundamentalFiltered){
    			additionalDescription = "Filtered by Fundamentals";
    		}
    	}
    	this.timeInUnixFormat = timeInUnixFormat;
    }
    /**
     * Writes to the defined format, not to stdout.
     * 
     * @param fileName
     * @param fileFormat
     * @throws DataAccessException
     */
    protected boolean write(String fileName,OutputFileFormat fileFormat )throws DataAccessException{
    	// Passes stdout as false, so output goes only to the file.
    	return write(fileName,fileFormat,false);
    }

    abstract boolean write(String fileName,OutputFileFormat fileFormat,Boolean stdout)throws DataAccessException;
    protected boolean write(String fileName,OutputFileFormat fileFormat,Boolean stdout,Boolean appendOn)throws DataAccessException{
    	// The append flag stays set on the object after this call, so later three-argument writes
    	// also append until it is reset.
    	setAppendOn(appendOn);
    	return write(fileName,fileFormat,stdout);
    }
    protected void setAppendOn(boolean appendOn) {
		this.appendOn = appendOn;
	}
	protected String getAdditionalDescription() {
		return additionalDescription;
	}

	/**
     * Checks to see if there is any data to write
     */
    abstract boolean dataToWrite();
}
