/*
 * Lists special variable names; Variable uses each name's array position to choose its get and set
 * behavior.
 */
package unnamed;

public interface VarNames {
    String[] varNames = {
        "curMapNo",
        "money",
        "lv",
        "exp",
        "Weapon",
        "Armor",
        "Boots",
        "allBossDead",
        "bangmax",
        "bangtop"
    };
}
