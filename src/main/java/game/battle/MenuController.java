package game.battle;

/**
 * The battle player's menu controller, bound to the player that builds it.
 */
public class MenuController {
    private BattleScene owner;

    public MenuController(BattleScene owner) {
        this.owner = owner;
    }
}
