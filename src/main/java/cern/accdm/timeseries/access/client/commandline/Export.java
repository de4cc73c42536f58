/*
 * Runs a command-line export. It parses the arguments with Apache Commons CLI, reads a
 * configuration file and builds the data services. It then checks each option and turns it into a
 * field, and passes those fields to an OutputAutomator according to the chosen CommandMethod (DS,
 * LD or FD). execute fixes the order of these steps because later steps read fields set by earlier
 * ones: the output options come first since they may name the configuration file, then the
 * configuration, the services, the enums, the fill, the timestamps, the variables and finally the
 * fundamentals. Every validation failure is thrown as a CommandLineException, which main prints
 * before exiting with status 1.
 */
package cern.accdm.timeseries.access.client.commandline;

import cern.accdm.timeseries.access.client.config.ConfigFileUtils;
import cern.accdm.timeseries.access.client.config.ConfigProperties;
import cern.accdm.timeseries.access.client.service.LHCFillDataService;
import cern.accdm.timeseries.access.client.service.MetaDataService;
import cern.accdm.timeseries.access.client.service.QuerySnapshotDataService;
import cern.accdm.timeseries.access.client.service.TimeseriesDataService;
import cern.accdm.timeseries.access.domain.constants.BeamModeValue;
import cern.accdm.timeseries.access.domain.constants.LoggingTimeInterval;
import cern.accdm.timeseries.access.domain.constants.ScaleAlgorithm;
import cern.accdm.timeseries.access.domain.constants.TimescalingProperties;
import cern.accdm.timeseries.access.domain.constants.VariableDataType;
import cern.accdm.timeseries.access.domain.filldata.LHCFill;
import cern.accdm.timeseries.access.domain.metadata.Variable;
import cern.accdm.timeseries.access.domain.metadata.VariableList;
import cern.accdm.timeseries.access.domain.metadata.VariableSet;
import cern.accdm.timeseries.access.domain.metadata.spi.VariableSetImpl;
import cern.accdm.timeseries.access.exceptions.DataAccessException;
import cern.accdm.timeseries.access.util.DateUtils;
import cern.accdm.timeseries.access.util.TimestampFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.PosixParser;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Entry point and sole holder of the parsed parameters; it registers itself as a property listener
 * on the OutputAutomator created in initControllers.
 */
public class Export implements PropertyChangeListener {

  private static final Logger LOGGER = Logger.getLogger(Export.class);

  /**
   * Set by main before execute is called; every reader method below queries it by option
   * abbreviation, so it must be non-null by then.
   */
  private CommandLine line;

  /**
   * Shared by all instances and filled once by the static block below, one entry per
   * CommandOption.
   */
  private static Options options = new Options();
  /**
   * main sets its width and line separator before any help text is printed.
   */
  private static HelpFormatter formatter = new HelpFormatter();

  /**
   * parameters
   */
  private String configurationfile = "configuration.properties";
  /**
   * Filled by setVariables from either a comma-separated name list or a stored variable list;
   * stays null when neither option is given.
   */
  private VariableSet variables = null;
  /**
   * Null unless the fundamentals option is given; otherwise holds exactly one matching variable
   * per requested name.
   */
  private VariableSet fundamentals = null;
  /**
   * Both times are parsed in the configured timezone and stay null when a fill number is used
   * instead.
   */
  private Timestamp time1 = null;
  private Timestamp time2 = null;

  /**
   * Set only when scale size, scale algorithm and scale interval are all given.
   */
  private TimescalingProperties timescalingProperties = null;
  private LoggingTimeInterval dataInterval = null;
  /**
   * True when the groupByTimestamp option is present, with no value needed.
   */
  private boolean groupByTimestamp = false;
  /**
   * Filled together with timeIntervalType, because setEnums rejects either one without the other.
   */
  private Integer noOfIntervals = null;
  private LoggingTimeInterval timeIntervalType = null;
  /**
   * Taken from the file format option or, failing that, from the file name extension in
   * readOutputParameters.
   */
  private OutputFileFormat fileFormat = null;

  private String filename = null; // file name given as a parameter
  private boolean stdout = false; // print on the standard output
  /**
   * Read in readOutputParameters before setVariables runs, because setVariables uses it to decide
   * whether to load vector element names.
   */
  private boolean showMetaData = false;
  /**
   * Filled by readPropertyFiles as the file name resolved against the configured directory; it
   * becomes null when no file name was given.
   */
  private String fileNameFullPath = "";

  /**
   * Defaults to DS, so a command line without the method option runs DS.
   */
  private String methodName = CommandMethod.DS.name();

  /**
   * Null until execute resolves methodName, so errors raised before that point carry a null method
   * and make main print the help text.
   */
  private CommandMethod cmd = null;

  private MetaDataService metaDataService = null;
  private QuerySnapshotDataService querySnapshotDataService = null;
  private TimeseriesDataService timeseriesDataService = null;
  private LHCFillDataService lhcFillService = null;

  private OutputAutomator outputAutomator;
  private LHCFill lhcFill;

  /**
   * The beam mode fields are only passed on in the fill branch of DS; an empty occurrence string
   * means that none was given.
   */
  private BeamModeValue beamMode1 = null;
  private BeamModeValue beamMode2 = null;
  private String beamModeOccurence1 = "";
  private String beamModeOccurence2 = "";

  /**
   * Loaded by readPropertyFiles; the timezone, verbosity and output directory used elsewhere are
   * all read from it, so nothing that uses them may run earlier.
   */
  private ConfigProperties configProperties;

  // Configure all possible options :
  static {
    // Registers each option under its abbreviation and long name; later lookups in this class all
    // use the abbreviation.
    for (CommandOption o : CommandOption.values()) {
      options.addOption(o.getAbbrev(), o.name(), o.isWithArg(), o.getDescription());
    }
  }

  /**
   * Only main creates an instance, and fills its line field directly afterwards.
   */
  private Export() {

  }

  /**
   * Initialize the different client controllers
   */
  private void initControllers() {

    // Each service is built from the same configuration file path, which readOutputParameters may
    // already have replaced with the value of the configuration option.
    metaDataService = ServiceBuilder.createMetaService(configurationfile);
    lhcFillService = ServiceBuilder.createLHCFillService(configurationfile);
    querySnapshotDataService = ServiceBuilder.createQuerySnapshotService(configurationfile);
    timeseriesDataService = ServiceBuilder.createTimeseriesService(configurationfile);

    // Requires configProperties, so readPropertyFiles must have run before this method.
    outputAutomator = new OutputAutomator(configProperties.getTimezone(), timeseriesDataService);
    // Registers this object to receive the automator's property change events.
    outputAutomator.addListener(this);

  }

  /**
   * General error handler, which extends the capabilities of the CommandLineException
   * 
   * @param message The message
   * @param needHelp boolean flag that enables printing the helpmanual
   * @throws CommandLineException
   */
  private void raiseError(String message, boolean needHelp) throws CommandLineException {
    // Always throws, so a call to it ends the calling method; code after it in the same branch
    // never runs.
    throw new CommandLineException(cmd, message, needHelp);
  }

  /**
   * Reads the userdefined variable set to variables
   * 
   * @throws CommandLineException
   * @throws DataAccessException
   */
  private void setVariables() throws CommandLineException, DataAccessException {

    // The two variable sources exclude each other.
    if (line.hasOption(CommandOption.variables.getAbbrev()) && line.hasOption(CommandOption.variablesList.getAbbrev())) {
      raiseError("You must give either a variable set or a variable list, you can't give both!", true);
    } else {
      if (line.hasOption(CommandOption.variables.getAbbrev())) {
        String vs = line.getOptionValue(CommandOption.variables.getAbbrev());
        List<String> variableNames = new ArrayList<String>();
        // StringTokenizer skips empty tokens, so "ABC,,DEF" yields two names; with "ABC,DE" the
        // second name fails the length check below.
        StringTokenizer st = new StringTokenizer(vs, ",");
        while (st.hasMoreTokens()) {
          String varName = st.nextToken();
          if (varName.length() < 3) {
            raiseError("The variables name must be at least 3 characters long", false);
          } else {
            variableNames.add(varName);
          }
        }
        // A single lookup resolves the whole list of names.
        variables = metaDataService.getVariablesWithNameInListofStrings(variableNames);
      } else if (line.hasOption(CommandOption.variablesList.getAbbrev())) {
        String vlName = line.getOptionValue(CommandOption.variablesList.getAbbrev());
        // An unknown list name yields null here, which stops the method with an error.
        VariableList vl = querySnapshotDataService.getVariableListWithName(vlName);
        if (vl == null) {
          raiseError("The list " + vlName + " was not found", false);
        }
        if (line.hasOption(CommandOption.variableFilterList.getAbbrev())) {
          String variableName = line.getOptionValue(CommandOption.variableFilterList.getAbbrev());
          // A "*" becomes "%", so BEAM* is passed on as BEAM%, the form used by the like-pattern
          // lookup.
          variableName = variableName.replace("*", "%");
          variables = metaDataService.getVariablesOfDataTypeWithNameLikePatternInVariableList(vl, variableName, VariableDataType.ALL);
        } else {
          // Without a filter, the lookup covers every variable of the list, of all data types.
          variables = metaDataService.getVariablesOfDataTypeInVariableList(vl, VariableDataType.ALL);
        }
      }

      // Only with showMetaData does each vector numeric variable that has element names get those
      // names loaded onto it.
      if (showMetaData && variables != null && variables.size() > 0) {
        for (Variable variable : variables.getVectorNumericVariables()) {
          if (variable.hasVectornumericElementNames()) {
            variable.setVectornumericElements(metaDataService.getVectorElements(variable));
          }
        }
      }

      // Check if any variable was selected
      if ((line.hasOption(CommandOption.variables.getAbbrev()) || line.hasOption(CommandOption.variablesList.getAbbrev())) && (variables == null || variables.size() == 0)) {
        // Raised only when one of the two variable options was given; with neither option,
        // variables stays null and no error is raised here.
        raiseError("No variables found", false);
      }
    }

  }

  /**
   * For each comma-separated name, looks up fundamentals inside the window [time1, time2] and
   * keeps the single match. It therefore relies on setTimestamps having run; when a fill number is
   * used the times are null and the first name fails with "time1 is not set".
   */
  private void setFundamentals() throws CommandLineException, DataAccessException {

    if (line.hasOption(CommandOption.fundamentals.getAbbrev())) {

      String fs = line.getOptionValue(CommandOption.fundamentals.getAbbrev());
      // Percent signs are removed before splitting, so "AB%C,DEF" becomes the names "ABC" and
      // "DEF".
      fs = fs.replace("%", "");
      List<String> fundamentalNames = new ArrayList<String>();
      StringTokenizer st = new StringTokenizer(fs, ",");
      while (st.hasMoreTokens()) {
        fundamentalNames.add(st.nextToken());
      }

      // A fresh set, so only the matches for this call's names are kept.
      fundamentals = new VariableSetImpl();
      for (String fundamental : fundamentalNames) {
        if (fundamental == null || fundamental.equals("")) {
          this.raiseError("fundamental is not set", true);
        }

        if (fundamental.length() < 3) {
          this.raiseError("The fundamental name must be at least 3 characters long", false);
        }
        if (time1 == null) {
          this.raiseError("time1 is not set", true);
        }
        if (time2 == null) {
          this.raiseError("time2 is not set", true);
        }
        // The time checks run inside the loop, once per name, before each lookup.
        VariableSet vars = this.metaDataService.getFundamentalsInTimeWindowWithNameLikePattern(time1, time2, fundamental);
        // Exactly one match is required; zero matches or several matches both end in the error
        // below.
        if (vars != null && vars.size() == 1) {
          for (Variable fund : vars) {
            fundamentals.addVariable(fund);
          }
        } else {
          // The window in the message is formatted in the configured timezone.
          raiseError("Fundamental variable " + fundamental + " not found between " + DateUtils.getFormattedStamp(time1, configProperties.getTimezone()) + " and "
              + DateUtils.getFormattedStamp(time2, configProperties.getTimezone()) + " Action: Select a new time window or remove the fundamentals", false);
        }
      }
    }
  }

  /**
   * Reads the LHC fill details for a fill number
   * 
   * @throws CommandLineException
   */
  private void setLHCFill() throws CommandLineException, DataAccessException {

    // Without the fill number option lhcFill stays null, and later steps treat that as the
    // time-window mode.
    if (line.hasOption(CommandOption.fillNumber.getAbbrev())) {
      int fillNumber = 0;
      try {
        // A value that is not an integer, such as "12a", raises an error that also prints the help
        // text.
        fillNumber = Integer.parseInt(line.getOptionValue((CommandOption.fillNumber).getAbbrev()));
      } catch (NumberFormatException e) {
        throw new CommandLineException(cmd, "Fill Number is not valid for " + line.getOptionValue((CommandOption.fillNumber).getAbbrev()), true);
      }
      // Loads the fill together with its beam modes; a fill number that does not exist yields null
      // and is reported as not found.
      lhcFill = lhcFillService.getLHCFillAndBeamModesByFillNumber(fillNumber);
      if (lhcFill == null) {
        throw new CommandLineException(cmd, "Fill Number " + fillNumber + " not found", false);
      }
    }
  }

  /**
   * Reads the defined enum parameters from the command line interface, such as ScaleAlgorithm, IntervalType etc..
   * 
   * @throws CommandLineException The user defined input was wrong
   */
  private void setEnums() throws CommandLineException {

    // Algorithm and Scalesize have to be given both
    if (line.hasOption(CommandOption.scaleSize.getAbbrev()) && (!line.hasOption(CommandOption.scaleAlgorithm.getAbbrev()) || !line.hasOption(CommandOption.scaleInterval.getAbbrev()))) {
      // Scale size and scale algorithm each require the other two scale options; scale interval
      // alone passes both checks, but its value is then ignored because parsing only runs when
      // scale size is present.
      raiseError("ScaleSize needs a ScaleAlgorithm (sa) and a ScaleInterval (si)", true);
    }
    // Algorithm and Scalesize have to be given both
    if (line.hasOption((CommandOption.scaleAlgorithm).getAbbrev()) && (!line.hasOption(CommandOption.scaleSize.getAbbrev()) || !line.hasOption(CommandOption.scaleInterval.getAbbrev()))) {
      raiseError("ScaleAlgorithm needs a ScaleSize (ss) and a ScaleInterval (si)", true);
    }

    // SCALE ALGORITHM
    if (line.hasOption((CommandOption.scaleSize).getAbbrev())) {
      // Short.parseShort throws NumberFormatException, a subclass of IllegalArgumentException, so
      // a bad size such as "40000" or "ten" is caught by the same handler as an unknown algorithm
      // or interval name.
      try {
        // Parse the scaleSize, the scaleAlgorithm and the scaleInterval
        short scaleSize = Short.parseShort(line.getOptionValue(CommandOption.scaleSize.getAbbrev()).toUpperCase());
        // Values are upper-cased before valueOf, so the enum names are matched without regard to
        // case.
        ScaleAlgorithm algorithm = ScaleAlgorithm.valueOf(line.getOptionValue(CommandOption.scaleAlgorithm.getAbbrev()).toUpperCase());
        LoggingTimeInterval timeInterval = LoggingTimeInterval.valueOf(line.getOptionValue(CommandOption.scaleInterval.getAbbrev()).toUpperCase());
        timescalingProperties = TimescalingProperties.getTimeScaleProperties(algorithm, scaleSize, timeInterval);

      } catch (IllegalArgumentException e) {
        raiseError("Timescaling properties are not correct", true);
      }
    }

    // IntervalType and noOfIntervals have to be given both
    if (line.hasOption(CommandOption.intervalType.getAbbrev()) && !line.hasOption(CommandOption.noOfIntervals.getAbbrev())) {
      // Interval type and number of intervals must be given together; each check below covers one
      // direction.
      raiseError("intervalType needs a value for noOfIntervals", true);
    }
    // IntervalType and noOfIntervals have to be given both
    if (line.hasOption(CommandOption.noOfIntervals.getAbbrev()) && !line.hasOption(CommandOption.intervalType.getAbbrev())) {
      raiseError("noOfIntervals needs a value for intervalType", true);
    }
    // INTERVALTYPE
    if (line.hasOption(CommandOption.intervalType.getAbbrev())) {
      String value = line.getOptionValue(CommandOption.intervalType.getAbbrev());
      try {
        // Unlike the other enum options, this value is not upper-cased, so it must match the
        // LoggingTimeInterval constant name exactly.
        timeIntervalType = LoggingTimeInterval.valueOf(value);
      } catch (IllegalArgumentException e) {
        raiseError("IntervalType value (" + value + ") not found in: {" + LoggingTimeInterval.getValues() + "}", false);
      }
    }

    // NO OF INTERVALS
    if (line.hasOption((CommandOption.noOfIntervals).getAbbrev())) {
      // Upper-casing has no effect on digits; the value is then parsed as an int.
      String value = line.getOptionValue(CommandOption.noOfIntervals.getAbbrev()).toUpperCase();
      try {
        noOfIntervals = Integer.parseInt(value);
      } catch (NumberFormatException e) {
        raiseError("noOfIntervals value (" + value + ") is not an Integer", true);
      }
    }

    // DATAINTERVAL
    if (line.hasOption((CommandOption.dataInterval).getAbbrev())) {
      // Declared outside the try block so that the error message can show the rejected text.
      String value = null;
      try {
        value = line.getOptionValue(CommandOption.dataInterval.getAbbrev()).toUpperCase();
        dataInterval = LoggingTimeInterval.valueOf(value);
      } catch (IllegalArgumentException e) {
        raiseError("DataInterval value (" + value + ") not found in: {" + LoggingTimeInterval.getValues() + "}", false);
      }
    }

    // BEAM Mode
    if (line.hasOption((CommandOption.beamMode1).getAbbrev())) {
      // Beam modes are upper-cased and then matched against the BeamModeValue constants.
      String value = null;
      try {
        value = line.getOptionValue(CommandOption.beamMode1.getAbbrev()).toUpperCase();
        beamMode1 = BeamModeValue.valueOf(value);
      } catch (IllegalArgumentException e) {
        raiseError("BeamMode1 value (" + value + ") not found in: {" + BeamModeValue.getValues() + "}", false);
      }
    }

    // BEAM Mode
    if (line.hasOption((CommandOption.beamMode2).getAbbrev())) {
      String value = null;
      try {
        value = line.getOptionValue(CommandOption.beamMode2.getAbbrev()).toUpperCase();
        beamMode2 = BeamModeValue.valueOf(value);
      } catch (IllegalArgumentException e) {
        raiseError("BeamMode2 value (" + value + ") not found in: {" + BeamModeValue.getValues() + "}", false);
      }
    }

    // BEAM Mode Occurence
    if (line.hasOption((CommandOption.beamModeOccurence1).getAbbrev())) {
      // An occurrence is only accepted together with its beam mode; its text is stored upper-cased
      // and is not checked here.
      if (!line.hasOption(CommandOption.beamMode1.getAbbrev())) {
        raiseError("If Beam Mode Occurence 1 is defined, Beam Mode 1 must be defined", true);
      }
      beamModeOccurence1 = (line.getOptionValue(CommandOption.beamModeOccurence1.getAbbrev())).toUpperCase();
    }

    // BEAM Mode Occurence
    if (line.hasOption((CommandOption.beamModeOccurence2).getAbbrev())) {
      if (!line.hasOption(CommandOption.beamMode2.getAbbrev())) {
        raiseError("If Beam Mode Occurence 2 is defined, Beam Mode 2 must be defined", true);
      }
      beamModeOccurence2 = (line.getOptionValue((CommandOption.beamModeOccurence2).getAbbrev())).toUpperCase();
    }
  }

  /**
   * Initializes a time window with a timezone
   * 
   * @throws CommandLineException
   **/
  private void setTimestamps() throws CommandLineException {
    // If a fill number is defined with time1 or time2 an exception must be raised
    if (this.lhcFill != null && (this.line.hasOption(CommandOption.time1.getAbbrev()) || this.line.hasOption(CommandOption.time2.getAbbrev()))) {
      // Fill numbers and times exclude each other; setLHCFill must run first so that lhcFill
      // reflects the fill number option.
      throw new CommandLineException(cmd, "Times can not be mixed with fill numbers, please choose or a fill number or a time window. Not both.", true);
    }

    // Both times are parsed in the configured timezone, so readPropertyFiles must already have
    // run; a time that is not given stays null.
    if (line.hasOption(CommandOption.time1.getAbbrev())) {
      time1 = TimestampFactory.parseTimestamp(line.getOptionValue(CommandOption.time1.getAbbrev()), configProperties.getTimezone());
    }
    if (line.hasOption(CommandOption.time2.getAbbrev())) {
      time2 = TimestampFactory.parseTimestamp(line.getOptionValue(CommandOption.time2.getAbbrev()), configProperties.getTimezone());
    }
  }

  /**
   * Reads the parameters for the output
   * 
   * @throws CommandLineException
   */
  private void readOutputParameters() throws CommandLineException {

    // Read the method name
    if (line.hasOption(CommandOption.method.getAbbrev())) {
      // The method name is upper-cased later, in execute, before it is matched against
      // CommandMethod.
      this.methodName = line.getOptionValue(CommandOption.method.getAbbrev().toUpperCase());
    }

    // Presence of the flag alone turns grouping on.
    this.groupByTimestamp = this.line.hasOption((CommandOption.groupByTimestamp).getAbbrev());

    // Read all the parameters, if the arguments were not set the variable has them saved as null
    if (!line.hasOption(CommandOption.fileName.getAbbrev()) && line.hasOption(CommandOption.fileFormat.getAbbrev())) {
      // A file format without a file name is rejected.
      raiseError("You must give a file name for the format " + line.getOptionValue(CommandOption.fileFormat.getAbbrev()), true);
    }
    if (line.hasOption(CommandOption.fileName.getAbbrev())) {
      filename = line.getOptionValue(CommandOption.fileName.getAbbrev());
    }
    if (line.hasOption(CommandOption.fileFormat.getAbbrev())) {
      try {
        fileFormat = OutputFileFormat.valueOf(line.getOptionValue(CommandOption.fileFormat.getAbbrev()));
      } catch (IllegalArgumentException e) {
        raiseError("OutputFileFormat value (" + line.getOptionValue(CommandOption.fileFormat.getAbbrev()) + ") not found in: {" + OutputFileFormat.getValues() + "}", false);
      }
    }

    // Reconciles the name and the format: "out.csv" with no format gives CSV; "out" with TSV gives
    // "out.TSV"; "out.csv" with XLS gives "out.csv.XLS", because the suffix is appended whenever
    // the extension and the format disagree.
    if (filename != null) {
      // If the file format is left empty, we take it from the file name else we append the file format to the file name
      if (fileFormat == null) {
        // Extensions are compared case-insensitively, so "data.Csv" also selects CSV.
        if (filename.toUpperCase().endsWith(".CSV")) {
          fileFormat = OutputFileFormat.CSV;
        } else if (filename.toUpperCase().endsWith(".TSV")) {
          fileFormat = OutputFileFormat.TSV;
        } else if (filename.toUpperCase().endsWith(".XLS")) {
          fileFormat = OutputFileFormat.XLS;
        } else {
          raiseError("You must specify the fileFormat for the file " + filename, true);
        }
      } else {
        if (!((filename.toUpperCase().endsWith(".CSV")) && (fileFormat.equals(OutputFileFormat.CSV))) && !((filename.toUpperCase().endsWith(".TSV"))
            && (fileFormat.equals(OutputFileFormat.TSV))) && !((filename.toUpperCase().endsWith(".XLS")) && (fileFormat.equals(OutputFileFormat.XLS)))) {
          // The appended suffix is the enum name, which is upper case.
          filename = filename + "." + fileFormat.name();
        }
      }
    }

    // If user gives no parameters for the output to a file or includes -stdout, print in standard output
    if (!line.hasOption(CommandOption.fileName.getAbbrev()) && !line.hasOption(CommandOption.fileFormat.getAbbrev())) {
      // With neither a file name nor a format, output goes to standard output; otherwise it does
      // so only when the stdOut flag is also present.
      stdout = true;
    } else {
      stdout = line.hasOption((CommandOption.stdOut).getAbbrev());
    }
    // Read here, before setVariables, which depends on it.
    showMetaData = this.line.hasOption(CommandOption.showMetaData.getAbbrev());

    // Set the configuration file
    if (line.hasOption(CommandOption.configuration.getAbbrev())) {
      // Must be read here because readPropertyFiles, which runs next in execute, loads this path.
      configurationfile = line.getOptionValue(CommandOption.configuration.getAbbrev());
    }
  }

  /**
   * Checks that an object is not null
   * 
   * @param o the object to test
   * @param message the message to put in the raiseError function
   * @return the object if it is not null
   * @throws CommandLineException
   */
  private Object checkForNullity(Object o, String message) throws CommandLineException {
    // The object is returned so that the check can be used inline, as in the verbose printouts of
    // execute.
    if (o == null) {
      this.raiseError(message, false);
    }
    return o;
  }

  /**
   * Prints the domain and client versions only when the configuration is verbose, so the version
   * option prints nothing otherwise.
   */
  private void printInfoProducts() {
    if (configProperties.isVerbose()) {
      StringBuilder s = new StringBuilder();
      s.append("domain:");
      s.append(cern.accdm.timeseries.access.domain.Product.getDomainVersion());
      s.append(";");
      s.append("client:");
      s.append(Product.getClientVersion());
      System.out.println(" - Products version: " + s.toString());
    }

  }

  /**
   * Reads and checks all parameters in a fixed order, then runs the selected command. Any
   * DataAccessException from the services is rethrown as a CommandLineException without help text.
   */
  private void execute() throws CommandLineException {

    try {

      // Runs first because it may replace configurationfile, which the next call loads.
      readOutputParameters();

      // Read the configuration file
      readPropertyFiles();

      try {
        // An unknown method name, such as "XX", is reported while cmd is still null, so main also
        // prints the help text.
        this.cmd = CommandMethod.valueOf(methodName.toUpperCase());
      } catch (IllegalArgumentException e) {
        raiseError(methodName.toUpperCase() + " not found in: {" + CommandMethod.getValues() + "}", false);
      }
      // Create the necessary classes for access
      initControllers();

      // Read all parameters from the user
      setEnums();
      // setEnums runs before this call; this call runs before setTimestamps, which checks lhcFill,
      // and setTimestamps runs before setFundamentals, which needs the times.
      setLHCFill();
      setTimestamps();
      setVariables();
      setFundamentals();

      if (line.hasOption(CommandOption.version.getAbbrev())) {
        printInfoProducts();
      }

      // Print parameters if verbose
      if (configProperties.isVerbose()) {
        System.out.println("\n----------------------------- Parameters ----------------------------");
      }
      // The elapsed time reported at the end covers only the command itself, not the parameter
      // parsing.
      long startTime = System.currentTimeMillis();
      // Execute command
      switch (cmd) {
      // DS exports over either a time window or a fill; the presence of lhcFill decides which.
      case DS:

        if (configProperties.isVerbose()) {
          System.out.println(" - Variables: " + this.checkForNullity(variables, "Variables not set!"));
        }
        // Both times are required only in time-window mode; a missing time stops the command
        // before any export.
        if (lhcFill == null) {
          this.checkForNullity(time1, "Time 1 is not set");
          if (configProperties.isVerbose()) {
            System.out.println(" - Time1: " + DateUtils.formatTimestamp(time1, configProperties.getTimezone()));
          }
          this.checkForNullity(time2, "Time 2 is not set");
          if (configProperties.isVerbose()) {
            System.out.println(" - Time2: " + DateUtils.formatTimestamp(time2, configProperties.getTimezone()));
          }
        } else {
          if (configProperties.isVerbose()) {
            System.out.println(" - Fill Number: " + this.lhcFill.getFillNumber());
          }
          if (beamMode1 != null && configProperties.isVerbose()) {
            System.out.println(" - Beam Mode 1: " + this.beamMode1.name());
          }
          if (!beamModeOccurence1.equals("") && configProperties.isVerbose()) {
            System.out.println(" - Beam Mode 1 Occurence : " + this.beamModeOccurence1);
          }
          if (beamMode2 != null && configProperties.isVerbose()) {
            System.out.println(" - Beam Mode 2: " + this.beamMode2.name());
          }
          if (!beamModeOccurence2.equals("") && configProperties.isVerbose()) {
            System.out.println(" - Beam Mode 2 Occurence: " + this.beamModeOccurence2);
          }

        }

        if (timeIntervalType != null && configProperties.isVerbose()) {
          System.out.println(" - Multiple-Files in " + noOfIntervals + " " + timeIntervalType + " intervals");
        }
        if (fundamentals != null && configProperties.isVerbose()) {
          System.out.println(" - Fundamentals: " + fundamentals);
        }
        if (timescalingProperties != null && configProperties.isVerbose()) {
          System.out.println(" - TimescalingProperties: " + timescalingProperties);
        }
        if (groupByTimestamp && configProperties.isVerbose()) {
          System.out.println(" - Grouped By Timestamp");
        }

        // The automator is configured before the DS call; fundamentals, intervals and scaling may
        // each be null here.
        this.outputAutomator.setFundamentalFilters(fundamentals);
        this.outputAutomator.setMultiFileOptions(noOfIntervals, timeIntervalType);
        this.outputAutomator.setTimescalingProperties(timescalingProperties);
        this.outputAutomator.setTimeUnixFormat(configProperties.getTimeUnixFormat());
        this.outputAutomator.setVerbose(configProperties.isVerbose());
        // fileNameFullPath is null when no file name was given; stdout then decides where the
        // output goes.
        if (lhcFill == null) {
          outputAutomator.DS(variables, this.time1, this.time2, this.groupByTimestamp, fileNameFullPath, fileFormat, this.stdout, this.showMetaData);
        } else {
          if (configProperties.isVerbose()) {
            System.out.println("\n****************************** FILL INFO *****************************");
          }
          // The fill details are printed in the configured timezone before the export runs.
          this.lhcFill.print(configProperties.getTimezone());
          outputAutomator.DS(variables, lhcFill, this.beamMode1, this.beamModeOccurence1, this.beamMode2, this.beamModeOccurence2, this.groupByTimestamp, fileNameFullPath, fileFormat, this.stdout,
              this.showMetaData);
        }
        break;
      // LD passes time1 and dataInterval on as they are, even when they are null.
      case LD:
        if (configProperties.isVerbose()) {
          System.out.println(" - Variables: " + this.checkForNullity(this.variables, "Variables not set!"));
        }
        if (this.time1 != null && configProperties.isVerbose()) {
          System.out.println(" - Time1: " + this.time1);
        }
        if (this.dataInterval != null && configProperties.isVerbose()) {
          System.out.println(" - DataInterval: " + this.dataInterval);
        }
        outputAutomator.LD(variables, this.time1, this.dataInterval, fileNameFullPath, fileFormat, this.stdout, this.showMetaData);
        break;
      // FD requires a fill number; without one it fails with "Fill not set".
      case FD:
        this.checkForNullity(lhcFill, "Fill not set");
        outputAutomator.FD(this.lhcFill, fileNameFullPath, this.fileFormat, this.stdout, this.showMetaData);
        break;

      }
      // cmd is non-null here, because an unknown method name already raised an error.
      if (configProperties.isVerbose()) {
        System.out.println("\nCommand " + cmd.name() + " (" + cmd.getMethod().getName() + ") completed succesfully in " + (System.currentTimeMillis() - startTime) + " ms");
      }
    } catch (DataAccessException e) {
      // Passes false for needHelp, so no help is requested here; main still prints help when cmd
      // was not yet resolved.
      this.raiseError(e.getMessage(), false);
    }

  }

  /**
   * Reads the configuration file and stores all the necessary data in the config properties
   * 
   * @throws DataAccessException
   */
  private void readPropertyFiles() throws DataAccessException {

    // Loads the file named by configurationfile, which may have been replaced by the configuration
    // option. Its directory is later used to resolve the file name: directory /data and name
    // out.csv give /data/out.csv, while an absolute name is kept as given by Path.resolve.
    this.configProperties = ConfigFileUtils.getConfigurations(this.configurationfile);

    if (configProperties.isVerbose()) {
      System.out.println("Reading configurations from " + this.configurationfile + " ....\n\n************************* Configurations ***************************");
      System.out.println(" - Datasource Preferences: " + configProperties.getDatasourcePreferences());
      System.out.println(" - Timezone: " + configProperties.getTimezone());
      if (configProperties.getTimeUnixFormat()) {
        System.out.println(" - UNIX time output: TRUE");
      }
      System.out.println(" - FileDirectory: " + configProperties.getFileDirectory());
    }
    // The file name is resolved against the configured directory; without -N there is no file name.
    fileNameFullPath = this.filename == null ? null : Paths.get(configProperties.getFileDirectory()).resolve(this.filename).toString();
  }

  /**
   * Parses the arguments, runs the export and sets the exit status: 0 on success, and 1 for help,
   * no arguments or any error.
   */
  public static void main(String[] args) {

    // Configure Logger appender
    org.apache.log4j.BasicConfigurator.configure();
    // Root logging is limited to errors so that log output does not mix with exported data on
    // standard output.
    Logger.getRootLogger().setLevel(Level.ERROR);
    formatter.setWidth(500);
    formatter.setNewLine("\n\n");

    // With no arguments, only the help text is printed.
    if (args.length > 0) {
      CommandLineParser parser = new PosixParser();
      Export tE = new Export();
      try {

        // An unknown or malformed option makes the parser throw, and that exception reaches the
        // generic handler below.
        tE.line = parser.parse(options, args);
        // Help is checked before execute, so no configuration is read and the program exits with
        // status 1.
        if (tE.line.hasOption((CommandOption.help).getAbbrev())) {
          formatter.printHelp("Export -M method", options);
          System.exit(1);
        }

        tE.execute();
        System.exit(0);

      } catch (CommandLineException e) {
        // The message goes both to standard output and to the error log.
        System.out.println(e.getMessage());
        LOGGER.error(e.getMessage());
        // Help is printed only for errors raised before the method was resolved.
        if (e.getMethod() == null) {
          formatter.printHelp("Export -M method", options);
        }
        System.exit(1);
      } catch (Exception e) {
        // Any other exception prints its stack trace, followed by its message.
        e.printStackTrace();
        System.out.println(e.getLocalizedMessage() + "\n");
        LOGGER.error(e.getMessage());
        System.exit(1);
      }
    } else {
      formatter.printHelp("Export -M method", options);
      System.exit(1);
    }
  }

  /**
   * Receives the events of the OutputAutomator it was registered with in initControllers; only the
   * FILE_WRITTEN property name is tested.
   */
  @Override
  public void propertyChange(PropertyChangeEvent evt) {

    if (evt.getPropertyName().equals("FILE_WRITTEN")) {
    }

  }

}
