package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The hero. Its stats are GameConfig.playerStats. Key 0 turns it into the equipped form for a
 * time that grows with the form's vitality; paint draws what is left of that time.
 */
public final class HudMenu extends Actor {

    public boolean dying;
    private int form;
    // attack percent of the form at its level
    private int formBonus = 100;
    private int transformTicks;
    private int transformMax;

    public HudMenu(int index, Actor leader, PathFinder finder, MapScreen2 map) {
        super(null, finder, map);
        actorType = index;
        id = index;
        miniMapKind = 0;
        // This is the same Stats object as GameConfig.playerStats, so damage taken here changes
        // the player's stats directly.
        stats = GameConfig.playerStats;
        linkPrevious(leader);
        setDirection(3);
        loadSprite(weaponSprite());
    }

    private static String weaponSprite() {
        return "ZJ" + Animator.getKind();
    }

    /**
     * The sprite follows the weapon kind.
     */
    public final void refreshWeapon() {
        if (!Animator.transformed) {
            loadSprite(weaponSprite());
        }
    }

    /**
     * Key 0: into the equipped form, until its time runs out.
     */
    public final void transform() {
        // A form cannot start while one is already on, when no form is equipped (0 or less), or
        // while the hero is dying.
        if (Animator.transformed || Animator.equippedForm <= 0 || dying) {
            return;
        }
        // applyForm runs before transformed is set, so it skips loading the sprite and the sprite
        // loads only once, below.
        applyForm(Animator.equippedForm);
        Animator.transformed = true;
        loadSprite("BS" + form);
        // The time grows with vitality. Example: vitality 10 gives 100 + 40 = 140 ticks.
        transformMax = 100 + Animator.vitality[form] * 4;
        transformTicks = transformMax;
        setAction(SKILL + 3, 1);
        effect("EG11");
    }

    /**
     * Takes the form's level into the attack; a form already on is redrawn in it.
     */
    public final void applyForm(int form) {
        this.form = form;
        // Each form level adds 25 percent. Example: level 2 gives 150, so the attack is multiplied
        // by 1.5.
        formBonus = 100 + 25 * Animator.formLevels[form];
        if (Animator.transformed) {
            loadSprite("BS" + form);
        }
    }

    public final void revertForm() {
        Animator.transformed = false;
        transformTicks = 0;
        loadSprite(weaponSprite());
        setAction(STAND, -1);
    }

    /**
     * The attack one hit of the hero carries: skills add half the attack and a quarter per skill
     * level, the form multiplies it.
     */
    public final int attackPower() {
        int attack = stats.getStat(3);
        // SKILL..SKILL+2 are the three skill actions, and each one indexes its own level in
        // skillLevels.
        if (action >= SKILL && action < SKILL + 3) {
            // Example: attack 40 at skill level 2 gives 40 * 200 / 100 = 80. A form bonus of 150
            // then makes it 120. Integer division truncates.
            attack = attack * (150 + 25 * GameConfig.skillLevels[action - SKILL]) / 100;
        }
        if (Animator.transformed) {
            attack = attack * formBonus / 100;
        }
        return attack;
    }

    public final void castSkill(int skill) {
        super.castSkill(skill);
        effect(skill == 0 ? "EG07" : skill == 1 ? "EG08" : "EG10");
        if (skill == 2) {
            for (int i = 0; i < 3; i++) {
                Item shot = new Item(this, pathFinder, map);
                // Three shots are fired 10 px apart, at dy -10, 0 and 10.
                shot.shoot(this, 0, attackPower(), i * 10 - 10);
                map.addItem(shot);
            }
        }
    }

    private void effect(String name) {
        ScriptEffect e = new ScriptEffect(this, pathFinder, map);
        e.setup(2, x, y, 0, 0, name);
        map.addEffect(e);
    }

    public final void takeHit(int dir, int power, Actor src) {
        // No damage lands during the hurt action, so hits cannot stack while it plays.
        if (dying || action == HURT) {
            return;
        }
        // Only Boss and Item sources carry an attack. Any other source counts as attack 0.
        int srcAttack = src instanceof Boss ? ((Boss) src).attack : src instanceof Item ? ((Item) src).damage : 0;
        int damage = srcAttack - stats.getStat(4) / 2;
        // Every hit deals at least 1. Example: attack 30 against defence 20 gives 30 - 10 = 20.
        if (damage < 1) {
            damage = 1;
        }
        if (power == 1000) {
            // Power 1000 marks a strong hit, worth 1.5 times the damage after the floor. Example:
            // 20 becomes 30, but 1 stays 1.
            damage = damage * 3 / 2;
        }
        stats.hp -= damage;
        if (stats.hp <= 0) {
            // hp is clamped at 0. The form ends before the death action starts, so the death plays
            // in the weapon sprite.
            stats.hp = 0;
            dying = true;
            if (Animator.transformed) {
                revertForm();
            }
            setAction(DIE, 1);
            return;
        }
        setAction(HURT, 1);
        // a strong hit throws the hero one tile away from the attacker
        if (power == 1000) {
            int facing = getDirection();
            // The hero is moved to the side away from the attacker (3 when the attacker is to the
            // left, otherwise 2). The facing is then restored.
            move(map, src.x < x ? 3 : 2, true);
            setDirection(facing);
        }
    }

    public final void updateMovement(MapScreen2 m) {
        super.updateMovement(m);
        update();
    }

    /**
     * The hero's own part of a frame: the form's time runs out, and the end of the death action
     * is the game over.
     */
    public final void update() {
        // a map load released the sprite
        reset();
        // resetState replaces playerStats with a new object, so the reference is taken again every
        // frame.
        stats = GameConfig.playerStats;
        // The count goes down only while it is above 0, and reaching 0 ends the form.
        if (Animator.transformed && transformTicks > 0 && --transformTicks == 0) {
            revertForm();
        }
        // This runs only from state 0, so the switch to state 7 happens once, after the death
        // action has finished.
        if (dying && action == DIE && finished && map.context.state == 0) {
            map.context.state = 7;
        }
    }

    public final void paint(Graphics g) {
        if (Animator.transformed && transformMax > 0) {
            g.setColor(0x4A1100);
            g.fillRect(GameConfig.canvasWidth / 4, GameConfig.canvasHeight - 8, GameConfig.canvasWidth / 2, 4);
            g.setColor(0xFFE083);
            // The multiplication comes before the division. Example: on a 240 px canvas the full
            // bar is 120 px, and half the time left draws 60 px.
            g.fillRect(GameConfig.canvasWidth / 4, GameConfig.canvasHeight - 8, GameConfig.canvasWidth / 2 * transformTicks / transformMax, 4);
        }
    }
}
