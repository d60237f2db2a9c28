/*
 * Loads a site map tree from a folder's sitemap.xml, holds it with the node on show, and writes it
 * back. Reading recurses over the XML elements, making a camera leaf for each camera element and a
 * node for any other. Writing runs the nested Writer visitor over the tree from the root and
 * pretty-prints the result over the same file.
 */
package com.selsara.utils.sitemap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import com.selsara.utils.common.Resolution;

/**
 * The site map of a sites folder, kept in its file sitemap.xml:
 * <pre>
 * &lt;node name=".." image="background file" icon=".." x y width height&gt;
 *   &lt;camera name=".." icon=".." host="address" number="1" resolution="HIGH" x y width height/&gt;
 *   &lt;node ..&gt;..&lt;/node&gt;
 * &lt;/node&gt;
 * </pre>
 * Positions and sizes are percentages of the map's display.
 */
public class SiteMapData
{
    public static final String FILE_NAME = "sitemap.xml";

    /**
     * Kept from load, so saveMapData overwrites the file that was read, or creates it.
     */
    private final File file;
    private final SiteMapNode root;
    /**
     * Starts as the root.
     */
    private SiteMapNode currentNode;

    private SiteMapData(File file, SiteMapNode root)
    {
        this.file = file;
        this.root = root;
        currentNode = root;
    }

    /**
     * Reads the map of the folder, or starts an empty one (named after the folder) if it has none.
     */
    public static SiteMapData load(File directory) throws IOException
    {
        final File file = new File(directory, FILE_NAME);
        // A folder without the file gets a bare root named after the folder, with no icon and an
        // all-zero icon rectangle; nothing is written until the first save.
        if (!file.exists())
            return new SiteMapData(file, new SiteMapNode(directory.getName(), "", null, 0, 0, 0, 0));
        try
        {
            // The XML root element must be a node element; a camera element there fails the cast.
            return new SiteMapData(file, (SiteMapNode) read(new SAXBuilder().build(file).getRootElement()));
        }
        catch (JDOMException e)
        {
            // Parse errors become IOExceptions prefixed with the file's path, so callers deal with
            // one kind of failure.
            throw new IOException(file + ": " + e.getMessage(), e);
        }
    }

    private static SiteMapComponent read(Element element)
    {
        final String name = element.getAttributeValue("name");
        final String icon = element.getAttributeValue("icon");
        // Every element must carry numeric x, y, width and height attributes; a missing or
        // non-numeric one makes Integer.parseInt throw NumberFormatException.
        final int x = number(element, "x"), y = number(element, "y"), w = number(element, "width"), h = number(element, "height");
        // Only the element's name decides its kind; a camera's resolution attribute must name a
        // Resolution constant, such as HIGH.
        if (element.getName().equals("camera"))
            return new CameraLeaf(name, icon, element.getAttributeValue("host"), number(element, "number"),
                    Resolution.valueOf(element.getAttributeValue("resolution")), x, y, w, h);
        final SiteMapNode node = new SiteMapNode(name, element.getAttributeValue("image"), icon, x, y, w, h);
        // Nested elements are read depth first, each added to this node.
        for (Object child : element.getChildren())
            node.addChild(read((Element) child));
        return node;
    }

    private static int number(Element element, String attribute)
    {
        return Integer.parseInt(element.getAttributeValue(attribute));
    }

    public SiteMapNode getRoot()
    {
        return root;
    }

    /** The map on show. */
    public SiteMapNode getCurrentNode()
    {
        return currentNode;
    }

    public File getFile()
    {
        return file;
    }

    /**
     * Synchronized, so two saves of the same map, such as a drop and the editor's Save button,
     * cannot interleave their writes.
     */
    public synchronized void saveMapData() throws IOException
    {
        // The Writer builds the entire document in memory before the file is opened.
        final Writer writer = new Writer();
        root.acceptVisitor(writer);
        final OutputStream out = new FileOutputStream(file);
        try
        {
            new XMLOutputter(Format.getPrettyFormat()).output(new Document(writer.element), out);
        }
        finally
        {
            // The stream is closed even when output fails.
            out.close();
        }
    }

    /** Builds the XML of the visited component and its children. */
    private static final class Writer implements SiteMapComponentVisitor
    {
        /**
         * Holds the element for the component visited last; a parent reads it right after each
         * child's visit, before the next visit overwrites it.
         */
        private Element element;

        @Override
        public void visitSiteMapNode(SiteMapNode node)
        {
            // Kept in a local because visiting the children overwrites element; it is put back in
            // element once they are done.
            final Element nodeElement = element(node, "node");
            set(nodeElement, "image", node.getMapImageFilename());
            for (SiteMapComponent child : node.getChildren())
            {
                child.acceptVisitor(this);
                nodeElement.addContent(element);
            }
            element = nodeElement;
        }

        @Override
        public void visitCameraLeaf(CameraLeaf camera)
        {
            element = element(camera, "camera");
            set(element, "host", camera.getHostAddress());
            set(element, "number", String.valueOf(camera.getCameraNumber()));
            set(element, "resolution", camera.getResolution().name());
        }

        private static Element element(SiteMapComponent component, String kind)
        {
            final Element e = new Element(kind);
            set(e, "name", component.getName());
            set(e, "icon", component.getIconImageFilename());
            set(e, "x", String.valueOf(component.getIconPercentageX()));
            set(e, "y", String.valueOf(component.getIconPercentageY()));
            set(e, "width", String.valueOf(component.getIconPercentageWidth()));
            set(e, "height", String.valueOf(component.getIconPercentageHeight()));
            return e;
        }

        /** Absent values are left out. */
        private static void set(Element e, String attribute, String value)
        {
            // Null values, such as a missing icon, produce no attribute, and reading an absent
            // attribute gives null again, so the value survives a save and a load.
            if (value != null)
                e.setAttribute(attribute, value);
        }
    }
}
