package uk.org.minerio.export.media;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.StringReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.print.attribute.standard.OrientationRequested;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 *
 * Options relating to the record to CD/DVD functionality
 */
public class RecordMediaOptions implements Serializable
{

	/**
	 * These names are the element names in the settings file. Renaming one means existing files no
	 * longer supply that setting.
	 */
	public static final String XML_ROOT_NODE = "MediaExportSettings";
	public static final String RECORD_MEDIA_OPTIONS_NODE = "recordMediaOptions";
	
	public static final String RECORD_MEDIA_SETTING_APPLICATION_PATH = "applicationPath";

	public static final String RECORD_MEDIA_SETTING_DEVICE_ID = "deviceId";
	public static final String RECORD_MEDIA_SETTING_MEDIA_TYPE = "mediaType";
	public static final String RECORD_MEDIA_SETTING_COMMAND_LINE_ARGS = "commandLineArgs";
	public static final String RECORD_MEDIA_SETTING_PRINTER_ORIENTATION = "printerOrientation";
	public static final String RECORD_MEDIA_SETTING_LAST_PATH = "lastPath";
	public static final String RECORD_MEDIA_COPIES = "copies";

	private final Element _applicationPath;
	/**
	 * These defaults are used when the settings file lacks an element. getElement then attaches
	 * the default element itself to the settings node.
	 */
	private Element _deviceId = new Element(RECORD_MEDIA_SETTING_DEVICE_ID).setText("D");
	private RecordMediaTypeEnum _mediaTypeEnum = RecordMediaTypeEnum.CD_MODE1_74;
	private Element _mediaTypeElement = new Element(RECORD_MEDIA_SETTING_MEDIA_TYPE).setText(_mediaTypeEnum.getDescription());
	private Element _commandLineArgs = new Element(RECORD_MEDIA_SETTING_COMMAND_LINE_ARGS).setText("-nologo -eject -label:EVIDENCE");
	private OrientationRequested _printerOrientationEnum = OrientationRequested.PORTRAIT;
	private Element _printerOrientationElement = new Element(RECORD_MEDIA_SETTING_PRINTER_ORIENTATION).setText(_printerOrientationEnum.toString());
	private Element _lastPath = new Element(RECORD_MEDIA_SETTING_LAST_PATH).setText(".");
	private Element _numberOfCopies = new Element(RECORD_MEDIA_COPIES).setText("1");
	private Document _document = null;
	private Element _root = null;
	private static RecordMediaOptions _recordMediaOptions = null;
	private final File mediaExportSettingsXML;
	/**
	 * Constructor for the RecordMediaOptions class.
	 * Do not call this directly,
	 * use the getRecordMediaOptions(File) method.
	 */
	private RecordMediaOptions(File settingsDirectory)
	{
		try {
			// Extract the bundled CD creation application into a temporary directory
			File tmpName = new File(File.createTempFile("cdc", "cdc").getAbsolutePath() + "dir");
			unzipResource("/uk/org/minerio/observer/CreateCD3.zip", tmpName);
			// The path is only valid after the extraction above has succeeded. Any IOException
			// aborts construction as a RuntimeException.
			_applicationPath = new Element(RECORD_MEDIA_SETTING_APPLICATION_PATH).setText(tmpName + File.separator + "CreateCD3.exe");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		mediaExportSettingsXML = new File(settingsDirectory, "media_export_settings.xml");
		if(getRoot() != null)
		{
			/** Get the media option settings */
			Element _settingsNode = getRoot().getChild(RECORD_MEDIA_OPTIONS_NODE);
			// A newly made settings node is attached to the root only after its children have been
			// filled in.
			boolean created = false;
			if(_settingsNode == null)
			{
				_settingsNode = new Element(RECORD_MEDIA_OPTIONS_NODE);
				created = true;
			}
			/** Get the options */
			_deviceId = getElement(_deviceId, _settingsNode);
			_mediaTypeElement = getElement(_mediaTypeElement, _settingsNode);
			// Converts the stored text to an enum value and writes its description back, which
			// also writes the settings file during construction.
			this.setMediaType(_mediaTypeElement);
			_commandLineArgs = getElement(_commandLineArgs, _settingsNode);
			_printerOrientationElement = getElement(_printerOrientationElement, _settingsNode);
			this.setPrinterOrientation(_printerOrientationElement);
			_lastPath = getElement(_lastPath, _settingsNode);
			_numberOfCopies = getElement(_numberOfCopies, _settingsNode);
			if (created) getRoot().addContent(_settingsNode);
			
		}
	}
	
	private static void unzipResource(String nameOfResource, File destinationDirectory) {
		// Entries are written relative to the destination directory and copied one byte at a time.
		// Any I/O failure is rethrown unchecked.
		destinationDirectory.mkdirs();
		ZipInputStream zin = new ZipInputStream(RecordMediaOptions.class.getResourceAsStream(nameOfResource));
		try {
			ZipEntry ze = null;
			while (((ze = zin.getNextEntry()) != null)) {
			        File file = new File(destinationDirectory, ze.getName());
			        if (ze.isDirectory()) {
			            file.mkdirs();
			        } else {
			            FileOutputStream fout = new FileOutputStream(file);
			            for (int c = zin.read(); c != -1; c = zin.read()) {
			                fout.write(c);
			            }
			            fout.close();
			        }   
			        zin.closeEntry();
			}
		    zin.close();
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Get the single instance of this class.  This instantiates the class first
	 * if it has not been created yet.
	 * @return the single instance of this class
	 */
	public static synchronized RecordMediaOptions getRecordMediaOptions(File settingsDirectory)
	{
		// Only the first call's settingsDirectory is used. Later calls return the same instance
		// and ignore the argument.
		if (_recordMediaOptions == null)
		{
			_recordMediaOptions = new RecordMediaOptions(settingsDirectory);
		}
		return _recordMediaOptions;
	}
	
	/**
	 * Get the root node of the xml settings document.
	 * @return the root node of the xml settings document
	 */
	private Element getRoot()
	{
		// getDocument never returns null, so after the first call the root is cached and never
		// null.
		if(_root == null && getDocument() != null) _root = getDocument().getRootElement();
		return _root;
	}
	
	/**
	 * Get the child element of the given parent with the same name as the given element.
	 * If not found then append the element to the xml node provided and then
	 * return the same element that was passed to this method.  
	 * @param e the default element
	 * @param parent the parent node to search
	 * @return
	 */
	private static Element getElement(Element e, Element parent)
	{
		Element retElement = e;
		
		if(e != null)
		{
			String name = e.getName();
			// The first child with that name wins. If there is none, the default element becomes a
			// child of parent and is returned as is.
			Element newElement = parent.getChild(name);
			if(newElement != null) retElement = newElement;
			else parent.addContent(e);
		}
		return retElement;
	}
	
	/**
	 * Get the previous path used to store video on cd.  This is the path used
	 * on the last successful burn operation on a cd or the last path selected
	 * in the CD/DVD field in the RecordMediaDialog.
	 * @return the path
	 */
	public String getCDVideoPath()
	{
		return _lastPath.getTextTrim();
	}
	
	/**
	 * Set the path for the last successful burn operation on a cd and update
	 * the settings file.
	 * @param path the last successful burn operation on a cd.
	 */
	public void setCDVideoPath(String path)
	{
		_lastPath.setText(path);
		saveOptions();
	}
	
	/**
	 * Get the media type
	 * @return
	 */
	public RecordMediaTypeEnum getMediaType()
	{
		return _mediaTypeEnum;
	}
	
	/**
	 * Set the media type.
	 * @param mt the media type.  This must match the description of one of the
	 * enumerations
	 */
	public void setMediaType(String mt)
	{
		_mediaTypeEnum = RecordMediaTypeEnum.fromDescription(mt);
		_mediaTypeElement.setText(_mediaTypeEnum.getDescription());
		saveOptions();
	}
	
	/**
	 * Set the media type using one of the enumerations.
	 * @param mte the type
	 */
	public void setMediaType(RecordMediaTypeEnum mte)
	{
		if (mte != null)
		{
			_mediaTypeEnum = mte;
			_mediaTypeElement.setText(_mediaTypeEnum.getDescription());
			saveOptions();
		}
	}
	
	/**
	 * Set the media type.
	 * @param mt the media type.  This must match the description of one of the
	 * enumerations
	 */
	private void setMediaType(Element mt)
	{
		_mediaTypeEnum = RecordMediaTypeEnum.fromDescription(mt.getTextTrim());
		_mediaTypeElement.setText(_mediaTypeEnum.getDescription());
		saveOptions();
	}
	
	/**
	 * Get the device id.
	 * @return The device id
	 */
	public String getDeviceId()
	{
		return _deviceId.getTextTrim();
	}
	
	/**
	 * The number of copies to create
	 * @return the number of copies to create
	 */
	public int getNumberOfCopies()
	{
		// Throws NumberFormatException if the stored text is not an integer.
		return Integer.parseInt(_numberOfCopies.getTextTrim());
	}
	
	/**
	 * Get the command line arguments.
	 * @return The command line args
	 */
	public String getCommandLineArgs()
	{
		return _commandLineArgs.getTextTrim();
	}
	
	/**
	 * Set the orientation of the printer
	 * @param po
	 */
	public void setPrinterOrientation(OrientationRequested po)
	{
		_printerOrientationEnum = po;
		_printerOrientationElement.setText(po.toString());
		saveOptions();
	}
	
	/**
	 * Set the orientation of the printer
	 * @param po the element holding the orientation name
	 */
	public void setPrinterOrientation(Element po)
	{
		// Any text other than LANDSCAPE's toString() value falls back to PORTRAIT. The element is
		// then rewritten with the chosen value's toString().
		_printerOrientationEnum = ((OrientationRequested.LANDSCAPE.toString().equals(po.getTextTrim())) ? OrientationRequested.LANDSCAPE : OrientationRequested.PORTRAIT);
		_printerOrientationElement.setText(_printerOrientationEnum.toString());
		saveOptions();
	}
	
	/**
	 * Get the application path to create the cds.
	 * @return The location of the application to create the cds
	 */
	public String getApplicationPath()
	{
		return _applicationPath.getTextTrim();
	}
	
	/**
	 * Save the options to file
	 */
	private void saveOptions()
	{
		try 
        {
        	// Output the document, use standard formatter
            XMLOutputter fmt = new XMLOutputter();
            // Rewrites the whole file on each call. Write failures are printed and not passed to
            // the caller.
            OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(mediaExportSettingsXML), "UTF-8");
            try
            {
                fmt.output(getDocument(), writer);
            }
            finally
            {
                writer.close();
            }
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
        }
	}
	/**
	 * Get the XML Document that contains the media export options 
	 * @return	The XML Document that contains the media export options
	 */
	private Document getDocument()
	{
		if((_document == null) && (mediaExportSettingsXML != null))
		{
        	// Load the settings file
            SAXBuilder sb = new SAXBuilder();
            // Never resolve external entities or DTDs
            sb.setEntityResolver(new EntityResolver()
            {
            	// Every external entity or DTD resolves to empty input, so parsing reads no other
            	// file or network resource.
            	public InputSource resolveEntity(String publicId, String systemId)
            	{
            		return new InputSource(new StringReader(""));
            	}
            });
            try 
            {
            	// A missing or malformed file leaves _document null, and it is replaced below by
            	// an empty in-memory document.
            	_document = sb.build(mediaExportSettingsXML);
            } 
            catch (JDOMException ignored) 
            {
            	_document = null;
            } 
            catch (IOException ignored) 
            {
            	_document = null;
            }			
		}
		// The in-memory document is only written to disk by saveOptions.
		if(_document == null)
		{
			// Create in memory settings document
			Element root = new Element(XML_ROOT_NODE);
			_document = new Document(root);
		}
		return _document;
	}
}
