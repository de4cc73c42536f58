/*
 * Checked exception for command-line errors that wraps its message in an error banner and can
 * append the usage help of the method that failed.
 */
package cern.accdm.timeseries.access.client.commandline;

/**
 * A CommandLine Exception
 * 
 *
 */
public class CommandLineException extends Exception {

	
	private static final long serialVersionUID = -2690543777305901764L;
	CommandMethod method = null;
	String message;
	Boolean needHelp;
	public CommandLineException(CommandMethod method, String message, boolean needHelp){
		this.method = method;
		this.message = "\n!!!!!! ERROR - "+message+" !!!!!!\n\n";
		this.needHelp = needHelp;
	}

	@Override
	public String getMessage() {
		// Help is appended only when a method is set and needHelp is true; otherwise just the
		// banner is returned.
		return message+(method!=null && needHelp?method.getHelp():"");
	}


	public CommandMethod getMethod() {
		return method;
	}
	
}
