/*
 * Builds the execution steps of a parameter export. Steps fetch a parameter definition, a set of
 * fundamentals and the acquired values in a time window, and the last one writes those values to a
 * JSON file. Later steps read what earlier ones stored through the ExecutionSource. Inputs are
 * captured when a step is created and used only when it executes. Both fundamentals steps bind
 * FUNDAMENTALS and both value steps bind APVS_IN_TIME_WINDOW, so a plan can hold only one of each
 * pair.
 */
package cern.accdm.timeseries.access.client.export.steps;

import cern.accdm.timeseries.access.client.config.ConfigProperties;
import cern.accdm.timeseries.access.client.service.AcquiredParameterValuesService;
import cern.accdm.timeseries.access.client.service.MetaDataService;
import cern.accdm.timeseries.access.domain.datasource.DataLocationPreferences;
import cern.accdm.timeseries.access.domain.metadata.JapcParameterDefinition;
import cern.accdm.timeseries.access.domain.metadata.VariableSet;
import cern.accsoft.commons.util.Assert;
import cern.japc.AcquiredParameterValue;
import cern.japc.json.jackson.JacksonAcquiredParameterValueWriter;

import java.nio.file.Path;
import java.sql.Timestamp;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExecutionStepsFactory {

	private static final Logger LOGGER = LoggerFactory.getLogger(ExecutionStepsFactory.class);

	/**
	 * Both services are built from the same application and client names taken from the config.
	 */
	private final MetaDataService metaDataService;

	private final AcquiredParameterValuesService acquiredParameterValuesService;

	public ExecutionStepsFactory(ConfigProperties config) {
		Assert.argNotNull(config, "ConfigProperties can't be null");
		this.metaDataService = new MetaDataService(config.getApplicationName(), config.getClientName());
		this.acquiredParameterValuesService = new AcquiredParameterValuesService(config.getApplicationName(), config.getClientName());
	}

	public void setDataLocationPreferences(DataLocationPreferences dataLocationPreferences) {
		// Affects only the value service: it switches that service's data source to the one
		// preferred for versioned data.
		this.acquiredParameterValuesService.setDataSource(dataLocationPreferences.getDataSourceForVersioned());
	}

	public ExecutionStep<JapcParameterDefinition> getJapcParameterDefinition(final String qualifiedParamName) {
		return new ExecutionStep<JapcParameterDefinition>() {

			@Override
			public JapcParameterDefinition execute(ExecutionSource source) {
				// The name is validated only when the step executes, not when it is created.
				Assert.hasText(qualifiedParamName, "Parameter name can't be empty");
				String[] split = qualifiedParamName.split("/");
				// "Dev/Prop" splits into two parts and passes. "A/B/C" gives three parts, and "A/"
				// gives one because split drops trailing empty strings; both fail here.
				Assert.state(split.length == 2, "Parameter name has to conform to patern: DeviceName/ParameterName");
				return ExecutionStepsFactory.this.metaDataService.getJapcParameterDefinitionForDeviceAndPropertyName(split[0], split[1]);
			}

			@Override
			public Binding getBinding() {
				return Binding.JAPC_PARAMETER_DEFINITION;
			}
		};
	}

	public ExecutionStep<VariableSet> getFundamentalsStep(final Timestamp startTime, final Timestamp endTime, final String fundamentalPattern) {
		return new ExecutionStep<VariableSet>() {

			@Override
			public VariableSet execute(ExecutionSource source) {
				// Queries the metadata service each time it runs, rather than reusing an earlier
				// result.
				return ExecutionStepsFactory.this.metaDataService.getFundamentalsInTimeWindowWithNameLikePattern(startTime, endTime, fundamentalPattern);
			}

			@Override
			public Binding getBinding() {
				return Binding.FUNDAMENTALS;
			}
		};
	}

	public ExecutionStep<VariableSet> getFundamentalsStep(final VariableSet fundamentals) {
		return new ExecutionStep<VariableSet>() {

			@Override
			public VariableSet execute(ExecutionSource source) {
				// Returns the set supplied when the step was created, without querying any
				// service.
				return fundamentals;
			}

			@Override
			public Binding getBinding() {
				return Binding.FUNDAMENTALS;
			}
		};
	}

	public ExecutionStep<List<AcquiredParameterValue>> getApvInTimeWindow(final Timestamp startTime, final Timestamp endTime) {
		return new ExecutionStep<List<AcquiredParameterValue>>() {

			@Override
			public List<AcquiredParameterValue> execute(ExecutionSource source) {
				// Needs a JAPC_PARAMETER_DEFINITION step earlier in the plan; otherwise
				// requestBindingValue fails.
				return ExecutionStepsFactory.this.acquiredParameterValuesService.getParameterValuesInTimeWindow(source.requestBindingValue(
						Binding.JAPC_PARAMETER_DEFINITION, JapcParameterDefinition.class), startTime, endTime);
			}

			@Override
			public Binding getBinding() {
				return Binding.APVS_IN_TIME_WINDOW;
			}
		};
	}

	public ExecutionStep<List<AcquiredParameterValue>> getApvInTimeWindowFiltered(final Timestamp startTime, final Timestamp endTime) {

		return new ExecutionStep<List<AcquiredParameterValue>>() {

			@SuppressWarnings("unchecked")
			@Override
			public List<AcquiredParameterValue> execute(ExecutionSource source) {
				// Needs both a parameter definition step and a fundamentals step earlier in the
				// plan.
				return ExecutionStepsFactory.this.acquiredParameterValuesService.getParameterValuesInTimeWindowFilteredByFundamentals(source
				// get JapcParameterDefinition
						.requestBindingValue(Binding.JAPC_PARAMETER_DEFINITION, JapcParameterDefinition.class), startTime, endTime,
						source.requestBindingValue(Binding.FUNDAMENTALS, VariableSet.class));
			}

			@Override
			public Binding getBinding() {
				return Binding.APVS_IN_TIME_WINDOW;
			}
		};
	}

	public ExecutionStep<Void> flushAPVToJson(final Path filePath, final boolean usePrettyPrint) {
		return new ExecutionStep<Void>() {

			@SuppressWarnings("unchecked")
			@Override
			public Void execute(ExecutionSource source) {
				// The binding is typed as a raw List, hence the unchecked assignment to a list of
				// acquired values.
				List<AcquiredParameterValue> apvs = source.requestBindingValue(Binding.APVS_IN_TIME_WINDOW, List.class);
				// With no values, no writer is built, so no file is produced and only a log line
				// is written.
				if (!apvs.isEmpty()) {
					JacksonAcquiredParameterValueWriter writer = new JacksonAcquiredParameterValueWriter.JacksonAcquiredParameterValueWriterBuilder()
							.usePath(filePath).usePrettyPrint(usePrettyPrint).build();
					try {
						writer.write(apvs);
					} finally {
						// The writer is closed even if write throws.
						writer.close();
					}
				} else {
					LOGGER.info("There was no data to export");
				}
				return null;
			}

			@Override
			public Binding getBinding() {
				// The null binding fits only addFinalStep, since its result is never stored in the
				// source.
				return null;
			}
		};
	}
}
