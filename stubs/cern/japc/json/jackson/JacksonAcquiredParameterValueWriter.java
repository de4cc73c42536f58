/*
 * Stand-in for the device-parameter library (JAPC) type cern.japc.json.jackson.JacksonAcquiredParameterValueWriter:
 * writes acquired values to a JSON file through jackson-core. Layout: one array, an object per acquired value,
 *
 *   {"acqStamp": ms, "cycleStamp": ms, "selector": id, "value": {"FIELD": scalar | [array] | [[2-D array]], ...}}
 *
 * I/O failures are thrown as UncheckedIOException.
 */
package cern.japc.json.jackson;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Array;
import java.nio.file.Path;
import java.util.List;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

import cern.japc.AcquiredParameterValue;
import cern.japc.MapParameterValue;
import cern.japc.ParameterValue;
import cern.japc.SimpleParameterValue;
import cern.japc.ValueHeader;

public class JacksonAcquiredParameterValueWriter {

    private final JsonGenerator generator;

    private JacksonAcquiredParameterValueWriter(JsonGenerator generator) {
        this.generator = generator;
    }

    public void write(List<AcquiredParameterValue> values) {
        try {
            generator.writeStartArray();
            for (AcquiredParameterValue value : values) {
                ValueHeader header = value.getHeader();
                generator.writeStartObject();
                generator.writeNumberField("acqStamp", header.getAcqStampMillis());
                generator.writeNumberField("cycleStamp", header.getCycleStampMillis());
                generator.writeStringField("selector", header.getSelector() == null ? null : header.getSelector().getId());
                generator.writeFieldName("value");
                writeValue(value.getValue());
                generator.writeEndObject();
            }
            generator.writeEndArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void close() {
        try {
            generator.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void writeValue(ParameterValue value) throws IOException {
        if (value instanceof MapParameterValue) {
            MapParameterValue map = (MapParameterValue) value;
            generator.writeStartObject();
            for (String name : map.getNames()) {
                generator.writeFieldName(name);
                writeValue(map.get(name));
            }
            generator.writeEndObject();
        } else {
            writeObject(((SimpleParameterValue) value).getObject());
        }
    }

    private void writeObject(Object object) throws IOException {
        if (object.getClass().isArray()) {
            generator.writeStartArray();
            for (int i = 0; i < Array.getLength(object); i++) {
                writeObject(Array.get(object, i));
            }
            generator.writeEndArray();
        } else if (object instanceof Float) {
            generator.writeNumber((Float) object);
        } else if (object instanceof Double) {
            generator.writeNumber((Double) object);
        } else if (object instanceof Number) {
            generator.writeNumber(((Number) object).longValue());
        } else if (object instanceof Boolean) {
            generator.writeBoolean((Boolean) object);
        } else {
            generator.writeString(object.toString());
        }
    }

    public static class JacksonAcquiredParameterValueWriterBuilder {

        private Path path;

        private boolean prettyPrint;

        public JacksonAcquiredParameterValueWriterBuilder usePath(Path path) {
            this.path = path;
            return this;
        }

        public JacksonAcquiredParameterValueWriterBuilder usePrettyPrint(boolean prettyPrint) {
            this.prettyPrint = prettyPrint;
            return this;
        }

        /** Opens (creates or truncates) the file. */
        public JacksonAcquiredParameterValueWriter build() {
            try {
                JsonGenerator generator = new JsonFactory().createGenerator(path.toFile(), JsonEncoding.UTF8);
                if (prettyPrint) {
                    generator.useDefaultPrettyPrinter();
                }
                return new JacksonAcquiredParameterValueWriter(generator);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
