/*
 * Holds a named integer for scripts and can be assigned through IntSetter. Names listed in
 * VarNames make getValue return game state chosen by their position (money, a constant zero, or
 * one of three derived flags) instead of the stored value. Setting any variable stores the value,
 * and the name at position 1 also writes Animator.money.
 */
package unnamed;

public final class Variable implements IntSetter
{
    public String name;
    private int value;
    
    public Variable(final String name, final int value) {
        this.name = name;
        this.value = value;
    }
    
    public final int getValue() {
        for (int i = 0; i < VarNames.varNames.length; ++i) {
            if (this.name.equals(VarNames.varNames[i])) {
                switch (i) {
                    case 1: {
                        return Animator.money;
                    }
                    case 3: {
                        return 0;
                    }
                    case 7: {
                        return GameConfig.questFailed ? 1 : 0;
                    }
                    // Remainder test: weapon level 5 gives 1, level 6 gives 0.
                    case 8: {
                        return (Animator.weaponLevel % 3 == 2) ? 1 : 0;
                    }
                    // Integer division: only weapon levels 21 to 23 give 1.
                    case 9: {
                        return (Animator.weaponLevel / 3 == 7) ? 1 : 0;
                    }
                }
            }
        }
        return this.value;
    }
    
    public final void setValue(final int value) {
        this.value = value;
        for (int i = 0; i < VarNames.varNames.length; ++i) {
            if (this.name.equals(VarNames.varNames[i])) {
                switch (i) {
                    case 1: {
                        Animator.money = value;
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Shows the stored value, which can differ from what getValue returns for mapped names.
     */
    public final String toString() {
        return this.name + " " + this.value;
    }
}
