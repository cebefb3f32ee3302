package com.telviro.jetty;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.channels.FileChannel;

/**
 * Redirects the System streams to additional log files while still
 * writing to the original streams.
 */

public class RedirectionLogger
{
    /**
     * Captured when the class loads, before any redirection, so resetStdOutAndErr can restore the
     * real console streams.
     */
    public static final PrintStream stdErrBackup = System.err;

    public static final PrintStream stdOutBackup = System.out;

    public static final String STARTUP_LOG_FILE_NAME_ROOT = "TelviRo.webserver";

    public static final String STARTUP_LOG_FILE_NAME_OUT_SUFFIX = ".out.log";

    public static final String STARTUP_LOG_FILE_NAME_ERR_SUFFIX = ".err.log";

    public String getLogDir()
    {
        return System.getProperty("ape.log.directory");
    }

    public String getRootFileName()
    {
        return STARTUP_LOG_FILE_NAME_ROOT;
    }

    protected void redirectSystemStreamsToLog()
    {
        String logDir = getLogDir();

        StringBuilder rootPath = new StringBuilder();

        if (logDir != null && logDir.length() > 0)
        {
            // A separator is appended only when the directory lacks a trailing separator; "logs"
            // becomes "logs" + separator + "TelviRo.webserver.out.log".
            if (logDir.charAt(logDir.length() - 1) != '\\' && logDir.charAt(logDir.length() - 1) != '/')
            {
                rootPath.append(logDir);
                rootPath.append(File.separatorChar);
            }
            else
            {
                rootPath.append(logDir);
            }
        }
        // else the log files are created relative to the working directory

        rootPath.append(getRootFileName());
        try
        {
            // If the file cannot be opened, System.out stays unchanged and only the message is
            // printed; stderr redirection is still attempted.
            FileOutputStream fileStream = new FileOutputStream(rootPath.toString() + STARTUP_LOG_FILE_NAME_OUT_SUFFIX);
            PrintStream out = new PrintStream(fileStream);
            PrintStream tee = new TeeStream(System.out, out, fileStream.getChannel());
            System.setOut(tee);
        }
        catch (FileNotFoundException e)
        {
            System.out.print(e.getMessage());
        }

        // capture errors to file
        try
        {
            FileOutputStream fileStream = new FileOutputStream(rootPath.toString() + STARTUP_LOG_FILE_NAME_ERR_SUFFIX);
            PrintStream out = new PrintStream(fileStream);
            PrintStream tee = new TeeStream(System.err, out, fileStream.getChannel());
            System.setErr(tee);
        }
        catch (FileNotFoundException e)
        {
            // Errors go to stdout, which by now may already be the tee, so the message can reach
            // the out log.
            System.out.print(e.getMessage());
        }
    }

    /**
     * Return back the stdout and stderr to original system streams, and close the log files
     */
    public static void resetStdOutAndErr()
    {
        PrintStream out = System.out;
        PrintStream err = System.err;
        System.setOut(stdOutBackup);
        System.setErr(stdErrBackup);
        if (out instanceof TeeStream)
        {
            out.close();
        }
        if (err instanceof TeeStream)
        {
            err.close();
        }
    }

    /**
     * This class can act as System.out or System.err streams, by writing both to the System "default" stream (stdout/stderr) 
     * and the configured stream specified by the user (file or other location). 
     * Writing to the file stops once the file reaches the maximum size.
     */
    public static class TeeStream extends PrintStream
    {
        private PrintStream out;

        private FileChannel fileChannel;

        private long maxFileSize = 10000000;

        public TeeStream(PrintStream console, PrintStream file, FileChannel fileChannel)
        {
            // The console is the PrintStream's own target, so super calls reach the console and
            // the file stream is written separately.
            super(console);
            this.out = file;
            this.fileChannel = fileChannel;
        }

        public long getMaxFileSize()
        {
            return maxFileSize;
        }

        public void setMaxFileSize(long maxFileSize)
        {
            this.maxFileSize = maxFileSize;
        }

        @Override
        public void write(byte[] buf, int off, int len)
        {
            try
            {
                super.write(buf, off, len);
                // The channel position is read before each write, so one large write can push the
                // file past maxFileSize. After that, output reaches only the console.
                if (fileChannel.position() < maxFileSize)
                {
                    out.write(buf, off, len);
                }
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void write(int b)
        {
            write(new byte[] {(byte) b}, 0, 1);
        }

        @Override
        public void flush()
        {
            super.flush();
            out.flush();
        }

        /**
         * Closes the log file only; the console stays open for the streams that reset restores.
         */
        @Override
        public void close()
        {
            flush();
            out.close();
        }
    }
}
