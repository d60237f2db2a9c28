package uk.org.minerio.edp2.client;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Objects;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Reads an EDP reply: a flat XML document whose root holds one element per key, e.g.
 * <code>&lt;response&gt;&lt;userSessionId&gt;U1&lt;/userSessionId&gt;&lt;/response&gt;</code>.
 * Each element gives name to text; a repeated name gets a numeric suffix (alarmSessionId,
 * alarmSessionId1, ...). A reply that is not such a document gives an ERROR_TEXT saying so.
 */
public class XmlResponseHandler
{
    private final InputStream _in;

    public XmlResponseHandler(InputStream in)
    {
        _in = in;
    }

    /**
     * @throws NullPointerException if there is no reply to read (a null stream).
     */
    public HashMap<String, String> parse()
    {
        HashMap<String, String> map = new HashMap<String, String>();
        try
        {
            Element root = new SAXBuilder().build(Objects.requireNonNull(_in, "no EDP reply")).getRootElement();
            for (Object child : root.getChildren())
            {
                Element e = (Element) child;
                String key = e.getName();
                for (int n = 1; map.containsKey(key); n++)
                {
                    key = e.getName() + n;
                }
                map.put(key, e.getTextTrim());
            }
        }
        catch (JDOMException ex)
        {
            map.put("ERROR_TEXT", "Unreadable EDP reply: " + ex.getMessage());
        }
        catch (IOException ex)
        {
            map.put("ERROR_TEXT", "Unreadable EDP reply: " + ex.getMessage());
        }
        return map;
    }
}
