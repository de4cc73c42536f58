package cern.accdm.timeseries.access.client.commandline;

import cern.accdm.timeseries.access.client.service.TimeseriesDataService;
import cern.accdm.timeseries.access.domain.constants.BeamModeValue;
import cern.accdm.timeseries.access.domain.constants.LoggingTimeInterval;
import cern.accdm.timeseries.access.domain.constants.LoggingTimeZone;
import cern.accdm.timeseries.access.domain.constants.TimescalingProperties;
import cern.accdm.timeseries.access.domain.filldata.BeamMode;
import cern.accdm.timeseries.access.domain.filldata.BeamModeSet;
import cern.accdm.timeseries.access.domain.filldata.LHCFill;
import cern.accdm.timeseries.access.domain.metadata.Variable;
import cern.accdm.timeseries.access.domain.metadata.VariableSet;
import cern.accdm.timeseries.access.domain.timeseriesdata.MultiColumnTimeseriesDataSet;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesData;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesDataSet;
import cern.accdm.timeseries.access.domain.timeseriesdata.TimeseriesDataSetFactory;
import cern.accdm.timeseries.access.domain.timeseriesdata.spi.TimeseriesDataSetImpl;
import cern.accdm.timeseries.access.exceptions.DataAccessException;
import cern.accdm.timeseries.access.util.DateUtils;
import cern.accdm.timeseries.access.util.TimestampFactory;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the methods of the command line (DS, LD and FD, looked up by name in CommandMethod): it reads the
 * data through TimeseriesDataService and writes it through the DataFile writers. A null file format means
 * that no file is written, only the standard output. Each file written is reported to the listeners as a
 * FILE_WRITTEN property change whose new value is the file name.
 */
public class OutputAutomator {

  private static final String FILE_WRITTEN = "FILE_WRITTEN";

  private final LoggingTimeZone timeZone;
  private final TimeseriesDataService timeseriesDataService;
  private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);

  /**
   * The options below are set only for DS; the defaults are no filter, no split, no scaling.
   */
  private VariableSet fundamentalFilters = null;
  private Integer noOfIntervals = null;
  private LoggingTimeInterval timeIntervalType = null;
  private TimescalingProperties timescalingProperties = null;
  private boolean timeUnixFormat = false;
  private boolean verbose = false;

  public OutputAutomator(LoggingTimeZone timeZone, TimeseriesDataService timeseriesDataService) {
    this.timeZone = timeZone;
    this.timeseriesDataService = timeseriesDataService;
  }

  public void addListener(PropertyChangeListener listener) {
    listeners.addPropertyChangeListener(listener);
  }

  public void setFundamentalFilters(VariableSet fundamentalFilters) {
    this.fundamentalFilters = fundamentalFilters;
  }

  /**
   * With both values set, DS splits its time window into windows of noOfIntervals x timeIntervalType,
   * one file each.
   */
  public void setMultiFileOptions(Integer noOfIntervals, LoggingTimeInterval timeIntervalType) {
    this.noOfIntervals = noOfIntervals;
    this.timeIntervalType = timeIntervalType;
  }

  public void setTimescalingProperties(TimescalingProperties timescalingProperties) {
    this.timescalingProperties = timescalingProperties;
  }

  public void setTimeUnixFormat(boolean timeUnixFormat) {
    this.timeUnixFormat = timeUnixFormat;
  }

  public void setVerbose(boolean verbose) {
    this.verbose = verbose;
  }

  /**
   * Writes the data of the variables between time1 and time2, both included: one block per variable, or
   * one table with a column per variable when grouped by timestamp.
   */
  public void DS(VariableSet variables, Timestamp time1, Timestamp time2, Boolean groupByTimestamp, String fileName, OutputFileFormat fileFormat, Boolean stdout,
      Boolean showMetaData) throws DataAccessException {
    checkVariables(variables);
    if (time1.after(time2)) {
      throw new DataAccessException(DataAccessException.ILLEGAL_ARGUMENT, "The time window starts (" + DateUtils.getFormattedStamp(time1, timeZone) + ") after it ends ("
          + DateUtils.getFormattedStamp(time2, timeZone) + ")");
    }
    List<Timestamp[]> windows = new ArrayList<Timestamp[]>();
    if (noOfIntervals == null || timeIntervalType == null) {
      windows.add(new Timestamp[] { time1, time2 });
    } else {
      if (noOfIntervals <= 0) {
        throw new DataAccessException(DataAccessException.ILLEGAL_ARGUMENT, "noOfIntervals must be greater than 0, but was " + noOfIntervals);
      }
      long step = noOfIntervals * timeIntervalType.getTimeMs();
      // Adjacent windows meet one millisecond apart, so no sample is written twice; the last one ends at time2.
      for (long start = time1.getTime(), end = start - 1; end < time2.getTime(); start = end + 1) {
        end = start + step >= time2.getTime() ? time2.getTime() : start + step - 1;
        windows.add(new Timestamp[] { new Timestamp(start), new Timestamp(end) });
      }
    }
    boolean filtered = fundamentalFilters != null && fundamentalFilters.size() > 0;
    for (int i = 0; i < windows.size(); i++) {
      Timestamp start = windows.get(i)[0];
      Timestamp end = windows.get(i)[1];
      if (verbose) {
        System.out.println(" - Time window: " + DateUtils.getFormattedStamp(start, timeZone) + " to " + DateUtils.getFormattedStamp(end, timeZone));
      }
      DataFile file;
      if (groupByTimestamp) {
        MultiColumnDataFile multiColumnFile = new MultiColumnDataFile(timeZone, showMetaData, timescalingProperties, filtered, timeUnixFormat);
        multiColumnFile.setVariablesData(variables, getMultiColumnData(variables, start, end, filtered));
        file = multiColumnFile;
      } else {
        TimeseriesDataFile timeseriesFile = new TimeseriesDataFile(timeZone, showMetaData, timescalingProperties, filtered, timeUnixFormat);
        for (Variable variable : variables) {
          TimeseriesDataSet dataSet = getData(variable, start, end, filtered);
          timeseriesFile.addVariableData(variable, dataSet != null ? dataSet : emptyDataSet(variable));
        }
        file = timeseriesFile;
      }
      write(file, windows.size() > 1 ? windowFileName(fileName, i + 1) : fileName, fileFormat, stdout);
    }
  }

  /**
   * DS over a fill: from the start of the fill, or of the occurrence of beamMode1, to the end of the fill,
   * or of the occurrence of beamMode2. An occurrence is "" (the only one), "L" (the last) or a number from 1.
   */
  public void DS(VariableSet variables, LHCFill fill, BeamModeValue beamMode1, String beamModeOccurence1, BeamModeValue beamMode2, String beamModeOccurence2,
      Boolean groupByTimestamp, String fileName, OutputFileFormat fileFormat, Boolean stdout, Boolean showMetaData) throws DataAccessException {
    Timestamp start = beamMode1 == null ? fill.getStartTime() : getBeamMode(fill, beamMode1, beamModeOccurence1).getStartTime();
    Timestamp end = beamMode2 == null ? fill.getEndTime() : getBeamMode(fill, beamMode2, beamModeOccurence2).getEndTime();
    // A fill or beam mode still going on has no end yet.
    if (end == null) {
      end = TimestampFactory.maxEndTime();
    }
    DS(variables, start, end, groupByTimestamp, fileName, fileFormat, stdout, showMetaData);
  }

  /**
   * Writes the last value of each variable before time1 (or now), searched back dataInterval or, when it
   * is null, a day, a week, a month and then a year.
   */
  public void LD(VariableSet variables, Timestamp time1, LoggingTimeInterval dataInterval, String fileName, OutputFileFormat fileFormat, Boolean stdout, Boolean showMetaData)
      throws DataAccessException {
    checkVariables(variables);
    TimeseriesDataFile file = new TimeseriesDataFile(timeZone, showMetaData, null, false, timeUnixFormat);
    for (Variable variable : variables) {
      TimeseriesData data;
      if (time1 == null) {
        data = dataInterval == null ? timeseriesDataService.getLastDataPriorToNowWithinDefaultInterval(variable)
            : timeseriesDataService.getLastDataPriorToNowWithinUserInterval(variable, dataInterval);
      } else {
        data = dataInterval == null ? timeseriesDataService.getLastDataPriorToTimestampWithinDefaultInterval(variable, time1)
            : timeseriesDataService.getLastDataPriorToTimestampWithinUserInterval(variable, time1, dataInterval);
      }
      TimeseriesDataSetImpl dataSet = emptyDataSet(variable);
      if (data != null) {
        dataSet.add(data);
      }
      file.addVariableData(variable, dataSet);
    }
    write(file, fileName, fileFormat, stdout);
  }

  /**
   * Writes the fill and its beam modes. There is no metadata for fills.
   */
  public void FD(LHCFill fill, String fileName, OutputFileFormat fileFormat, Boolean stdout, Boolean showMetaData) throws DataAccessException {
    FillDataFile file = new FillDataFile(timeZone);
    file.setFill(fill);
    write(file, fileName, fileFormat, stdout);
  }

  private void checkVariables(VariableSet variables) throws DataAccessException {
    if (variables == null || variables.size() == 0) {
      throw new DataAccessException(DataAccessException.ILLEGAL_ARGUMENT, "Variables not set!");
    }
  }

  private TimeseriesDataSet getData(Variable variable, Timestamp start, Timestamp end, boolean filtered) throws DataAccessException {
    if (timescalingProperties == null) {
      return filtered ? timeseriesDataService.getDataInTimeWindowFilteredByFundamentals(variable, start, end, fundamentalFilters)
          : timeseriesDataService.getDataInTimeWindow(variable, start, end);
    }
    return filtered ? timeseriesDataService.getDataInFixedIntervalsFilteredByFundamentals(variable, start, end, timescalingProperties, fundamentalFilters)
        : timeseriesDataService.getDataInFixedIntervals(variable, start, end, timescalingProperties);
  }

  private MultiColumnTimeseriesDataSet getMultiColumnData(VariableSet variables, Timestamp start, Timestamp end, boolean filtered) throws DataAccessException {
    if (timescalingProperties == null) {
      return filtered ? timeseriesDataService.getMultiColumnDataInTimeWindowFilteredByFundamentals(variables, start, end, fundamentalFilters)
          : timeseriesDataService.getMultiColumnDataInTimeWindow(variables, start, end);
    }
    return filtered ? timeseriesDataService.getMultiColumnDataInFixedIntervalsFilteredByFundamentals(variables, start, end, timescalingProperties, fundamentalFilters)
        : timeseriesDataService.getMultiColumnDataInFixedIntervals(variables, start, end, timescalingProperties);
  }

  private TimeseriesDataSetImpl emptyDataSet(Variable variable) {
    TimeseriesDataSetImpl dataSet = (TimeseriesDataSetImpl) TimeseriesDataSetFactory.newTimeseriesDataSet(variable.getVariableName());
    // The variable carries the metadata that -MD prints.
    dataSet.setVariable(variable);
    return dataSet;
  }

  private BeamMode getBeamMode(LHCFill fill, BeamModeValue value, String occurence) throws DataAccessException {
    BeamModeSet beamModes = fill.getBeamModes(value);
    if (beamModes == null || beamModes.size() == 0) {
      throw new DataAccessException(DataAccessException.ILLEGAL_ARGUMENT, "Beam mode " + value + " not found in fill " + fill.getFillNumber());
    }
    if (occurence == null || occurence.equals("")) {
      if (beamModes.size() > 1) {
        throw new DataAccessException(DataAccessException.ILLEGAL_ARGUMENT, "Beam mode " + value + " appears " + beamModes.size() + " times in fill " + fill.getFillNumber()
            + ", its occurence must be given");
      }
      return beamModes.getBeamMode(0);
    }
    if (occurence.equals("L")) {
      return beamModes.getBeamMode(beamModes.size() - 1);
    }
    int number = 0;
    try {
      number = Integer.parseInt(occurence);
    } catch (NumberFormatException e) {
      // left at 0, rejected below
    }
    if (number < 1 || number > beamModes.size()) {
      throw new DataAccessException(DataAccessException.ILLEGAL_ARGUMENT, "Beam mode occurence " + occurence + " is not valid for " + value + " in fill " + fill.getFillNumber()
          + ": give a number from 1 to " + beamModes.size() + " or L");
    }
    return beamModes.getBeamMode(number - 1);
  }

  /**
   * The file name of the window with the given number, e.g. "out_2.csv" for "out.csv".
   */
  private String windowFileName(String fileName, int number) {
    if (fileName == null) {
      return null;
    }
    int dot = fileName.lastIndexOf('.');
    if (dot <= fileName.lastIndexOf(File.separatorChar) + 1) {
      return fileName + "_" + number;
    }
    return fileName.substring(0, dot) + "_" + number + fileName.substring(dot);
  }

  private void write(DataFile file, String fileName, OutputFileFormat fileFormat, Boolean stdout) throws DataAccessException {
    // Without a format no file was asked for; the name Export passes is then not a file.
    String name = fileFormat == null ? null : fileName;
    if (file.write(name, fileFormat, stdout) && name != null) {
      if (verbose) {
        System.out.println(" - File written: " + name);
      }
      listeners.firePropertyChange(FILE_WRITTEN, null, name);
    }
  }
}
