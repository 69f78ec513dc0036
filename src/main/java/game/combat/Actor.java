/*
 * Shared base for leveled things, with hooks to rebuild and reset.
 */
package game.combat;

public abstract class Actor {

   public short level;


   public abstract void rebuildModifiers();

   public abstract void reset();
}
