/*
 * Shows a checkbox group of alarm types and keeps it in step with the event query's per-type
 * masks. rebuildFilter reads the VMD, GPS, system and alarm masks into the checkboxes, and
 * setFilter writes the checkboxes back, setting every bit of a mask for a ticked type and clearing
 * it otherwise. Both read the query parameters through the event support object, so
 * setEventDBControlSupport must be called first.
 */
package uk.org.minerio.swing;

import java.util.Iterator;
import java.util.Vector;

import uk.org.minerio.control.ControlSet;
import uk.org.minerio.control.EventDBControlSupport;
import uk.org.minerio.control.EventQueryParams;
import uk.org.minerio.i18n.Common;

/**
 * Items are the alarm-type strings themselves, matched by equality against the JEventDBTable
 * constants.
 */
public class JAlarmTypeCheckboxList extends JCheckboxListPanel<String> {


    /**
     * Only stored and returned by the accessors below.
     */
    private ControlSet _controlSet = null;
    /**
     * Null until setEventDBControlSupport is called; rebuildFilter and setFilter dereference it.
     */
    private EventDBControlSupport _eventSupport = null;
    /**
     * Five options in the order ALL, GPS, SYSTEM, VMD, ZONE, also used as the panel's model.
     */
    private Vector<String> alarmTypes = null;

    public JAlarmTypeCheckboxList() {
        super();
        alarmTypes = new Vector<String>(5);
        alarmTypes.add(JEventDBTable.ALL);
        alarmTypes.add(JEventDBTable.GPS);
        alarmTypes.add(JEventDBTable.SYSTEM);
        alarmTypes.add(JEventDBTable.VMD);
        alarmTypes.add(JEventDBTable.ZONE);
        setGroupBoxTitle(Common.ALARM_TYPE_FILTER);
        createAlarmTypeFilter();

    }

    private void createAlarmTypeFilter() {
        this.setExclusiveMode(true);
        this.setModel(alarmTypes);
    }

    public void rebuildFilter() {
        EventQueryParams eqp = _eventSupport.getEventQueryParams();
        for (Iterator iterator = alarmTypes.iterator(); iterator.hasNext();) {
            String alarmType = (String)iterator.next();
            // ALL has no mask of its own, so its checkbox is left as it is.
            if (alarmType.toString().equals(JEventDBTable.ALL)) {

            }
            // A type is ticked when its mask has any bit set and unticked when the mask is empty.
            if (alarmType.toString().equals(JEventDBTable.VMD)) {
                if (eqp.getVmdmask().isEmpty()) {
                    setSelected(alarmType, false);
                } else {
                    setSelected(alarmType, true);
                }
            }
            if (alarmType.toString().equals(JEventDBTable.GPS)) {
                if (eqp.getGpsmask().isEmpty()) {
                    setSelected(alarmType, false);
                } else {
                    setSelected(alarmType, true);
                }
            }
            if (alarmType.toString().equals(JEventDBTable.SYSTEM)) {
                if (eqp.getSysmask().isEmpty()) {
                    setSelected(alarmType, false);
                } else {
                    setSelected(alarmType, true);
                }
            }
            // ZONE is driven by the alarm mask, almmask.
            if (alarmType.toString().equals(JEventDBTable.ZONE)) {
                if (eqp.getAlmmask().isEmpty()) {
                    setSelected(alarmType, false);
                } else {
                    setSelected(alarmType, true);
                }
            }
            
        }
    }

    public void setFilter() {
        EventQueryParams eqp = _eventSupport.getEventQueryParams();
        for (Iterator iterator = alarmTypes.iterator(); iterator.hasNext();) {
            String alarmType = (String)iterator.next();
            // Each type's state is written out whole, all bits or none, so a partly set mask
            // becomes full when its box is ticked; ALL changes no mask.
            boolean selected = isSelected(alarmType);
            if (alarmType.toString().equals(JEventDBTable.VMD)) {
                if (selected) {
                    eqp.getVmdmask().setAll();
                } else {
                    eqp.getVmdmask().clear();
                }
            }
            if (alarmType.toString().equals(JEventDBTable.GPS)) {
                if (selected) {
                    eqp.getGpsmask().setAll();
                } else {
                    eqp.getGpsmask().clear();
                }
            }
            if (alarmType.toString().equals(JEventDBTable.SYSTEM)) {
                if (selected) {
                    eqp.getSysmask().setAll();
                } else {
                    eqp.getSysmask().clear();
                }
            }
            if (alarmType.toString().equals(JEventDBTable.ZONE)) {
                if (selected) {
                    eqp.getAlmmask().setAll();
                } else {
                    eqp.getAlmmask().clear();
                }
            }

        }
    }

    public void setControlSet(ControlSet cs) {
        _controlSet = cs;
    }

    public ControlSet getControlSet() {
        return _controlSet;
    }

    public void setEventDBControlSupport(EventDBControlSupport s) {
        _eventSupport = s;
    }
                                       
}
