/*
 * Holds a script position; the constructor keeps only index.
 */
package unnamed;

public final class Label
{
    public int index;
    
    public Label(final String name, final int n, final int index) {
        this.index = index;
    }
}
