/*
 * Holds three event key strings at fixed array positions.
 */
package unnamed;

public interface EventNames {
    String[] keys = {
        "input",
        "fightResult",
        "choice"
    };
}
