package cern.accdm.timeseries.access.domain.constants;

import java.io.Serializable;

/**
 * It defines the possible types of data which are supported by a variable.
 */
public enum VariableDataType implements Serializable
{
	/** All types of data (only for searching) */
	ALL("%"),
	/** Numeric Data */
	NUMERIC("NUMERIC"),
	/** Numeric status (If also alarms are present) */
	NUMERIC_STATUS("NUMSTATUS"),
	/** Text data */
	TEXT("TEXTUAL"),
	/** Numeric vector data */
	VECTOR_NUMERIC("VECTORNUMERIC"),
	/** Fundamental data */
	FUNDAMENTAL("FUNDAMENTAL"),
	/** String vector data */
	VECTOR_STRING("VECTORSTRING"),
	/** Numeric matrix data */
	MATRIX_NUMERIC("MATRIXNUMERIC");


	String description;
	
	VariableDataType(String description)
	{
		this.description = description;
	}

	/**
	 * Returns the stored description, which getDataType matches against.
	 */
	public String toString()
	{
		return description;
	}
	
	/**
	 * ALL and MATRIX_NUMERIC have no case and so reach the exception below.
	 */
	public int getPreferredFetchSize()
	{
		switch (this)
		{
			case NUMERIC:
				return 5000;
			case NUMERIC_STATUS:
				return 5000;
			case TEXT:
				return 5000;
			case VECTOR_NUMERIC:
				return 1000;
			case FUNDAMENTAL:
				return 5000;
			case VECTOR_STRING:
				return 1000;
		}
		
		throw new RuntimeException("No fetch size specified for "+this.toString());
		
	}
	
	/**
	 * Matches the description, not the constant name, and ignores case: "numstatus" gives
	 * NUMERIC_STATUS and "%" gives ALL. Unknown text returns null, and a null argument throws
	 * NullPointerException.
	 */
	public static VariableDataType getDataType(String s)
	{
		for (VariableDataType dt:VariableDataType.values())
		{
			if (s.equalsIgnoreCase(dt.toString())) return dt;
		}
		
		return null;
	}
}
