package com.telviro.log4j;

import java.util.Map;
import java.util.WeakHashMap;

import org.apache.log4j.Hierarchy;
import org.apache.log4j.Level;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.spi.LoggerRepository;
import org.apache.log4j.spi.RepositorySelector;
import org.apache.log4j.spi.RootLogger;

/**
 * Gives each thread context class loader (each deployed web application) its own logger
 * repository, so that web applications configure their logging apart from the server's.
 */
public class Log4jContextClassLoaderSelector implements RepositorySelector
{
    /**
     * Weak keys, so that an undeployed web application's class loader can be collected.
     */
    private final Map<ClassLoader, LoggerRepository> repositories = new WeakHashMap<ClassLoader, LoggerRepository>();

    /**
     * Returns the repository of the calling thread's context class loader, made on first use.
     */
    public synchronized LoggerRepository getLoggerRepository()
    {
        // WeakHashMap accepts a null key, so all threads without a context class loader share one
        // repository.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        LoggerRepository repository = repositories.get(loader);
        if (repository == null)
        {
            // A new repository's root logger starts at DEBUG with no appenders until something
            // configures it.
            repository = new Hierarchy(new RootLogger(Level.DEBUG));
            repositories.put(loader, repository);
        }
        return repository;
    }

    /**
     * Configures the calling thread's repository from log4j.properties on the class path.
     */
    public void initialzeRootLogger()
    {
        // Only the calling thread's repository is configured; repositories of other context class
        // loaders stay as they are.
        new PropertyConfigurator().doConfigure(getClass().getResource("/log4j.properties"), getLoggerRepository());
    }
}
