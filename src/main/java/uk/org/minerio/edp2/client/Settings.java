package uk.org.minerio.edp2.client;

import uk.org.minerio.swing.JSiteTree;
import uk.org.minerio.swing.State;

/**
 * Where the EDP is and how the client handles its alarms. Settings are compared by identity, so
 * a new Settings object gives a new EventDistributionPoint from the factory.
 */
public class Settings
{
    private final JSiteTree _siteTree;
    private String _ipAddress;
    private int _port;
    private State _actionOnEvent = State.PLAY;
    private int _debugFilter;
    private AcceptanceStrategy _acceptanceStrategy;

    /**
     * @param siteTree the site tree in which the sites (arcIds) of the alarms are looked up.
     */
    public Settings(JSiteTree siteTree)
    {
        _siteTree = siteTree;
    }

    public JSiteTree getSiteTree()
    {
        return _siteTree;
    }

    public String getIpAddress()
    {
        return _ipAddress;
    }

    public void setIpAddress(String ipAddress)
    {
        _ipAddress = ipAddress;
    }

    /** The EDP's HTTP port; 0 or less leaves it out of the URL. */
    public int getPort()
    {
        return _port;
    }

    public void setPort(int port)
    {
        _port = port;
    }

    /** What the viewer does when it shows an alarm (play, live, ...). */
    public State getActionOnEvent()
    {
        return _actionOnEvent;
    }

    public void setActionOnEvent(State actionOnEvent)
    {
        _actionOnEvent = actionOnEvent;
    }

    /** Bit 1 logs the strategy's accepts, bit 2 its refusals; negative is off. */
    public void setDebugFilter(int debugFilter)
    {
        _debugFilter = debugFilter;
        getAcceptanceStrategy().setDebugFilter(debugFilter);
    }

    /**
     * Picks the strategy class (see AcceptanceStrategyFactory); each call makes a fresh strategy.
     */
    public void setAcceptanceStrategy(Class strategy)
    {
        _acceptanceStrategy = AcceptanceStrategyFactory.getAcceptanceStategy(strategy);
        _acceptanceStrategy.setDebugFilter(_debugFilter);
    }

    public AcceptanceStrategy getAcceptanceStrategy()
    {
        if (_acceptanceStrategy == null)
        {
            setAcceptanceStrategy(null);
        }
        return _acceptanceStrategy;
    }
}
