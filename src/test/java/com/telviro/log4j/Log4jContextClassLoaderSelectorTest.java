/*
 * Checks that the selector hands out one repository per thread context class loader, and that
 * configuring from log4j.properties affects only the calling thread's repository. Each test
 * switches the context loader through repositoryOf, and restoreLoader puts the first one back.
 */
package com.telviro.log4j;

import static org.junit.Assert.*;

import java.net.URL;
import java.net.URLClassLoader;

import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggerRepository;
import org.junit.After;
import org.junit.Test;

public class Log4jContextClassLoaderSelectorTest
{
    /**
     * Captured when JUnit builds the instance for each test, before any test changes the loader.
     */
    private final ClassLoader original = Thread.currentThread().getContextClassLoader();

    private final Log4jContextClassLoaderSelector selector = new Log4jContextClassLoaderSelector();

    @After
    public void restoreLoader()
    {
        Thread.currentThread().setContextClassLoader(original);
    }

    private LoggerRepository repositoryOf(ClassLoader loader)
    {
        Thread.currentThread().setContextClassLoader(loader);
        return selector.getLoggerRepository();
    }

    @Test
    public void eachContextClassLoaderGetsItsOwnRepository()
    {
        ClassLoader first = new URLClassLoader(new URL[0]);
        LoggerRepository repository = repositoryOf(first);
        // Two loaders with the same empty URL list are still distinct keys, since ClassLoader
        // compares by identity.
        assertNotSame(repository, repositoryOf(new URLClassLoader(new URL[0])));
        assertSame(repository, repositoryOf(first));
    }

    @Test
    public void initialzeRootLoggerConfiguresOnlyTheCallersRepository()
    {
        selector.initialzeRootLogger();
        LoggerRepository server = selector.getLoggerRepository();
        assertEquals(Level.INFO, server.getRootLogger().getLevel());
        assertTrue(server.getRootLogger().getAllAppenders().hasMoreElements());
        assertFalse(repositoryOf(new URLClassLoader(new URL[0])).getRootLogger().getAllAppenders().hasMoreElements());
    }
}
