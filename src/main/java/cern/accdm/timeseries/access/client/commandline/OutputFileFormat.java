/*
 * Lists the output formats the client offers, each with a display description, a file extension,
 * an optional field separator and a Swing file-chooser filter.
 */
package cern.accdm.timeseries.access.client.commandline;

import javax.swing.filechooser.FileNameExtensionFilter;

public enum OutputFileFormat {
    CSV("Comma Delimited", ".csv", ",", new FileNameExtensionFilter("CSV (Comma delimited)(*.csv)", "csv")),
    XLS("Excel", ".xls", null, new FileNameExtensionFilter("Excel (Excel formated)(*.xls)", "xls")), 
    TSV("Tab Delimited", ".tsv", "\t", new FileNameExtensionFilter("Text (Tab delimited)(*.txt)", "txt")), 
    MATHEMATICA("Mathematica", ".txt", null, new FileNameExtensionFilter("Mathematica (Mathematica formated)(*.txt)", "txt"));

    String description;
    String extension;
    /**
     * Null for XLS and MATHEMATICA; only CSV and TSV supply a separator, so callers must not
     * assume one.
     */
    String separator;
    FileNameExtensionFilter fileFilter;

    OutputFileFormat(String _description, String _extension, String _separator, FileNameExtensionFilter _fileFilter) {
        description = _description;
        separator = _separator;
        extension = _extension;
        fileFilter = _fileFilter;
    }

    /**
     * Returns the description rather than the constant name, so code needing the identifier must
     * use name(), as getValues does.
     */
    public String toString() {
        return this.description;
    }
    
    public String getExtension() {
        return this.extension;
    }
    
    public String getSeparator() {
    	return this.separator;
    }
    
    public FileNameExtensionFilter getFileFilter() {
    	return this.fileFilter;
    }
    
    /**
     * Joins the constant names with commas, giving CSV,XLS,TSV,MATHEMATICA; the substring drops
     * the trailing comma.
     */
    public static String getValues() {
    	StringBuilder s = new StringBuilder();
    	for(OutputFileFormat o: OutputFileFormat.values()) {
    		s.append(o.name() + ",");
    	}
    	return s.substring(0,s.length() - 1);

    }
    
} // enum OutputFileFormat
