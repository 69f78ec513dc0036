package game.combat;

/**
 * Each method returns an adjusted value. HitInfo applies all four to one hit.
 */
public interface Modifier {

   int scaleRate(int value);

   int scaleAmount(int value);

   int addAttackBonus(int value);

   int addDefenseBonus(int value);
}
