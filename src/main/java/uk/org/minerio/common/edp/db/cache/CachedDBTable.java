package uk.org.minerio.common.edp.db.cache;

import fj.F;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;
import org.jboss.cache.CacheException;
import org.jboss.cache.Fqn;
import org.jboss.cache.TreeCache;
import org.jboss.cache.TreeCacheListener;
import org.jgroups.View;

import uk.org.minerio.common.edp.maps.converters.MapConverter;
import uk.org.minerio.common.edp.maps.validators.MapValidator;

/*********************************************************************
 * <p>This class is the base class for all of the table objects.  This basically handles all
 * of the list management and table notifications.</p>
 *
 ********************************************************************/
public abstract class CachedDBTable<E extends CachedDBObject>
{

    private TreeCache _treeCache;
    /**
     * Mirror of the child node names under rootFqn, kept in the same order used by get(int) and
     * indexOf. Copy-on-write, so readers iterate a snapshot while the notification thread adds and
     * removes entries.
     */
    private CopyOnWriteArrayList<Fqn> _list;
    /**
     * Registration order is kept and duplicates are dropped. The set is iterated on the executor
     * thread while add and remove may run elsewhere, so it is a copy-on-write set and each pass
     * iterates a snapshot.
     */
    private Set<CachedDBTableListener> _listeners;
    private ExecutorService _executorService;
    private Logger _log;
    private ListHandler _listHandler = null;
    private final Fqn rootFqn;
    private final MapValidator mapValidator;
    private final MapConverter mapConverter;
    /**
     * Builds the row object for a node. It may return null; callers below either pass null on or
     * skip it.
     */
    private final F<Fqn, E> get;

    /**
     * The fields must be assigned before setTreeCache, because setTreeCache reads getRootFqn to
     * fill the list.
     */
    public CachedDBTable(TreeCache treeCache, final Fqn rootFqn, final MapValidator mapValidator, final MapConverter mapConverter, final F<Fqn, E> get) {
        this.rootFqn = rootFqn;
        this.mapValidator = mapValidator;
        this.mapConverter = mapConverter;
        this.get = get;
        setTreeCache(treeCache);
    }

    /*******************************************************************
     * <p>Removes all of the listeners to this table.</p>
     ******************************************************************/
    public void removeAllCachedDBTableListeners()
    {
        if (_listeners != null)
            _listeners.clear();
    }

    /*******************************************************************
     * <p>Detaches all of the listeners from tree cache</p>
     * Shuts down the service
     * releases the list of Fqns
     *
     ******************************************************************/
    public void destroy()
    {
        // Order: listeners are dropped, queued notifications are discarded by shutdownNow, the
        // cache listener is detached, then the shared TreeCache service is destroyed. A later
        // fire* call would create a fresh executor.
        removeAllCachedDBTableListeners();

        if (_executorService != null)
        {
            getExecutorService().shutdownNow();
            _executorService = null;
        }

        getTreeCache().removeTreeCacheListener(getTreeCacheListener());
        _listHandler = null;
        getTreeCache().destroyService();

        getFqnList().clear();

    }


    /*******************************************************************
     * <p>Adds a CachedDBTableListener to this table.</p>
     *
     * @param listener the listener to add to the list of listeners to this table,
     * the listener is ignored if it is null or if it already exists in the list.
     ******************************************************************/
    public void addCachedDBTableListener(CachedDBTableListener listener)
    {
        if ((listener != null) && (!getListeners().contains(listener)))
        {
            getListeners().add(listener);
        }
    }

    /**
     * Returns null for an out-of-range index instead of throwing, and also when the node no longer
     * exists.
     */
    public final E get(int index)
    {
        E retObject = null;

        try
        {
            retObject = get(getFqnList().get(index));
        }
        catch (IndexOutOfBoundsException ex1)
        {
            retObject = null;
        }

        return retObject;
    }

    /**
     * <p>Returns the position of the fqn in the list of fqns.</p>
     * @param fqn the fqn to look for.
     * @return the index of the fqn, or -1 if it is null or not in the list.
     */
    public int indexOf(Fqn fqn)
    {
        int retInt = -1;

        if (fqn != null)
        {
            retInt = getFqnList().indexOf(fqn);
        }

        return retInt;
    }

    /**
     * <p>Retrieves an object from the cache via it's associated fqn.</p>
     * @param fqn the key that the cache object is stored under.
     * @return Object    the object from the cache, it will return null if
     * the fqn is not found in the cache otherwise it will return the object
     * as defined by the table cache.
     */
    public final E get(Fqn fqn) {
        return get.f(fqn);
    }

    /**
     * <p>Removes a listener from the CachedDBTable.</p>
     *
     * @param listener the listener to be notified when a CachedDB object has been added to a table.
     */
    public void removeCachedDBTableListener(CachedDBTableListener listener)
    {
        if (listener != null)
            getListeners().remove(listener);
    }

    /**
     * Linear scan comparing string forms of the Fqn, so any key with the same string form matches.
     * Returns the first match, or null.
     */
    public E getFromKey(Object key)
    {
        E retObject = null;
        Fqn fqn = new Fqn(getRootFqn(), key);
        String searchString = fqn.toString();

        int count = 0;
        Object[] fqns = getFqnList().toArray();

        while (count < fqns.length)
        {
            fqn = (Fqn) fqns[count];

            if (fqn.toString().equals(searchString))
            {
                retObject = get(fqn);
                break;
            }
            count++;
        }

        return retObject;
    }

    /**
     * <p>Returns the size of the cache.</p>
     *
     * @return the size of the cache.
     */
    public int size()
    {
        int retVal = getFqnList().size();

        return retVal;
    }

    /*******************************************************************
     * <p>Creates a new element in the cache, an abstract method which needs to be defined
     * in the inherited classes.</p>
     *
     * @param fqn the key under which to hold the object in the cache.
     * @param map the map which should be used to create the object.
     *******************************************************************/
    protected abstract void update(Fqn fqn, Map<String, String> map);

    /**
     * Derives the node key for a row from its field map. add, update and remove all rely on it
     * returning the same Fqn for the same row.
     */
    protected abstract Fqn getFqn(Map<String, String> map);

    /*******************************************************************
     * <p>Create the node in the cache if it does not already exist, using the map passed in to generate the fqn.</p>
     * @param map the map to generate the Fqn from and populate the cache element with if is has
     * to be created.
     *****************************************************************/
    public final void add(Map<String, String> map)
    {
        // Throws before any cache access if the map is null or invalid.
        validateMap(map);

        Fqn fqn = getFqn(map);

        // Writes only when the node is absent, so existing rows are never overwritten here.
        if (!_treeCache.exists(fqn))
        {
            update(fqn, map);
        }
    }

    /*******************************************************************
     * <p>Updates the element in the cache.</p>
     *
     * @param map the map to populate the cache object with.
     *******************************************************************/
    public void update(Map<String, String> map)
    {
    }

    /*******************************************************************
     * <p>Removes the specified node from the cache via it's associated index.</p>
     *
     * @param index the index of the node to be removed.
     *******************************************************************/
    public void remove(int index)
    {
    }

    /*******************************************************************
     * <p>Removes the specified node from the cache.</p>
     *
     * @param map the map to populate the cache object with.
     *******************************************************************/
    public void remove(Map<String, String> map)
    {
    }

    /*******************************************************************
     * <p>Clear all of the nodes from the cache.</p>
     *******************************************************************/
    public void clear()
    {
    }

    /**
     * <p>Returns an array containing all of the elements in this list in the
     * correct order.</p>
     *
     * @return an array of CachedDBObjects.
     */
    public Object[] toArray()
    {
        // Works on a snapshot of the list. Entries whose nodes are already gone are skipped, so
        // the array can be shorter than size().
        Object[] fqns = getFqnList().toArray();
        ArrayList<Object> objs = new ArrayList<Object>();

        for (Object fqn : fqns)
        {
            Object o = get((Fqn) fqn);
            if (o != null) {
                objs.add(o);
            }
        }

        return objs.toArray();
    }

    /**
     * <p>Returns an array containing all of the elements in this list; the
     * runtime type of the returned array is that of the specified array.</p>
     *
     * @param a the array into which the elements of this list are to
     * be stored, if it is big enough; otherwise, a new array of the
     * same runtime type is allocated for this purpose.
     *
     * @return an array containing all of the elements in this list.
     *
     * @throws NullPointerException if the specified array is null
     */
    public E[] toArray(E[] a)
    {
        Object[] fqns = getFqnList().toArray();
        ArrayList<E> objs = new ArrayList<E>();

        for (Object fqn : fqns)
        {
            E o = get((Fqn) fqn);
            if (o != null) {
                objs.add(o);
            }
        }

        // Follows List.toArray(T[]): a large enough array is reused and gets a null after the last
        // element.
        return objs.toArray(a);
    }

    /**
     * <p>Removes all of the nodes from the cache.</p>
     * 
     */
    protected void _clear()
    {

        Iterator<Fqn> i = getFqnList().iterator();
        while (i.hasNext())
        {
            Fqn fqn = i.next();
            getFqnList().remove(fqn);

            try
            {
                getTreeCache().remove(fqn);
            }
            catch (CacheException ex1)
            {
                throw new RuntimeException(ex1);
            }
        }
    }

    /**
     * <p>Removes the node from the cache.</p>
     *
     * @param fqn the fqn of the node to be removed.
     */
    protected void _remove(Fqn fqn)
    {
        // Removes only the cache node. The list entry goes later, when nodeRemoved queues a
        // RowDeletedTask. CacheException is rethrown unchecked.
        if (getTreeCache().exists(fqn))
        {
            try
            {
                getTreeCache().remove(fqn);
            }
            catch (CacheException ex1)
            {
                throw new RuntimeException(ex1);
            }
        }
    }

    public List<Fqn> getFqnList()
    {
        if (_list == null)
        {
            _list = new CopyOnWriteArrayList<Fqn>();
        }
        return _list;
    }

    // ===========================================================================
    //                        PROTECTED methods
    // ===========================================================================
    protected final Fqn getRootFqn() {
        return rootFqn;
    }

    protected TreeCache getTreeCache()
    {
        return _treeCache;
    }

    /**
     * <p>Notifies the listeners that a new row has been added to the database table.</p>
     *
     * @param fqn the fqn to identify which row has been added.
     */
    protected void fireRowAdded(Fqn fqn)
    {
        // Notifications are queued rather than run here, so listeners are called off the caller's
        // thread.
        getExecutorService().execute(new RowAddedTask(fqn));
    }

    /**
     * <p>Notifies the listeners that a row has been changed in the database table.</p>
     *
     * @param fqn the fqn to identify which row has been changed.
     */
    protected void fireRowChanged(Fqn fqn)
    {
        getExecutorService().execute(new RowChangedTask(fqn));
    }

    /**
     * <p>Notifies the listeners tha a row has been deleted from the table,  The
     * nodeFqn needs to be passed through, as there is no concrete object to work with.</p>
     *
     * @param fqn the fqn to identify which row has been deleted.
     */
    protected void fireRowDeleted(Fqn fqn)
    {
        getExecutorService().execute(new RowDeletedTask(fqn));
    }

    /**
     * <p>Returns the executor service used to fire the listener notifications
     * on their own thread.</p>
     *
     * @return ExecutorService
     */
    private ExecutorService getExecutorService()
    {
        if (_executorService == null)
        {
            // One thread, so add, change and delete notifications run one at a time in submission
            // order, and list updates made by the tasks stay in that order.
            _executorService = Executors.newSingleThreadExecutor();
        }
        return _executorService;
    }

    private Set<CachedDBTableListener> getListeners()
    {
        if (_listeners == null)
        {
            _listeners = new CopyOnWriteArraySet<CachedDBTableListener>();
        }
        return _listeners;
    }

    private ListHandler getTreeCacheListener()
    {
        if (_listHandler == null)
        {
            _listHandler = new ListHandler();
        }

        return _listHandler;
    }

    /**
     * <p>Sets the tree cache that the list is associated with.</p>
     * @param treeCache the cache the list is associated with.
     */
    private void setTreeCache(TreeCache treeCache)
    {
        if (treeCache == null)
        {
            throw new NullPointerException("treeCache param cannot be null");
        }

        _treeCache = treeCache;
        // The listener is registered first, then the list is filled from the current children of
        // the root. A CacheException is only printed and leaves the list empty or partly filled.
        _treeCache.addTreeCacheListener(getTreeCacheListener());

        // Populate the list
        Set<Object> children;

        try
        {
            children = getTreeCache().getChildrenNames(getRootFqn());

            if (children != null)
            {
                Object child;
                for (Iterator i = children.iterator(); i.hasNext();)
                {
                    child = i.next();
                    getFqnList().add(new Fqn(getRootFqn(), child));
                }
            }
        }
        catch (CacheException ex1)
        {
            ex1.printStackTrace();
        }
    }

    /*****************************************************************
     * <p>Base for the tasks that notify the listeners about a row,
     * run on the executor service.</p>
     *
     *****************************************************************/
    private abstract class RowNotificationTask
            implements Runnable
    {

        private Fqn _fqn;

        protected Fqn getFqn()
        {
            return _fqn;
        }

        protected void setFqn(Fqn fqn)
        {
            _fqn = fqn;
        }
    }

    private class RowAddedTask
            extends RowNotificationTask
    {

        RowAddedTask(Fqn fqn)
        {
            super();

            setFqn(fqn);
        }

        /**
         * The list is updated on the executor thread before listeners are told, so they already
         * see the new row in size() and indexOf.
         */
        public void run()
        {
            if (getFqnList().contains(getFqn()))
            {
                new RowChangedTask(getFqn()).run();
                return;
            }
            getFqnList().add(getFqn());

            boolean taskCompleted = false;

            while (!taskCompleted)
            {
                try
                {
                    for (CachedDBTableListener listener : getListeners())
                    {
                        // Inform the listener that the row has been added.
                        listener.rowAdded(CachedDBTable.this, getFqn());
                    }
                    taskCompleted = true;
                }
                catch (ConcurrentModificationException ex)
                {
                    ex.printStackTrace();
                    taskCompleted = false;
                }
            }
        }
    }

    private class RowChangedTask
            extends RowNotificationTask
    {

        RowChangedTask(Fqn fqn)
        {
            super();

            setFqn(fqn);
        }

        public void run()
        {
            boolean taskCompleted = false;

            while (!taskCompleted)
            {
                try
                {
                    for (CachedDBTableListener listener : getListeners())
                    {
                        // Inform the listener that the row has been changed.
                        listener.rowChanged(CachedDBTable.this, getFqn());
                    }
                    taskCompleted = true;
                }
                catch (ConcurrentModificationException ex)
                {
                    ex.printStackTrace();
                    taskCompleted = false;
                }
            }
        }
    }

    private class RowDeletedTask
            extends RowNotificationTask
    {

        RowDeletedTask(Fqn fqn)
        {
            super();

            setFqn(fqn);
        }

        public void run()
        {
            // Removed before listeners are told, so they no longer find the row through indexOf or
            // get(int).
            getFqnList().remove(getFqn());

            boolean taskCompleted = false;
            while (!taskCompleted)
            {
                try
                {

                    for (CachedDBTableListener listener : getListeners())
                    {
                        // Inform the listener that the row has been deleted.
                        listener.rowDeleted(CachedDBTable.this, getFqn());
                    }
                    taskCompleted = true;
                }
                catch (ConcurrentModificationException ex)
                {
                    ex.printStackTrace();
                    taskCompleted = false;
                }
            }
        }
    }

    /**
     * Only modifications and removals under the root drive the list. A new row is recognised in
     * nodeModified by its absence from the list, so nodeCreated does nothing.
     */
    private class ListHandler
            implements TreeCacheListener
    {

        public void nodeCreated(Fqn fqn)
        {
        }

        public void nodeModified(final Fqn fqn)
        {
            if (fqn.isChildOf(getRootFqn()))
            {
                if (getFqnList().contains(fqn))
                {
                    fireRowChanged(fqn);
                }
                else
                {
                    fireRowAdded(fqn);
                }
            }
        }

        public void nodeRemoved(Fqn fqn)
        {
            if (fqn.isChildOf(getRootFqn()))
            {
                // Removals of nodes the list never held are ignored.
                if (getFqnList().contains(fqn))
                    fireRowDeleted(fqn);
            }
        }

        public void nodeLoaded(Fqn fqn)
        {
            System.out.println("nodeLoaded: " + fqn);
        }

        public void nodeEvicted(Fqn fqn)
        {
        }

        public void nodeVisited(Fqn fqn)
        {
        }

        public void cacheStarted(TreeCache treeCache)
        {
            System.out.println("Cache Started: " + treeCache);
        }

        public void cacheStopped(TreeCache treeCache)
        {
        }

        public void viewChange(View view)
        {
        }
    }

    // ============================= SANITY METHODS =====================================

    /**
     * <p>Returns the associated map validator for the table.</p>
     * @return the MapValidator for this CachedDBTable.
     */
    protected final MapValidator getMapValidator() {
        
        return mapValidator;
    }

    /*******************************************************************
     * <p>Ensures that the map is not null and it is valid.</p>
     * @param map the map to validate.
     * @throws java.lang.NullPointerException if the map is null.
     * @throws java.lang.IllegalStateException if the map is not valid for conversion to it's object.
     ******************************************************************/
    protected void validateMap(Map<String, String> map)
    {
        // Null gives NullPointerException. A map the validator rejects gives IllegalStateException
        // with no message.
        if (map == null)
        {
            throw new NullPointerException("map parameter cannot be null");
        }

        if (!getMapValidator().isMapValid(map))
        {
            throw new IllegalStateException();
        }
    }

    // ================================ HELPER METHODS ==================================
    /**
     * <p>Provides conversion between string map and TypedMap.</p>
     * @return a MapConverter class converting from string maps to typed maps.
     */
    protected final MapConverter getMapConvertor()
    {
        return mapConverter;
    }

    private Logger getLog()
    {
        if (_log == null)
        {
            _log = Logger.getLogger(CachedDBTable.class);
        }
        return _log;
    }

    /**
     * Counts list entries whose node no longer exists in the cache, for example rows removed whose
     * delete notification is still queued.
     */
    public void logDebugStats()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("----- Cache Debug Stats -- " + getClass().getSimpleName() + " ----\n");
        sb.append("----- Cache FQN size: " + getFqnList().size() + "\n");

        int notInCacheCount = 0;
        Fqn fqn;
        Object[] fqns = getFqnList().toArray();
        for (int count = 0; count < fqns.length; count++)
        {
            fqn = (Fqn) fqns[count];

            if (!_treeCache.exists(fqn))
            {
                notInCacheCount++;
            }
        }

        sb.append("----- FQN not in cache count: " + notInCacheCount + "\n");

        sb.append("==== Cache Debug Stats == " + getClass().getSimpleName() + " ====\n");

        getLog().info(sb.toString());
    }
}
