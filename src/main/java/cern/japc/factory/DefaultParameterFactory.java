/*
 * Routes parameter creation to a concrete ParameterFactory chosen by device name. Each
 * newParameterImpl looks the device up in PARAMETER_MAP to get a factory id, using RDA for
 * unlisted devices, then takes that factory from PARAMETER_FACTORY_MAP and delegates to it. Both
 * maps are filled once at class initialization, and a factory that fails to instantiate is left
 * out.
 */
package cern.japc.factory;

import cern.japc.ParameterDescriptor;
import cern.japc.ParameterException;
import cern.japc.ValueDescriptor;
import cern.japc.spi.ParameterUrl;
import cern.japc.spi.factory.InternalParameterCharacteristics;
import cern.japc.transaction.TransactionalParameter;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds a right JAPC implementation for a parameter. It uses a fixed mapping of device names to JAPC families and
 * falls back to the RDA family for all other devices.
 *
 */
class DefaultParameterFactory extends ParameterFactory {

    private static final Logger log = LoggerFactory.getLogger(DefaultParameterFactory.class);

    /**
     * These maps must stay below log: putFactory logs on failure, and a null log at that point
     * would throw from the catch and fail class initialization.
     */
    private static final Map PARAMETER_FACTORY_MAP = initializeParameterFactoryMap();
    private static final Map PARAMETER_MAP = initializeParameterMap();

    private static final String DEFAULT_FACTORY_ID = "RDA";

    @Override
    protected TransactionalParameter newParameterImpl(ParameterUrl parameterUrl,
            ParameterDescriptor parameterDescriptor, ValueDescriptor valueDescriptor) throws ParameterException {

        String device = parameterUrl.getDeviceName();

        // For example, BLMI_TI8 gives JMS, while a device not in the map gives null and falls back
        // to RDA.
        String factoryId = (String) PARAMETER_MAP.get(device);
        if (factoryId == null) {
            factoryId = DEFAULT_FACTORY_ID;
        }

        ParameterFactory factory = (ParameterFactory) PARAMETER_FACTORY_MAP.get(factoryId);
        // The factory is null when its class could not be instantiated in putFactory.
        if (factory == null) {
            throw new ParameterException("No factory found for " + parameterUrl);
        }

        return factory.newParameterImpl(parameterUrl, parameterDescriptor, valueDescriptor);
    }

    /**
     * Same routing as the three-argument overload, but the characteristics are passed on to the
     * chosen factory.
     */
    @Override
    protected TransactionalParameter newParameterImpl(ParameterUrl parameterUrl,
            ParameterDescriptor parameterDescriptor, ValueDescriptor valueDescriptor,
            InternalParameterCharacteristics parameterCharacteristics) throws ParameterException {

        String device = parameterUrl.getDeviceName();

        String factoryId = (String) PARAMETER_MAP.get(device);
        if (factoryId == null) {
            factoryId = DEFAULT_FACTORY_ID;
        }

        ParameterFactory factory = (ParameterFactory) PARAMETER_FACTORY_MAP.get(factoryId);
        if (factory == null) {
            throw new ParameterException("No factory found for " + parameterUrl);
        }

        return factory.newParameterImpl(parameterUrl, parameterDescriptor, valueDescriptor, parameterCharacteristics);
    }

    @SuppressWarnings("unchecked")
    private static Map initializeParameterFactoryMap() {
        Map map = new HashMap();
        putFactory(map, "JMS", "cern.macsy.japc.concentration.client.TI8ParameterFactory");
        putFactory(map, "RDA", "cern.japc.ext.cmwrda.RDAParameterFactory");
        return map;
    }

    // Puts a factory in the map; factories that can not be instantiated are skipped.
    @SuppressWarnings("unchecked")
    private static void putFactory(Map map, String key, String factoryClassname) {
        // Catching Throwable also absorbs Errors raised while creating the instance, so one
        // unavailable factory leaves only its id unmapped and the failure is visible only at debug
        // level.
        try {
            map.put(key, newInstance(factoryClassname));
        } catch (Throwable e) {
            log.debug("Exception caught", e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map initializeParameterMap() {
        Map map = new HashMap();
        map.put("BLMI_TI8", "JMS");
        map.put("BPMI_TI8", "JMS");
        return map;
    }
}
