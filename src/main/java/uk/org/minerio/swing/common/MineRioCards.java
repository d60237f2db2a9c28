package uk.org.minerio.swing.common;

import com.l2fprod.common.swing.JButtonBar;
import com.l2fprod.common.swing.plaf.blue.BlueishButtonBarUI;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.event.EventListenerList;

/**
 * Container component which stores a collection of MineRioCard objects and allows
 * users to browse them via a button bar or toggle buttons. A collection of
 * MineRioCard(s) can be added via the addCard() method and interaction with the
 * MineRioCard(s) can be achieved via the showCard() methods.
 * 
 * This class is implemented using the CardLayout layout manager.
 */
public class MineRioCards 
    extends JPanel 
    implements ActionListener
{
    
    /**
     * Layout manager used to handle the individual cards added to this object. Each
     * card represents a single component as a collection of components.
     */
    private CardLayout _cardLayout;
    
    /**
     * A collection of MineRioCard(s) keyed by their title.
     */
    private Map<String,MineRioCard> _cards;
    
    /**
     * Keeps cards in the order they were added, which the title map does not; showCard(int) and
     * the front card index both depend on it.
     */
    private ArrayList<MineRioCard> _cardsList;
    /**
     * Null until the first card is added; addCard uses that to show the first card automatically.
     */
    private MineRioCard _frontCard;
    
    /**
     * Displays a collection of buttons which can be used to move between the various
     * cards stored in this object.
     */
    private JButtonBar _buttonBar;
    
    /**
     * The panel upon which, as a layout is set onto this, the cards are added.
     */
    private JPanel _cardsPanel;
    
    /**
     * The collection of toggle buttons assigned to each MineRioCard.
     */
    private ButtonGroup _buttonGroup;
    
    /**
     * Collection of JToggleButton objects to accompany the set of MineRioCard objects
     * added to this object. A collection of Button(s) are required to display within
     * the ButtonBar.
     */
    private Map<String,JToggleButton> _buttons;
    
    /**
     * Sets the orientation of the button bar - JButtonBar.VERTICAL by default.
     */
    private int _orientation = JButtonBar.VERTICAL;
    
    /**
     * Stays -1 until a card is shown; after that it is the position of _frontCard in _cardsList.
     */
    private int _frontCardIndex = -1;
    
    /**
     * Created on first use by getListeners().
     */
    private EventListenerList _listenerList = null;

    /**
     * Constructor - Uses a vertical orientation as a default.
     */
    public MineRioCards() {
        this(JButtonBar.VERTICAL);
    }
    
    /**
     * Constructor - Assigns a border layout to this panel to host the MineRioCard(s)
     * added and to display the button bar for interaction between them.
     * 
     * @param orientation int the orientation in which the icons shall be displayed
     * either JButtonBar.HORIZONTAL or JButtonBar.VERTICAL
     */
    public MineRioCards(int orientation) {
        this(orientation,true);
    }
    
    /**
     * Contructor - Assigns a border layout to this panel to host the MineRioCard(s)
     * added and to display the button bar for interaction between them.
     * 
     * @param orientation int the orientation in which the icons shall be displayed
     * either JButtonBar.HORIZONTAL or JButtonBar.VERTICAL
     * @param showIcons boolean whether or not to show the ScrollableBar or not.
     */
    public MineRioCards(int orientation, boolean showIcons) {
        // Must be set before getButtonBar() runs, because the bar reads the orientation once, when
        // it is first built.
        _orientation = orientation;
        this.setLayout( new BorderLayout() );
        
        // The button bar is built even when showIcons is false, so addCard can always add buttons
        // to it.
        ScrollableBar sb = new ScrollableBar(getButtonBar(),orientation);
		
		this.add(getCardsPanel(), BorderLayout.CENTER);
		if (showIcons) {
			if (orientation == JButtonBar.HORIZONTAL) {
				// The horizontal bar sits in a GridBagLayout panel so it fills the full width of
				// the top edge; ipadx 2 and ipady 10 pad its minimum size.
				JPanel p = new JPanel(new GridBagLayout());
				p.add(sb, new GridBagConstraints(0,0,1,1,1,1,GridBagConstraints.CENTER,
						GridBagConstraints.BOTH,new Insets(0,0,0,0),2,10));
				this.add(p, BorderLayout.NORTH);
			} else {
				this.add(sb, BorderLayout.WEST);
			}
		}
    }
    
    /**
     * Retrieve the number of individual MineRioCard objects added to this object.
     * 
     * @return int the number of MineRioCard(s) stored.
     */
    public int getCardCount() {
        return getCardsList().size();
    }
    
    /**
     * Sets the enabled property of the collection of buttons attributed to the
     * control panel cards.
     * 
     * @param enabled boolean enabled value applied to each button.
     */
    public void setEnabledButtonsOnStartup(boolean enabled) {
        // When MineRioCard.allowAccessOnStartup() is true, every button is enabled and the argument
        // is ignored; null map entries are skipped.
        Collection<MineRioCard> cards = this.getCards().values();
        for ( MineRioCard card : cards ) {
            if ( card != null ) {
                if ( MineRioCard.allowAccessOnStartup() ) {
                    card.getToggleButton().setEnabled(true);
                } else {
                    card.getToggleButton().setEnabled(enabled);
                }
            }
        }
    }
    
    /**
     * Sets the enabled property of the collection of buttons attributed to the
     * control panel cards.
     * 
     * @param enabled boolean enabled value applied to each button.
     */
    public void setEnabledButtonsOnShutdown(boolean enabled) {
        // When MineRioCard.allowAccessOnShutdown() is true, every button is enabled and the argument
        // is ignored.
        Collection<MineRioCard> cards = this.getCards().values();
        for ( MineRioCard card : cards ) {
            if ( card != null ) {
                if ( MineRioCard.allowAccessOnShutdown() ) {
                    card.getToggleButton().setEnabled(true);
                } else {
                    card.getToggleButton().setEnabled(enabled);
                }
            }
        }
    }

    /**
     * Handles the event generated when a button is clicked within the ButtonBar.
     */
    @Override
    public void actionPerformed(ActionEvent ev) {
        // Only the toggle buttons registered in addCard have this listener. The lookup below
        // relies on the button text being the same as the card title used as the map key.
        JToggleButton button = (JToggleButton)ev.getSource();
        // Deselection events are ignored, so only the button that is now selected brings its card
        // forward.
        if ( button.isSelected() == true ) {
            this.showCard(this.getCards().get(button.getText()));
        }
    }
    
    /**
     * Adds a MineRioCard to be displayed. If a card already exists with the same name
     * then the card added shall not be stored as card titles need to be unique.
     * 
     * @param card MineRioCard instance to store within this object.
     */
    public void addCard(MineRioCard card) {
        // A card whose title is already present is dropped entirely, button included, and the
        // first card keeps that title.
        if ( (card != null) && (this.getCards().containsKey(card.getTitle()) == false)) {
            JToggleButton button = card.getToggleButton();
            // On a horizontal bar each button is made 8 pixels taller than its current bounds,
            // e.g. 24 high becomes 32.
            if ( _orientation == JButtonBar.HORIZONTAL ) {
                Rectangle r = button.getBounds();
                int h = r.height + 8;
                r.setSize(r.width, h);
                button.setBounds(r);
            }
            // The title is the key in the card map, the CardLayout constraint and the key in the
            // button map, so all three stay in step.
            this.getCards().put(card.getTitle(), card);
            this.getCardsList().add(card);
            this.getCardsPanel().add(card, card.getTitle());
            this.getButtons().put(card.getTitle(), button);
            this.getButtonBar().add(button);
            // The ButtonGroup keeps at most one card button selected at a time.
            this.getButtonGroup().add(button);
            button.addActionListener(this);
            // Only the first card added is shown automatically; later cards wait for a showCard
            // call.
            if ( _frontCard == null ) {
                showCard(card);
            }
        }
    }
    
    /**
     * Shows the card located at the index supplied.
     * 
     * @param cardIndex int the index of the card in the order in which the cards
     * were added.
     */
    public void showCard(int cardIndex) {
        // An out-of-range index, including -1, is ignored without any error.
        if ( (cardIndex > -1) && (cardIndex < getCardsList().size()) ) {
            MineRioCard card = getCardsList().get(cardIndex);
            if ( card != null ) {
                showCard(card);
            }
        }
    }
    
    /**
     * Shows the card specified by the name property being supplied.
     * 
     * @param cardTitle String the title of the card to be displayed.
     */
    public void showCard(String cardTitle) {
        // An unknown title is ignored.
        if ( this.getCards().containsKey(cardTitle) ) {
            MineRioCard card = this.getCards().get(cardTitle);
            if ( card != null ) {
                showCard(card);
            }
        }
    }
    
    /**
     * Shows the card specified by the supplied MineRioCard object.
     * 
     * @param theCard MineRioCard the card to be brought into view.
     */
    public void showCard(MineRioCard theCard) {
        MineRioCard card = theCard;
        // A card that was not stored through addCard is ignored.
        if ( this.getCards().containsKey( card.getTitle() ) == true ) {
        	// The old front card is prepared to hide and announced as hidden before the new card
        	// is prepared to show. Showing the card that is already in front hides it and shows it
        	// again.
        	MineRioCard frontCard = _frontCard;
        	if ( frontCard != null ) {
        		frontCard.prepareToHide();
        		fireCardHidden(frontCard);
        	}
            card.prepareToShow();
            getCardLayout().show(getCardsPanel(), card.getTitle());
            // setSelected does not fire action events, so this does not re-enter actionPerformed.
            if ( this.getButtons().get( card.getTitle() ) != null ) {
                this.getButtons().get( card.getTitle() ).setSelected(true);
            }
            // The front card and its index are updated before listeners are told, so a cardShown
            // listener sees the new front card.
            setFrontCard(card);
            fireCardShown(card);
        }
    }
    
    /**
     * Built on first use; it takes its orientation from _orientation at that moment.
     */
    private JButtonBar getButtonBar() {
        if ( _buttonBar == null ) {
            synchronized(this) {
                if ( _buttonBar == null ) {
                    _buttonBar = new JButtonBar(_orientation);
                    _buttonBar.setUI( new BlueishButtonBarUI() );
                }
            }
        }
        return _buttonBar;
    }

    private ButtonGroup getButtonGroup() {
        if ( _buttonGroup == null ) {
            synchronized(this) {
                if ( _buttonGroup == null ) {
                    _buttonGroup = new ButtonGroup();
                }
            }
        }
        return _buttonGroup;
    }

    private Map<String, JToggleButton> getButtons() {
        if ( _buttons == null ) {
            synchronized(this) {
                if ( _buttons == null ) {
                    _buttons = new HashMap<String, JToggleButton>();
                }
            }
        }
        return _buttons;
    }

    private CardLayout getCardLayout() {
        if ( _cardLayout == null ) {
            synchronized(this) {
                if ( _cardLayout == null ) {
                    _cardLayout = new CardLayout();
                }
            }
        }
        return _cardLayout;
    }
    
    private Map<String,MineRioCard> getCards() {
        if ( _cards == null ) {
            synchronized(this) {
                if ( _cards == null ) {
                    _cards = new HashMap<String,MineRioCard>();
                }
            }
        }
        return _cards;
    }
    
    /**
     * Returns the internal list itself rather than a copy.
     */
    public ArrayList<MineRioCard> getCardsList() {
        if ( _cardsList == null ) {
            synchronized(this) {
                if ( _cardsList == null ) {
                    _cardsList = new ArrayList<MineRioCard>();
                }
            }
        }
        return _cardsList;
    }

    private JPanel getCardsPanel() {
        if ( _cardsPanel == null ) {
            synchronized( this ) {
                if ( _cardsPanel == null ) {
                    // The panel uses the same CardLayout instance that showCard later drives
                    // through getCardLayout().
                    _cardsPanel = new JPanel( getCardLayout() );
                }
            }
        }
        return _cardsPanel;
    }

    public MineRioCard getFrontCard(){
    	return _frontCard;
    }
    
    public int getFrontCardIndex(){
    	return _frontCardIndex;
    }
    
    private void setFrontCard(MineRioCard card){
    	_frontCard = card;
    	// indexOf compares with equals and gives -1 for a card that is not in the list.
    	_frontCardIndex = getCardsList().indexOf(_frontCard);
    }
    
    public int getOrientation(){
        return _orientation;
    }
    
    /**
     * Only stores the value. The bar that already exists keeps its orientation, but later addCard
     * calls read the new value for the button height adjustment.
     */
    public void setOrientation(int orientation) {
    	_orientation = orientation;
    }
    
    //Event Listener stuff
    public void addMineRioCardsListener(MineRioCardsListener l) {
        // Null listeners are ignored.
        if (l != null)
        	getListeners().add(MineRioCardsListener.class, l);
    }
    public void removeMineRioCardsListener(MineRioCardsListener l) {
    	getListeners().remove(MineRioCardsListener.class,l);
    }
    
    public EventListenerList getListeners() {
        if (_listenerList == null)
        	_listenerList = new EventListenerList();
        return _listenerList;
    }

    /**
     * EventListenerList stores flat class/listener pairs, so i steps back two at a time over the
     * type slots. With 3 listeners the length is 6 and i runs 4, 2, 0.
     */
    protected void fireCardShown(MineRioCard nvc) {
      // Guaranteed to return a non-null array
      Object[] listeners = getListeners().getListenerList();
      // Process the listeners last to first, notifying
      // those that are interested in this event
      for (int i = listeners.length-2; i>=0; i-=2) {
          if (listeners[i]==MineRioCardsListener.class) {
          	((MineRioCardsListener)listeners[i+1]).cardShown(nvc);
          }
      }
    }

    /**
     * Called from showCard before the next card's prepareToShow, with the same pair walk as
     * fireCardShown.
     */
    protected void fireCardHidden(MineRioCard  nvc) {
      // Guaranteed to return a non-null array
      Object[] listeners = getListeners().getListenerList();
      // Process the listeners last to first, notifying
      // those that are interested in this event
      for (int i = listeners.length-2; i>=0; i-=2) {
          if (listeners[i]==MineRioCardsListener.class) {
          	((MineRioCardsListener)listeners[i+1]).cardHidden(nvc);
          }
      }
    }
}
