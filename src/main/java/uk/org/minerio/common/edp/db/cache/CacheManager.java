/*
 * Builds a replicated JBoss TreeCache from an XML configuration stream and hands out one table
 * object per supported domain class, all sharing that cache. Construction configures, starts and
 * blocks on the cache, closing the stream in every case. getTableFor creates tables lazily and
 * remembers them; destroy stops the cache, destroys each table and forgets them. A constructor
 * that throws leaves no usable manager, so only instances returned normally hold a cache.
 */
package uk.org.minerio.common.edp.db.cache;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.jboss.cache.PropertyConfigurator;
import org.jboss.cache.TreeCache;

/********************************************************************
 * <p>The Cache manager class.</p>
 *
 * <p>This class is a Factory for creating the tables for each object (Alarm, etc...)</p>
 *
 *********************************************************************/
public class CacheManager
{

    private static final String DEFAULT_CACHE_CONFIGURATION = "/META-INF/replSync-service.xml";

    private TreeCache _treeCache;
    private Map<Class, CachedDBTable> _tableMap;

    public static CacheManager getCacheManager(InputStream is) throws Exception
    {
        CacheManager retCacheManager = null;

        if (is != null)
        {
            // A null stream yields null rather than an exception, so callers must check the
            // result.
            retCacheManager = new CacheManager(is);
        }

        return retCacheManager;
    }

    /**
     * The cast assumes an http or https URL; other schemes fail with ClassCastException. The
     * stream is closed by the constructor, whether or not the cache starts.
     */
    public static CacheManager getCacheManagerFromURL(String strURL) throws Exception
    {
        URL url = new URL(strURL);

        HttpURLConnection hpcon = (HttpURLConnection) url.openConnection();
        InputStream is = hpcon.getInputStream();

        try
        {
            return getCacheManager(is);
        }
        catch (Exception e)
        {
            // On failure the connection is dropped before rethrowing; the stream was already
            // closed by the constructor.
            hpcon.disconnect();
            throw e;
        }
    }

    /**
     * <p>The Factory for retrieving the table for the specified class.
     * @param objectClass the class type of the object.</p>
     *
     * @return the CachedDBTable for the specified class.
     */
    public CachedDBTable getTableFor(Class objectClass)
    {
        // Unsupported classes get null, which is not stored, so each later call for them tries
        // creation again.
        CachedDBTable retTable = getTableMap().get(objectClass);

        if (retTable == null)
        {
            retTable = createTableFor(objectClass);

            if (retTable != null)
            {
                getTableMap().put(objectClass, retTable);
            }
        }

        return retTable;
    }

    public CacheManager(InputStream is) throws Exception
    {
        this(is, null);
    }

    public CacheManager(InputStream is, String clusterName) throws Exception
    {
        // No jboss-serialization jar is served, so every cache member replicates with Java serialization.
        System.setProperty("serialization.jboss", "false");
        PropertyConfigurator configurator = new PropertyConfigurator();
        TreeCache cache = new TreeCache();
        try
        {
            // Settings applied after configure take precedence over the XML, so in-memory state
            // fetching is always on and a non-null clusterName replaces the configured one.
            configurator.configure(cache, is);

            cache.setFetchInMemoryState(true);
            if (clusterName != null)
                cache.setClusterName(clusterName);
            cache.startService();

            // Block until the TreeCache can be loaded
            cache.block();
            // The field is set only after start and block succeed, so a stored cache is always a
            // started one.
            setTreeCache(cache);
        }
        catch (Exception e)
        {
            // Stops the partly started cache before rethrowing so no service is left running
            // behind a failed construction.
            cache.stopService();
            throw e;
        }
        finally
        {
            // The stream is closed whether or not the cache started successfully.
            if (is != null)
            {
                is.close();
            }
        }
    }

    /**
     * <p>Shuts down the cache service.</p>
     *
     */
    public void destroy()
    {
        // Each table's destroy also detaches its listener and calls destroyService on this same
        // shared cache.
        getTreeCache().stop();

        Collection<CachedDBTable> tables = getTableMap().values();
        for (CachedDBTable table : tables)
        {
            table.destroy();
        }

        // Emptying the map means a later getTableFor builds fresh tables over the stopped cache.
        getTableMap().clear();
    }

    public String getClusterName()
    {

        return getTreeCache().getClusterName();
    }

    private CachedDBTable createTableFor(Class objectClass)
    {
        CachedDBTable retTable = null;

        // Matches by exact class identity, so a subclass of any listed type gets no table.
        if (objectClass == Alarm.class)
        {
            retTable = new MutableAlarmTable(getTreeCache());
        }
        else if (objectClass == AlarmNote.class)
        {
            retTable = new MutableAlarmNoteTable(getTreeCache());
        }
        else if (objectClass == AlarmSession.class)
        {
            retTable = new MutableAlarmSessionTable(getTreeCache());
        }
        else if (objectClass == AlarmSource.class)
        {
            retTable = new MutableAlarmSourceTable(getTreeCache());
        }
        else if (objectClass == AlarmTrigger.class)
        {
            retTable = new MutableAlarmTriggerTable(getTreeCache());
        }
        else if (objectClass == Reason.class)
        {
            retTable = new MutableReasonTable(getTreeCache());
        }
        else if (objectClass == Status.class)
        {
            retTable = new MutableStatusTable(getTreeCache());
        }
        else if (objectClass == User.class)
        {
            retTable = new MutableUserTable(getTreeCache());
        }
        else if (objectClass == UserSession.class)
        {
            retTable = new MutableUserSessionTable(getTreeCache());
        }
        else if (objectClass == Action.class)
        {
            retTable = new MutableActionTable(getTreeCache());
        }
        else if (objectClass == AlarmAction.class)
        {
            retTable = new MutableAlarmActionTable(getTreeCache());
        }
        else if (objectClass == AlarmSourceParams.class)
        {
            retTable = new MutableAlarmSourceParamsTable(getTreeCache());
        }
        else if (objectClass == Priority.class)
        {
            retTable = new MutablePriorityTable(getTreeCache());
        }
        else if (objectClass == Member.class)
        {
            retTable = new MemberTable(getTreeCache());
        }

        return retTable;
    }

    private Map<Class, CachedDBTable> getTableMap()
    {
        if (_tableMap == null)
        {
            // Created on first use, so the map exists before any table is requested and after
            // destroy.
            _tableMap = new HashMap<Class, CachedDBTable>();
        }
        return _tableMap;
    }

    private TreeCache getTreeCache()
    {
        return _treeCache;
    }

    private void setTreeCache(TreeCache treeCache)
    {
        _treeCache = treeCache;
    }
}
