/*
 * Builds an export ExecutionPlan from parsed command-line options. fromCommandLine loads the
 * configuration first, because the steps factory, timestamp parsing and output directory all
 * depend on it. It then adds steps in a fixed order: the parameter definition, one data-retrieval
 * step for the time window (a fundamentals step plus a filtered variant when fundamentals are
 * given), and a final step that writes JSON to a file.
 */
package cern.accdm.timeseries.access.client.commandline;

import cern.accdm.timeseries.access.client.config.ConfigFileUtils;
import cern.accdm.timeseries.access.client.config.ConfigProperties;
import cern.accdm.timeseries.access.client.export.steps.ExecutionPlan;
import cern.accdm.timeseries.access.client.export.steps.ExecutionStepsFactory;
import cern.accdm.timeseries.access.util.TimestampFactory;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Timestamp;

import org.apache.commons.cli.CommandLine;

class ExecutionPlanFactory {

    ExecutionPlan fromCommandLine(CommandLine commandLine) {

        // Fails fast with IllegalArgumentException naming the option's abbreviation, before any
        // configuration is loaded.
        assertOption(CommandOption.japcParameters, commandLine);

        ConfigProperties configFile = getConfigFile(commandLine);

        ExecutionStepsFactory factory = new ExecutionStepsFactory(configFile);

        ExecutionPlan executionPlan = new ExecutionPlan();

        //mandatory parameter name
        String paramName = getRequiredOption(CommandOption.japcParameters, commandLine);
        executionPlan.addExecutionStep(factory.getJapcParameterDefinition(paramName));

        //time 1 and 2
        Timestamp start = TimestampFactory.parseTimestamp(getRequiredOption(CommandOption.time1, commandLine), configFile.getTimezone());
        // Both bounds are parsed with the timezone from the configuration, so the same text can
        // map to different instants under different config files.
        Timestamp end = TimestampFactory.parseTimestamp(getRequiredOption(CommandOption.time2, commandLine), configFile.getTimezone());

        //optional fundamentals
        if (commandLine.hasOption(CommandOption.fundamentals.getAbbrev())) {
            executionPlan.addExecutionStep(factory.getFundamentalsStep(start, end, getRequiredOption(CommandOption.fundamentals, commandLine)));
            executionPlan.addExecutionStep(factory.getApvInTimeWindowFiltered(start, end));
        } else {
            executionPlan.addExecutionStep(factory.getApvInTimeWindow(start, end));
        }

        //file name
        String fileName = commandLine.getOptionValue(CommandOption.fileName.getAbbrev());
        // A flag with no value; its presence alone turns pretty printing on.
        boolean prettyPrint = commandLine.hasOption(CommandOption.prettyPrint.getAbbrev());
        // Added through addFinalStep rather than addExecutionStep, so it is kept apart from the
        // ordinary steps.
        executionPlan.addFinalStep(factory.flushAPVToJson(createFilePath(configFile.getFileDirectory(), fileName), prettyPrint));

        return executionPlan;
    }

    private Path createFilePath(String fileDirectory, String fileName) {
        // Joins the two parts, e.g. directory "out" and name "a.json" give out/a.json.
        return Paths.get(fileDirectory, fileName);
    }

    private ConfigProperties getConfigFile(CommandLine commandLine) {
        // Uses the given option value as the config location, falling back to the default
        // configuration when the option is absent.
        if (commandLine.hasOption(CommandOption.configuration.getAbbrev())) {
            //use non-default file
            return ConfigFileUtils.getConfigurations(commandLine.getOptionValue(CommandOption.configuration.getAbbrev()));
        } else {
            //use the default one
            return ConfigFileUtils.getConfigurations();
        }
    }

    private void assertOption(CommandOption option, CommandLine commandLine) {
        if (!commandLine.hasOption(option.getAbbrev())) {
            throw new IllegalArgumentException("Option '" + option.getAbbrev() + "' is missing");
        }
    }

    private String getRequiredOption(CommandOption option, CommandLine commandLine) {
        return commandLine.getOptionValue(option.getAbbrev());
    }
}
