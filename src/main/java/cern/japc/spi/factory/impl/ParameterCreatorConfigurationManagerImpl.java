/*
 * Caches per-service configuration Properties keyed by ParameterCreatorId, and fills the cache on
 * demand from an ordered chain of ServiceConfigLookup objects. The chain is built once in the
 * constructor: caller-supplied lookups first, then classes named in the
 * metafactory.service.config.lookups system property, then the predefined CCDB lookup if its class
 * loads, and finally DefaultServiceConfigLookup. getConfig queries the chain in that order and
 * keeps the first non-empty answer. clearAll empties the cache, and both methods lock on the
 * instance.
 */
package cern.japc.spi.factory.impl;

import cern.japc.spi.cache.JapcCache;
import cern.japc.spi.cache.JapcCacheException;
import cern.japc.spi.factory.ServiceConfigLookup;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParameterCreatorConfigurationManagerImpl implements ParameterCreatorConfigurationManager, JapcCache
{
  private static final Logger log = LoggerFactory.getLogger(ParameterCreatorConfigurationManagerImpl.class);

  private static final String ccdbServiceConfigLookupClassName = "cern.japc.directory.client.CcdbServiceConfigLookup";

  /**
   * Guarded by the instance lock. Keys are the ids built from each fetched configuration's
   * protocol and serviceName, plus protocol-less request ids mapped to the configuration chosen
   * for them.
   */
  private Map<ParameterCreatorId, Properties> parameterCreatorConfigs = new HashMap<ParameterCreatorId, Properties>();
  private final ServiceConfigLookup[] serviceConfigLookups;

  public ParameterCreatorConfigurationManagerImpl(ServiceConfigLookup[] serviceConfigLookups)
  {
    this.serviceConfigLookups = prepareServiceConfigLookups(serviceConfigLookups);
  }

  public String toString()
  {
    return "Parameter Creator Configuration Manager";
  }

  public synchronized Properties getConfig(ParameterCreatorId pcid)
  {
    Properties config = parameterCreatorConfigs.get(pcid);
    if (config == null)
    {
      // read all configurations for the given service from the first lookup that has any
      Properties[] props = new Properties[0];
      for (int i = 0; i < serviceConfigLookups.length; i++)
      {
        props = serviceConfigLookups[i].getConfig(pcid.getServiceName());
        // The first lookup that returns a non-empty array wins, and later lookups are not asked
        // even if one of them holds an exact match.
        if (props.length > 0) break;
      }

      if (props.length == 0) return null;

      // add all these configurations to our store
      // and figure out the configuration to be used for this new ParameterCreatorId object
      for (int i = 0; i < props.length; i++)
      {
        ParameterCreatorId pcidTemp = new ParameterCreatorId(props[i].getProperty("protocol"),
                                                             props[i].getProperty("serviceName"));
        // An exact match overwrites any earlier pick, while a "default"="true" entry is taken only
        // if nothing is picked yet. Example: [A default, B matching] picks A, then B replaces it,
        // so B wins; [A default, C default] with no match picks A.
        if (pcid.equals(pcidTemp)) config = props[i];
        else if (Boolean.parseBoolean(props[i].getProperty("default")) && config == null) config = props[i];
        // Every fetched configuration is cached under its own id, so a later request for another
        // protocol of the same service is answered from the cache.
        parameterCreatorConfigs.put(pcidTemp, props[i]);
      }

      // With neither an exact match nor a default, the first entry is used.
      if (config == null) config = props[0];

      // A protocol-less request is cached under its own id so the next call skips the lookups. A
      // request with a protocol that had no exact match is not cached under its id and queries the
      // lookups again.
      if (!pcid.isProtocolDefined()) parameterCreatorConfigs.put(pcid, config);
      return config;
    }
    return config;
  }

  public synchronized void clearAll() throws JapcCacheException
  {
    parameterCreatorConfigs.clear();
  }

  private ServiceConfigLookup[] prepareServiceConfigLookups(ServiceConfigLookup[] passedLookups)
  {
    ServiceConfigLookup[] pcls = passedLookups == null ? new ServiceConfigLookup[0] : passedLookups;

    // make the list of service configuration lookups
    List<ServiceConfigLookup> scls = new ArrayList<ServiceConfigLookup>();

    for (int i = 0; i < pcls.length; i++)
    {
      scls.add(pcls[i]);
    }

    // Comma-separated class names, each loaded with its no-arg constructor. Entries are not
    // trimmed, so any spaces become part of the class name.
    String vmpLookups = System.getProperty("metafactory.service.config.lookups", null);
    if (vmpLookups != null)
    {
      String [] parts = vmpLookups.split(",");
      for (int i = 0; i < parts.length; i++)
      {
        instantiateServiceConfigLookup(parts[i], scls, false);
      }
    }

    // now try to add the predefined configuration lookups
    instantiateServiceConfigLookup(ccdbServiceConfigLookupClassName, scls, true);

    // Added last, so it is asked only when every earlier lookup returns an empty array.
    scls.add(new DefaultServiceConfigLookup());

    return scls.toArray(new ServiceConfigLookup[scls.size()]);
  }

  /**
   * Never throws. Failures are logged and the class is skipped. A missing predefined class is
   * optional and logged only at debug level, while a missing user-named class is logged as an
   * error.
   */
  private static void instantiateServiceConfigLookup(String className, List<ServiceConfigLookup> serviceConfigLookups, boolean predefinedFlag)
  {
    try
    {
      Class<?> pcClass = Class.forName(className);
      Constructor<?> pcConstructor = pcClass.getConstructor();
      ServiceConfigLookup scl = (ServiceConfigLookup) pcConstructor.newInstance();
      serviceConfigLookups.add(scl);
    }
    catch (ClassNotFoundException cnfe)
    {
      if (predefinedFlag)
      {
        if (log.isDebugEnabled())
        {
          log.debug("Can't find predefined service config-lookup class " + className, cnfe);
        }
      }
      else
      {
        log.error("Can't find service config-lookup class " + className, cnfe);
      }
    }
    catch (NoSuchMethodException nsme)
    {
      log.error("Service config-lookup class " + className + " should implement empty constructor", nsme);
    }
    catch (Exception e)
    {
      log.error("Can't instantiate service config-lookup class " + className, e);
    }
  }
}
