/*
 * Pairs a command option with a Boolean flag, both set by the constructor.
 */
package cern.accdm.timeseries.access.client.commandline;

class RequiredOption {
	CommandOption option;
	Boolean required;

	RequiredOption(CommandOption option, Boolean required) {
		this.option = option;
		this.required = required;
	}
}
