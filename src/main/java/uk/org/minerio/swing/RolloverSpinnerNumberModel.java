package uk.org.minerio.swing;

import javax.swing.SpinnerNumberModel;

/**
 * A spinner number model that rolls over to the other end of its range when
 * stepping past the minimum or maximum value.
 */

public class RolloverSpinnerNumberModel extends SpinnerNumberModel
{

    public RolloverSpinnerNumberModel(int val, int min, int max, int step)
    {
        super(val, min, max, step);
    }

    /**
     * Increases the value by the "stepSize" amount. If the maximum value is
     * reached, then the method rolls over the minimum value.
     *
     * @return Number
     */
    @Override
    public Object getNextValue()
    {
        // super returns null when a step would pass the maximum, and the value then wraps to the
        // minimum. With range 0..59, step 1, the value after 59 is 0. With step 5, the value after
        // 57 is also 0, not 2.
        Object nv = super.getNextValue();
        Object retObj = null;
        if (nv != null)
        {
            retObj = nv;
        }
        else
        {
            retObj = super.getMinimum();
        }
        return retObj;
    }

    /**
     * Decreases the value by the "stepSize" amount. If the minimum value is
     * reached, then the method rolls over to the maximum value.
     *
     * @return Number
     */
    @Override
    public Object getPreviousValue()
    {
        // Likewise, with range 0..59 the value before 0 is the maximum, 59.
        Object pv = super.getPreviousValue();
        Object retObj = null;

        if (pv != null)
        {
            retObj = pv;
        }
        else
        {
            retObj = super.getMaximum();
        }
        return retObj;
    }

}
