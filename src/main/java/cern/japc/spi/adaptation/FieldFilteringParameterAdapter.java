package cern.japc.spi.adaptation;

import cern.japc.AcquiredParameterValue;
import cern.japc.MapDescriptor;
import cern.japc.MapParameterValue;
import cern.japc.ParameterException;
import cern.japc.ParameterValue;
import cern.japc.Parameters;
import cern.japc.SimpleDescriptor;
import cern.japc.SimpleParameterValue;
import cern.japc.factory.ParameterValueFactory;
import cern.japc.spi.AcquiredParameterValueImpl;
import cern.japc.transaction.TransactionalParameter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adapts a Parameter whose value is a {@link MapParameterValue} to a Parameter exposing only the value of one of its
 * fields.
 * <p>
 * Received values are reduced to the {@link SimpleParameterValue} of the given field; values sent are wrapped into a
 * {@link MapParameterValue} containing only the given field. This class can be used like this:
 * <p>
 *
 * <pre>
 * // Namings
 * final String fullParameterName = &quot;device.property&quot;;
 * final String fieldParameterName = &quot;device.property#field1&quot;;
 * // Get the full Parameter
 * Parameter fullParam = ParameterFactory.newInstance().newParameter(fullParameterName);
 * // Create the field Parameter
 * FieldFilteringParameterAdapter paramField1 = new FieldFilteringParameterAdapter((TransactionalParameter) fullParam,
 *         fieldParameterName, &quot;field1&quot;, SimpleDescriptor.DOUBLE);
 * </pre>
 *
 * <p>
 * The instance delegates all the calls to the adapted Parameter with the corresponding transformations in the values
 * and descriptors.
 */
public class FieldFilteringParameterAdapter extends AdapterParameter {

    private static final Logger LOGGER = LoggerFactory.getLogger(FieldFilteringParameterAdapter.class);

    /**
     * Create the field Parameter.
     *
     * @param adaptedParameter The full parameter whose value contains the field fieldName
     * @param parameterNameWithField The parameter name with its field, for example
     *            &quot;device.property#field1&quot;
     * @param fieldName The field name to be extracted, for example &quot;field1&quot;
     * @param valueDescriptor The {@link SimpleDescriptor} for the field Parameter value.
     */
    public FieldFilteringParameterAdapter(final TransactionalParameter adaptedParameter,
            final String parameterNameWithField, final String fieldName, final SimpleDescriptor valueDescriptor) {
        // The same adaptedParameter is used for both reading and writing.
        this(parameterNameWithField, valueDescriptor, adaptedParameter, new ValueReceivedAdapter(parameterNameWithField,
                fieldName), adaptedParameter, new ValueSentAdapter(fieldName));
    }

    /**
     * @param parameterName the name of this Parameter
     * @param valueDescriptor the {@link SimpleDescriptor} for this Parameter. Must match the Parameter with field="fieldName".
     * @param adaptedParameterForRead the Parameter to be used to read values
     * @param valueReceivedAdapter the AcquiredParameterValueAdapter for transforming received Values matching the given
     *            field
     * @param adaptedParameterForWrite the Parameter to be used for writing values
     * @param valueSentAdapter the ParameterValueSentAdapter for adapting the value sent to the device matching the given
     *            field
     */
    protected FieldFilteringParameterAdapter(final String parameterName, final SimpleDescriptor valueDescriptor,
            final TransactionalParameter adaptedParameterForRead,
            final AcquiredParameterValueAdapter valueReceivedAdapter,
            final TransactionalParameter adaptedParameterForWrite, final ParameterValueSentAdapter valueSentAdapter) {
        super(parameterName, adaptedParameterForRead, valueReceivedAdapter, adaptedParameterForWrite, valueSentAdapter);
        setValueDescriptor(valueDescriptor);
    }

    /**
     * Transforms a received {@link MapParameterValue} for the full Parameter to a {@link SimpleParameterValue} for the
     * field Parameter
     */
    static class ValueReceivedAdapter extends AbstractAcquiredParameterValueAdapter {
        private final String fieldName;

        public ValueReceivedAdapter(final String parameterNameWithField, final String fieldName) {
            super(parameterNameWithField);
            // Only parameterNameWithField must contain a field, for example
            // "device.property#field1". fieldName is not checked against it.
            if (!Parameters.hasFieldName(parameterNameWithField)) {
                throw new IllegalArgumentException("parameterNameWithField must contain a field: "
                        + parameterNameWithField);
            }
            this.fieldName = fieldName;
        }

        @Override
        public AcquiredParameterValue adaptValueReceived(final AcquiredParameterValue valueToAdapt)
                throws ParameterException {
            // Do the same as the base class first, then fix the descriptor
            final AcquiredParameterValueImpl apv = (AcquiredParameterValueImpl) super.adaptValueReceived(valueToAdapt);
            // A received descriptor that is not a MapDescriptor throws a ClassCastException. A
            // null descriptor leaves the one set by the base class unchanged.
            final MapDescriptor mapDescriptor = (MapDescriptor) valueToAdapt.getDescriptor();
            if (mapDescriptor != null) {
                apv.setDescriptor(mapDescriptor.get(fieldName));
            }
            return apv;
        }

        @Override
        protected ParameterValue adaptValueReceivedImpl(ParameterValue valueToAdapt) throws ParameterException {
            if (valueToAdapt instanceof MapParameterValue) {
                // A missing field is a checked ParameterException, because it depends on the
                // received data. A value of the wrong type is an IllegalArgumentException instead.
                SimpleParameterValue spv = ((MapParameterValue) valueToAdapt).get(fieldName);
                if (spv == null) {
                    throw new ParameterException("Field '" + fieldName + "' doesn't exist in the value of "
                            + Parameters.extractParameterName(getParameterName()));
                }
                return spv;
            } else {
                throw new IllegalArgumentException("valueToAdapt should be of type MapParameterValue, but is "
                        + valueToAdapt.getClass());
            }
        }
    }

    /**
     * Adapts a {@link ParameterValue} sent to the field Parameter to a {@link MapParameterValue} for the full
     * Parameter
     */
    static class ValueSentAdapter implements ParameterValueSentAdapter {
        private final String fieldName;

        ValueSentAdapter(String fieldName) {
            this.fieldName = fieldName;
        }

        @Override
        public ParameterValue adaptValueSent(ParameterValue valueSent) {
            // A simple value becomes a map with the single entry fieldName -> value, since the
            // full parameter expects a map.
            if (valueSent instanceof SimpleParameterValue) {
                // Wrap in a MapParameterValue with fieldName
                return ParameterValueFactory.newParameterValue(new String[] { fieldName },
                        new SimpleParameterValue[] { (SimpleParameterValue) valueSent });
            } else if (valueSent instanceof MapParameterValue) {
                // Extract the value for the given fieldName
                MapParameterValue mpv = (MapParameterValue) valueSent;
                SimpleParameterValue spv = mpv.get(fieldName);
                if (spv == null) {
                    throw new IllegalArgumentException("MapParameterValue without fieldName '" + fieldName + "': "
                            + valueSent);
                }
                // The get above found fieldName, so a single name here can only be fieldName. The
                // same instance is returned without a copy.
                if (mpv.getNames().length == 1) {
                    // Only the given fieldName, no need to reconstruct it
                    return valueSent;
                } else {
                    // Other names besides fieldName: only extract the value for the given fieldName and ignore the
                    // rest.
                    LOGGER.info("MapParameterValue contains more than one fieldName, extracting value for '"
                            + fieldName + "', ignoring the other fields: " + valueSent);
                    // Only fieldName is sent. Any other fields in the given map are dropped, not
                    // written.
                    return ParameterValueFactory.newParameterValue(new String[] { fieldName },
                            new SimpleParameterValue[] { spv });
                }
            } else {
                // A null valueSent also reaches this branch and fails on getClass() with a
                // NullPointerException.
                throw new IllegalArgumentException(
                        "Wrong value type: should be SimpleParameterValue or MapParameterValue, but is "
                                + valueSent.getClass());
            }
        }
    }

}
