/*
 * Starts Jetty from its XML configuration after teeing System.out and System.err into log files
 * and installing a log4j repository selector with an initialized root logger; main performs these
 * three steps in that order.
 */
package com.telviro.jetty;

import com.telviro.log4j.Log4jContextClassLoaderSelector;

import org.apache.log4j.LogManager;
import org.apache.log4j.helpers.LogLog;
import org.mortbay.xml.XmlConfiguration;

/**
 * Main class that executes the default Jetty 'main' method, while redirecting System streams to log properly 
 *
 */
public class JettyMain
{
    public static void main(String[] args)
    {
        new RedirectionLogger().redirectSystemStreamsToLog();

        setSelector();

        XmlConfiguration.main(args);
    }

    private static void setSelector()
    {
        try
        {
            // The guard is kept nowhere else, so no later caller can present it to log4j to
            // replace this selector.
            Object guard = new Object();
            Log4jContextClassLoaderSelector selector = new Log4jContextClassLoaderSelector();
            LogManager.setRepositorySelector(selector, guard);
            selector.initialzeRootLogger();
        }
        catch (IllegalArgumentException iae)
        {
            LogLog.warn("Preferred repository selector not installed because one has already exists.  No problem, using existing selector...");
        }
    }
}
