/*
 * Hands out request sets from a static table, creating one on the first call for a class and
 * returning that same object on every later call for it.
 */
package cern.accdm.timeseries.access.domain.deriveddata;

import cern.accdm.timeseries.access.domain.deriveddata.spi.DataRequestSetImpl;

import java.io.Serializable;
import java.util.Hashtable;

public class DataRequestSetFactory implements Serializable {
	
	private static final long serialVersionUID = 485459243817076098L;

    private static Hashtable<String,DataRequestSet> requestsSets = new Hashtable<String,DataRequestSet>();

    // one shared request set per class name
    public synchronized static DataRequestSet getInstance(Class<?> clazz) {
        // The check and the insert both run under the class-level lock of this synchronized static
        // method, so two first callers for one class cannot create two separate sets.
        if (!requestsSets.containsKey(clazz.getName())) {
            requestsSets.put(clazz.getName(), new DataRequestSetImpl());
        }
        return requestsSets.get(clazz.getName());
    }

	
}
