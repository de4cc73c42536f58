package cern.accdm.timeseries.access.client.commandline;

import cern.accdm.timeseries.access.domain.constants.LoggingTimeZone;
import cern.accdm.timeseries.access.domain.constants.TimescalingProperties;
import cern.accdm.timeseries.access.domain.metadata.Variable;
import cern.accdm.timeseries.access.domain.metadata.VariableSet;
import cern.accdm.timeseries.access.domain.timeseriesdata.MultiColumnTimeseriesDataSet;
import cern.accdm.timeseries.access.exceptions.DataAccessException;
import cern.accdm.timeseries.access.util.DateUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * file wrapper class to define common functionality for multi column data files.
 *
 */
public class MultiColumnDataFile extends DataFile {

    private static final Logger LOGGER = Logger.getLogger(MultiColumnDataFile.class);

	//multi column fields
	private VariableSet variables;
	/**
	 * Must be set through setVariablesData() before write(), because dataToWrite() dereferences
	 * it.
	 */
	private MultiColumnTimeseriesDataSet dataSet;

	/**
	 * Main constructor for multi column data files
	 * 
	 * @param timeZone
	 * @param showMetaData
	 * @param timescaleProperties
	 * @param isFundamentalFiltered
	 * @param timeInUnixFormat
	 */
	protected MultiColumnDataFile(LoggingTimeZone timeZone, boolean showMetaData, TimescalingProperties timescaleProperties, Boolean isFundamentalFiltered, boolean timeInUnixFormat) {
		// Unboxing a null isFundamentalFiltered throws NullPointerException.
		super(timeZone,showMetaData,timescaleProperties,isFundamentalFiltered.booleanValue(),timeInUnixFormat);
	}

	protected MultiColumnDataFile(LoggingTimeZone timeZone) {
		super(timeZone);
	}

	/**
	 * A simple setter to set the data variables in a multi value data file.<br>
	 * It is intended that this is invoked before {@link #write(String, OutputFileFormat, Boolean)}
	 * 
	 * @param variables
	 * @param dataSet
	 */
	protected void setVariablesData(VariableSet variables, MultiColumnTimeseriesDataSet dataSet) {
		this.variables = variables;
		this.dataSet = dataSet;
	}
	
	/**
	 * writes all necessary values to file. The setVariablesData() method MUST be called before calling this method.
	 * 
	 * @param fileName
	 * @param fileFormat
	 * @param stdout
	 * @return true if there was data to write
	 * @throws DataAccessException
	 */
	@Override
	protected boolean write( final String fileName, final OutputFileFormat fileFormat, final Boolean stdout) throws DataAccessException {

		boolean wroteData = false;
		// An empty data set returns false without creating or touching any file.
		if (dataToWrite()) {
			boolean hasFileName = fileName != null && !fileName.equals("");
			// stdout is unboxed, so null throws. With stdout true, a file name is not required.
			if( stdout || hasFileName) {
				StringBuilder content = new StringBuilder();
				if(fileFormat == null || fileFormat.equals(OutputFileFormat.CSV) || fileFormat.equals(OutputFileFormat.TSV)) {
					// A null format builds comma-delimited text for standard output only, and no
					// file is opened.
					if(fileFormat == null) {
						// In append mode the header is skipped, so repeated appends to one file
						// keep a single header.
						if(!appendOn) {
							content.append(getDelimitedHeader(","));
						}
						content.append(getDelimitedContent(","));
	
					} else {
						if(!appendOn) {
							content.append(getDelimitedHeader(fileFormat.getSeparator()));
						}
						content.append(getDelimitedContent(fileFormat.getSeparator()));
						// The second argument appends to an existing file instead of
						// truncating it.
						if(hasFileName) {
							try (FileOutputStream writer = new FileOutputStream(fileName,appendOn)) {
								writer.write(content.toString().getBytes());
							} catch (FileNotFoundException e) {
								e.printStackTrace();
								throw new DataAccessException(DataAccessException.INTERNAL_ERROR, e.getLocalizedMessage());
							} catch (IOException e) {
								e.printStackTrace();
								throw new DataAccessException(DataAccessException.INTERNAL_ERROR, e.getLocalizedMessage());
							}
						}
					}
				} else if(fileFormat.equals(OutputFileFormat.XLS)) {
					// XLS files are always written fresh, and append mode only produces a warning.
					if(appendOn) {
						LOGGER.warn("Append mode unsupported for file format: " + fileFormat.toString() + ", a new file will be created");
					}
					if(hasFileName) {
						writeExcel(fileName, fileFormat);
					}
					// With stdout, XLS output is also echoed as comma-delimited text.
					if(stdout) {
						content.append(getDelimitedHeader(","));
						content.append(getDelimitedContent(","));
					}
				} else {
					throw new DataAccessException(DataAccessException.INTERNAL_ERROR, "WTF I can't work with the format: " + fileFormat);
				}
				
				if(stdout) {
					System.out.println(content.toString());
				}
				// True even when output went only to standard output.
				wroteData = true;
			} else {
				throw new DataAccessException(DataAccessException.INTERNAL_ERROR, "no file name specified");
			}
		}
		return wroteData;
	}
	
	/**
	 * Returns the header (optional metadata and column labels) in delimited form
	 * 
	 * @param separator
	 * @return
	 * @throws DataAccessException
	 */
	private String getDelimitedHeader(String separator) throws DataAccessException {
		StringBuilder content = new StringBuilder();
		
		if(showMetaData) {
			Variable variable = null;
			content.append("MULTIPLE COLUMNS\n");
			
			for(final Iterator<Variable> varItr = variables.iterator(); varItr.hasNext(); ){
				variable = varItr.next();
				content.append("VARIABLE: " + variable.getVariableName() + "\n");
				content.append("Unit: " + variable.getUnit() + "\n");
				content.append("Description: " + variable.getDescription() + "\n");
				if(isFundamentalFiltered) {
					// This line is repeated once per variable.
					content.append("!! Data was " + additionalDescription + " !!\n");
				}
			}
		}

		if(dataSet != null) {
			if(!timeInUnixFormat) {
				// Column header label 0 is replaced by this timestamp label, so the loop below
				// starts at 1.
				content.append("Timestamp" + " (" + timeZone + ")");
			} else {
				content.append("Timestamp" + " (UNIX Format)");
			}
			final List<String> labels = dataSet.getColumnHeaders();
			for(int i = 1; i < labels.size(); i++) {
				content.append(separator + labels.get(i));
			}
			content.append("\n");
		}
		return content.toString();
	}
	
	/*
	 * Excel files need to be handled a little differently than csv or txt files
	 */
	/**
	 * Writes the variables and data set to an Excel file
	 * 
	 * @param fileName
	 * @param fileFormat
	 * @throws DataAccessException
	 */
	private void writeExcel(String fileName, OutputFileFormat fileFormat) throws DataAccessException {
		
		ExcelFile spreadSheet = null;
		
		if(fileFormat.equals(OutputFileFormat.XLS)) {
			spreadSheet = new ExcelFile(fileFormat,timeZone,isFundamentalFiltered, isTimeScalingApplied, additionalDescription, showMetaData);
			spreadSheet.setTimeInUnixFormat(timeInUnixFormat);
			// Keeps the sheet under the 65536-row limit of the XLS format. 65000 or more rows are
			// rejected before any file is opened.
			if(dataSet.size() < MAX_VALUES_EXCEL_2003) {
				spreadSheet.writeVariables(variables, dataSet);
				try (FileOutputStream writer = new FileOutputStream(fileName)) {
					spreadSheet.write(writer);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					throw new DataAccessException(DataAccessException.INTERNAL_ERROR, e.getLocalizedMessage());
				} catch (IOException e) {
					e.printStackTrace();
					throw new DataAccessException(DataAccessException.INTERNAL_ERROR, e.getLocalizedMessage());
				}
			} else {
				throw new DataAccessException(DataAccessException.INTERNAL_ERROR, "Too many values (> 65000)");
			}
		} else {
			throw new DataAccessException(DataAccessException.INTERNAL_ERROR, "unsuitable format for Excel: " + fileFormat);
		}
	}

	/**
	 * Returns the data rows formatted in delimited form, one line per timestamp
	 * 
	 * @param separator
	 * @return
	 * @throws DataAccessException
	 */
	private String getDelimitedContent(String separator) throws DataAccessException {
		// One line per timestamp: the stamp, then every column value, with null written as an
		// empty field. For a UNIX stamp of 1000 ms, row [1.5, null] and ",", the line is
		// "1000,1.5,\n".
		StringBuilder content = new StringBuilder();
		
		if(dataSet != null) {
			Iterator<Timestamp> itrStamps = dataSet.getTimestamps().iterator();
			Timestamp stamp = null;
			List<String> row = null;
			
			while(itrStamps.hasNext()) {
				stamp = itrStamps.next();
				if(!timeInUnixFormat) {
					content.append(DateUtils.getFormattedStamp(stamp, timeZone));
				} else {
					// Epoch milliseconds, not seconds.
					content.append(stamp.getTime());
				}
				row = dataSet.getRowOfData(stamp);
				for(int i = 0; i < row.size(); i++) {
					content.append(separator + (row.get(i) != null ? row.get(i) : ""));
				}
				content.append("\n");
			}
		}
		return content.toString();
	}

	/**
	 * @return boolean True if there is data to write
	 */
	@Override
	protected boolean dataToWrite() {
		return dataSet.size() > 0;
	}

}
