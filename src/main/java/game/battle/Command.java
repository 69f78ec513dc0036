/*
 * Battle action record; the constructor fixes id, active starts true, and the other fields are set
 * directly.
 */
package game.battle;

import game.battle2.CommandList;

public class Command {
   public byte kind;
   public byte damage;
   public int id;
   public short skillId;
   public boolean isForced;
   public boolean active = true;
   public CommandList target;

   public Command(int id) {
      this.id = id;
   }
}
