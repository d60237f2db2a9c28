/*
 * Keeps viewer connections, each tagged with a position, in a copy-on-write list, while position 0
 * lives in a separate slot outside that list. addConnection builds a connection, replaces whatever
 * occupies its position and notifies ConnectionListeners with an event code (0 added, 1 removed, 2
 * all removed). Changes to position 0 fire no events and are not counted by size or iteration.
 * Spot mode swaps the list for an empty one and later restores the stashed list.
 */
package uk.org.minerio.control;

import fj.data.Either;
import fj.data.Option;

import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.EventListenerList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import uk.org.minerio.awt.ViewerConnection;
import uk.org.minerio.event.ConnectionEvent;
import uk.org.minerio.event.ConnectionListener;
import uk.org.minerio.swing.NoConnection;

public final class ConnectionList
    implements Iterable<ViewerConnection>
{
    //
    //  private constants
    //

    private static final int MAX_CONNECTIONS = 64;

    //
    //  fields
    //

    @NotNull
    public CopyOnWriteArrayList<ViewerConnection> connections = new CopyOnWriteArrayList<ViewerConnection>();

    /**
     * Holds the list set aside by setSpotMode(true); null whenever spot mode is off.
     */
    private CopyOnWriteArrayList<ViewerConnection> _originalConnections;

    @NotNull
    private Option<ViewerConnection> positionZero = Option.none();

    /**
     * True only while the latest addConnection went to position 0; getLastConnection then prefers
     * that slot over the list.
     */
    private boolean positionZeroIsLastConnection;

    private EventListenerList _listenerList;

    //
    //  public interface
    //

    public void addConnectionListener(ConnectionListener cl)
    {
        getListenerList().add(ConnectionListener.class, cl);
    }

    public void removeConnectionListener(ConnectionListener cl)
    {
        getListenerList().remove(ConnectionListener.class, cl);
    }

    private EventListenerList getListenerList()
    {
        // Created lazily on first use.
        if (_listenerList == null)
            _listenerList = new EventListenerList();

        return _listenerList;
    }
    
    public Either<NoConnection, ViewerConnection> addConnection(ImageSource imageSource, int position)
    {
        ViewerConnection newConnection = ViewerConnection.createConnection(imageSource, position);
        
        // Negative positions are rejected with an exception rather than through the Either result.
        if (newConnection.getPosition() < 0)
        {
            throw new IllegalArgumentException("newConnection.getPosition() (" + newConnection.getPosition() + ") < 0");
        }

        // The limit of 64 is checked against the list only, and before the position 0 branch, so a
        // full list also refuses a position 0 connection.
        if (connections.size() == MAX_CONNECTIONS)
            return Either.left(NoConnection.TOO_MANY_CONNECTIONS);

        // Position 0 just replaces the slot: no event fires and the list is left unchanged.
        if (newConnection.getPosition() == 0)
        {
            positionZero = Option.some(newConnection);
            positionZeroIsLastConnection = true;

            return Either.right(positionZero.some());
        }

        positionZeroIsLastConnection = false;

        // remove any connection at the same position
        for (ViewerConnection conn : getConnectionAtPosition(newConnection.getPosition()))
        {
            // Runs at most once, since the Option holds zero or one element; the removal event
            // therefore fires before the add event below.
            removeConnection(conn);
        }

        connections.add(newConnection);

        // event type 0: connection added
        ConnectionEvent ce = new ConnectionEvent(0);

        ce.setViewerConnection(newConnection);

        fireConnectionEvent(ce);
        
        return Either.right(newConnection);
    }

    public synchronized void removeAllConnectionsTo(Host host)
    {
        // HostData is told of the disconnect before matching connections are removed; the camera
        // overload below does not do this. Matching here uses equals, whereas that overload uses
        // fromSame.
        HostData.hostDisconnected(host);

        ViewerConnection[] connects = getConnections(host);

        if (connects != null && connects.length > 0)
        {
            for (ViewerConnection vc : connects)
            {
                removeConnection(vc);
            }
        }
    }

    public synchronized void removeAllConnectionsTo(Host host, int channel)
    {
        ViewerConnection[] connects = getConnections(host, channel);

        if (connects != null && connects.length > 0)
        {
            for (ViewerConnection vc : connects)
            {
                removeConnection(vc);
            }
        }
    }

    void fireConnectionEvent(ConnectionEvent ce)
    {
        Object[] listeners = getListenerList().getListenerList();

        // EventListenerList stores (class, listener) pairs in one flat array, so the loop steps by
        // two from the last pair, notifying the most recently added listener first.
        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if (listeners[i] == ConnectionListener.class)
                ((ConnectionListener)listeners[i + 1]).processConnectionEvent(ce);
        }
    }

    @NotNull
    public ViewerConnection[] getConnections()
    {
        // The array is sized from size(); if the list grows between the two calls, toArray
        // allocates a larger array instead.
        ViewerConnection[] returnArray = new ViewerConnection[this.size()];

        return connections.toArray(returnArray);
    }

    public ViewerConnection[] getConnections(Host host)
    {
        Vector<ViewerConnection> conns = new Vector<ViewerConnection>();

        for (ViewerConnection conn : connections)
        {
            if (host.equals(conn.getHost()))
                conns.addElement(conn);
        }

        ViewerConnection[] returnArray = new ViewerConnection[conns.size()];

        conns.copyInto(returnArray);

        return returnArray;
    }

    public ViewerConnection[] getConnections(Host host, int camera)
    {
        Vector<ViewerConnection> conns = new Vector<ViewerConnection>();

        for (ViewerConnection conn : connections)
        {
            if (host.fromSame(conn.getHost())
                &&
                conn.getCamera() == camera)
            {
                conns.addElement(conn);
            }
        }

        ViewerConnection[] returnArray = new ViewerConnection[conns.size()];

        conns.copyInto(returnArray);

        return returnArray;
    }

     @NotNull
    public Option<ViewerConnection> getConnectionAtPosition(int pos)
    {
        // Position 0 is answered from the separate slot; any other position returns the first list
        // entry carrying it.
        if (pos == 0)
            return positionZero;
        else
        {
            CopyOnWriteArrayList<ViewerConnection> vector = connections;

            for (ViewerConnection conn : vector)
            {
                if (pos == conn.getPosition())
                    return Option.some(conn);
            }
        }

        return Option.none();
    }

    @Nullable
    public ViewerConnection getLastConnection()
    {
        if (positionZeroIsLastConnection)
        {
            return positionZero.orSome((ViewerConnection) null);
        }

        // A copy gives a stable snapshot, so the emptiness check and get see the same contents;
        // with an empty list the position 0 connection, or null, is returned.
        CopyOnWriteArrayList<ViewerConnection> connections = new CopyOnWriteArrayList<ViewerConnection>(this.connections);

        return  connections.isEmpty() ?  positionZero.orSome((ViewerConnection) null) : connections.get(connections.size() - 1);
    }

    public void removeConnection(ViewerConnection c)
    {
        if (c != null)
        {
            // Clearing position 0 fires no event; removal from the list fires code 1 without
            // attaching the removed connection.
            if (c.getPosition() == 0)
            {
                positionZero = Option.none();
                positionZeroIsLastConnection = false;
            }
            else
            {
                connections.remove(c);

                // event type 1: connection removed
                ConnectionEvent ce = new ConnectionEvent(1);

                fireConnectionEvent(ce);
            }
        }
    }

    public void removeAll()
    {
        positionZero = Option.none();
        positionZeroIsLastConnection = false;

        // The code 2 event fires only if the list had entries; clearing position 0 alone is
        // silent.
        if (!connections.isEmpty())
        {
            connections.clear();

            // event type 2: all connections removed
            ConnectionEvent ce = new ConnectionEvent(2);

            fireConnectionEvent(ce);
        }
    }

    public int size()
    {
        return connections.size();
    }

    public void setSpotMode(boolean spotMode)
    {
        if (spotMode)
        {
            // The live list is set aside and replaced by a new empty one, so connections added
            // during spot mode are dropped on restore.
            _originalConnections = connections;
            
            connections = new CopyOnWriteArrayList<ViewerConnection>();
        }
        else
        {
            // Leaving spot mode without having entered it throws.
            if (_originalConnections == null)
                throw new NullPointerException();

            connections = _originalConnections;
            _originalConnections = null;
        }
    }

    //  Iterable<>

    public Iterator<ViewerConnection> iterator()
    {
        // Iterates a snapshot of the current list, which excludes position 0.
        return connections.iterator();
    }
}
