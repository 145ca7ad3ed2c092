/*
 * Declares one method that receives an integer value; Variable implements it.
 */
package unnamed;

public interface IntSetter {
    void setValue(final int value);
}
