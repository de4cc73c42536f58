package cern.accdm.timeseries.access.domain.constants;

import java.io.Serializable;

/**
 * Defines the LHC beam modes that make up a fill.
 */
public enum BeamModeValue implements Serializable
{
	NOBEAM, SETUP, INJPROB, INJSETUP, INJPHYS, PRERAMP, RAMP, FLATTOP, SQUEEZE, ADJUST, STABLE, UNSTABLE,
	BEAMDUMP, RAMPDOWN, RECOVERY, INJDUMP, CIRCDUMP, ABORT, CYCLING;

	/**
	 * Method to return the String representation of this enumeration containing all the possible values.
	 *
	 * @return String representation of this enumeration containing all the possible values.
	 */
	public static String getValues()
	{
		StringBuffer s = new StringBuffer();

		for (BeamModeValue bm : values())
		{
			s.append(bm.name() + ",");
		}

		return s.substring(0, s.length() - 1);
	}
}
