package unnamed;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * Execution state of one script: per-instruction codes, integer params and string args, labels,
 * local and scoped variables.
 */
public final class ScriptFrame {
    public String path;
    public boolean loaded;
    public long timestamp;
    public boolean ended;
    public boolean waiting;
    public short[] codes;
    public String[][] args;
    public Vector localVars = new Vector();
    public Vector scopedVars = new Vector();
    private Stack scopeStack = new Stack();
    public Hashtable labels = new Hashtable();
    public int[][] params;
    public int countdown;
    public int curIndex;
    public Actor role;
    public boolean running;
    public boolean finished;
    // Parameters at or above this value refer to variables instead of literals
    private static int varBase = 1048576;

    public ScriptFrame(final Actor role) {
        this.role = role;
    }

    /**
     * Starts at the "main" label when there is one, otherwise at instruction 0.
     */
    public final void selectMainLabel() {
        final Label label;
        if ((label = (Label) this.labels.get("main")) == null) {
            this.curIndex = 0;
            return;
        }
        this.curIndex = label.index;
    }

    public final String toString() {
        final StringBuffer sb;
        (sb = new StringBuffer()).append("参数：");
        for (int i = 0; i < this.params[this.curIndex].length; ++i) {
            sb.append(this.params[this.curIndex][i]);
            sb.append(" ");
        }
        for (int j = 0; j < this.args[this.curIndex].length; ++j) {
            sb.append("\"");
            sb.append(this.args[this.curIndex][j]);
            sb.append("\"");
            sb.append(" ");
        }
        return sb.toString();
    }

    /**
     * Literal params are returned as they are; values at or above varBase index locals first and
     * then scoped variables.
     */
    public final int resolveValue(final int index) {
        final int value;
        if ((value = this.params[this.curIndex][index]) >= ScriptFrame.varBase) {
            final int varIndex;
            if ((varIndex = value - ScriptFrame.varBase) < this.localVars.size()) {
                return ((Variable)this.localVars.elementAt(varIndex)).getValue();
            }
            return ((Variable)this.scopedVars.elementAt(varIndex - this.localVars.size())).getValue();
        }
        else {
            return value;
        }
    }

    /**
     * The argument index is ignored; only param 0 of the current instruction is tested.
     */
    public final boolean hasFlag(final int index) {
        if (this.params[this.curIndex][0] != 0) {
            return true;
        }
        return false;
    }

    public final String getString(final int index) {
        return this.args[this.curIndex][index];
    }

    public final Variable findScopedVar(final String name) {
        int i = 0;
        while (i < this.scopedVars.size()) {
            Variable variable;
            if ((variable = (Variable)this.scopedVars.elementAt(i)).name.equals(name)) {
                return variable;
            }
            ++i;
        }
        return null;
    }

    /**
     * Saves the current scope and starts an empty one; each push must be matched by popScope.
     */
    public final void pushScope() {
        this.scopeStack.addElement(this.scopedVars);
        this.scopedVars = new Vector();
    }

    /**
     * Clears the current scope before restoring the saved one; popping with nothing saved
     * throws.
     */
    public final void popScope() {
        this.scopedVars.removeAllElements();
        this.scopedVars = (Vector) this.scopeStack.pop();
    }
}
