/*
 * Collects variables with their timeseries data sets and renders them as delimited text (CSV or
 * TSV), as a spreadsheet through ExcelFile, or as one Mathematica nested-list expression, then
 * writes the result to a file, to standard output, or to both. Callers add pairs with
 * addVariableData before calling write. Entry i of the variables list belongs with entry i of the
 * timeseries list, and every renderer walks both lists by that shared index. write picks the
 * renderer from the format, defaulting to CSV, and does nothing unless at least one data set was
 * added. Time zone, metadata display, UNIX time and append mode come from fields of the DataFile
 * base class.
 */
package cern.accdm.timeseries.access.client.commandline;

import cern.accdm.timeseries.access.domain.constants.LoggingTimeZone;
import cern.accdm.timeseries.access.domain.constants.TimescalingProperties;
import cern.accdm.timeseries.access.domain.constants.VariableDataType;
import cern.accdm.timeseries.access.domain.metadata.Variable;
import cern.accdm.timeseries.access.domain.metadata.VectornumericElements;
import cern.accdm.timeseries.access.domain.metadata.VectornumericElementsSet;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesData;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesDataSet;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.NumericData;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.NumericStatusData;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.VectorNumericData;
import cern.accdm.timeseries.access.exceptions.DataAccessException;
import cern.accdm.timeseries.access.util.DateUtils;
import cern.accsoft.commons.util.Assert;
import cern.accsoft.commons.util.ExceptionUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

class TimeseriesDataFile extends DataFile {

	/**
	 * The line delimiter we use to create the String content of the File
	 */
	private static final String LINE_DELIMITER = "\n";

    private static final Logger LOGGER = Logger.getLogger(TimeseriesDataFile.class);

	/**
	 * The variables, each represented by the header of a block in the delimited output, e.g.: "VARIABLE: VAR1"
	 */
	private final List<Variable> variables = new ArrayList<Variable>();

	/**
	 * Parallel to variables: entry i holds the records of variable i. addVariableData appends to
	 * both lists in the same call, so the two lists keep equal sizes and the renderers can index
	 * both with the same i.
	 */
	private final List<TimeseriesDataSet> timeseries = new ArrayList<TimeseriesDataSet>();

	/**
     * Constructor with specified timezone attribute
     * 
     * @param timeZone the desired timeZone to represent the timestamps
     * @param includeMetadata switch to enable optional displaying the metadata of the variable in the output
     * @param timescalingProperties the timescaling settings of the extraction
     * @param isFundamentalFiltered whether the data was filtered by fundamentals
     * @param timeFormatInUnixFlag whether timestamps are written in UNIX format
     */
    protected TimeseriesDataFile(LoggingTimeZone timeZone, boolean includeMetadata, TimescalingProperties timescalingProperties, boolean isFundamentalFiltered, boolean timeFormatInUnixFlag) {
        super(timeZone, includeMetadata, timescalingProperties, isFundamentalFiltered, timeFormatInUnixFlag);
    }
	/**
	 * Constructor with specified timezone only
	 */
	TimeseriesDataFile(LoggingTimeZone timeZone) {
		super(timeZone);
	}


    /**
     * This method orchestrates the writing of a file for timeseries data file
     * 
     * @param fileName the name of the output file
     * @param fileFormat the output format, CSV if null
     * @param showContentInStdOut whether the content is also printed to the standard output
     * @throws DataAccessException
     * @return a boolean flag to indicate if there was data in the TimeSeries to be stored or not
     */
	@Override
	boolean write(String fileName, OutputFileFormat fileFormat, Boolean showContentInStdOut) throws DataAccessException {
		
        // Stays false when nothing was added, so the caller can tell that no output was produced.
        boolean wroteData = false;
        
		// When no data set was added, the method returns false without checking the file name, so
		// a missing name raises no exception in that case.
		if (dataToWrite()) {
			// An empty file name is handled like null: no file will be written.
			boolean hasFileName = fileName != null && !fileName.equals("");
    		// At least one destination is required, either a file or standard output; otherwise
    		// nothing could receive the content.
    		if ((!showContentInStdOut) && !hasFileName) {
    			throw new DataAccessException(DataAccessException.INTERNAL_ERROR, "no file name specified");
    		}
    		
    		StringBuilder content = new StringBuilder(); 
    		
            if (fileFormat == null) {
                //set default
                fileFormat = OutputFileFormat.CSV;
            }

            switch(fileFormat) {
        		case CSV :
        		case TSV : 
        		    // The separator comes from the format constant, so CSV and TSV differ only in
        		    // that string.
        		    content.append(getDelimitedContent(fileFormat.getSeparator()));
        			break;
    			case XLS:
    			    // The spreadsheet is written straight to the file by writeExcel and never goes
    			    // into content. Standard output therefore gets comma-separated text instead.
    			    if (hasFileName) {
    			        writeExcel(fileName, fileFormat);
    			    }
    			    if(showContentInStdOut){
                        content.append(getDelimitedContent(","));
    			    }
    				break;
        		case MATHEMATICA : 
                    // Resetting appendOn changes the object's state for the rest of its life, not
                    // just this call. As a result, the stream opened below overwrites the file
                    // instead of appending to it.
                    if (appendOn){
                        LOGGER.warn( "Append mode unsupported for Mathematica format, a new file will be created" );
                        appendOn = false;
                    }
        			content.append(getMathematicaContent());
        			break;
        		default : throw new DataAccessException(DataAccessException.INTERNAL_ERROR, "WTF I can't work with the format: " + fileFormat);
            }
    		
    		// XLS is excluded because writeExcel has already created the file. For XLS without a
    		// file name, nothing reaches the disk.
    		if (fileFormat != OutputFileFormat.XLS && hasFileName) {
        		// With appendOn true, the text is added to the end of an existing file; otherwise
        		// the file is replaced. getBytes() without an argument encodes with the platform
        		// default charset.
        		try (FileOutputStream writer = new FileOutputStream(fileName, appendOn)) {
        			writer.write(content.toString().getBytes());
        		} catch (FileNotFoundException e) {
        		    // Both I/O failures are wrapped in the same DataAccessException carrying the
        		    // exception's message. The stack trace is also printed.
        		    e.printStackTrace();
        			throw new DataAccessException(DataAccessException.INTERNAL_ERROR, e.getLocalizedMessage());
        		} catch (IOException e) {
        		    e.printStackTrace();
        			throw new DataAccessException(DataAccessException.INTERNAL_ERROR, e.getLocalizedMessage());
        		}    		
    		}
    		
    		// Printing happens only after the file write, so a failed write throws before anything
    		// reaches standard output.
    		if (showContentInStdOut) {
        		System.out.println(content.toString());    		    
    		}

    		wroteData = true ;
		}
		
		return wroteData;
	}
	
    /**
     * Adds every variable to an ExcelFile, then writes it to a new file. The stream has no append
     * flag, so the file is always replaced, whatever appendOn says. Each data set is checked
     * against MAX_VALUES_EXCEL_2003 while the sheet is filled. The stream opens only after the
     * loop, so an oversized set throws before any file is created.
     */
    private void writeExcel(String fileName, OutputFileFormat fileFormat) throws DataAccessException {
        ExcelFile spreadSheet = new ExcelFile(fileFormat, this.timeZone, this.isFundamentalFiltered, this.isTimeScalingApplied, this.additionalDescription, this.showMetaData);
        spreadSheet.setTimeInUnixFormat(this.timeInUnixFormat);
        for (int i = 0; i < variables.size(); i++) {
            final Variable variable = variables.get(i);
            final TimeseriesDataSet dataSet = timeseries.get(i);
            if (dataSet.size() > MAX_VALUES_EXCEL_2003) {
                throw new DataAccessException(DataAccessException.INTERNAL_ERROR, "Too many values (> 65000)");
            }
            spreadSheet.addVariable(variable, dataSet);
        }
        
		try(FileOutputStream writer = new FileOutputStream(fileName)) {
			spreadSheet.write(writer);
		} catch (IOException e) {
		    LOGGER.error("Exception happend during writing file output: " + ExceptionUtils.getCondensedStackTrace(e, 2));
			throw new DataAccessException(DataAccessException.INTERNAL_ERROR, e.getLocalizedMessage());
		}
    }

    /**
     * Builds one block per variable: the header from generateHeader, then one line per record with
     * the timestamp, the separator and the value columns for the variable's type. For example, a
     * NUMERIC_STATUS record with "," gives "stamp,value,status". A null or empty data set yields
     * the header block only.
     */
    String getDelimitedContent(String separator){

        StringBuilder content = new StringBuilder();
        
        for(int i=0; i< variables.size(); i++ ) {
            
            final Variable variable = variables.get(i);
            final TimeseriesDataSet dataSet = timeseries.get(i);
            
            generateHeader(separator, content, variable, dataSet);

            TimeseriesData data = null;

            if( dataSet != null && dataSet.size() > 0){

                for (Iterator<TimeseriesData> dataIterator = dataSet.iterator(); dataIterator.hasNext();) {
                    data = dataIterator.next();

                    // In UNIX mode the stamp is written as epoch milliseconds from
                    // getStamp().getTime(), and the time zone is ignored.
                    if(!timeInUnixFormat) {
                        content.append(data.getFormattedStamp(timeZone));
                    } else {
                        content.append(data.getStamp().getTime());
                    }
                    content.append(separator);

                    try {
                        // The columns written here must match the column titles generateHeader put
                        // in the header for the same data type.
                        switch(variable.getVariableDataType()) {
                        case NUMERIC: content.append(((NumericData)data).toStringValue());
                            break;

                        case NUMERIC_STATUS: 
                            content.append(((NumericStatusData)data).toStringValue()).append(separator).append(data.getNumericStatus());
                            break;

                        case TEXT: content.append(data.toStringValue());
                            break;

                        // The vector data appends all its element values itself, each preceded or
                        // separated by the given separator.
                        case VECTOR_NUMERIC: ((VectorNumericData)data).appendDelimitedValues(content, separator);
                            break;

                        case FUNDAMENTAL: content.append(data.getDestination());
                            break;                                
                        // For an unhandled type, the line keeps only the timestamp and the
                        // separator before the line break.
                        default: 
                            LOGGER.fatal("Could not extract data, unsupported datatype!");
                        }
                    } catch (NoSuchMethodException e) {
                        LOGGER.fatal("Could not extract data, datatype mismatch! error: " + e.getMessage());
                    }
                    content.append(LINE_DELIMITER);
                } 
            }
        }

        return content.toString();
    }

    /**
     * Writes "VARIABLE: name", optional metadata, an empty line, then the column titles. For
     * example, with "," and a NUMERIC_STATUS variable, the last line is "Timestamp
     * (zone),Value,Status". A VECTOR_NUMERIC variable ends with "Array Values" instead.
     */
    private void generateHeader(String separator, StringBuilder content, final Variable variable, final TimeseriesDataSet dataSet) {
        content.append("VARIABLE: ").append(variable.getVariableName()).append(LINE_DELIMITER);
        // Metadata is left out in append mode, so a block appended to an existing file does not
        // repeat it.
        if (showMetaData && !this.appendOn){
            content.append("SINGLE COLUMN CONTINUOUS").append(LINE_DELIMITER);
            content.append(dataSet.getMetaDataInfo(this.timeZone));
        }
        // The leading line delimiter puts an empty line between the name or metadata lines and the
        // column titles.
        content.append(LINE_DELIMITER).append("Timestamp (");

        if (!timeInUnixFormat) {
            content.append(this.timeZone) ; 
        } else {
            content.append("UNIX Format");
        }

        content.append(")").append(separator);

        if(!variable.getVariableDataType().equals(VariableDataType.VECTOR_NUMERIC)){  
            content.append("Value");
            if(variable.getVariableDataType().equals(VariableDataType.NUMERIC_STATUS)){
                content.append(separator).append("Status");             
            }
        } else {
            // With metadata shown, the element-name lines are inserted between "Timestamp (...),"
            // and "Array Values". Each line gives the stamp from which a set of names is valid,
            // followed by those names joined by the separator.
            if(showMetaData){
            	if (variable.hasVectornumericElementNames()) {
            		final VectornumericElementsSet elemetsSet = variable.getVectornumericElements();    
            		if(elemetsSet != null && elemetsSet.size() > 0){
            			for (Map.Entry<Timestamp, VectornumericElements> entries : elemetsSet.getVectornumericElements().entrySet()) {
            				content.append("Element Names Valid Since ").append(DateUtils.getFormattedStamp(entries.getKey(), this.timeZone))
            				       .append(" (").append(this.timeZone).append("):");
            				for (Map.Entry<Integer, String> elements : entries.getValue()) {
            					content.append(separator).append(elements.getValue());
            				}
            				content.append(LINE_DELIMITER);
            			}
            		}
            	}
            }
            content.append("Array Values");                 
        }            
        
        content.append(LINE_DELIMITER);
    }
    
    /*
     * format: {{"variablename1","variablename2",...},
     *          {"variabletype1","variabletype2",...},
     *          {{{time1,value1},{time2,value2},...},
     *           {{time1,value1},{time2,value2},...},
     *           ...
     *           [,{"unit1",...},{"description1",...}]
     *          }
     *         }
     * the unit and description lists are only written when metadata is shown
     */
    private String getMathematicaContent() throws DataAccessException {
        Variable var = null;
        
        // Written in place of a value whose extraction throws NullPointerException.
        String nullValueReplacement = "";               
        
        final StringBuilder content = new StringBuilder();
        
        content.append("{{"); // start of VARIABLE LIST
        
        for (Iterator<Variable> varIterator = variables.iterator(); varIterator.hasNext();) {   //write VARIABLES list
            var = varIterator.next();
            content.append("\"" + var.getVariableName() + "\"");
            if(varIterator.hasNext()){ //avoiding "," delimiter after the last variable
                content.append(",");
            }
        }
        
        content.append("}"); // end of VARIABLE LIST
        
        content.append(","); //delimiter
        
        content.append("{"); // start of DATATYPE LIST

        for (Iterator<Variable> varIterator = variables.iterator(); varIterator.hasNext();) {   //write TYPES list
            var = varIterator.next();
            content.append("\"" + var.getVariableDataType().toString() + "\"");
            if(varIterator.hasNext()){
                content.append(",");
            }
        }
        
        content.append("}"); // end of DATATYPE LIST

        content.append(","); //delimiter
        
        content.append("{"); // start of DATA LIST

        for (int i = 0; i<variables.size(); i++) {  //write DATA list
            var = variables.get(i);
            
            final TimeseriesDataSet dataSet = timeseries.get(i);
    
            TimeseriesData data = null;
    
            // An empty or null data set still contributes "{}", so the data list keeps one entry
            // per variable, in the same position as its name.
            if( dataSet == null || dataSet.size() == 0){
                content.append("{}");
            } else {
                content.append("{"); // start of VARIABLE DATA LIST
                for (Iterator<TimeseriesData> dataIterator = dataSet.iterator(); dataIterator.hasNext();) {
                    data = dataIterator.next();
                    
                    String matematicaTime = data.getStamp().getTime() + ""; // epoch milliseconds
                    
                    content.append("{" + matematicaTime ); // start of TIME VALUE PAIR LIST
                    
                    // Numeric records become {time,value}.
                    if(var.getVariableDataType() == VariableDataType.NUMERIC) {
                        try {
                                content.append("," + ((NumericData)data).toStringValue().replace("E", "*10^") + "}");                              
                            }
                            catch(NullPointerException npe) {
                                content.append("," + nullValueReplacement + "}");
                            }
                    }
                    else if(var.getVariableDataType() == VariableDataType.VECTOR_NUMERIC) {
                            // Vector records become {time,{v1,v2,...}}. The check on k stops a
                            // comma from following the last element.
                            content.append(",{");
                            int size = ((VectorNumericData)data).getElementCount();
                            for(int k = 0; k<size; k++) {
                            	content.append(((VectorNumericData)data).toStringValue(k).replace("E", "*10^"));
                                if(k<size - 1) {
                                    content.append(",");
                                }
                            }
                            content.append("}}");
                    }
                    else if(var.getVariableDataType().equals(VariableDataType.NUMERIC_STATUS)){
                            try {
                                // Status records become {time,{value,"status"}}, with the status
                                // in quotes.
                                content.append(",{" + ((NumericStatusData)data).toStringValue().replace("E", "*10^") + ",\"" + data.getNumericStatus() + "\"}}"); 
                            } catch (NoSuchMethodException e) {
                                e.printStackTrace();
                                throw new DataAccessException(DataAccessException.INTERNAL_ERROR, e.getMessage());
                            } catch(NullPointerException npe) {
                                    content.append(",{" + nullValueReplacement + ",\"" + nullValueReplacement + "\"}}");
                            }
                    }
                    else if(var.getVariableDataType().equals(VariableDataType.TEXT)){
                            try {
                                    content.append(",\"" + data.getVarcharValue() + "\"}");
                            } catch (NoSuchMethodException e) {
                                e.printStackTrace();
                                throw new DataAccessException(DataAccessException.INTERNAL_ERROR, e.getMessage());
                            } catch(NullPointerException npe) {
                                    content.append("," + nullValueReplacement + "}");
                            }
                    }
                    else if(var.getVariableDataType().equals(VariableDataType.FUNDAMENTAL)){
                            try {
                                    content.append(",\"" + data.getDestination() + "\"}");
                            } catch (NoSuchMethodException e) {
                                e.printStackTrace();
                                throw new DataAccessException(DataAccessException.INTERNAL_ERROR, e.getMessage());
                            } catch(NullPointerException npe) {
                                    content.append("," + nullValueReplacement + "}");
                            }
                    }
                    else{
                        LOGGER.fatal("Could not extract data, unsupported datatype!");
                    }
                    
                    // Pairs are separated by commas, with none after the last pair of a variable.
                    if(dataIterator.hasNext()){
                        content.append(",");
                    }
                    
                } // end of TIME VALUE PAIR LIST
                content.append("}"); // end of VARIABLE DATA LIST  
            }
            if(i<variables.size() - 1) { //avoid "," delimiter after the last VARIABLE DATA LIST
                content.append(",");
            }
        }
        
        // The unit and description lists are placed inside the DATA LIST braces, after the last
        // variable's data, each with a leading comma. This works because write only runs when at
        // least one variable exists.
        if(showMetaData) {
            content.append(",{"); // start of UNIT LIST
            for (Iterator<Variable> varIterator = variables.iterator(); varIterator.hasNext();) {   //write UNITS list
                var = varIterator.next();
                
                // A null unit is written as "no_unit" so the list stays aligned with the variable
                // names.
                content.append("\"" + ((var.getUnit() != null) ? var.getUnit() : "no_unit") + "\""); // check for null unit
                
                if(varIterator.hasNext()){ //avoiding "," delimiter after the last unit
                    content.append(",");
                }
            }
            content.append("}"); // end of UNIT LIST
            
            content.append(",{"); // start of DESCRIPTION LIST
            for (Iterator<Variable> varIterator = variables.iterator(); varIterator.hasNext();) {   //write DESCRIPTIONS list
                var = varIterator.next();
                
                // A null description is written as "no_description", for the same alignment.
                content.append("\"" + ((var.getDescription() != null) ? var.getDescription() : "no_description") + "\""); // check for null description
                
                if(varIterator.hasNext()){ //avoiding "," delimiter after the last description
                    content.append(",");
                }
            }
            content.append("}"); // end of DESCRPTION LIST
        }
        
        content.append("}"); // end of DATA LIST
        
        content.append("}"); // closing of list of all elements
        
        return content.toString();
    }
    
    /**
     * This method adds a variable with its records found
     * 
     * @param variable the variable to add, not null
     * @param dataSet the data of the variable, not null
     */
    void addVariableData(final Variable variable, final TimeseriesDataSet dataSet){
        Assert.notNull(variable, "Variable can't be null");
        Assert.notNull(dataSet, "TimeseriesDataSet can't be null");
        variables.add(variable);
        timeseries.add(dataSet);
    }
    
    @Override
    protected boolean dataToWrite() {
        // The lists grow together, so testing only timeseries also tells whether any variable was
        // added.
        return !timeseries.isEmpty();
    }
}
