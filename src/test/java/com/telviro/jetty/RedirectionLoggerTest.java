/*
 * Checks that RedirectionLogger copies System.out and System.err both to the console and to
 * per-stream files in the folder named by ape.log.directory. Before each test the console streams
 * are swapped for in-memory ones, so what reaches the console can be asserted; after each test the
 * property is cleared and the original streams must be back in place. The read helper is shared
 * with JettyMainTest.
 */
package com.telviro.jetty;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RedirectionLoggerTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final ByteArrayOutputStream console = new ByteArrayOutputStream();

    private final ByteArrayOutputStream errConsole = new ByteArrayOutputStream();

    private final PrintStream consoleStream = new PrintStream(console, true);

    private final PrintStream errConsoleStream = new PrintStream(errConsole, true);

    @Before
    public void captureConsole()
    {
        System.setOut(consoleStream);
        System.setErr(errConsoleStream);
    }

    @After
    public void reset()
    {
        System.clearProperty("ape.log.directory");
        RedirectionLogger.resetStdOutAndErr();
        // Expects the reset to reinstall exactly the stream objects that RedirectionLogger kept as
        // backups.
        assertSame(RedirectionLogger.stdOutBackup, System.out);
        assertSame(RedirectionLogger.stdErrBackup, System.err);
    }

    static String read(File file) throws Exception
    {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    private File redirectInto(File dir)
    {
        System.setProperty("ape.log.directory", dir.getPath());
        new RedirectionLogger().redirectSystemStreamsToLog();
        return dir;
    }

    @Test
    public void streamsReachConsoleAndFilesInsideTheLogFolder() throws Exception
    {
        File dir = redirectInto(folder.getRoot());
        System.out.println("to out");
        System.out.write('!');
        System.err.println("to err");
        // The single byte from write('!') has no line ending after it, yet it must already be in
        // the file when the file is read.
        assertEquals("to out" + System.lineSeparator() + "!", read(new File(dir, "TelviRo.webserver.out.log")));
        assertEquals("to err" + System.lineSeparator(), read(new File(dir, "TelviRo.webserver.err.log")));
        assertTrue(console.toString().contains("to out"));
        assertTrue(errConsole.toString().contains("to err"));
    }

    @Test
    public void fileStopsAtMaxSizeWhileConsoleGoesOn() throws Exception
    {
        File dir = redirectInto(folder.getRoot());
        ((RedirectionLogger.TeeStream) System.out).setMaxFileSize(3);
        System.out.println("first");
        System.out.println("second");
        assertFalse(read(new File(dir, "TelviRo.webserver.out.log")).contains("second"));
        assertTrue(console.toString().contains("second"));
    }

    @Test
    public void resetClosesTheLogFilesButNotTheConsole() throws Exception
    {
        File dir = redirectInto(folder.getRoot());
        PrintStream tee = System.out;
        RedirectionLogger.resetStdOutAndErr();
        System.setErr(errConsoleStream);
        tee.println("after reset");
        // The file stays empty because the reset closes its stream, while the tee keeps writing to
        // the console.
        assertEquals("", read(new File(dir, "TelviRo.webserver.out.log")));
        assertTrue(console.toString().contains("after reset"));
    }

    @Test
    public void missingFolderLeavesStreamsAsTheyWere()
    {
        // With no such folder, the redirection is expected to leave both streams untouched.
        redirectInto(new File(folder.getRoot(), "missing"));
        assertSame(consoleStream, System.out);
        assertSame(errConsoleStream, System.err);
    }
}
