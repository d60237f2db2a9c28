package uk.org.minerio.io.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class MineRioDeviceDom {

    private Document _document;
    private File _file = null;

    public MineRioDeviceDom(InputStream xmlFile){
        if(xmlFile != null){

            SAXBuilder sb = new SAXBuilder();
            // Resolution of external general and parameter entities is turned off, so parsing
            // never reads other files or URLs that the document refers to.
            sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
            sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            try{
                // A parse or read failure leaves _document null, so getDocument returns null
                // afterwards.
                _document = sb.build(xmlFile);
            }
            catch (JDOMException jde){
                // Do Nothing Hopefully...
            }
            catch (IOException ioe){
                // Do Nothing Hopefully...
            }
        }
    }

    /**
     * Reads the given file, or creates an empty document if the file does not exist.
     * @param xmlFile  The XML file backing this document.
     */
    public MineRioDeviceDom(File xmlFile){
        if(xmlFile != null){
            if(xmlFile.exists()){
                SAXBuilder sb = new SAXBuilder();
                sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
                sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

                try{
                    _document = sb.build(xmlFile);
                }
                catch (JDOMException jde){
                    // Do Nothing Hopefully...
                }
                catch (IOException ioe){
                    // Do Nothing Hopefully...
                }
            }else{
                // A missing file yields an empty document with a mineRioDevice root. Nothing is
                // written to disk until writeXmlFile is called.
                Element root = new Element("mineRioDevice");
                _document = new Document(root);
            }
        }
        _file = xmlFile;
    }

    public Document getDocument() { return _document; }

    public File getXmlFile() {
        return _file;
    }

    public void setXmlFile(File file) { _file = file; }

    public void writeXmlFile(){
        writeXmlFile(_document, _file);
    }

    public void writeXmlFile(String filename){
        File f = new File(filename);
        writeXmlFile(_document, f);
    }

    public static void writeXmlFile(Document doc, File file){
        try{
            XMLOutputter outputter = new XMLOutputter();
            Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            try{
                outputter.output(doc, writer);
            }
            finally{
                writer.close();
            }
        }
        catch(IOException e){
            // Write failures are only printed; callers get no exception and no return value.
            e.printStackTrace();
        }
    }
}
