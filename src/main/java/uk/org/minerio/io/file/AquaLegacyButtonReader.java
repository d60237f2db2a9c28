/*
 * Parses siteinfo.ini with a state machine that expects, in order, a "[button" header, a
 * "caption=" line and a "send=" line, matched case-insensitively on the trimmed line. After all
 * three are seen, a ControlButtonData is added with a fixed group and the state resets for the
 * next button. A line out of order is reported on stderr and the partial button is dropped.
 */
package uk.org.minerio.io.file;

import java.util.Locale;

class AquaLegacyButtonReader extends AbstractLegacyButtonParser
{
    private static final String FILENAME = "siteinfo.ini";
    private String _buttonDef = null;
    private String _caption = null;
    private String _send = null;
    private int _buttonId = -1;
    private enum State
    {
        NO_DATA,
        GOT_BUTTON_DEF,
        GOT_CAPTION,
        GOT_SEND
    }
    private State _currentState = State.NO_DATA;

    @Override
    public String getFilename()
    {
        return FILENAME;
    }

    @Override
    public void processLine(String aLine)
    {
        if (aLine != null)
        {
            aLine = aLine.trim();
            String lineci = aLine.toLowerCase(Locale.ENGLISH);
            boolean okToProceed = false;
            // After a failed caption or send check, reset sets NO_DATA and the loop runs again on
            // the same line, so it can still start a new button; for example "[button1]" followed
            // by "[button2]" drops button 1 and begins button 2.
            while (!okToProceed)
            {
                switch (_currentState)
                {
                    case NO_DATA:
                    {
                        // Any other line outside a button definition is skipped.
                        if (lineci.startsWith("[button"))
                        {
                            this.setButtonDef(aLine);
                            _currentState = State.GOT_BUTTON_DEF;
                        }
                        okToProceed = true;
                    }
                    break;
                    case GOT_BUTTON_DEF:
                    {
                        if (lineci.startsWith("caption="))
                        {
                            this.setCaption(aLine);
                            _currentState = State.GOT_CAPTION;
                            okToProceed = true;
                        }
                        else
                        {
                            String msg = "[AquaLegacyButtonReader] Parse error: Caption not available for button def '"
                              + _buttonDef + "' on file '" + this.getDataFilename() + "'";
                            System.err.println(msg);
                            this.reset();
                        }
                    }
                    break;
                    case GOT_CAPTION:
                    {
                        if (lineci.startsWith("send="))
                        {
                            this.setSend(aLine);
                            _currentState = State.GOT_SEND;
                            okToProceed = true;
                        }
                        else
                        {
                            String msg = "[AquaLegacyButtonReader] Parse error: Send not available for button def '"
                              + _buttonDef + "' on file '" + this.getDataFilename() + "'";
                            System.err.println(msg);
                            this.reset();
                       }
                    }
                    break;
                    case GOT_SEND:
                    {
                        // Normally unreachable on entry, since reaching GOT_SEND resets the state
                        // straight away below.
                        okToProceed = true;
                    }
                    break;
                }
            }
            if (_currentState == State.GOT_SEND)
            {
                ControlButtonData lbd = new ControlButtonData();
                lbd.setButtonGroup(";AQUA-LegacyButtonGroup");
                lbd.setAction(_send); // Action always equates to Send
                lbd.setLabel(_caption); // Label always equates to Caption
                // reset does not clear _buttonId, so a header whose number fails to parse reuses
                // the previous button's id, or -1 for the first.
                lbd.setButtonId(_buttonId);
                this.getButtonData().add(lbd);
                this.reset();
            }
        }
    }

    private void setButtonDef(String bd)
    {
        _buttonDef = bd.trim();
        if (_buttonDef != null)
        {
            // For "[button12]" the "]" is at 9, giving substring(7, 9) = "12"; "[button]" has "]"
            // at 7, so no id is parsed.
            int startPos = 7; // Length of "[button"
            int endPos = _buttonDef.indexOf("]");
            if ((endPos != -1)
                && (endPos > startPos))
            {
                String buttonId = _buttonDef.substring(startPos, endPos);
                try
                {
                    _buttonId = Integer.parseInt(buttonId);
                }
                catch (NumberFormatException ex)
                {
                    // ignore and just leave _buttonId unchanged
                }
            }
        }
    }

    private void setCaption(String c)
    {
        // Uses the line with its original case, so "Caption=Open Gate" gives "Open Gate".
        _caption = c.substring(8); // Length of "caption="
    }

    private void setSend(String s)
    {
        // "send=/relay1" becomes "relay1"; only one leading slash is removed.
        _send = s.substring(5); // Length of "send="
        if (_send.startsWith("/"))
        {
            _send = _send.substring(1); // Don't need leading slash
        }
    }

    private void reset()
    {
        _currentState = State.NO_DATA;
        _buttonDef = null;
        _caption = null;
        _send = null;
    }
}
