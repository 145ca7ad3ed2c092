package unnamed;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * Execution state of one script: per-instruction codes, integer params and string args, labels,
 * local and choice variables.
 */
public final class ScriptFrame {
    public String label;
    public boolean loaded;
    public long timestamp;
    public boolean ended;
    public boolean waiting;
    public short[] codes;
    public String[][] args;
    public Vector localVars = new Vector();
    public Vector choices = new Vector();
    private Stack choiceStack = new Stack();
    public Hashtable labels = new Hashtable();
    public int[][] params;
    public int pointer;
    public int curIndex;
    public Actor role;
    public boolean running;
    public boolean finished;
    // Parameters at or above this value refer to variables instead of literals
    private static int maxSize = 1048576;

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
     * Literal params are returned as they are; values at or above maxSize index locals first and
     * then choices.
     */
    public final int resolveValue(final int n) {
        final int n2;
        if ((n2 = this.params[this.curIndex][n]) >= ScriptFrame.maxSize) {
            final int n3;
            if ((n3 = n2 - ScriptFrame.maxSize) < this.localVars.size()) {
                return ((Variable)this.localVars.elementAt(n3)).getValue();
            }
            return ((Variable)this.choices.elementAt(n3 - this.localVars.size())).getValue();
        }
        else {
            return n2;
        }
    }

    /**
     * The argument n is ignored; only param 0 of the current instruction is tested.
     */
    public final boolean hasFlag(final int n) {
        if (this.params[this.curIndex][0] != 0) {
            return true;
        }
        return false;
    }

    public final String getString(final int n) {
        return this.args[this.curIndex][n];
    }

    public final Variable findChoice(final String s) {
        int i = 0;
        while (i < this.choices.size()) {
            Variable variable;
            if ((variable = (Variable)this.choices.elementAt(i)).name.equals(s)) {
                return variable;
            }
            ++i;
        }
        return null;
    }

    /**
     * Saves the current choices and starts an empty set; each push must be matched by popChoices.
     */
    public final void pushChoices() {
        this.choiceStack.addElement(this.choices);
        this.choices = new Vector();
    }

    /**
     * Clears the current choices before restoring the saved set; popping with nothing saved
     * throws.
     */
    public final void popChoices() {
        this.choices.removeAllElements();
        this.choices = (Vector) this.choiceStack.pop();
    }
}
