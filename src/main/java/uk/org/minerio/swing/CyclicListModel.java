package uk.org.minerio.swing;

import java.util.Vector;

import javax.swing.AbstractListModel;

import org.jetbrains.annotations.Nullable;

/**
 * This class implements a normal List model using a Vector.  The model can either grow in size until an absolute
 * limit is reached or treats the List as a cyclic structure will manipulate the start point accordingly.
 * For efficiency in using data, there is also a 'getData' method, which will return an object at the underlying
 * array position which can be set if necessary. This is useful if reusing a data object.
 */
public class CyclicListModel extends AbstractListModel {
    /**
     * Holds exactly _maxSize entries after construction. Indexes here are raw array slots; logical
     * order starts at _first.
     */
    Vector _objects;
    /** The first index that actually has an object - only ever gets incremented when the array is full */
    int _first; // Points as the array locations
    /** Either 1 ahead of the first position (unpopulated array) or the position of the first element in the array when full */
    int _last;

    int _maxSize; //Must be a positive number

    /**Do not process notifications when executing the constructor */
    boolean _constructor = false;


    /**
     * Capacities below 1 are rejected, since every index is taken modulo _maxSize. The list is
     * then filled with placeholder strings "0", "1", ..., so it is full from the start and every
     * later add overwrites the oldest entry.
     */
    public CyclicListModel(int capacity) {
       if (capacity<1)
          throw new IllegalArgumentException("The capacity of ("+ capacity +") is not a positive integer.");

       _maxSize = capacity;
       _objects = new Vector(capacity);
       _first = 0;
       _last = 0;

        //Make sure the vector has the maximum amount of objects in it
       _constructor = true;
        for (int count = 0; count < capacity; count++)
        {
          add(String.valueOf(count));
        }
       _constructor = false;
    }

    //Either increase the first position or set to 0
    private int incFirstElementNumber() {
       // Wraps to 0 so _first always stays within 0.._maxSize-1.
       if (++_first == _maxSize)
         _first = 0;

       return _first;
    }

    //Either increase the array location or set to 0
    private int incLastElementNumber() {
       if (++_last == _maxSize)
         _last = 0;

       return _last;
    }

    /**
     * Allows data to be accessed raw from the internal data structure. Also enables objects to be
     * reused rather than re-created. Be aware of the start point of the list if using this command.
     */
    private Object getData(int idx) {
       return _objects.get(idx);
    }

    /**
     * While the vector is still growing the value is inserted; once it is full the slot is
     * overwritten, so the size never exceeds _maxSize.
     */
    private void setData(int idx, Object val) {
       if (_objects.isEmpty() || getSize() < _maxSize)
          _objects.add(idx,val);
       else
          _objects.setElementAt(val,idx);
    }

    /**
     * This should only be used for inspection and not retrieving events.
     * Use {@link #get(int)} when it comes to taking items out of the List.
     *
     * @return The underlying Object at the specified parameter index.
     */
    public Object getElementAt(int index) {
       return get(index);
    }

    public int getSize() {
       return _objects.size();
    }

    /**
     * Adds an object to the end of the CyclicList
     */
    public synchronized void add(Object event) {
       // Captured before _last moves, so the write and the event both use the slot being filled.
       // Example with capacity 3 after construction (first 0, last 0): adding X writes slot 0 and
       // moves first and last to 1, so get(0) reads slot 1 and get(2) reads X.
       int changePos = _last; //Keeps the pointer where to change in sync

       boolean addition = false;  //Determine whether to call fireIntervalAdded() or fireContentsChanged()

       //Must add the contents if the capacity hasn't been reached
       if (getSize() < _maxSize) {
          addition = true;
       } else {
          incFirstElementNumber();    //Elements must be overwritten so increment number to read next - include wrap around, i.e. never greater than maxSize

       }

       //Add the element to the correct position
       setData(changePos, event);

       //Adjust the last so it points to the beginning of the array (or the end whatever words)
       incLastElementNumber();

       //Finally set the contents
       if (!_constructor) {
          // A growing list reports an added interval; an overwrite of a full list reports a
          // content change over every row, since all logical indexes shift.
          if (addition)
             fireIntervalAdded(event, changePos, changePos);
          else
             fireContentsChanged(event, 0, getSize() - 1);
       }
    }

    /**
     * Retrieves the data at the specified position
     * @return object at index i if in the correct range or null if not.
     */
    @Nullable
    public Object get(int i) {
       // Out-of-range indexes give null rather than an exception.
       if (i < 0 || i >= getSize()) {
           return null;
       }
       // Maps a logical index to a slot, counting from the oldest element and wrapping past the
       // end.
       int loc = (_first + i) % _maxSize;
       return getData(loc);
    }

    public int getMaxSize() {
       return _maxSize;
    }
}
