/*
 * Adjusts a hit's push offsets and damage bounds, one value at a time.
 */
package game.combat;

public interface Modifier {

   int scaleMinDamage(int value);

   int scaleMaxDamage(int value);

   int addPushX(int value);

   int addPushY(int value);
}
