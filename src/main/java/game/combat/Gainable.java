/*
 * Callback that turns an amount, such as dealt damage, into rewards.
 */
package game.combat;

public interface Gainable {

   void gain(int amount);
}
