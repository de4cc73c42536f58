/*
 * Enumerates the command-line methods, binding each to a description, a list of argument types and
 * one or more alternative option sets. Each constant is also bound to the public OutputAutomator
 * method of the same name, found by reflection when the constant is created. Callers take the
 * reflected Method and parameter types to invoke it. getHelp builds usage and example text from
 * the option sets, and getValues lists the constant names. If no matching OutputAutomator method
 * exists, the constructor throws a RuntimeException while the enum is being initialised.
 */
package cern.accdm.timeseries.access.client.commandline;

import cern.accdm.timeseries.access.domain.constants.LoggingTimeInterval;
import cern.accdm.timeseries.access.domain.filldata.LHCFill;
import cern.accdm.timeseries.access.domain.metadata.VariableSet;

import java.lang.reflect.Method;
import java.sql.Timestamp;

/**
 * It defines the available methods through commandline.
 * In addition it provides their help.
 *  
 *
 */
public enum CommandMethod {
	
	/**
	 * DS has four alternative option sets. Each set pairs explicit variables or a named variable
	 * list (optionally filtered) with either a t1/t2 time range or a fill number with optional
	 * beam-mode bounds. Each inner array becomes one usage line in the help.
	 */
	DS("Gets timeseries data set between the time range defined.",
			new Class[]{VariableSet.class,Timestamp.class,Timestamp.class,Boolean.class},
			new RequiredOption[][]{
					{
						new RequiredOption(CommandOption.variables,true),
						new RequiredOption(CommandOption.time1,true),
						new RequiredOption(CommandOption.time2,true),
						new RequiredOption(CommandOption.groupByTimestamp,false),
					},
					{
						new RequiredOption(CommandOption.variablesList,true),
						new RequiredOption(CommandOption.variableFilterList,false),
						new RequiredOption(CommandOption.time1,true),
						new RequiredOption(CommandOption.time2,true),
						new RequiredOption(CommandOption.groupByTimestamp,false),
					},
					{
						new RequiredOption(CommandOption.variables,true),
						new RequiredOption(CommandOption.fillNumber,true),
						new RequiredOption(CommandOption.beamMode1,false),
						new RequiredOption(CommandOption.beamModeOccurence1,false),
						new RequiredOption(CommandOption.beamMode2,false),
						new RequiredOption(CommandOption.beamModeOccurence2,false),
						new RequiredOption(CommandOption.groupByTimestamp,false),
					},
					{
						new RequiredOption(CommandOption.variablesList,true),
						new RequiredOption(CommandOption.variableFilterList,false),
						new RequiredOption(CommandOption.fillNumber,true),
						new RequiredOption(CommandOption.beamMode1,false),
						new RequiredOption(CommandOption.beamModeOccurence1,false),
						new RequiredOption(CommandOption.beamMode2,false),
						new RequiredOption(CommandOption.beamModeOccurence2,false),
						new RequiredOption(CommandOption.groupByTimestamp,false),
					}
			}),
	/**
	 * LD passes its two option sets as separate varargs arrays rather than a nested array; the
	 * constructor receives the same RequiredOption[][] either way.
	 */
	LD("Gets the last data",
			new Class[]{VariableSet.class,Timestamp.class,LoggingTimeInterval.class},
			new RequiredOption[]{
					new RequiredOption(CommandOption.variables,true),
					new RequiredOption(CommandOption.time1,false),
					new RequiredOption(CommandOption.dataInterval,false)
					},
			new RequiredOption[]{
					new RequiredOption(CommandOption.variablesList,true),
					new RequiredOption(CommandOption.time1,false),
					new RequiredOption(CommandOption.dataInterval,false)
					}),
	/**
	 * FD needs only a fill number, and its reflected method takes an LHCFill as its first
	 * argument.
	 */
	FD("Gets the fill data",
			new Class[]{LHCFill.class},
			new RequiredOption[][]{
			{
				new RequiredOption(CommandOption.fillNumber,true)
			}
		}
			);


	String description = "";
	Method method = null;
	Class<?>[] parameterTypes;
	/**
	 * Each row is one complete alternative combination of options; rows are never merged.
	 */
	RequiredOption[][] parameters;
	
	
	/**
	 * Constructor. Resolves the OutputAutomator method with the same name,
	 * taking the given parameter types followed by the output parameters.
	 * @param description
	 * @param parameterTypes
	 * @param options
	 */
	CommandMethod(String description, Class<?>[] parameterTypes, RequiredOption[]... options){
		try {
			this.description = description;
			this.parameterTypes = parameterTypes;
			this.parameters = options;
			// The lookup signature is the given types followed by four output arguments: String,
			// OutputFileFormat, Boolean and Boolean. For example, FD's single type yields
			// {LHCFill, String, OutputFileFormat, Boolean, Boolean}.
			Class<?>[] methodParameters = new Class[parameterTypes.length+4];
			int index = 0;
			for(; index < parameterTypes.length ; index++){
				methodParameters[index] = parameterTypes[index];
			}
			methodParameters[index++] = String.class;
			methodParameters[index++] = OutputFileFormat.class;
			methodParameters[index++] = Boolean.class;
			methodParameters[index++] = Boolean.class;
			// name() is the constant name, so OutputAutomator must declare public methods named
			// exactly DS, LD and FD with these signatures.
			method = OutputAutomator.class.getMethod(name(),methodParameters );
		} catch (SecurityException e) {
			e.printStackTrace();
			// A checked exception cannot escape the creation of an enum constant, so it is
			// rethrown unchecked; only the message is kept, not the cause.
			throw new RuntimeException(e.getMessage());
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
	}
	
	protected Method getMethod(){
		return method;
	}
	
	protected Class<?>[] getParameterTypes(){
		return parameterTypes;
	}
	protected String getHelp(){
		StringBuilder sb = new StringBuilder();
		sb.append("----------------- HELP for method "+name()+" --------------------------------\n");
		sb.append(name()+" description: "+description+"\n\n");
		sb.append("Usage:\n");
		// Prints one usage line per option set: required options plain, optional ones in brackets,
		// then the four output options shown as optional for every method. FD, for example, gives
		// " -fn(fillNumber) [-N(fileName)] [-F(fileFormat)] [-O(stdOut)] [-MD(showMetaData)]".
		for (RequiredOption[] cmdOptions  : parameters) {
			for (RequiredOption cmdOpt : cmdOptions) {
				if(cmdOpt.required) 
					sb.append(" -"+cmdOpt.option.getAbbrev()+"("+cmdOpt.option.name()+")");
				else 
					sb.append(" ["+"-"+cmdOpt.option.getAbbrev()+"("+cmdOpt.option.name()+")]");
			}
			sb.append(" ["+"-"+CommandOption.fileName.getAbbrev()+"("+CommandOption.fileName.name()+")]");
			sb.append(" ["+"-"+CommandOption.fileFormat.getAbbrev()+"("+CommandOption.fileFormat.name()+")]");
			sb.append(" ["+"-"+CommandOption.stdOut.getAbbrev()+"("+CommandOption.stdOut.name()+")]");
			sb.append(" ["+"-"+CommandOption.showMetaData.getAbbrev()+"("+CommandOption.showMetaData.name()+")]");
			sb.append("\n\n");
		}
		sb.append("\nExamples:\n");
		// The examples list every option of each set, optional ones included, each followed by its
		// sample value. Switches such as stdOut have an empty example, so they print as "-O " with
		// nothing after.
		for (RequiredOption[] cmdOptions  : parameters) {
			for (RequiredOption cmdOpt : cmdOptions) {
				sb.append("-"+cmdOpt.option.getAbbrev()+" "+cmdOpt.option.getExample()+" ");
			}
			sb.append("-"+CommandOption.fileName.getAbbrev()+" "+CommandOption.fileName.getExample());
			sb.append(" -"+CommandOption.fileFormat.getAbbrev()+" "+CommandOption.fileFormat.getExample());
			sb.append(" -"+CommandOption.stdOut.getAbbrev()+" "+CommandOption.stdOut.getExample());
			sb.append(" -"+CommandOption.showMetaData.getAbbrev()+" "+CommandOption.showMetaData.getExample());
			sb.append("\n\n");
		}
		return sb.toString();
		
	}
	
	protected static String getValues(){
		StringBuilder s = new StringBuilder();
		for(CommandMethod o : CommandMethod.values()){
			s.append(o.name()+",");
		}
		// Drops the trailing comma, giving "DS,LD,FD".
		return s.substring(0, s.length()-1);
		
	}
}
