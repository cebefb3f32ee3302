/*
 * Starts the server through JettyMain.main on a free port with a temporary web app folder, fetches
 * a static page over HTTP, then checks the out and err log files written into the temporary
 * folder. The port, web app folder and log folder reach the startup code only as system
 * properties, so they are set before main runs.
 */
package com.telviro.jetty;

import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JettyMainTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void reset()
    {
        RedirectionLogger.resetStdOutAndErr();
    }

    @Test
    public void servesWebAppsAndLogsStartup() throws Exception
    {
        int port;
        // Binding to port 0 lets the system choose a free port; the socket closes at once so the
        // server can bind that number.
        try (ServerSocket socket = new ServerSocket(0))
        {
            port = socket.getLocalPort();
        }
        File webapp = folder.newFolder("webapps", "demo");
        Files.write(new File(webapp, "index.html").toPath(), "hello demo".getBytes("UTF-8"));
        System.setProperty("jetty.port", String.valueOf(port));
        System.setProperty("jetty.webapps", webapp.getParent());
        System.setProperty("ape.log.directory", folder.getRoot().getPath());

        JettyMain.main(new String[] {"etc/jetty.xml"});

        try (InputStream in = new URL("http://localhost:" + port + "/demo/index.html").openStream())
        {
            assertEquals("hello demo", new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
        File outLog = new File(folder.getRoot(), "TelviRo.webserver.out.log");
        assertTrue(RedirectionLoggerTest.read(outLog).contains("Started SelectChannelConnector@0.0.0.0:" + port));

        // A second call with no arguments is expected to write a repository selector notice to the
        // err log.
        JettyMain.main(new String[0]);
        File errLog = new File(folder.getRoot(), "TelviRo.webserver.err.log");
        assertTrue(RedirectionLoggerTest.read(errLog).contains("Preferred repository selector not installed"));
    }
}
