/*
 * Gives native-pointer wrappers identity by address. equals matches any two SWIG objects holding
 * the same pointer, and hashCode folds that 64-bit address into an int.
 */
package uk.org.minerio.adffmpeg;

public abstract class SWIG {
    protected abstract long getPointer();

    public boolean equals( Object obj ) {
        boolean equal = false;
        if (obj instanceof SWIG)
          equal = ((SWIG)obj).getPointer() == this.getPointer();
        return equal;
      }

    public int hashCode() {
        long p = getPointer();
        return (int)(p ^ (p >>> 32));
      }

    public SWIGTYPE_p_void getVoidPointer() {
		return new SWIGTYPE_p_void( getPointer(), false );
	}
}
