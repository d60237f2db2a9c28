/*
 * Turns left-button clicks and drags on a live single-panel video view into text commands sent by
 * UDP. A press that passes isTriggerEvent records the event and puts an empty DragBox in the
 * layered pane's drag layer. Each drag resizes the box and sets _dragInProgress. The release
 * removes the box and sends one command to every address of every connection at the panel's
 * position. A plain click sends the click point as percentages, and a drag sends the box centre
 * and width percentage. Both fields are cleared on every release, and close() unhooks the
 * listeners and closes the socket.
 */
package uk.org.minerio.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;

import uk.org.minerio.awt.ViewerConnection;
import uk.org.minerio.ui.swing.VolatileImageRenderer;

public final class PointAndClickTelemetry extends MouseAdapter
{
    private final JViewer jViewer;

    /**
     * Pads each command field to at least two digits, so 7 becomes "07"; a value of 100 or more
     * keeps all its digits.
     */
    private final DecimalFormat formatter = new DecimalFormat("00");

    /**
     * Set only by a triggering press and cleared on every release, so a drag that starts without a
     * valid press never draws or sends anything.
     */
    private MouseEvent _mousePressedEvent;
    private boolean _dragInProgress;
    private DragBox _dragBox;

    /**
     * Unbound sending socket opened by the constructor, shared by every command and closed only by
     * close().
     */
    private final DatagramSocket socket;

    public PointAndClickTelemetry(JViewer viewer) throws SocketException
    {
        if(viewer==null)
        {
            throw new NullPointerException("viewer == null");
        }
        // The socket is created before the listeners are registered, so a SocketException leaves
        // no listener attached to the viewer.
        socket = new DatagramSocket();
        jViewer = viewer;
        jViewer.addMouseListener(this);
        jViewer.addMouseMotionListener(this);
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
        if (isTriggerEvent(e))
        {
            JLayeredPane layeredPane = JLayeredPane.getLayeredPaneAbove(e.getComponent());
            // The shared box is shrunk to nothing before it is shown, so the outline from the last
            // drag does not flash on the new press.
            getDragBox().setBounds(0,0,0,0);
            layeredPane.add(getDragBox(), JLayeredPane.DRAG_LAYER);
            _mousePressedEvent = e;
        }
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
        // The box is removed on every release, even a non-triggering one, so it never stays on
        // screen.
        JLayeredPane layeredPane = JLayeredPane.getLayeredPaneAbove(e.getComponent());
        // The message lists the component and all its ancestors, to show where the component sits
        // when no layered pane is found above it.
        if(layeredPane == null) throw new IllegalStateException(getHierarchyAbove(e.getComponent()));
        layeredPane.remove(getDragBox());
        layeredPane.repaint();

        // The trigger conditions are checked again on release, so a release outside the component
        // or after the view changes sends nothing.
        if (isTriggerEvent(e))
        {
            Dimension size = e.getComponent().getSize();


            // Only the panel's position is used, to find the connections shown in it; each gets
            // its own command with its own camera number.
            JViewerPanel panel = getJViewerPanelContaining(e.getComponent());
            //for each viewer connection...
            for(ViewerConnection connection : jViewer.getConnectionAtPosition(panel.getPosition()))
            {
                String command = null;
                if(_dragInProgress)
                {
                    Point topLeft     = getTopLeft(_mousePressedEvent.getPoint(), e.getPoint());
                    Point bottomRight = getBottomRight(_mousePressedEvent.getPoint(), e.getPoint());
                    // Integer percentages of the component size, truncated. Example: press
                    // (10,20), release (60,70), size 200x100 gives width 25, height 50, centre x
                    // 10*100/200 + 25/2 = 17, centre y 20 + 25 = 45, sent with zoom 25. The height
                    // only moves the centre.
                    int widthPercent = (bottomRight.x - topLeft.x)*100/size.width;
                    int heightPercent = (bottomRight.y - topLeft.y)*100/size.height;
                    int cxPercent = topLeft.x*100/size.width + widthPercent/2;
                    int cyPercent = topLeft.y*100/size.height + heightPercent/2;
                    command = buildCommand(connection.getCamera(), cxPercent, cyPercent, widthPercent);
                }
                else if(e.getClickCount() == 1)
                {
                    // Example: a click at (100,50) in a 200x100 component gives 50,50; zoom 0
                    // leaves the zoom part out of the command.
                    int cxPercent = e.getX()*100/size.width;
                    int cyPercent = e.getY()*100/size.height;
                    command = buildCommand(connection.getCamera(), cxPercent, cyPercent, 0);
                }
                if(command != null)
                {
                    for(InetAddress address : connection.getInetAddress())
                    {
                        sendCommand(address, command);
                    }
                }
            }
        }
        // The state is reset whatever the outcome, so the next gesture starts clean.
        _mousePressedEvent = null;
        _dragInProgress = false;
    }

    @Override
    public void mouseDragged(MouseEvent e)
    {
        if(isTriggerEvent(e))
        {
            if(_mousePressedEvent != null)
            {
                // The corners are normalised, so dragging up or left still gives a non-negative
                // width and height. Both are measured before conversion, which only shifts the
                // position.
                Point topLeft = getTopLeft(_mousePressedEvent.getPoint(), e.getPoint());
                Point bottomRight = getBottomRight(_mousePressedEvent.getPoint(), e.getPoint());

                int width = bottomRight.x - topLeft.x;
                int height = bottomRight.y - topLeft.y;

                // The box belongs to the layered pane, so the top-left is converted from the
                // component's coordinates into the layered pane's.
                topLeft = SwingUtilities.convertPoint(e.getComponent(), topLeft,
                        JLayeredPane.getLayeredPaneAbove(e.getComponent()));
                getDragBox().setBounds(topLeft.x, topLeft.y, width, height);
                // Any drag event after a valid press counts, so even a one-pixel move makes the
                // release send a box command instead of a click command.
                _dragInProgress = true;
            }
        }
    }

    @Override
    public void mouseMoved(MouseEvent e)
    {
    }

    /**
     * Describes the component followed by its ancestors.
     */
    private static String getHierarchyAbove(Component component)
    {
        // Recursion yields "component, parent, grandparent, ..." and stops at the root, whose
        // parent is null.
        return component + (component.getParent() != null ? ", " + getHierarchyAbove(component.getParent()) : "");
    }

    /**
     * Walks up the component tree until it finds a parent of type JViewerPanel or until any parent is null.
     * @return the parent component of type {@link uk.org.minerio.swing.JViewerPanel} or null.
     */
    private static JViewerPanel getJViewerPanelContaining(Component component)
    {
        // The search starts at the parent, so a component that is itself a JViewerPanel is not
        // returned unless an ancestor also is one.
        Container parent = component.getParent();
        while(parent != null && !(parent instanceof JViewerPanel)) parent = parent.getParent();

        JViewerPanel panel = null;
        if(parent != null)
        {
            //parent is of type JViewerPanel
            panel = (JViewerPanel) parent;
        }
        return panel;
    }

    /**
     * Joins fixed literal prefixes with two-digit fields. Example: camera 3, centre 50,25, zoom 0
     * gives "*203*825025". A positive zoom adds a further literal and the zoom value, so zoom 25
     * appends "*830025".
     */
    private String buildCommand(int camera, int cxPercent, int cyPercent, int zoomFactor)
    {
        StringBuilder command = new StringBuilder();
        command.append("*2");
        command.append(formatter.format(camera));
        command.append("*82");
        command.append(formatter.format(cxPercent));
        command.append(formatter.format(cyPercent));
        if(zoomFactor > 0)
        {
            command.append("*8300");
            command.append(formatter.format(zoomFactor));
        }
        return command.toString();
    }

    private static Point getTopLeft(Point p1, Point p2)
    {
        Point topLeft = new Point();
        // Takes the smaller coordinate on each axis independently, so the result need not be
        // either input point.
        topLeft.x = p1.x < p2.x ? p1.x : p2.x;
        topLeft.y = p1.y < p2.y ? p1.y : p2.y;
        return topLeft;
    }

    private static Point getBottomRight(Point p1, Point p2)
    {
        Point bottomRight = new Point();
        bottomRight.x = p1.x < p2.x ? p2.x : p1.x;
        bottomRight.y = p1.y < p2.y ? p2.y : p1.y;
        return bottomRight;
    }

    private DragBox getDragBox()
    {
        // Created lazily, and one box is reused for every gesture.
        if(_dragBox == null)
        {
            _dragBox = new DragBox();
        }
        return _dragBox;
    }

    private boolean isTriggerEvent(MouseEvent e)
    {
        // The conditions short-circuit in order. The panel lookup and scale check run only once
        // the view has one position, is LIVE, the source is a VolatileImageRenderer, button 1 is
        // down and the point lies inside the component.
        return jViewer.getLayoutPlugin().getMaxPosition() == 1
                && jViewer.getState().equals(State.LIVE)
                && e.getComponent() instanceof VolatileImageRenderer
                && (e.getModifiers() & InputEvent.BUTTON1_MASK) != 0
                && e.getComponent().contains(e.getPoint())
                && getJViewerPanelContaining(e.getComponent()).getScaleFactor() == 100;
    }

    private void sendCommand(InetAddress host, String command)
    {
        // getBytes() uses the platform default charset; the destination port is read from the
        // viewer on every send.
        byte[] payload = command.getBytes();
        DatagramPacket packet = new DatagramPacket(payload, payload.length, host, jViewer.getTelemetryPort());
        try
        {
            socket.send(packet);
        }
        catch(IOException e1)
        {
            // A send failure is printed and dropped, so the remaining addresses and connections
            // are still tried.
            e1.printStackTrace();
        }
    }

    public void close()
    {
        // The listeners are removed before the socket is closed, so no later mouse event tries to
        // send on a closed socket.
        jViewer.removeMouseListener(this);
        jViewer.removeMouseMotionListener(this);
        socket.close();
    }

    private static class DragBox extends JComponent
    {
        DragBox()
        {
            // Non-opaque with only a 2-pixel cyan line border, so the video stays visible inside
            // the outline.
            setOpaque(false);
            setBorder(BorderFactory.createLineBorder(Color.CYAN, 2));
        }
    }
}
