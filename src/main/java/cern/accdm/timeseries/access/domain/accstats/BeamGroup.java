package cern.accdm.timeseries.access.domain.accstats;

/**
 * A collection of information about the BeamGroup.
 */
public interface BeamGroup
{
	/**
	 * Gets the name of the beam group which is the unique id of the group.
	 * @return beam group name
	 */
	public String getName();
	
	/**
	 * Gets the display name of the beam group which might be used for labeling purposes. 
	 * @return display name of beam group
	 */
	public String getDisplayName();
	
	/**
	 * Gets the description of the beam group which might be used for obtaining more information about the beam group.
	 * @return description of the beam group
	 */
	public String getDescription();
	
	
	/**
	 * Gets the name of the accelerator.
	 * @return name of the accelerator
	 */
	public String getAcceleratorName();	
}
