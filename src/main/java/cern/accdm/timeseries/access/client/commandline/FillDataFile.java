package cern.accdm.timeseries.access.client.commandline;

import cern.accdm.timeseries.access.domain.constants.LoggingTimeZone;
import cern.accdm.timeseries.access.domain.filldata.BeamMode;
import cern.accdm.timeseries.access.domain.filldata.LHCFill;
import cern.accdm.timeseries.access.exceptions.DataAccessException;
import cern.accdm.timeseries.access.util.DateUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 
 * 
 * File Class to store information about a fill and 
 * its beams modes
 *    
 * 
 */
public class FillDataFile extends DataFile{
  
  /**
   * This stays null until setFill is called, and dataToWrite depends on it.
   */
  LHCFill fill = null;
     
  protected FillDataFile(LoggingTimeZone timeZone) {
    super(timeZone);
  }
  
  /**
   *  Writes the information about the fill and its beam modes
   *  in the required format to the given file and/or the console
   *  
   *  @param fileName the file to write to
   *  @param fileFormat the format to write (CSV or TSV)
   *  @param stdout true if the content should also be written to the console
   */
  
  @Override
  protected boolean write(String fileName, OutputFileFormat fileFormat, Boolean stdout) throws DataAccessException{
    
    boolean wroteData = false;

    // check if data is specified, else return false;
    if (dataToWrite()){
      
      // a file name is required unless writing to the console
      if (!stdout && (fileName == null || fileName.equals(""))) {
        throw new DataAccessException(DataAccessException.INTERNAL_ERROR, "no file name specified");
      }
      
      // content might be in a different format!
      String content = null;
      
      //
      // if no output format is specified, use the default 
      // (CSV); only written to the console
      //
      if (fileFormat == null) {
        // With no format, content is built but no file is written. It is printed only if stdout is
        // set, yet true is still returned.
        content = getDelimitedContent(",");
      }
      //
      // output format specified, check what to write 
      // CSV and TSV are possible
      //
      else if (fileFormat.equals(OutputFileFormat.CSV) || fileFormat.equals(OutputFileFormat.TSV)) {
        if (fileFormat.equals(OutputFileFormat.CSV) || fileFormat.equals(OutputFileFormat.TSV)) {
          
          content = getDelimitedContent(fileFormat.getSeparator());
        }
        
        //
        // write to file
        //
        if (fileName != null && !fileName.equals("")) {
          // An existing file is overwritten, and getBytes uses the platform default charset.
          try (FileOutputStream writer = new FileOutputStream(fileName)) {
            if (content != null) {
              writer.write(content.getBytes());
            }
          } catch (FileNotFoundException e) {
            // Both I/O failures map to code 7, the same code as a missing file name. Unsupported
            // formats use code 10.
            e.printStackTrace();
            throw new DataAccessException(DataAccessException.INTERNAL_ERROR, e.getLocalizedMessage());
          } catch (IOException e) {
            e.printStackTrace();
            throw new DataAccessException(DataAccessException.INTERNAL_ERROR, e.getLocalizedMessage());
          }
        }
      } else {
        throw new DataAccessException(DataAccessException.ILLEGAL_ARGUMENT, fileFormat
            + " not available for fill data files. Only CSV and TSV.");
      }

      
      //
      // write to console
      //
      if (stdout) {
        System.out.println(content.toString());
      }
      
      wroteData = true;

    }    
    return wroteData;
  }
  
  private String getDelimitedContent(String separator) throws DataAccessException {
  	
    StringBuilder content = new StringBuilder();

    content.append("Description" + separator + "Value" + separator + "StartTime(" + timeZone + ")" + separator + "EndTime(" + timeZone + ")\n");
    // For example, with "," this gives "Fill Number,<number>,<start>,<end>", matching the four
    // header columns, with stamps in the chosen time zone.
    content.append("Fill Number" + separator + fill.getFillNumber() + separator + DateUtils.getFormattedStamp(fill.getStartTime(), timeZone) + separator + DateUtils.getFormattedStamp(fill.getEndTime(), timeZone) + "\n");
    
    // An empty beam mode list yields a placeholder line, not just the two header lines.
    if (fill.getBeamModes().size() == 0){
      content.append(">>> No beam modes in the specified range <<<\n");
    }
    else{
      for (BeamMode beamMode : fill.getBeamModes()){
        content.append("Beam Mode" + separator + beamMode.getBeamModeValue()+ separator + DateUtils.getFormattedStamp(beamMode.getStartTime(), timeZone) + separator + DateUtils.getFormattedStamp(beamMode.getEndTime(), timeZone) + "\n");  
      }
    }
    return content.toString();
  }


  /**
   * Sets the fill data
   * 
   * @param fill that should be written
   */
  protected void setFill(LHCFill fill) {  
    this.fill = fill;  
  }
  
  /**
   * @return true if the fill is not null
   */
  @Override
  boolean dataToWrite(){
    return (fill != null);
  }
}
