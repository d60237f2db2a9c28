/*
 * Shows log4j output in a scrolling list and lets the user choose how much is logged. Loggers
 * registered through addLogger share one appender, which formats each event as a string and adds
 * it to the bounded list model. A list-data listener then scrolls the list to the current scroll
 * target on the event thread. The slider maps its five stops to levels and pushes the chosen level
 * to every registered logger, each clamped to its own maximum. A second appender counts JGroups
 * transport messages per channel, logging the first one at once and later ones in an hourly
 * summary.
 */
package uk.org.minerio.swing;

import java.awt.Adjustable;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

public final class ActivityLogPanel extends JPanel {
    private static final ResourceBundle resources = java.util.ResourceBundle.getBundle(ActivityLogPanel.class.getName());

    private static final String MESSAGES = resources.getString("Messages");
    private static final String CHOOSE_MESSAGES_LEVEL = resources.getString("ChooseMessagesLevel");
    private static final String DEBUG_LEVEL = resources.getString("Debug");
    private static final String INFO_LEVEL = resources.getString("Info");
    private static final String WARNING_LEVEL = resources.getString("Warning");
    private static final String ERROR_LEVEL = resources.getString("Error");
    private static final String OFF  = resources.getString("Off");

    private static final String TAB = "\t";
    private static final String HYPHEN = " - ";
    private static final String NEWLINE = "\n";

    /**
     * Five-stop level control built in createNorth; its change handler reads the value straight
     * from this field.
     */
    private JSlider _jSlider;
    
    /** Displays the contents of the content model.  */
    private JList _jList;

    /**
     * Logger for the application package; the JGroups appender also uses it to report discarded
     * messages.
     */
    private Logger _log;

    /**
     * Capacity handed to the list model; getMaxLines reads it back from the model, and
     * getMaxLines() - 1 serves as the bottom-row scroll target.
     */
    private static final int _maxLines = 500;

	/**
	 * The list model used by the text area.
	 */
	private final CyclicListModel _listModel = new CyclicListModel(_maxLines);

    /** The index of the list element kept in view.  */
    private int _scrollTargetIndex;

    /** The Log4J appender  */
    private Log4JAppender _appender;

    /** Map of the log contexts. */
    private final HashMap<String, LoggerInfo> _loggers = new HashMap<String, LoggerInfo>();

	public ActivityLogPanel() {
        super();
        initialise();
	}

	public int getMaxLines() {
		return _listModel.getMaxSize();
	}

    private int getScrollTargetIndex() {
        return _scrollTargetIndex;
    }

	private void setScrollTargetIndex(final int index) {
        _scrollTargetIndex = index;
	}

    /**
     * Called with true once at start-up to bring the bottom row, index getMaxLines() - 1, into
     * view; false does nothing.
     */
    public void setInitialListView(final boolean flag) {
        if (flag) {
            _jList.ensureIndexIsVisible(getMaxLines() - 1);
        }
    }

    /**
     * The list and its data listener are built before initialiseLog attaches the appender, so
     * messages logged from then on already have a view to scroll. The scroll target starts at the
     * last row, so new lines stay in view until the user selects a row.
     */
    private void initialise() {
        this.setLayout(new BorderLayout());
        add(createNorth(), BorderLayout.NORTH);
        add(createCenter(), BorderLayout.CENTER);
        initialiseLog();
        setInitialListView(true);
        _scrollTargetIndex = getMaxLines() - 1;
    }

    /**
     * Created lazily and then reused, so every LoggerInfo attaches the same appender instance and
     * all packages feed the one list.
     */
    public Log4JAppender getAppender() {
        if (_appender == null) {
            _appender = new Log4JAppender();
        }
        return _appender;
    }

    /**
     * Registers the package under its name, replacing any earlier entry with that name. Returns
     * its log4j logger set to INFO, or to the maximum if that is coarser.
     */
    public Logger addLogger(final String logPkg, final Level maxLevel) {
        LoggerInfo localLogger = new LoggerInfo(logPkg, maxLevel);
        _loggers.put(logPkg, localLogger);
        return localLogger.getLog();
    }

    /**
     * Additivity is turned off for the JGroups transport logger, so its events stop at its own
     * appenders: the shared list appender added by LoggerInfo and the counting appender added
     * here.
     */
    private void initialiseLog() {
        _log = addLogger("uk.org.minerio", Level.ALL);
        final Logger jgroups = addLogger("org.jgroups.protocols.TP", Level.ALL);
        final Log4JJGroupsAppender jga = new Log4JJGroupsAppender();
        jgroups.setAdditivity(false);
        jgroups.addAppender(jga);
    }

    /**
     * Each logger clamps the requested level against its own maximum, so one slider move can leave
     * loggers at different levels.
     */
    public void setLogLevel(final Level l) {
        for (LoggerInfo log: _loggers.values()) {
            log.setLogLevel(l);
        }
    }

    /**
     * Stops 0 to 4 become OFF, ERROR, WARN, INFO and DEBUG in the change handler; the default stop
     * 3 matches the INFO level that LoggerInfo sets at construction.
     */
    private JComponent createNorth() {
        final JPanel panel = new JPanel(new BorderLayout());
        final Hashtable<Integer, JLabel> labels = new Hashtable<Integer, JLabel>();
        labels.put(0, new JLabel(OFF));
        labels.put(1, new JLabel(ERROR_LEVEL));
        labels.put(2, new JLabel(WARNING_LEVEL));
        labels.put(3, new JLabel(INFO_LEVEL));
        labels.put(4, new JLabel(DEBUG_LEVEL));
        _jSlider = new JSlider(JSlider.HORIZONTAL, 0, 4, 3);
        _jSlider.setMajorTickSpacing(1);
        _jSlider.setSnapToTicks(true);
        _jSlider.setLabelTable(labels);
        _jSlider.setPaintLabels(true);
        _jSlider.setFocusable(false);
        _jSlider.addChangeListener(new JSliderChangeHandler());
        _jSlider.setMaximumSize(new Dimension(350, 35));
        _jSlider.setMinimumSize(new Dimension(200, 35));
        _jSlider.setPreferredSize(new Dimension(350, 35));
        final Box box = Box.createHorizontalBox();
        box.add(Box.createHorizontalGlue());
        panel.add(new JLabel(CHOOSE_MESSAGES_LEVEL), BorderLayout.NORTH);
        panel.add(_jSlider, BorderLayout.CENTER);
        box.add(Box.createHorizontalGlue());
        return panel;
    }

    /**
     * Listens to moves on a JSlider and sets the log level accordingly.
     */
    final class JSliderChangeHandler implements ChangeListener  {
        JSliderChangeHandler() {
            super();
        }

        @Override
        public void stateChanged(final ChangeEvent ev) {
            // Acts only once the drag ends, so sliding across several stops changes the level just
            // once.
            if (!_jSlider.getValueIsAdjusting()) {
                switch(_jSlider.getValue()) {                        
                case 0:                
                    setLogLevel(Level.OFF);
                    break;
                case 1:                
                    setLogLevel(Level.ERROR);
                    break;
                case 2:                
                    setLogLevel(Level.WARN);
                    break;
                case 3:                
                    setLogLevel(Level.INFO);
                    break;
                case 4:                
                    setLogLevel(Level.DEBUG);
                    break;
                }
            }
        }
    }

    private JComponent createCenter() {
        JScrollPane _jScrollPane;
		// Every change to the model, from any logging thread, triggers a deferred scroll to the
		// current target row.
		_listModel.addListDataListener(new MyListDataListener());
        _jList = new JList(_listModel);
        _jList.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        _jList.setCellRenderer(new JListCellRenderer());
        _jList.setBackground(Color.lightGray);
        _jList.setForeground(Color.darkGray);
        _jList.setSelectionModel(new ToggleSelectionModel());
        _jScrollPane = new JScrollPane(_jList);
        _jScrollPane.setBorder(BorderFactory.createTitledBorder(MESSAGES));
		// Treats the bar as at the end when the visible range reaches within three unit increments
		// of the maximum. For example, maximum 1000, unit increment 16, extent 200 and value 760
		// give 960 >= 952, so the target snaps back to the last row and new lines keep scrolling
		// into view.
		AdjustmentListener adjListener = new AdjustmentListener() {
           			public void adjustmentValueChanged(final AdjustmentEvent e) {
           			    final Adjustable adjustable = e.getAdjustable();
                        final boolean atEnd = (adjustable.getValue() + adjustable.getVisibleAmount()) >= 
         		            (adjustable.getMaximum() - adjustable.getUnitIncrement() * 3);
				        if(atEnd){
           			        setScrollTargetIndex(getMaxLines() - 1);
				        }
           			}
        };
        _jScrollPane.getVerticalScrollBar().addAdjustmentListener(adjListener);
        return _jScrollPane;
    }

    /**
     * Makes a plain click on a selected row deselect it. The flag marks that a click or drag is
     * under way, so later calls in the same drag extend the selection instead of toggling it.
     */
    final class ToggleSelectionModel extends DefaultListSelectionModel {
        boolean gestureStarted = false;

        ToggleSelectionModel() {
            super();
        }

        @Override
        public void setSelectionInterval(final int index0, final int index1) {
            // Only the first call of a gesture may toggle a row off. Selecting a row also makes it
            // the scroll target, which holds the view there while new lines arrive.
            if (isSelectedIndex(index0) && !gestureStarted) {
                removeSelectionInterval(index0, index1);
            } else {
                super.setSelectionInterval(index0, index1);
                setScrollTargetIndex(index0);
            }
            gestureStarted = true;
        }

        @Override
        public void setValueIsAdjusting(final boolean isAdjusting) {
            // Clears the flag when the gesture ends, so the next click can toggle again.
            if (!isAdjusting) {
                gestureStarted = false;
            }
        }
    }

    final class MyListDataListener implements ListDataListener {
        MyListDataListener() {
            super(); 
        }

        /**
         * Deferred with invokeLater because model changes can arrive on logging threads, while the
         * scroll has to run on the event dispatch thread.
         */
        private void updateListView() {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    _jList.ensureIndexIsVisible(getScrollTargetIndex());
                }
            });
        }

        @Override
        public void contentsChanged(final ListDataEvent e) {
            updateListView();
        }

        @Override
        public void intervalAdded(final ListDataEvent e) {
            updateListView();
        }

        @Override
        public void intervalRemoved(final ListDataEvent e) {
            updateListView();
        }
    }

    /**
     * Draws each entry as a text area, so a message with a stack trace shows as several lines in
     * one cell.
     */
    final class JListCellRenderer extends JTextArea implements ListCellRenderer {
        JListCellRenderer() {
            super();
        }

        @Override
        public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected,
                                                      final boolean cellHasFocus) {
            if (_listModel != null) {
                final String text = (String) value;
                // Strings of five characters or fewer are drawn empty.
                if (text != null && text.length() > 5) {
                    setText(text);
                } else {
                    setText(null);
                }
            } else {
                setText("");
                System.out.println("2. listmodel returned null for index : [" + index + ']');
            }
            // Selected rows use the look-and-feel selection colours, and other rows use the list's
            // grey scheme.
            if (isSelected) {
                setBackground(UIManager.getColor("TextArea.selectionBackground"));
                setForeground(UIManager.getColor("TextArea.selectionForeground"));
            } else {
                setBackground(Color.lightGray);
                setForeground(Color.darkGray);
            }
            setEditable(false);
            return this;
        }
    }

    /**
     * Formats each event as level, tab, hyphen and message, such as "WARN\t - Disk low", with each
     * throwable line on its own line after two tabs.
     */
    private final class Log4JAppender extends AppenderSkeleton {
        StringBuilder logMessage = new StringBuilder();

        protected Log4JAppender() {
            super();
        }

        protected void append(final LoggingEvent loggingEvent) {
            String[] throwableLines;
            // The builder is reused across events, so it is emptied first; log4j calls append from
            // its synchronized doAppend, so two events never fill it at the same time.
            logMessage.setLength(0);
            logMessage.append(loggingEvent.getLevel().toString());
            logMessage.append(TAB);
            logMessage.append(HYPHEN);
            logMessage.append(loggingEvent.getRenderedMessage());
            if ((throwableLines = loggingEvent.getThrowableStrRep()) != null) {
                for (String throwableLine : throwableLines) {
                    logMessage.append(NEWLINE);
                    logMessage.append(TAB);
                    logMessage.append(TAB);
                    logMessage.append(throwableLine);
                }
            }
            _listModel.add(logMessage.toString());
        }

        public void close() {
        }

        /**
         * No layout is needed because append builds the text itself.
         */
        public boolean requiresLayout() {
            return false;
        }
    }

    //private class for JGroups logging control
    private final class Log4JJGroupsAppender extends AppenderSkeleton {
        /**
         * Per-channel count of messages seen since the last hourly report, shared with the timer
         * task.
         */
        private final HashMap<String, Integer>  mapCount = new HashMap<String, Integer>();
        private Timer timer;

        private Log4JJGroupsAppender() {
            super();
        }

        /**
         * Takes the text between "(channel=" and the next ')', nine being the length of that
         * marker, so "x (channel=abc) y" gives "abc". A message without the marker or the closing
         * bracket yields an empty string, and such messages are counted under the empty key.
         */
        private String getOtherChannel(final String msg) {
            String retStr = "";
            if (msg != null) {
                final int startPos = msg.indexOf("(channel=");
                 if (startPos != -1) {
                    final int endPos = msg.indexOf(')', startPos + 9);
                    if (endPos !=-1) { 
                       retStr = msg.substring(startPos + 9, endPos);
                       System.out.println("Got message from: '" + retStr + '\'');
                    }
                }
            }
            return retStr;
        }
        
        private void generateLogMessage(final String edp, final int count) {
            _log.warn("[Log4JJGroupsAppender] Discarded " + count + " messages from different group. [group:" + edp + ']');
        }
       
        /**
         * The first message from a channel is logged at once as a count of 1 and stored as 0, so
         * the map only counts messages beyond that one. The first new channel also starts a daemon
         * timer that runs hourly, after a one-hour delay.
         */
        private void incCount(final String edp) {
            if (mapCount.containsKey(edp)) {
               int value = mapCount.get(edp);
               value++;
               mapCount.put(edp, value);
            } else {
              mapCount.put(edp, 0);
              generateLogMessage(edp, 1);

              if (timer == null) {
                  timer = new Timer("Log4JJGroupsAppender", true);
                  timer.scheduleAtFixedRate(new JGroupsLogTimerTask(mapCount), 3600000, 3600000);    //reports hourly
              }
            }
        }

        /**
         * Messages are only counted here; the shared list appender on the same logger is what
         * shows them.
         */
        protected void append(final LoggingEvent loggingEvent) {
            final String message = loggingEvent.getRenderedMessage();
            final String edpName = getOtherChannel(message);

            incCount(edpName);
        }
 
        public void close() {}

        public boolean requiresLayout() {
            return false;
        }
        
        private final class JGroupsLogTimerTask extends TimerTask {
             Map<String, Integer> countMap;
        
             JGroupsLogTimerTask(final Map<String, Integer> cm) {
                 super();
                 countMap = cm;
             }
       
             @Override
             public void run() {
                 // Locks the appender, the same monitor log4j holds around append, so counts
                 // cannot change while they are reported and cleared.
                 synchronized (Log4JJGroupsAppender.this) {
                 try {
                     //log the discarded counts, clear them and cancel the timer once nothing is left
                     for (Iterator<Map.Entry<String, Integer>> it = countMap.entrySet().iterator(); it.hasNext();) {
                          final Map.Entry<String, Integer> e = it.next();
                          final int count = e.getValue();
                          // Channels with only their first message, which incCount already logged,
                          // are skipped.
                          if (count > 0) {
                              generateLogMessage(e.getKey(), e.getValue());             
                          }
                          // Every entry is removed after reporting, so the next message from a
                          // channel is logged at once again and restarts the timer.
                          it.remove();
                     }
                     if (countMap.isEmpty()) {
                         timer.cancel();
                         timer = null;
                     }
                 } catch (RuntimeException e) {
                      //reports errors on application thread.
                     Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                 }
                 }
             }
        }
    }

    /**
     * A logger for a package, whose level is never set finer than the
     * given maximum level, and which writes to the panel's appender.
     */
    public final class LoggerInfo  {
        private final Logger _log;
        private final Level _maxLevel;

        public LoggerInfo(final String pkg, final Level maxLevel) {
            super();
            _log = Logger.getLogger(pkg);
            _maxLevel = maxLevel;
            // Starts every logger at INFO, matching the slider's default stop, then attaches the
            // shared list appender.
            setLogLevel(Level.INFO);
            _log.addAppender(getAppender());
        }

        public Logger getLog() {
            return _log;
        }

        public void setLogLevel(final Level l) {
            // Level integers grow with severity, so a request finer than the maximum is raised to
            // it. With maximum WARN, asking for DEBUG sets WARN while ERROR passes through, and a
            // maximum of ALL accepts any level.
            if (l.toInt() >= _maxLevel.toInt()) {
                _log.setLevel(l);
            } else {
                _log.setLevel(_maxLevel);
            }
        }
    }
}
