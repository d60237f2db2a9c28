/*
 * Reads the legacy relay button file one line at a time. A bracketed section name switches the
 * parse state, and each key line in that section is stored in one of three maps keyed by button
 * number. After parsing, postParseFile joins the maps into ControlButtonData entries for every
 * button marked true in the enabled section. It then clears the maps, the button group and the
 * state, so another file can be read.
 */
package uk.org.minerio.io.file;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class MineRioClientLegacyButtonReader extends AbstractLegacyButtonParser
{
    private static final String FILENAME = "Relaytext.ini";
    private String _buttonDef = null;
    private HashMap<Integer, String> _labelMap = null;
    private HashMap<Integer, String> _urlMap = null;
    private HashMap<Integer, Boolean> _enabledMap = null;
    /**
     * key and value carry splitLine's result back to its callers; each add method resets them
     * before every call.
     */
    private int key = -1;
    private String value = null;

    private enum State
    {
        NO_DATA, TEXT_BLOCK, URL_BLOCK, ENABLED_BLOCK,
    }
    private State _currentState = State.NO_DATA;

    @Override
    public String getFilename()
    {

        return FILENAME;
    }

    private State getState()
    {
        return _currentState;
    }

    public void setState(State state)
    {
        _currentState = state;
    }

    private void setButtonDef(String bd)
    {
        // Drops the seven characters of the "header=" prefix matched in processLine and keeps the
        // rest in its original case, e.g. "Header=Relays" gives "Relays".
        _buttonDef = bd.substring(7);
    }

    private String getButtonDef()
    {
        String retStr = _buttonDef;

        // A missing or blank header falls back to a fixed group name.
        if ((retStr == null) || (retStr != null & retStr.trim().length() == 0))
        {
            retStr = "MineRioClientLegacyButton";
        }

        return retStr;
    }

    @Override
    public void processLine(String line)
    {
        // Trimming first lets indented section names and key lines still match.
        line = line.trim();

        String lineci = line.toLowerCase(Locale.ENGLISH);

        // A bracketed line that names none of the three sections leaves the state unchanged, so
        // the lines after it still go to the previous section.
        if (line.startsWith("["))
        {
            if (lineci.equals("[text]"))
            {
                _currentState = State.TEXT_BLOCK;
            } else if (lineci.equals("[url]"))
            {
                _currentState = State.URL_BLOCK;
            } else if (lineci.equals("[enabled]"))
            {
                _currentState = State.ENABLED_BLOCK;
            }
        } else if (lineci != null && lineci.length() > 0)
        {

            // No case handles NO_DATA, so lines before the first recognised section are ignored
            // without a message.
            switch (_currentState)
            {
                case TEXT_BLOCK:
                {
                    // "header=" is tested before "label", so a header line is never read as a
                    // label.
                    if (lineci.startsWith("header="))
                    {
                        setButtonDef(line);
                    } else if (lineci.startsWith("label"))
                    {
                        addLabel(line);
                    } else
                    {
                        String msg = "[MineRioClientLegacyButtonReader] Parse error: Expected header/label line, got Line '" + line + "'" + " in file '" + getDataFilename() + "'";
                        System.err.println(msg);
                    }
                    break;
                }
                case URL_BLOCK:
                {
                    if (lineci.startsWith("url"))
                    {
                        addUrl(line);
                    } else
                    {
                        String msg = "[MineRioClientLegacyButtonReader] Parse error: Expected url line, got Line '" + line + "'" + " in file '" + getDataFilename() + "'";
                        System.err.println(msg);
                    }
                    break;
                }
                case ENABLED_BLOCK:
                {
                    // Any line beginning with "b" counts as an enabled line.
                    if (lineci.startsWith("b"))
                    {
                        addEnabled(line);
                    } else
                    {
                        String msg = "[MineRioClientLegacyButtonReader] Parse error: Expected enabled line, got Line '" + line + "'" + " in file '" + getDataFilename() + "'";
                        System.err.println(msg);
                    }
                    break;
                }
            }
        }
    }

    private HashMap<Integer, Boolean> getEnabledMap()
    {
        if (_enabledMap == null)
        {
            _enabledMap = new HashMap<Integer, Boolean>();
        }

        return _enabledMap;
    }

    private HashMap<Integer, String> getLabelMap()
    {
        if (_labelMap == null)
        {
            _labelMap = new HashMap<Integer, String>();
        }

        return _labelMap;
    }

    private HashMap<Integer, String> getUrlMap()
    {
        if (_urlMap == null)
        {
            _urlMap = new HashMap<Integer, String>();
        }

        return _urlMap;
    }

    /**
     * The parsed result reaches the caller only through the key and value fields, and the return
     * value is always false. The number is read between the tag and the first "=", with no
     * trimming. For example, "Label3=Gate" gives key 3 and value "Gate", while "label 3=Gate"
     * fails to parse and leaves key at -1.
     */
    private boolean splitLine(String line, String tag)
    {
        String lineci;
        String tagci;

        if (line != null)
        {
            lineci = line.toLowerCase(Locale.ENGLISH);
            tagci = tag.toLowerCase(Locale.ENGLISH);

            if (lineci.startsWith(tagci))
            {
                // Only the first "=" splits the line, so a value may itself contain "=". For
                // example, "url2=a=b" stores "a=b".
                int equalLoc = line.indexOf("=");

                if (equalLoc != -1)
                {
                    String keyStr = line.substring(tag.length(), equalLoc);
                    try
                    {
                        key = Integer.parseInt(keyStr);
                        value = line.substring(equalLoc + 1);
                    }
                    catch (NumberFormatException e)
                    {
                        e.printStackTrace();
                        key = -1;
                    }
                }
            }
        }

        boolean retBool = false;
        
        return retBool;
    }

    private void addLabel(String l)
    {
        // Without this reset, a line that fails to parse would reuse the previous line's key.
        // Labels with an empty value are still stored.
        key = -1;
        value = null;
        splitLine(l, "label");

        if (key != -1)
        {
            getLabelMap().put(key, value);
        }
    }

    private void addUrl(String u)
    {
        key = -1;
        value = null;

        splitLine(u, "url");

        if (key != -1 && value != null && value.length() > 0)
        {
            getUrlMap().put(key, value);
        }
    }

    private void addEnabled(String e)
    {
        key = -1;
        value = "false";
        splitLine(e, "b");

        if (key != -1 && value != null && value.length() > 0)
        {
            // Boolean.valueOf gives true only for "true" in any case, so "b1=1" records button 1
            // as disabled.
            getEnabledMap().put(key, Boolean.valueOf(value));
        }
    }

    @Override
    protected void postParseFile()
    {
        Boolean enabled;
        String label;
        String url;
        ControlButtonData lbd;

        // Rebuilds the button list from scratch for each parsed file.
        getButtonData().clear();

        // Buttons are added in HashMap iteration order, which is not defined by button number.
        for (Map.Entry<Integer, Boolean> e : getEnabledMap().entrySet())
        {
            // Only buttons set to true in the enabled section are emitted, even if they have a
            // label or url.
            if (e.getKey() != null && e.getValue().booleanValue() == true)
            {
                enabled = e.getValue();
                label = getLabelMap().get(e.getKey());
                url = getUrlMap().get(e.getKey());

                // With no url, the button becomes a relay action. For button 4 this gives label
                // "Relay 4" (when no label is set) and action ":RELAY:4". With a url but no label,
                // the label becomes "Button 4".
                if (url == null || (url != null && url.trim().length() <= 0))
                {

                    if (label == null || (label != null && label.trim().length() == 0))
                    {
                        label = "Relay " + e.getKey();
                    }
                    url = ":RELAY:" + e.getKey();
                } else if (label == null || (label != null && label.trim().length() == 0))
                {
                    label = "Button " + e.getKey();
                }

                if (enabled.booleanValue())
                {
                    lbd = new ControlButtonData();
                    lbd.setButtonGroup(getButtonDef());
                    lbd.setAction(url);
                    lbd.setLabel(label);
                    lbd.setEnabled(enabled);
                    lbd.setButtonId(e.getKey());

                    getButtonData().add(lbd);
                }
            }
        }

        // Clearing the state here means the next file starts with no leftover entries and in
        // NO_DATA.
        getEnabledMap().clear();
        getLabelMap().clear();
        getUrlMap().clear();
        _buttonDef = null;
        _currentState = State.NO_DATA;
    }
}
