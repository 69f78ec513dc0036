package game.battle.combat;

import game.battle.BattleScene;
import game.combat.HitResolver;

/**
 * Resolves the hits the battle player takes; the player's own rules (guard, blocked states,
 * damage cut) come from BattleScene's overrides that HitResolver consults.
 */
public class ActionHandler extends HitResolver {
    public ActionHandler(BattleScene player) {
        super(player);
    }
}
