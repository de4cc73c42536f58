/*
 * Exports a fundamental-filtering table held in a Swing JTable to a file, as delimited text, a
 * Mathematica list or an Excel sheet. The row count is taken once in the constructor, so every
 * export walks exactly that many rows and ignores rows added later. The type string chooses the
 * layout: in text output "Details" gives timestamp-keyed blocks and anything else gives summary
 * blocks, while the Excel headers test for "Summary". A fourth table column, when present, adds a
 * duration column in every format.
 */
package cern.accdm.timeseries.access.client.commandline;

import cern.accdm.timeseries.access.domain.constants.LoggingTimeZone;
import cern.accdm.timeseries.access.exceptions.DataAccessException;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JTable;

import org.apache.poi.ss.SpreadsheetVersion;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * writes the contents of a fundamental filtering table to file
 * 
 */
public class FundamentalFile {

	private JTable table;
	private String type;
	private LoggingTimeZone timeZone;
	/**
	 * Row count snapshot taken at construction; it bounds every export loop below.
	 */
	private int rowCount;
	
	/**
	 * FundamentalFile constructor associates this file with the table to write and its type ("Summary" or "Details")
	 * 
	 * @param table
	 * @param type
	 * @param timeZone
	 */
	protected FundamentalFile(JTable table, String type, LoggingTimeZone timeZone) {
		this.table = table;
		this.type = type;
		this.timeZone = timeZone;
		rowCount = table.getRowCount();
	}
	
	/**
	 * writes the table contents to file.
	 * 
	 * @param fileName
	 * @param fileFormat
	 * @param stdout
	 * @return true if the write operation was successful
     * @throws DataAccessException
	 */
	protected boolean write( final String fileName, final OutputFileFormat fileFormat, final Boolean stdout) throws DataAccessException {
		
		// A null or empty name is rejected before any content is built; stdout is not consulted
		// here, so output from this method only goes to a file.
		if (fileName != null && !fileName.equals("")) {
			StringBuilder content = new StringBuilder();
			
			// No branch matches XLS, so for it the file is created with empty content and true is
			// still returned; spreadsheets go through writeExcel instead.
			if(fileFormat == OutputFileFormat.MATHEMATICA) {
				content.append(getMathematicaContent());
			} else if(fileFormat == OutputFileFormat.CSV){
				// CSV passes a literal comma rather than the enum separator; for CSV the two are
				// the same.
				if(type.compareTo("Details") == 0) {
					content.append(getDelimitedContentDetails(","));
				} else {
					content.append(getDelimitedContentSummary(","));
				}
			} else if(fileFormat == OutputFileFormat.TSV) {
				if(type.compareTo("Details") == 0) {
					content.append(getDelimitedContentDetails(fileFormat.getSeparator()));
				} else {
					content.append(getDelimitedContentSummary(fileFormat.getSeparator()));
				}
			}
			
			// Bytes use the platform default charset, and try-with-resources closes the stream on
			// success and on failure.
			try (FileOutputStream writer = new FileOutputStream(fileName)) {
				writer.write(content.toString().getBytes());
				return true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				throw new DataAccessException(DataAccessException.INTERNAL_ERROR, e.getLocalizedMessage());
			} catch (IOException e) {
				e.printStackTrace();
				throw new DataAccessException(DataAccessException.INTERNAL_ERROR, e.getLocalizedMessage());
			}
		} else {
			throw new DataAccessException(DataAccessException.INTERNAL_ERROR, "no file name specified");
		}
	}
	
	/**
	 * One block per table row, with blocks separated by a blank line: a name line, a header line,
	 * then one value line. For two rows of three columns the output is name, header, values, blank
	 * line, name, header, values, with no trailing newline.
	 */
	private String getDelimitedContentSummary(String separator) throws DataAccessException {
		StringBuilder content = new StringBuilder();
		
		for (int i=0; i < rowCount; i++){
			if (i != 0){
				content.append("\n\n");
			}
			content.append("FUNDAMENTAL NAME : "+table.getValueAt(i, 0)+"\n");
			content.append("Destination" + separator + "Occurences");
			// The column count is tested both here and for the values, so the duration header and
			// its value always appear together.
			if(table.getColumnCount() == 4) {
				content.append(separator + "Total Duration (s)");
			}
			content.append("\n" + table.getValueAt(i, 1) + separator + table.getValueAt(i, 2));
			if(table.getColumnCount() == 4) {
				content.append(separator + table.getValueAt(i, 3));
			}
		}
		return content.toString();
	}
	
	/**
	 * Same block layout as the summary, keyed on the timestamp in column 0, with fundamental name
	 * and destination as the paired values.
	 */
	private String getDelimitedContentDetails(String separator) throws DataAccessException {
		StringBuilder content = new StringBuilder();
		
		for (int i=0; i < rowCount; i++){
			if (i != 0){
				content.append("\n\n");
			}
			content.append("TIMESTAMP : "+table.getValueAt(i, 0)+"\n");
			content.append("Fundamental Name" + separator + "Destination");
			if(table.getColumnCount() == 4) {
				content.append(separator + "Duration (s)");
			}
			content.append("\n" + table.getValueAt(i, 1) + separator + table.getValueAt(i, 2));
			if(table.getColumnCount() == 4) {
				content.append(separator + table.getValueAt(i, 3));
			}
		}
		return content.toString();
	}
	
	/**
	 * Transposes the table into one quoted list per column; rows (a,b,x) and (c,d,y) give
	 * {{"a","c"},{"b","d"},{"x","y"}}, and zero rows give {{},{},{}}.
	 */
	private String getMathematicaContent() {
		StringBuilder content = new StringBuilder();
		content.append("{{");
		for (int i=0; i < rowCount; i++){
			content.append("\"" + table.getValueAt(i, 0) +"\"");
			// A comma is appended only between items, so the last item in each list has none.
			if (i != rowCount-1){
				content.append(",");
			}
		}
		content.append("},");
		content.append("{");
		for (int i=0; i < rowCount; i++){
			content.append("\"" + table.getValueAt(i, 1) +"\"");
			if (i != rowCount-1){
				content.append(",");
			}
		}
		content.append("},");
		content.append("{");
		for (int i=0; i < rowCount; i++){
			content.append("\"" + table.getValueAt(i, 2) +"\"");
			if (i != rowCount-1){
				content.append(",");
			}
		}
		content.append("}");
		if(table.getColumnCount() == 4) {
			content.append(",");
			content.append("{");
			for (int i=0; i < rowCount; i++){
				content.append("\"" + table.getValueAt(i, 3) +"\"");
				if (i != rowCount-1){
					content.append(",");
				}
			}
			content.append("}");
		}
		content.append("}");
		return content.toString();
	}
	
	/*
	 * Excel files need to be handled a little differently than csv or txt files
	 */
	/**
	 * Writes the contents of the table to an Excel file
	 * 
	 * @param fileName
	 * @param sheetName
	 * @throws DataAccessException
	 */

	protected void writeExcel(String fileName,String sheetName) throws DataAccessException {
		
		// The header row and one row per table row must fit in the sheet; checked before any row
		// is created.
		if (rowCount >= SpreadsheetVersion.EXCEL97.getMaxRows()) {
			throw new DataAccessException(DataAccessException.INTERNAL_ERROR, "Too many values (" + rowCount + ")");
		}
		// A fresh XLS workbook with fundamental filtering, time scaling and metadata off and an
		// empty extra description; only its row and cell helpers and its writer are used here.
		ExcelFile spreadSheet = new ExcelFile(OutputFileFormat.XLS, timeZone,false,false,"",false);

		Sheet sheet = null;
		
		sheet = spreadSheet.getDocument().createSheet(sheetName);	
		
		// create the header row
		Row newRow = spreadSheet.createNextRow(sheet);
		// create first cell for the header
		Cell cell = spreadSheet.createNextCell(sheet, newRow);
		
		// The type is compared with "Summary", so any other type gets the details headers, whereas
		// write tests for "Details".
		if(type.compareTo("Summary") == 0)
			spreadSheet.writeStringInCell("Fundamental Name", cell);
		else
			spreadSheet.writeStringInCell("TimeStamp", cell);

		cell = spreadSheet.createNextCell(sheet, newRow);
		if(type.compareTo("Summary") == 0)
			spreadSheet.writeStringInCell("Destination", cell);
		else
			spreadSheet.writeStringInCell("Fundamental Name", cell);

		cell = spreadSheet.createNextCell(sheet, newRow);
		if(type.compareTo("Summary") == 0)
			spreadSheet.writeStringInCell("Occurrences", cell);
		else
			spreadSheet.writeStringInCell("Destination", cell);

		if(table.getColumnCount() == 4) {
			cell = spreadSheet.createNextCell(sheet, newRow);
			if(type.compareTo("Summary") == 0)
				spreadSheet.writeStringInCell("Total Duration (s)", cell);
			else
				spreadSheet.writeStringInCell("Duration", cell);
		}
		
		// Cells are created in column order after the header row, so the order of createNextCell
		// calls must match the headers.
		for (int i=0; i < rowCount; i++){
			// one spreadsheet row per table row
			newRow = spreadSheet.createNextRow(sheet);

		// #################### handle columns ########################
			try{
				// next value to be written is in the next cell
				cell = spreadSheet.createNextCell(sheet, newRow);
				// A null value throws NullPointerException on toString after its cell is created;
				// the outer catch swallows it, leaving that cell and the rest of the row empty,
				// and the loop continues with the next row.
				spreadSheet.writeStringInCell(table.getValueAt(i, 0).toString(), cell);
				
				cell = spreadSheet.createNextCell(sheet, newRow);
				spreadSheet.writeStringInCell(table.getValueAt(i, 1).toString(), cell);
				
				cell = spreadSheet.createNextCell(sheet, newRow);
				spreadSheet.writeStringInCell(table.getValueAt(i, 2).toString(), cell);
				
				if(table.getColumnCount() == 4) {
					// The inner catch keeps a null duration from reaching the outer catch; it is
					// the row's last cell, so nothing after it is skipped.
					try {
						cell = spreadSheet.createNextCell(sheet, newRow);
						spreadSheet.writeStringInCell(table.getValueAt(i, 3).toString(), cell);
					} catch (NullPointerException e) {
						
					}
				}
			}catch (NullPointerException e){
				// continue writing
			}
		}
		// resize the columns to fit their contents
		for(int i=0; i<table.getColumnCount(); i++){
			// Sizes exactly as many columns as the table has, which is the number of cells written
			// per row.
			sheet.autoSizeColumn(i);
		}
		
		// The workbook is written only after all rows are filled; file or I/O errors are rethrown
		// as DataAccessException.
		try (FileOutputStream writer = new FileOutputStream(fileName)) {
			spreadSheet.write(writer);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new DataAccessException(DataAccessException.INTERNAL_ERROR, e.getLocalizedMessage());
		} catch (IOException e) {
			e.printStackTrace();
			throw new DataAccessException(DataAccessException.INTERNAL_ERROR, e.getLocalizedMessage());
		}
	}
}
