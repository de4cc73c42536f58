/*
 * A parameter factory that, for each request, picks a ParameterCreator configured per service and
 * protocol, builds it reflectively, and caches it. newParameterImpl sends the request to the
 * composite creator if one is set and it knows the URL, or to a lazily loaded reliable creator for
 * reliable requests. Otherwise it resolves a ParameterCreatorId, either from a full URL or through
 * a chain of ServiceNameResolvers with system-property defaults, and gets the creator from the
 * configuration that ParameterCreatorConfigurationManagerImpl supplies. Wildcard subscription
 * requests are then wrapped in a WildcardParameterDecorator. The configuration manager, and any
 * created creator that implements JapcCache, is registered with JapcCacheController.
 */
package cern.japc.spi.factory.impl;

import cern.japc.ParameterDescriptor;
import cern.japc.ParameterException;
import cern.japc.ValueDescriptor;
import cern.japc.factory.ParameterFactory;
import cern.japc.factory.ParameterMetaFactoryConstants;
import cern.japc.factory.ServiceNameResolver;
import cern.japc.spi.ParameterUrl;
import cern.japc.spi.cache.JapcCache;
import cern.japc.spi.cache.JapcCacheController;
import cern.japc.spi.factory.AdvancedParameterCreator;
import cern.japc.spi.factory.CompositeParameterCreator;
import cern.japc.spi.factory.InternalParameterCharacteristics;
import cern.japc.spi.factory.ParameterCreator;
import cern.japc.spi.factory.ServiceConfigLookup;
import cern.japc.spi.subscription.WildcardParameterDecorator;
import cern.japc.spi.subscription.WildcardSelectorResolver;
import cern.japc.transaction.TransactionalParameter;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParameterMetaFactory extends ParameterFactory implements ParameterMetaFactoryConstants
{
  private static final Logger log = LoggerFactory.getLogger(ParameterMetaFactory.class);

  private static final String[] predefinedServiceNameResolvers = {
      "cern.japc.ext.valcompl.ValComplServiceNameResolver",
      "cern.japc.directory.client.CcdbServiceNameResolver"};

  private static final String WILDCARD_SELECTOR_RESOLVER_CLASS = "cern.japc.ext.subscription.TgmWildcardSelectorResolver";
  private static final String RELIABLE_PARAMETER_CREATOR_CLASS = "cern.japc.ext.reliable.ReliableParameterCreator";

  /**
   * Read from system properties when each instance is created, falling back to "rda". The
   * four-argument constructor replaces both values afterwards.
   */
  private String defaultServiceName = System.getProperty("metafactory.default.service.name", "rda");
  private String defaultProtocol = System.getProperty("metafactory.default.protocol.name", "rda");

  /**
   * Guarded by the instance lock in getParameterCreator. One creator may be stored under a
   * protocol-less id and also under the full id from its configuration, so both keys map to the
   * same instance.
   */
  private final Map<ParameterCreatorId, ParameterCreator> parameterCreators; // {ParameterCreatorId, ParameterCreator}
  private final ServiceNameResolver[] serviceNameResolvers;
  private final ParameterCreatorConfigurationManager pccm;

  /**
   * A null value turns composite routing off in newParameterImpl. The field is set only through
   * setCompositeParameterCreator.
   */
  private CompositeParameterCreator compositeParameterCreator = null;
  private AdvancedParameterCreator reliableParameterCreator = null;
  /**
   * Null until the setter provides a resolver. While it is null, getWildcardSelectorResolver loads
   * one by class name.
   */
  private WildcardSelectorResolver wildcardSelectorResolver = null;

  public ParameterMetaFactory()
  {
    this(null, null);
  }

  public ParameterMetaFactory(ServiceNameResolver[] serviceNameResolvers,
                              ServiceConfigLookup[] serviceConfigLookups)
  {
    parameterCreators = new HashMap<ParameterCreatorId, ParameterCreator>();

    if (log.isDebugEnabled()) log.debug("instantiating ParameterMetafactory");

    this.serviceNameResolvers = prepareServiceNameResolvers(serviceNameResolvers);
    // create parameter creator configuration manager
    // before creating parameter creators register it with cache controller
    pccm = new ParameterCreatorConfigurationManagerImpl(serviceConfigLookups);

    // The cast holds because ParameterCreatorConfigurationManagerImpl implements JapcCache. The
    // manager is registered before any creator is created.
    JapcCacheController.getInstance().registerCache((JapcCache) pccm);

    if (log.isDebugEnabled()) log.debug("ParameterMetafactory instantiated");
  }

  public ParameterMetaFactory(ServiceNameResolver[] serviceNameResolvers,
                              ServiceConfigLookup[] serviceConfigLookups,
                              String defaultServiceName, 
                              String defaultProtocol)
  {
    // Delegating first means the system-property defaults are read and then replaced. A null
    // defaultServiceName makes getParameterCreatorId throw ParameterException for any short URL
    // that no resolver recognises.
    this(serviceNameResolvers, serviceConfigLookups);
    this.defaultServiceName = defaultServiceName;
    this.defaultProtocol = defaultProtocol;
  }

  /**
   * Always registers under its own class name. It also registers under the generic factory key
   * when the cern.japc.factory.ParameterFactory property names this class or is unset.
   */
  public void registerInParameterFactory()
  {
    String className = ParameterMetaFactory.class.getName();
    addParameterFactory(className, this);
    if (className.equals(System.getProperty("cern.japc.factory.ParameterFactory", "cern.japc.spi.factory.impl.ParameterMetaFactory")))
      addParameterFactory("cern.japc.factory.ParameterFactory", this);
  }

  /**
   * @deprecated this method will never be called as point of access for ParameterMetaFactory
   */
  @Deprecated
  protected TransactionalParameter newParameterImpl(ParameterUrl parameterUrl,
                                                    ParameterDescriptor parameterDescriptor,
                                                    ValueDescriptor valueDescriptor) throws ParameterException
  {
    // Always throws, so callers must use the overload that takes InternalParameterCharacteristics.
    UnsupportedOperationException uoe = new UnsupportedOperationException("DEPRECATED method newParameterImpl(ParameterUrl, ParameterDescriptor, ValueDescriptor) was called on MetaParameterFactory!!!");
    log.error("Exception caught", uoe);
    throw uoe;
  }

  protected TransactionalParameter newParameterImpl(ParameterUrl parameterUrl,
                                                    ParameterDescriptor parameterDescriptor,
                                                    ValueDescriptor valueDescriptor,
                                                    InternalParameterCharacteristics parameterCharacteristics) throws ParameterException
  {
    TransactionalParameter tp;

    // The composite check comes first, so a URL the composite creator knows goes there even when
    // the reliable flag is set.
    if (compositeParameterCreator != null && compositeParameterCreator.isKnownCompositeParameter(parameterUrl))
    {
      tp = compositeParameterCreator.createParameter(parameterUrl, parameterDescriptor, valueDescriptor, this, parameterCharacteristics);
    }
    else if (parameterCharacteristics.isReliableParameter() && !parameterCharacteristics.isCreatingReliableParameter())
    {
      // Reached only for reliable requests whose isCreatingReliableParameter flag is unset. When
      // that flag is set, the request falls through to the per-service creator path below.
      AdvancedParameterCreator apc = getReliableParameterCreator();
      tp = apc.createParameter(parameterUrl, parameterDescriptor, valueDescriptor, this, parameterCharacteristics);
    }
    else
    {
      ParameterCreatorId pcid = getParameterCreatorId(parameterUrl, parameterDescriptor);
      ParameterCreator pc = getParameterCreator(pcid);
      // Advanced creators also receive the characteristics, while plain creators get the
      // four-argument call.
      if (pc instanceof AdvancedParameterCreator)
        tp = ((AdvancedParameterCreator)pc).createParameter(parameterUrl,
                                                            parameterDescriptor,
                                                            valueDescriptor,
                                                            this,
                                                            parameterCharacteristics);
      else
        tp = pc.createParameter(parameterUrl, parameterDescriptor, valueDescriptor, this);
    }

    // Requests flagged as creating a composite or reliable parameter are left unwrapped, so only
    // requests without those flags receive the decorator.
    if (parameterCharacteristics.isWildcardSubscriptionParameter() &&
        !parameterCharacteristics.isCreatingCompositeParameter() &&
        !parameterCharacteristics.isCreatingReliableParameter())
    {
      WildcardSelectorResolver wsr = getWildcardSelectorResolver();
      tp = new WildcardParameterDecorator(tp, wsr);
    }

    return tp;
  }

  /**
   * A full URL supplies both service and protocol. Otherwise resolvers are asked in array order,
   * the first non-null service name wins, and the protocol stays null for the configuration to
   * decide. Example: no resolver answers, so with unset properties the id becomes protocol "rda",
   * service "rda". If a resolver returns "X", the id is (null, "X").
   */
  private ParameterCreatorId getParameterCreatorId(ParameterUrl parameterUrl, ParameterDescriptor parameterDescriptor) throws ParameterException
  {
    String serviceName = null;
    String protocol = null;
    if (!parameterUrl.isFull())
    {
      for (int i = 0; i < serviceNameResolvers.length; i++)
      {
        serviceName = serviceNameResolvers[i].getServiceName(parameterUrl.getParameterName(), parameterDescriptor);
        if (serviceName != null) break;
      }

      if (serviceName == null)
      {
        serviceName = defaultServiceName;
        protocol = defaultProtocol;
      }
    }
    else
    {
      serviceName = parameterUrl.getServiceName();
      protocol = parameterUrl.getProtocolName();
    }

    if (serviceName == null)
      throw new ParameterException("Can't find suitable service for the parameter '" + parameterUrl + "' (unknown prefix or no default service name)");

    return new ParameterCreatorId(protocol, serviceName);
  }

  /**
   * Returns the cached creator for pcid, or builds one from the creatorClass named in the
   * configuration through its Properties constructor. Any reflection failure is logged and
   * rethrown as ParameterException, and nothing is cached in that case.
   */
  private synchronized ParameterCreator getParameterCreator(ParameterCreatorId pcid) throws ParameterException
  {
    ParameterCreator pc = parameterCreators.get(pcid);
    if (pc == null)
    {
      Properties config = pccm.getConfig(pcid);
      if (config == null) throw new ParameterException("No configurations available for the service '" + pcid + "'");

      // For a protocol-less id, the configuration's own protocol and serviceName form the full id.
      // Example: (null, "X") resolves to a configuration with protocol "p", and a creator already
      // stored under ("p", "X") is reused and stored under (null, "X") as well.
      if (!pcid.isProtocolDefined())
      {
        pc = parameterCreators.get(new ParameterCreatorId(config.getProperty("protocol"),
                                                          config.getProperty("serviceName")));
        if (pc != null)
        {
          parameterCreators.put(pcid, pc);
          return pc;
        }
      }
      try
      {
        Class<?> pcClass = Class.forName(config.getProperty("creatorClass"));
        Constructor<?> pcConstructor = pcClass.getConstructor(Properties.class);
        pc = (ParameterCreator) pcConstructor.newInstance(config);
      }
      catch (ClassNotFoundException cnfe)
      {
        log.error("Exception caught", cnfe);
        throw new ParameterException("Can't find creator class " + config.getProperty("creatorClass"), cnfe);
      }
      catch (NoSuchMethodException nsme)
      {
        log.error("Exception caught", nsme);
        throw new ParameterException("Creator class " + config.getProperty("creatorClass") + " should implement constructor with Properties argument", nsme);
      }
      catch (Exception e)
      {
        log.error("Exception caught", e);
        throw new ParameterException("Can't instantiate creator class " + config.getProperty("creatorClass"), e);
      }
      // Storing under both ids means a later full-id request and a later protocol-less request
      // share this instance.
      parameterCreators.put(pcid, pc);
      if (!pcid.isProtocolDefined())
        parameterCreators.put(new ParameterCreatorId(config.getProperty("protocol"), config.getProperty("serviceName")), pc);

      // Creators that keep their own caches are registered with the controller alongside the
      // configuration manager.
      if (pc instanceof JapcCache)
        JapcCacheController.getInstance().registerCache((JapcCache) pc);
    }
    return pc;

  }

  /**
   * Built once and then reused. The lock ensures concurrent callers share a single instance, and
   * its constructor receives null Properties.
   */
  private synchronized AdvancedParameterCreator getReliableParameterCreator() throws ParameterException
  {
    if (reliableParameterCreator != null) return reliableParameterCreator;

    if (log.isDebugEnabled()) log.debug("instantiating " + RELIABLE_PARAMETER_CREATOR_CLASS);

    try
    {
      Class<?> pcClass = Class.forName(RELIABLE_PARAMETER_CREATOR_CLASS);
      Constructor<?> pcConstructor = pcClass.getConstructor(Properties.class);
      // The cast to Properties selects the Properties constructor for newInstance's varargs; a
      // bare null would be taken as a null argument array.
      reliableParameterCreator = (AdvancedParameterCreator) pcConstructor.newInstance((Properties)null);
    }
    catch (ClassNotFoundException cnfe)
    {
      log.error("Exception caught", cnfe);
      throw new ParameterException("Can't find reliable parameter creator class " + RELIABLE_PARAMETER_CREATOR_CLASS, cnfe);
    }
    catch (NoSuchMethodException nsme)
    {
      log.error("Exception caught", nsme);
      throw new ParameterException("Reliable parameter creator class " + RELIABLE_PARAMETER_CREATOR_CLASS + " should implement constructor with Properties argument", nsme);
    }
    catch (Exception e)
    {
      log.error("Exception caught", e);
      throw new ParameterException("Can't instantiate reliable parameter creator class " + RELIABLE_PARAMETER_CREATOR_CLASS, e);
    }
    return reliableParameterCreator;
  }

  private synchronized WildcardSelectorResolver getWildcardSelectorResolver() throws ParameterException
  {
    // A resolver given through setWildcardSelectorResolver is returned as is, and no class is
    // loaded.
    if (wildcardSelectorResolver != null) return wildcardSelectorResolver;

    // The system property can name another resolver class, which must have a public no-arg
    // constructor.
    String wsResolver = System.getProperty("wildcard.selector.resolver", WILDCARD_SELECTOR_RESOLVER_CLASS);

    if (log.isDebugEnabled()) log.debug("instantiating " + wsResolver);

    try
    {
      Class<?> pcClass = Class.forName(wsResolver);
      Constructor<?> pcConstructor = pcClass.getConstructor();
      return (WildcardSelectorResolver) pcConstructor.newInstance();
    }
    catch (ClassNotFoundException cnfe)
    {
      log.error("Exception caught", cnfe);
      throw new ParameterException("Can't find wildcard selector resolver class " + wsResolver, cnfe);
    }
    catch (NoSuchMethodException nsme)
    {
      log.error("Exception caught", nsme);
      throw new ParameterException("Wildcard selector resolver class " + wsResolver + " should implement empty constructor", nsme);
    }
    catch (Exception e)
    {
      log.error("Exception caught", e);
      throw new ParameterException("Can't instantiate wildcard selector resolver class " + wsResolver, e);
    }
  }

  /**
   * Creates array of ServiceNameResolver objects for given array
   * followed by the resolvers specified in command line arguments
   * followed by the resolvers hard-coded in this class
   */
  private ServiceNameResolver[] prepareServiceNameResolvers(ServiceNameResolver[] passedResolvers)
  {
    ServiceNameResolver[] prs = passedResolvers == null ? new ServiceNameResolver[0] : passedResolvers;
    ArrayList<ServiceNameResolver> crs = new ArrayList<ServiceNameResolver>();

    String vmpResolvers = System.getProperty("metafactory.service.name.resolvers", null);
    if (vmpResolvers != null)
    {
      String [] parts = vmpResolvers.split(",");
      instantiateServiceNameResolvers(parts, crs, false);
    }

    instantiateServiceNameResolvers(predefinedServiceNameResolvers, crs, true);

    // Passed resolvers are copied first and so take priority, because getParameterCreatorId stops
    // at the first non-null answer. Example: two passed resolvers and one loaded resolver give
    // length 3, with the loaded one at index 2.
    ServiceNameResolver[] resolvers = new ServiceNameResolver[prs.length + crs.size()];

    for (int i = 0; i < prs.length; i++)
    {
      resolvers[i] = prs[i];
    }

    for (int i = 0; i < crs.size(); i++)
    {
      resolvers[i + prs.length] = crs.get(i);
    }

    return resolvers;
  }

  /**
   * Each name is loaded on its own, so one failure does not stop the rest, and the method never
   * throws. A missing predefined class is logged only at debug level.
   */
  private void instantiateServiceNameResolvers(String[] resolverClasses, List<ServiceNameResolver> l, boolean predefinedFlag)
  {
    for (int i = 0; i < resolverClasses.length; i++)
    {
      ServiceNameResolver snr = null;
      try
      {
        Class<?> pcClass = Class.forName(resolverClasses[i]);
        Constructor<?> pcConstructor = pcClass.getConstructor();
        snr = (ServiceNameResolver) pcConstructor.newInstance();
        l.add(snr);
      }
      catch (ClassNotFoundException cnfe)
      {
        if (predefinedFlag)
        {
          if (log.isDebugEnabled()) log.debug("Can't find predefined service name resolver class " + resolverClasses[i]);
        }
        else
          log.error("Can't find predefined service name resolver class " + resolverClasses[i], cnfe);
      }
      catch (NoSuchMethodException nsme)
      {
        log.error("Service name resolver class " + resolverClasses[i] + " should implement empty constructor", nsme);
      }
      catch (Exception e)
      {
        log.error("Can't instantiate service name resolver class " + resolverClasses[i], e);
      }
    }
  }

  /**
   * Passing null turns composite routing off for later requests.
   */
  public void setCompositeParameterCreator(CompositeParameterCreator compositeParameterCreator)
  {
    this.compositeParameterCreator = compositeParameterCreator;
  }

  public void setWildcardSelectorResolver(WildcardSelectorResolver wildcardSelectorResolver)
  {
    this.wildcardSelectorResolver = wildcardSelectorResolver;
  }
}
