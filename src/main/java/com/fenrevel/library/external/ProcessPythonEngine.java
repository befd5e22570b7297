/*
 * Runs Python scripts as child processes that exchange data through files. Each eval writes the
 * argument string (and, in one overload, a matrix as CSV) to temp files, then starts the
 * interpreter with the script, input, output and data paths as command-line arguments. It waits up
 * to an hour and returns the content of the output file, which the script must write. Timeouts and
 * non-zero exits raise PythonEngineException, with stderr logged as warnings, and every file
 * created is deleted in a finally block whatever the outcome.
 */
package com.fenrevel.library.external;

import com.fenrevel.library.csv.dataaccess.DataSink;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Execute python scripts in a separate process
 *
 */
public final class ProcessPythonEngine implements PythonEngine {

    private static final Logger LOGGER = LoggerFactory.getLogger(PythonEngine.class);

    /**
     * Caps the wait in runProcessTillFinish, in hours.
     */
    private static final int TIMEOUT_HOURS = 1;
    private final String pythonPath;

    public ProcessPythonEngine(String pythonPath) {
        this.pythonPath = pythonPath;
    }

    public ProcessPythonEngine() {
        // A bare command name, resolved through the PATH of the JVM's environment when the process
        // starts.
        this.pythonPath = "python3";
    }

    @Override
    public String evalPath(String scriptPath, String arguments, int numCores) {

        String input = null;
        String output = null;
        try {
            input = storeToTmpFile(arguments);
            // The output path is relative, so the script writes it into the JVM working directory,
            // not the temp directory; if the script never creates it, readString throws
            // IOException, which is wrapped below.
            output = outputUUID();
            // With no matrix, an empty string is still passed as the data-file argument, so the
            // script always gets four arguments after its own path.
            runProcessTillFinish(scriptPath, input, output, "", numCores);
            return Files.readString(Paths.get(output));
        } catch (IOException | InterruptedException e) {
            throw new PythonEngineException(e);
        } finally {
            // cleanUp skips null, so files not yet created when an earlier step threw are left
            // alone.
            cleanUp(input);
            cleanUp(output);
        }
    }

    @Override
    public String evalScript(String script, String arguments, int numCores) {

        String input = null;
        String output = null;
        String tmpPyFile = null;
        try {
            input = storeToTmpFile(arguments);
            output = outputUUID();
            // The interpreter is given a path, not source, so the script text goes to its own temp
            // file with the prefix script-.
            tmpPyFile = storeToTmpFile("script-", script);
            runProcessTillFinish(tmpPyFile, input, output, "", numCores);
            return Files.readString(Paths.get(output));
        } catch (IOException | InterruptedException e) {
            throw new PythonEngineException(e);
        } finally {
            cleanUp(tmpPyFile);
            cleanUp(input);
            cleanUp(output);
        }
    }

    @Override
    public String evalScript(String script, String arguments, double[][] data, int numCores) {
        String inputArgs = null;
        String inputDataPath = null;
        String output = null;
        String tmpPyFile = null;
        try {
            inputArgs = storeToTmpFile(arguments);
            inputDataPath = storeDataToTmpFile(data);
            output = outputUUID();
            tmpPyFile = storeToTmpFile("script-", script);
            // Here the fourth script argument is the CSV path written by storeDataToTmpFile.
            runProcessTillFinish(tmpPyFile, inputArgs, output, inputDataPath, numCores);
            return Files.readString(Paths.get(output));
        } catch (IOException | InterruptedException e) {
            throw new PythonEngineException(e);
        } finally {
            cleanUp(tmpPyFile);
            cleanUp(inputArgs);
            cleanUp(inputDataPath);
            cleanUp(output);
        }
    }

    @Override
    public byte[] evalAsBytes(String scriptPath, String arguments, int numCores) {

        String input = null;
        String output = null;
        try {
            input = storeToTmpFile(arguments);
            output = outputUUID();
            runProcessTillFinish(scriptPath, input, output, "", numCores);
            return Files.readAllBytes(Paths.get(output));
        } catch (IOException | InterruptedException e) {
            throw new PythonEngineException(e);
        } finally {
            cleanUp(input);
            cleanUp(output);
        }
    }

    private void runProcessTillFinish(String scriptFile, String inputFile, String outputFile, String inputDataFile, int numCores) throws IOException, InterruptedException {

        // Argument order is fixed: script, argument file, output file, data file.
        ProcessBuilder processBuilder = new ProcessBuilder(pythonPath, scriptFile, inputFile, outputFile, inputDataFile);

        // Thread limits for common native math libraries are set only when numCores is positive;
        // zero or a negative value leaves the inherited environment unchanged.
        if (numCores > 0) {
            Map<String, String> env = processBuilder.environment();
            env.put("OMP_NUM_THREADS", Integer.toString(numCores));
            env.put("MKL_NUM_THREADS", Integer.toString(numCores));
            env.put("OPENBLAS_NUM_THREADS", Integer.toString(numCores));
            env.put("BLIS_NUM_THREADS", Integer.toString(numCores));
            env.put("TF_NUM_INTEROP_THREADS", Integer.toString(numCores));
            env.put("TF_NUM_INTRAOP_THREADS", Integer.toString(numCores));
        }

        Process process = processBuilder.start();

        // Stdout and stderr are drained on their own threads while waiting, so a chatty script
        // cannot block on a full pipe.
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        Thread outReader = drain(process.getInputStream(), null);
        Thread errReader = drain(process.getErrorStream(), errors);
        if (!process.waitFor(TIMEOUT_HOURS, TimeUnit.HOURS)) {
            throw new PythonEngineException("Python process timeout reached");
        }
        // Joining the readers after exit makes sure all of stderr is in the buffer before it is
        // logged, and that every stdout line is logged before returning.
        outReader.join();
        errReader.join();
        int exitCode = process.exitValue();
        if (exitCode != 0) {
            // Captured stderr is logged only on failure; after a successful run it is discarded.
            warn(new ByteArrayInputStream(errors.toByteArray()));
            throw new PythonEngineException("Python Script error " + exitCode);
        }

    }

    /**
     * Starts a daemon reader that logs the stream line by line at info level when copy is null,
     * and otherwise copies the raw bytes into copy; as a daemon it cannot keep the JVM alive.
     */
    private Thread drain(InputStream stream, OutputStream copy) {
        Thread reader = new Thread(() -> {
            try {
                if (copy == null) {
                    log(stream);
                } else {
                    stream.transferTo(copy);
                }
            } catch (IOException e) {
                LOGGER.warn("Failed to read python process output", e);
            }
        });
        reader.setDaemon(true);
        reader.start();
        return reader;
    }

    private void warn(InputStream stream) throws IOException {
        InputStreamReader isr = new InputStreamReader(stream);
        BufferedReader rdr = new BufferedReader(isr);
        String line;
        while ((line = rdr.readLine()) != null) {
            LOGGER.warn(line);
        }
    }

    private void log(InputStream stream) throws IOException {
        InputStreamReader isr = new InputStreamReader(stream);
        BufferedReader rdr = new BufferedReader(isr);
        String line;
        while ((line = rdr.readLine()) != null) {
            LOGGER.info(line);
        }
    }

    private String storeToTmpFile(String prefix, String args) throws IOException {
        File tmpFile = File.createTempFile(prefix, null);
        // REPLACE_EXISTING is needed because createTempFile has already made an empty file at this
        // path; getBytes uses the platform default charset.
        Files.copy(new ByteArrayInputStream(args.getBytes()), tmpFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return tmpFile.getPath();
    }

    private String storeToTmpFile(String args) throws IOException {
        return storeToTmpFile("in-", args);
    }

    /**
     * Writes one CSV line per row with no header, e.g. {{1,2},{3,4}} becomes "1.0,2.0\n3.0,4.0\n";
     * every row needs at least one element since data[i][0] is read unconditionally, and empty
     * data gives an empty file.
     */
    private String storeDataToTmpFile(double[][] data) throws IOException {
        File tmpFile = File.createTempFile("in-", null);

        DataSink sink = DataSink.writingToPath(tmpFile.toPath());
        try (BufferedWriter writer = sink.newBufferedWriter()) {
            for (int i = 0; i < data.length; i++) {
                writer.write(Double.toString(data[i][0]));
                for (int j = 1; j < data[i].length; j++) {
                    writer.write(',');
                    writer.write(Double.toString(data[i][j]));
                }
                writer.write('\n');
            }
        }
        return tmpFile.getPath();
    }

    private String outputUUID() {
        return "out-" + UUID.randomUUID().toString();
    }

    /**
     * The result of delete is ignored, so a file that was never written is not an error.
     */
    private void cleanUp(String file) {
        if (file != null) {
            new File(file).delete();
        }
    }
}
