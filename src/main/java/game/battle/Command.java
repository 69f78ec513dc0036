package game.battle;

import game.battle2.CommandList;

/**
 * Schedulable battle action. It starts active, and the other fields stay zero until set.
 */
public class Command {
   public byte row;
   public byte col;
   public int id;
   public short delay;
   public boolean isForced;
   public boolean active = true;
   public CommandList target;

   public Command(int id) {
      this.id = id;
   }
}
