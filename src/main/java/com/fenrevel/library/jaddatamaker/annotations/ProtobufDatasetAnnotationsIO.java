/*
 * Reads annotations by parsing a protobuf message from a stream and writes them by serialising the
 * wrapped message to a new output stream from a sink. Map-based DataAnnotations are converted to
 * the protobuf form before they are written.
 */
package com.fenrevel.library.jaddatamaker.annotations;

import com.fenrevel.library.csv.dataaccess.DataSink;
import com.fenrevel.library.datavec.annotations.DatasetAnnotations;
import com.fenrevel.library.jaddatamaker.annotations.proto.DatasetAnnotationsProto;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ProtobufDatasetAnnotationsIO {

    public static ProtobufDatasetAnnotations fromInputStream(InputStream in) throws IOException {
        return new ProtobufDatasetAnnotations(DatasetAnnotationsProto.parseFrom(in));
    }

    public static void writeToSink(DataSink sink, ProtobufDatasetAnnotations annotations) throws IOException {
        OutputStream output = sink.newOutputStream();
        // The stream is closed in finally, so it is released even when writing or flushing throws.
        try {
            annotations.proto().writeTo(output);
            output.flush();
        } finally {
            output.close();
        }
    }

    public static void writeToSink(DataSink sink, DatasetAnnotations annotations) throws IOException {
        // Dispatches on the runtime class.
        if (annotations instanceof ProtobufDatasetAnnotations proto) {
            writeToSink(sink, proto);
        } else if (annotations instanceof DataAnnotations old) {
            ProtobufDatasetAnnotations annotationsProto = ProtobufDatasetAnnotations.from(old);
            writeToSink(sink, annotationsProto);
        }
    }
}
