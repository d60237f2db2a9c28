package uk.org.minerio.swing;

import com.l2fprod.common.propertysheet.DefaultProperty;

/**
 * This class represents a single editable property 
 * of a MineRio Java object.
 */ 
public class MineRioProperty extends DefaultProperty {

	/** Whether the property is non-editable, but still viewable */
    private boolean _readOnly = false;
    
    /** Field to override the default property editor */
    private Class _editor = null;
    
    /** Field to override the default property renderer */
    private Class _renderer = null;
    
    /**
     * Set the read only state of this property
     * @param ro whether this property is read only
     * @see MineRioProperty#isReadOnly
     */    
    public void setReadOnly(boolean ro){
    	// The read-only flag is kept apart from the editable state, so resetReadOnly can restore
    	// editability after something else has changed it.
    	_readOnly = ro;
    	resetReadOnly();
    }
    
    /**
     * Reset the current editable state from the read only state.
     */
    public void resetReadOnly(){
    	// Editable is always the inverse of the stored read-only flag.
    	setEditable(!_readOnly);
    }
    
    /**
     * Get the read only state of this property
     * @return whether this property is read only
     * @see MineRioProperty#setReadOnly
     */
    public boolean isReadOnly(){
    	return _readOnly;
    }
    
    /**
     * Get the editor class for this property
     * @return Class editor
     */
    public Class getEditorClass(){
    	return _editor;
    }

    /**
     * Get the renderer class for this property
     * @return Class renderer
     */   
  public Class getRendererClass(){
    	return _renderer;
    }

    /**
     * Set the editor class for this property 
     * @param className The name of the class to load
     */
    public void setEditor(String className){
    	try {
			// An unknown class name prints a stack trace and leaves no editor override (null).
			_editor = Class.forName(className);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			_editor = null;
		}
    }
    
    /**
     * Set the renderer class for this property
     * @param className The name of the class to load
     */
    public void setRenderer(String className){
    	try {
			// An unknown class name prints a stack trace and leaves no renderer override (null).
			_renderer = Class.forName(className);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			_renderer = null;
		}
    }
    
}
