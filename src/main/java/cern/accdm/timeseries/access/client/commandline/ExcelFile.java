package cern.accdm.timeseries.access.client.commandline;

import cern.accdm.timeseries.access.domain.constants.LoggingTimeZone;
import cern.accdm.timeseries.access.domain.constants.VariableDataType;
import cern.accdm.timeseries.access.domain.metadata.Variable;
import cern.accdm.timeseries.access.domain.metadata.VariableSet;
import cern.accdm.timeseries.access.domain.metadata.VectornumericElements;
import cern.accdm.timeseries.access.domain.metadata.VectornumericElementsSet;
import cern.accdm.timeseries.access.domain.timeseriesdata.MultiColumnTimeseriesDataSet;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesData;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesDataSet;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.NumericData;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.NumericStatusData;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.VectorNumericData;
import cern.accdm.timeseries.access.util.DateUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * 
 * 
 * Creates an Excel Document and fills it with data. 
 *
 */
public class ExcelFile {

  private static final Logger LOGGER = Logger.getLogger(ExcelFile.class);  
        
  private Workbook document;

  private LoggingTimeZone timeZone;

  private boolean showMetaData;

  private int cell = 0;

  private int row = 0;

  //meta-information
  
  private static final int N_COLUMNS_COMMENT = 10;
  private static final int N_ROWS_COMMENT = 20;
  private static final int COLUMN_WIDTH = 8000;
  private static final String EXCEL_DATA_FORMAT = "YYYY-MM-DD hh:mm:ss.000"; 
  private static final String JAVA_DATA_FORMAT = "yyyy-MM-dd HH:mm:ss.S";
  private static final String EXCEL_NUMBER_DATA_FORMAT = "0.00";

  private int nVars = 0;
  
  private CellStyle style;
  private CellStyle numberStyle;
  private DataFormat format;
  private DataFormat numberFormat;
  private DateFormat formatter;
  
  private boolean isFundamentalFiltered = false;
  private boolean isTimeScaledApplied = false;
  private boolean timeInUnixFormat = false;
  private String additionalDescription;
  
  /**
   *  Constructor creates new Excel Document and sets the used 
   *  logging time zone
   *  
   *  @param fileFormat - which is passed on 
   *  to check if the correct file format was passed on
   *  @param timeZone - the used time zone
   *  @param isFundamentalFiltered - true if the data is filtered due to a fundamental filter
   */
  ExcelFile(OutputFileFormat fileFormat, LoggingTimeZone timeZone, boolean isFundamentalFiltered, boolean isTimeScaledApplied, String additionalDescription, boolean _showMetaData) {

    // Only XLS is accepted, and the check runs before a workbook is created. A null format throws
    // NullPointerException from equals.
    if (!fileFormat.equals(OutputFileFormat.XLS)) {
      throw new IllegalArgumentException(fileFormat + " is not supported ");
    }

    // HSSFWorkbook produces the binary .xls format, which limits a sheet to 65536 rows and 256
    // columns.
    document = new HSSFWorkbook();
    
    this.timeZone = timeZone;
    
    showMetaData = _showMetaData;
    
    // Create styles for cells
    style = document.createCellStyle();
    // One style shows dates to milliseconds and the other shows numbers to two decimals. The Excel
    // pattern affects only display; the stored double keeps its full value.
    numberStyle = document.createCellStyle();
    format = document.createDataFormat();
    numberFormat = document.createDataFormat();
    style.setDataFormat(format.getFormat(EXCEL_DATA_FORMAT));
    // SimpleDateFormat is not thread-safe, and this one instance serves every sheet, so one
    // ExcelFile is filled from a single thread. Stamp text must match this pattern, or
    // writeTimestampInCell throws ParseException.
    formatter = new SimpleDateFormat(JAVA_DATA_FORMAT);
    numberStyle.setDataFormat(numberFormat.getFormat(EXCEL_NUMBER_DATA_FORMAT));
    
    this.isFundamentalFiltered = isFundamentalFiltered;
    this.isTimeScaledApplied   = isTimeScaledApplied;
    this.additionalDescription = additionalDescription;
  }
  
  protected void setTimeInUnixFormat(boolean timeInUnixFormat) {
    this.timeInUnixFormat = timeInUnixFormat;
  }

  /**
   * Writes the file to the given writer.
   * 
   * @param writer the destination to write the Excel document to
   */
  protected void write(OutputStream writer) throws IOException {
    document.write(writer);
  }
 
  /**
   * Resets the row and column positions to 0
   * 
   * @param sheet the sheet to reset the row and column 
   */
  protected void resetPosition(Sheet sheet) {
    // The row and column counters belong to this object, not to a sheet, so each new sheet must
    // reset them before its first row.
    cell = 0;
    row = 0;
  }

  /**
   * Creates a cell in the next available position of the given row
   * 
   * @param sheet the sheet in which to create the cell
   * @param _row the row in which to create the cell
   * @return the created cell
   */
  protected Cell createNextCell(Sheet sheet, Row _row) {
    // Post-increment returns the current column and advances, so successive calls fill columns 0,
    // 1, 2 and so on.
    return _row.createCell(cell++);
  }

  /**
   * Creates a row in the next available position of the given sheet
   * 
   * @param sheet the sheet in which to create the row
   * @return the created row
   */  

  protected Row createNextRow(Sheet sheet) {
    // Starting a row restarts the column counter at 0. Cells can therefore only be appended to the
    // most recently created row.
    cell = 0;
    return sheet.createRow(row++);
  }

  /**
   * Writes a given text in a given cell
   * 
   * @param text the text to add in the cell
   * @param cell the cell in which to write the text
   */
  protected void writeStringInCell(String text, Cell cell) {
    cell.setCellValue(document.getCreationHelper().createRichTextString(text));
  }

  /**
   * Writes a given number (as text) in a given cell
   * 
   * @param value the number to add in the cell
   * @param _cell the cell in which to write the number
   */
  protected void writeNumericInCell(String value, Cell _cell) {
    _cell.setCellStyle(numberStyle);
    try {
      // Long is tried before Double, and either way the cell holds a double, so integers beyond
      // 2^53 lose precision. Example: "42" gives 42.0, "3.5" fails as Long and gives 3.5, and
      // "abc" gives an empty text cell that keeps the two-decimal style.
      double d = Long.valueOf(value);
      _cell.setCellValue(d);
    } catch (NumberFormatException eLong) {
      try {
        // A null value passes the Long attempt as a NumberFormatException, but Double.valueOf
        // throws NullPointerException, which is not caught here. Null must be filtered before
        // calling.
        double d = Double.valueOf(value);
        _cell.setCellValue(d);
      } catch (NumberFormatException eDouble) {
        _cell.setCellValue("");
      }
    }
  }
  
  /**
   * Writes a given long in a given cell
   * 
   * @param value the number to add in the cell
   * @param _cell the cell in which to write the number
   */
  protected void writeLongInCell(long value, Cell _cell) {
    // Only strictly positive values are written as numbers. Zero and negative values, such as
    // stamps at or before the Unix epoch in UNIX format, become an empty text cell.
    if (value > 0){
      _cell.setCellStyle(numberStyle);
      _cell.setCellValue(value);    
    }
    else {
      _cell.setCellValue(document.getCreationHelper().createRichTextString(""));  
    }    
  }   
  
  private void writeTimestampInCell(String timeStamp, Cell _cell) throws ParseException {
    _cell.setCellValue(formatter.parse(timeStamp));
    _cell.setCellStyle(style);
  }

  /**
   * Writes a given text as comment in a given cell
   * 
   * @param text to be added as comment in the given cell
   * @param _cell the cell to which the text should be added as comment 
   * @param drawing the sheet on which the cell is
   */
  protected void writeCommentInCellInSheet(String text, Cell _cell, Drawing drawing) {

    // Every comment gets the same anchor: first corner at column 10 and row 20, second corner left
    // at 0. The position does not depend on the cell the comment is attached to.
    ClientAnchor anchor = document.getCreationHelper().createClientAnchor();
    anchor.setDx1(0);                  //x coordinate in the first cell
    anchor.setDy1(0);                  //y coordinate in the first cell
    anchor.setDx2(0);                  //x coordinate in the second cell
    anchor.setDy2(0);                  //y coordinate in the second cell
    anchor.setCol2(0);                 //column of the second cell
    anchor.setRow2(0);                 //row of the second cell
    anchor.setCol1(N_COLUMNS_COMMENT); //column of the first cell
    anchor.setRow1(N_ROWS_COMMENT);    //row of the first cell

    Comment comment = drawing.createCellComment(anchor);
    comment.setString(document.getCreationHelper().createRichTextString(text));
    _cell.setCellComment(comment);
  }
    
    /**
     * 
     *  Returns a valid variable name in an Excel sheet. 
     *  Replaces invalid characters and limits the maximum
     *  size to 31 characters.
     * 
     * @param variableName
     * @return the valid name of the sheet
     */
    private String getValidVariableName(String variableName) {
    	
        // Sheet names may not contain ':' or '/', and these become spaces, e.g. "A:B/C" becomes "A
        // B C". Other characters Excel rejects are left as is and make createSheet fail, which
        // sends addVariable to its fallback names.
        variableName = variableName.replace(':', ' ');	
        variableName = variableName.replace('/', ' ');
        
        if (variableName.length() > 31){
        	variableName = variableName.substring(0, 31);
        }   
    	return variableName;
    }	
  
  /**
   * Creates a sheet and fills it with the passed on variable  
   * and data (timeseries data set) 
   * 
   * @param variable
   * @param dataSet
   */
  void addVariable(Variable variable, TimeseriesDataSet dataSet) {

    Iterator<TimeseriesData> dataIterator;
    TimeseriesData data = null;
    Sheet sheet = null;
    
    // Every call is counted, including ones that get their preferred name, so the number in a
    // fallback name is the call position, starting at 1.
    nVars ++;
    
	  try {
		  // POI's createSheet throws IllegalArgumentException for a duplicate or otherwise invalid
		  // name. Names are cut to 31 characters, so two variables sharing their first 31
		  // characters collide here.
		  String validName = getValidVariableName(variable.getVariableName());
		  sheet = document.createSheet(validName);		  
	  } catch (IllegalArgumentException e) {
		  try {
			  //sheet name rejected (e.g. already used) -> try a numbered name
			  String modifiedName = getValidVariableName(nVars + variable.getVariableName());
			  sheet = document.createSheet(modifiedName);
		  } catch (IllegalArgumentException ex) {
			  //fall back to a generic sheet name
			  sheet = document.createSheet("variable " + nVars);
		  }
	  }
	  
	sheet.setColumnWidth(0, COLUMN_WIDTH);
	sheet.setColumnWidth(1, COLUMN_WIDTH);
    resetPosition(sheet);

    // create first row and add variable Name
    Cell firstCell = createNextCell(sheet, createNextRow(sheet));
    // The full variable name goes into the first cell, even when the sheet name was shortened or
    // replaced.
    firstCell.setCellValue(document.getCreationHelper().createRichTextString(variable.getVariableName()));

    // meta data is attached as comment to the first cell
    if (showMetaData && dataSet != null) {
      Drawing patr = sheet.createDrawingPatriarch();
      // Metadata goes into a cell comment rather than into cells, so it does not shift any rows.
      writeCommentInCellInSheet(dataSet.getMetaDataInfo(timeZone), firstCell, patr);
    }

    // if the filter was applied, write the filter information
    if (showMetaData && (isFundamentalFiltered || isTimeScaledApplied)){
    	String additionalDescription = "!! Data was " + this.additionalDescription + " !!";    	
        writeStringInCell(additionalDescription, createNextCell(sheet, createNextRow(sheet)));
    }
    
    // A null or empty data set yields one placeholder row instead of a header and data.
    if (dataSet != null && dataSet.size() != 0) {    
      
      // Create Header of the data entries
      Row header = createNextRow(sheet);
      if (!variable.getVariableDataType().equals(VariableDataType.VECTOR_NUMERIC)) {    
        // Define Logging Time Zone
        if (timeInUnixFormat){
          writeStringInCell("UNIX Format", createNextCell(sheet, header));        
        }
        else{
          writeStringInCell("Timestamp (" + timeZone + ")", createNextCell(sheet, header));
        }
        writeStringInCell("Value", createNextCell(sheet,header));
      }
      else {   
        // Define Logging Time Zone
        if (timeInUnixFormat){
          writeStringInCell("UNIX Format", createNextCell(sheet, header));        
        }
        else{
          writeStringInCell("Timestamp (" + timeZone + ")", createNextCell(sheet, header));
        }     
        // add names of array elements (if wanted)
        if (showMetaData && variable.hasVectornumericElementNames()) {
          // there are multiple vectornumeric elements for one single variable
          VectornumericElementsSet elementsSet = variable.getVectornumericElements();
          if (elementsSet != null) {
            // might have custom element headers if multiple column vectornumeric variable!
            for (VectornumericElements elements : elementsSet.getVectornumericElements().values()) {
              // get each individual array elements
              Iterator<Map.Entry<Integer, String>> iterator = elements.iterator();
              while (iterator.hasNext()) {
                Map.Entry<Integer, String> entry = iterator.next();
                writeStringInCell(entry.getValue(), createNextCell(sheet, header));
              }
            }
          }
        } else {
          writeStringInCell("Array Values", createNextCell(sheet, header));
        }
      }

      if(variable.getVariableDataType().equals(VariableDataType.NUMERIC)) {
        dataIterator = dataSet.iterator();
        while (dataIterator.hasNext()) {
          data = dataIterator.next();
          try {
            Row next_row = createNextRow(sheet);
            if (timeInUnixFormat){
              writeLongInCell(data.getStamp().getTime(), createNextCell(sheet, next_row));
            }
            else{
              // If parsing throws, the row and its empty stamp cell already exist, but the value
              // cells are skipped. The error is logged and the next sample gets a new row.
              writeTimestampInCell(data.getFormattedStamp(timeZone), createNextCell(sheet, next_row));
            }
            writeNumericInCell(data != null ? ((NumericData) data).toStringValue() : "",
                createNextCell(sheet, next_row));
          } catch (ParseException e) {
            LOGGER.fatal("Could not extract data, datatype mismatch! error: " + e.getMessage());
          }
        }
      } else if (variable.getVariableDataType().equals(VariableDataType.NUMERIC_STATUS)) {
        // The Status header is added to the header row only now, after the Value column. This
        // works because no data row exists yet, so the column counter still continues from the
        // header. Creating a row first would reset it to 0.
        writeStringInCell("Status", createNextCell(sheet, header));
        dataIterator = dataSet.iterator();
        while (dataIterator.hasNext()) {
          data = dataIterator.next();
          try {
            Row next_row = createNextRow(sheet);
            if (timeInUnixFormat){
              writeLongInCell(data.getStamp().getTime(), createNextCell(sheet, next_row));
            }
            else{
              writeTimestampInCell(data.getFormattedStamp(timeZone), createNextCell(sheet, next_row));
            }
            writeNumericInCell(((NumericStatusData) data).toStringValue(),createNextCell(sheet,next_row));
            writeStringInCell(data.getNumericStatus(),createNextCell(sheet,next_row));
          } catch (NoSuchMethodException e) {
            LOGGER.fatal("Could not extract data, datatype mismatch! error: " + e.getMessage());
          } catch (ParseException e) {
            LOGGER.fatal("Could not extract data, datatype mismatch! error: " + e.getMessage());
          }
        }
      } else if (variable.getVariableDataType().equals(VariableDataType.TEXT)) {
        dataIterator = dataSet.iterator();
        while (dataIterator.hasNext()) {
          data = dataIterator.next();
          try {
            Row next_row = createNextRow(sheet);
            if (timeInUnixFormat){
              writeLongInCell(data.getStamp().getTime(), createNextCell(sheet, next_row));
            }
            else{
              writeTimestampInCell(data.getFormattedStamp(timeZone), createNextCell(sheet, next_row));
            }
            writeStringInCell(data.getVarcharValue(),createNextCell(sheet,next_row));
          } catch (NoSuchMethodException e) {
            LOGGER.fatal("Could not extract data, datatype mismatch! error: " + e.getMessage());
          } catch (ParseException e) {
            LOGGER.fatal("Could not extract data, datatype mismatch! error: " + e.getMessage());
          }
        }
      } else if (variable.getVariableDataType().equals(VariableDataType.VECTOR_NUMERIC)) {
        dataIterator = dataSet.iterator();
        while (dataIterator.hasNext()) {
          data = dataIterator.next();
          try{
            Row next_row = createNextRow(sheet);
            if (timeInUnixFormat){
              writeLongInCell(data.getStamp().getTime(), createNextCell(sheet, next_row));
            }
            else{
              writeTimestampInCell(data.getFormattedStamp(timeZone), createNextCell(sheet, next_row));
            }              
            // Each sample writes as many cells as its own element count, so data rows can be wider
            // or narrower than the header. These values are stored as text, not numbers.
            for (int k = 0; k < ((VectorNumericData) data).getElementCount(); k++) {
              writeStringInCell(data != null ? ((VectorNumericData) data).toStringValue(k) : "",
                  createNextCell(sheet, next_row));
            } 
          }          
          catch (ParseException e) {
            LOGGER.fatal("Could not extract data, datatype mismatch! error: " + e.getMessage());
          }
        } 
      } else if (variable.getVariableDataType().equals(VariableDataType.FUNDAMENTAL)) {
        dataIterator = dataSet.iterator();
        while (dataIterator.hasNext()) {
          data = dataIterator.next();
          try {
            Row next_row = createNextRow(sheet);
            if (timeInUnixFormat){
              writeLongInCell(data.getStamp().getTime(), createNextCell(sheet, next_row));
            }
            else{
              writeTimestampInCell(data.getFormattedStamp(timeZone), createNextCell(sheet, next_row));
            }
            writeStringInCell(data.getDestination(),createNextCell(sheet,next_row));
          } catch (NoSuchMethodException e) {
            LOGGER.fatal("Could not extract data, datatype mismatch! error: " + e.getMessage());
          } catch (ParseException e) {
            LOGGER.fatal("Could not extract data, datatype mismatch! error: " + e.getMessage());
          }
        }
      } else {
        // For other types the header row keeps its stamp and Value cells, but no data rows follow.
        LOGGER.fatal("Could not extract data, unsupported datatype!");
      }
    } else {
      writeStringInCell(">>> No data in the specified range <<<", createNextCell(sheet, createNextRow(sheet)));
    }
  }
 
  /**
   * Writes multiple variables and their data (in a data set) 
   * into a single Excel sheet as columns. One column equals one variable.
   * The first column contains the timestamps (Logging time zone). Each row
   * represents one timestamp.  
   * 
   * @param variables
   * @param dataSet
   */
  protected void writeVariables(VariableSet variables, MultiColumnTimeseriesDataSet dataSet) {

    // define stamps, variable and datasize (to construct the table)
    Variable variable = null;
    // The sheet name is fixed, so a second call on the same workbook makes createSheet throw
    // IllegalArgumentException for the duplicate name.
    Sheet sheet = document.createSheet("multiple variables");
    
    sheet.setColumnWidth(0, COLUMN_WIDTH);
    // Column 0 holds stamps and columns 1 to n hold one variable each. For example, 3 variables
    // widen columns 0 to 3.
    for (int i = 1; i <= variables.size(); i++){
  	  sheet.setColumnWidth(i, COLUMN_WIDTH);
    }
    
    // comment drawing for the whole sheet
    Drawing drawing = sheet.createDrawingPatriarch();

    // reset the row and column counter
    resetPosition(sheet);

    // create first row and add variable Name
    Row first_row = createNextRow(sheet);
    
    // Define Logging Time Zone
    if (timeInUnixFormat){
      writeStringInCell("UNIX Format", createNextCell(sheet, first_row));        
    }
    else{
      writeStringInCell("Timestamp (" + timeZone + ")", createNextCell(sheet, first_row));
    }    

    Iterator<Variable> varItr = variables.iterator();
    while (varItr.hasNext()) {

      variable = varItr.next();

      // create cell and write variable name into the cell
      Cell new_cell = createNextCell(sheet, first_row);
      writeStringInCell(variable.getVariableName(), new_cell);
      // write comment: variable descriptions and name
      if (showMetaData) {
        String meta_information = "";
        meta_information += "Variable Name: " + variable.getVariableName();
        meta_information += "\nUnit: " + variable.getUnit();
        meta_information += "\nDescription: " + variable.getDescription();
        meta_information += "\n\n";
        writeCommentInCellInSheet(meta_information, new_cell, drawing);
      }
    }

    // if the filter was applied, write the filter information
    if (showMetaData && isFundamentalFiltered){
    	String additionalDescription = "!! Data was " + this.additionalDescription + " !!";
    	writeStringInCell(additionalDescription, createNextCell(sheet, createNextRow(sheet)));    	
    }
    
    // if data exists, create entries for each stamps and each variable
    if (dataSet != null && dataSet.size() != 0) {

      // Data rows appear in the order getTimestamps returns them.
      Iterator<Timestamp> itrStamps = dataSet.getTimestamps().iterator();
      Timestamp stamp = null;
      List<String> row = null;
      while (itrStamps.hasNext()) {

        stamp = itrStamps.next();
       
        // Create stamp entry (first in row)
        Row next_row = createNextRow(sheet);
        try {
          if (timeInUnixFormat){
            writeLongInCell(stamp.getTime(), createNextCell(sheet, next_row));
          }
          else{
            writeTimestampInCell(DateUtils.getFormattedStamp(stamp, timeZone), createNextCell(sheet, next_row));
          }                    
        } catch (ParseException e) {
          LOGGER.fatal("Could not extract data, datatype mismatch! error: " + e.getMessage());
        }
        // Values fill columns 1 onward in list order. They line up with the headers only if
        // getRowOfData orders them as the variable set iterates. A null entry becomes an empty
        // text cell.
        row = dataSet.getRowOfData(stamp);

        // Create row entries for each variable at that stamp
        for (int i = 0; i < row.size(); i++) {
          try {
            if (row.get(i) != null) {
              writeNumericInCell(row.get(i), createNextCell(sheet, next_row));
            } else {
              writeStringInCell("", createNextCell(sheet, next_row));
            }
          } catch (NumberFormatException e) {
            writeStringInCell(row.get(i), createNextCell(sheet, next_row));
          }
        }
      }
    } else {
      writeStringInCell(">>> No data in the specified range <<<", createNextCell(sheet, createNextRow(sheet)));
    }// end if/else for data 
  }

  /**
   * Sets the excel document
   * 
   * @param document for which to set
   */
  protected void setDocument(Workbook document) {
    // The styles and formats were created from the constructor's workbook and are not rebuilt
    // here.
    this.document = document;
  }

  /**
   * @return the excel document
   */
  protected Workbook getDocument() {
    return document;
  }
}
