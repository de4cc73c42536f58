/*
 * Turns a list of acquisitions, each holding a map of named fields, into one map value of parallel
 * arrays with one slot per acquisition. It also holds small enums that convert between text codes
 * and values. toScalarMapParameterValue walks the list in order and hands each field to
 * addValueToArray. That helper skips array values, creates a typed array through getType the first
 * time a field is seen, and writes the value at the acquisition's index. The same index receives
 * each header's cycle stamp, acquisition stamp and selector id. The per-call map from field name
 * to array is the only state these helpers share; nothing is kept between calls.
 */
package cern.accdm.timeseries.access.domain.utils;

import cern.japc.AcquiredParameterValue;
import cern.japc.MapParameterValue;
import cern.japc.SimpleParameterValue;
import cern.japc.ValueHeader;
import cern.japc.ValueType;
import cern.japc.factory.ParameterValueFactory;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParameterValueUtils {
    
    public static enum TimestampType {
        A, // acquisition
        C // cycle
    }
    
    public static enum SortOrder {
        ASC, DESC
    }
    
    /**
     * Each constant prints its Java type name through toString, and create maps that same text
     * back, so create(t.toString()) returns t for every one of the nineteen constants.
     */
    public static enum JavaDataType {
        
        DOUBLE("double"),
        STRING("String"),
        BOOLEAN("boolean"),
        STRING_ARRAY("String[]"),
        BOOLEAN_ARRAY("boolean[]"),
        FLOAT("float"),
        INT("int"),
        LONG("long"),
        SHORT("short"),
        INT_ARRAY("int[]"),
        LONG_ARRAY("long[]"),
        SHORT_ARRAY("short[]"),
        FLOAT_ARRAY("float[]"),
        DOUBLE_ARRAY("double[]"),
        DOUBLE_MATRIX("double[][]"),
        FLOAT_MATRIX("float[][]"),
        INT_MATRIX("int[][]"),
        LONG_MATRIX("long[][]"),
        SHORT_MATRIX("short[][]");
        
        private String javaDataTypeName;
        
        private JavaDataType(String javaDataTypeName) {
            this.javaDataTypeName = javaDataTypeName;
        }
        
        /**
         * Matching is exact and case-sensitive, so "Double" or "double []" reaches the default and
         * throws RuntimeException; a null argument makes the string switch throw
         * NullPointerException.
         */
        public static JavaDataType create(String type) {
            switch(type) {
                case "String" :
                    return STRING;
                    
                case "boolean" :
                    return BOOLEAN;
                    
                case "String[]" :
                    return STRING_ARRAY;
                    
                case "boolean[]" :
                    return BOOLEAN_ARRAY;
                    
                case "double" :
                    return DOUBLE;
                    
                case "float" :
                    return FLOAT;

                case "int" :
                    return INT;
                    
                case "long" :
                    return LONG;
                    
                case "short" :
                    return SHORT;
                    
                case "int[]" :
                    return INT_ARRAY;
                    
                case "long[]" :
                    return LONG_ARRAY;
                    
                case "short[]" :
                    return SHORT_ARRAY;
                    
                case "float[]" :
                    return FLOAT_ARRAY;
                    
                case "double[]" :
                    return DOUBLE_ARRAY;
                    
                case "double[][]" :
                    return DOUBLE_MATRIX;
                    
                case "float[][]" :
                    return FLOAT_MATRIX;
                    
                case "int[][]" :
                    return INT_MATRIX;
                    
                case "long[][]" :
                    return LONG_MATRIX;
                    
                case "short[][]" :
                    return SHORT_MATRIX;
                    
                default : throw new RuntimeException("Unknown type: " + type);
            }
        }
        
        @Override
        public String toString() {
            return javaDataTypeName;
        }
    }
    
    public static enum DBBoolean {
        TRUE("T"), FALSE("F");
        
        private String textBoolean;
        
        private DBBoolean(String textBoolean) {
            this.textBoolean = textBoolean;
        }
        
        @Override
        public String toString() {
            return this.textBoolean;
        }
        
        /**
         * Only the exact upper-case letters are accepted; "t" or "true" throw RuntimeException,
         * and null throws NullPointerException from the switch.
         */
        public static DBBoolean create(String textBoolean) {
            switch(textBoolean) {
                case "T" : return TRUE;
                case "F" : return FALSE;
                default: throw new RuntimeException("Unknown boolean type: " + textBoolean);
            }
        }
        
        public static DBBoolean create(boolean bool) {
            return bool ? DBBoolean.TRUE : DBBoolean.FALSE;
        }
        
        public boolean toBoolean() {
            switch(this) {
                case TRUE : return true;
                case FALSE : return false;
                default : throw new RuntimeException("Unknown boolean type: " + this);
            }
        }
        
        public static boolean toBoolean(String textBoolean) {
            return create(textBoolean).toBoolean();
        }
    }
    
    /**
     * Field names for the header arrays in the result; they are stored before the data fields, so
     * a data field with one of these names replaces the header array.
     */
    public static final String FIELD_CYCLE_STAMPS = "_cycleStamps";
    public static final String FIELD_ACQ_STAMPS = "_acqStamps";
    public static final String FIELD_SELECTORS = "_selectors";
    
    /**
     * Transforms a collection of {@code AcquiredParameterValue} into a single {@code MapParameterValue}
     * by collating the single values.
     * @param values a collection of {@code AcquiredParameterValue} 
     * @return a {@code MapParameterValue}, or {@code null} if the collection is empty
     */
    public static MapParameterValue toScalarMapParameterValue(List<AcquiredParameterValue> values) {
        // An empty list yields null rather than a map with empty arrays, so callers must check for
        // null.
        if (values.isEmpty()) {
            return null;
        }
        
        Map<String, Object> fieldValuesMap = new HashMap<>();
        // Every array has the list's length and shares its index, so slot i in each array belongs
        // to the i-th acquisition.
        long[] cycleStamps = new long[values.size()];
        long[] acqStamps = new long[values.size()];
        String[] selectors = new String[values.size()];
        
        for (int i = 0; i < values.size(); i++) {
            // Each value must be a map value; any other kind fails this cast with
            // ClassCastException.
            MapParameterValue mapValue = (MapParameterValue)values.get(i).getValue();
            for (String field : mapValue.getNames()) {
                // An acquisition that lacks a field leaves that slot at the array default; with
                // three acquisitions where only the first and third carry a double x, x becomes
                // {x0, 0.0, x2}.
                addValueToArray(field, fieldValuesMap, mapValue.get(field), values.size(), i);
            }
            
            ValueHeader header = values.get(i).getHeader();
            cycleStamps[i] = header.getCycleStampMillis();
            acqStamps[i] = header.getAcqStampMillis();
            selectors[i] = header.getSelector().getId();
        }

        Map<String, SimpleParameterValue> namesAndValues = new HashMap<>();
        namesAndValues.put(FIELD_CYCLE_STAMPS, ParameterValueFactory.newParameterValue(cycleStamps));
        namesAndValues.put(FIELD_ACQ_STAMPS, ParameterValueFactory.newParameterValue(acqStamps));
        namesAndValues.put(FIELD_SELECTORS, ParameterValueFactory.newParameterValue(selectors));
        
        for (Map.Entry<String, Object> entry : fieldValuesMap.entrySet()) {
            namesAndValues.put(entry.getKey(), ParameterValueFactory.newParameterValue(entry.getValue()));
        }
        
        return ParameterValueFactory.newParameterValue(namesAndValues);
    }
    
    /**
     * Stores one field's scalar at valueIndex in that field's array, sized to the full acquisition
     * count when first created; a null field and array-typed values are ignored, but a scalar
     * whose content is null is rejected.
     */
    private static void addValueToArray(String fieldName, Map<String, Object> fieldValuesMap,
            SimpleParameterValue spv, int parameterValueArrayLength, int valueIndex) {
        
        if (spv == null) {
            return;
        }
        
        ValueType valueType = spv.getValueType();
        // array and 2d array values are skipped
        if (!valueType.isArray() && !valueType.isArray2d()) {
            Object spvValue = spv.getObject();
            
            if (spvValue == null) {
                throw new IllegalArgumentException("Value of a field '" + fieldName + "' is null");
            }
            
            // The first value seen fixes the element type; Array.set later widens compatible
            // values, such as an int into a double[], but throws IllegalArgumentException for one
            // that cannot widen, such as a double into an int[].
            Object array = fieldValuesMap.get(fieldName);
            if (array == null) {
                Class<?> arrayType = getType(spvValue);
                array = Array.newInstance(arrayType, parameterValueArrayLength);
                fieldValuesMap.put(fieldName, array);
            }
            
            Array.set(array, valueIndex, spvValue);
        }
    }
    
    /**
     * String keeps String, while a wrapper such as Double yields its static TYPE field,
     * double.class, so numbers and booleans go into primitive arrays; a class without a public
     * TYPE field ends in IllegalArgumentException.
     */
    private static Class<?> getType(Object obj) {
        try {
            if (obj instanceof String) {
                return String.class;
            }
            return (Class<?>)obj.getClass().getField("TYPE").get(obj);
        }
        catch(Exception e) {
            throw new IllegalArgumentException("Could not retrieve type of field value: " + obj);
        }
    }
}
