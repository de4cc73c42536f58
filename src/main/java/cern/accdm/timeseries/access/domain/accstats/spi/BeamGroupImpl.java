package cern.accdm.timeseries.access.domain.accstats.spi;

import cern.accdm.timeseries.access.domain.accstats.BeamGroup;

import java.io.Serializable;

/**
 * Implementation of a BeamGroup Object.
 *
 */
public class BeamGroupImpl implements BeamGroup, Serializable
{
	/**
	 * A fixed serialVersionUID keeps serialized instances readable. Change it only when a field
	 * change breaks compatibility.
	 */
	private static final long serialVersionUID = -7714247492633016652L;
	
	private String acceleratorName;
	private String description;
	private String name;
	private String displayName;
	
	
	/**
	 * Constructs a BeamGroup object with a set of parameters.
	 *
	 * @param name name of beam group
	 * @param displayName displayname of beam group
	 * @param description description of beam group
	 * @param acceleratorName  name of accelerator
	 */
	public BeamGroupImpl(String name, String displayName, String description, String acceleratorName)
	{
		// Values are stored as given, with no checks, so getters may return null.
		this.name = name;
		this.displayName = displayName;
		this.description = description;
		this.acceleratorName = acceleratorName;
	}
	
	public String getAcceleratorName()
	{
		return acceleratorName;
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public String getDisplayName()
	{
		return displayName;
	}
	
	public String getName()
	{
		return name;
	}
	
	
}
