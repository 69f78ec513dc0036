/*
 * Binds script function names to numeric command ids and runs the command for a given id. The
 * constructor registers each name into a Hashtable, then hands itself to the ScriptContext through
 * setDispatcher; a caller turns a name into an id with getId and passes that id to execute.
 * execute reads positional arguments from the context with getInt and getString, starting at index
 * 0. It acts on them, mostly by forwarding to the CommandBuffer singleton, and for query ids it
 * writes a value back with setResult. Ids that draw or repaint use the public view field, which
 * must be assigned before they run.
 */
package game.command;

import task.TaskManager;
import task.TaskRegistry;

import app.canvas.BaseCanvas;
import app.canvas.ScreenSize;
import app.util.ArrayUtil;

import game.battle.Actor;
import game.battle2.Command;
import game.GameController;
import game.item.ButtonSet;
import game.MainGameCanvas;
import game.SaveManager;
import game.ScreenEffect;

import java.util.Hashtable;

public class CommandDispatcher
{
  /**
   * Created lazily by the first register call, with upper-cased String keys and Integer values;
   * while it is null, getId returns -1 for every name.
   */
  private Hashtable commandIds = null;
  /**
   * Not assigned anywhere in this class; ids 4, 6 and 8 dereference it, so a null view makes those
   * ids throw NullPointerException.
   */
  public MainGameCanvas view;
  /**
   * Scratch slot overwritten by both register and getId; it carries no meaning between calls.
   */
  private Integer currentId;
  /**
   * Source of every command argument and the place where query results are written back.
   */
  protected ScriptContext context;

  public CommandDispatcher(ScriptContext context)
  {
    this.context = context;
    // One try covers all registrations, so a duplicate name or id throws, is printed by the catch
    // below, and skips every registration after the failing one. setDispatcher still runs
    // afterwards, leaving a partly filled table.
    try
    {
      register("getTime", 1);
      register("print", 2);
      register("println", 3);
      register("repaint", 4);
      register("sleep", 5);
      register("drawLine", 6);
      register("getSystem", 7);
      register("drawString", 8);
      register("getRandomInt", 9);
      register("screenXToWorldX", 10);
      register("screenYToWorldY", 11);
      register("beginScript", 12);
      register("overScript", 13);
      register("playerMoveTo", 14);
      register("talk", 15);
      register("objMoveTo", 16);
      register("isTaskOver", 17);
      register("addTalk", 18);
      register("addFuntion", 19);
      register("transport", 20);
      register("createNpc", 21);
      register("deleteNpc", 22);
      register("screenAppear", 23);
      register("screenDisappear", 24);
      register("focusToObj", 25);
      register("focusAtObj", 26);
      register("focusToPoint", 27);
      register("objSetDir", 28);
      register("showFace", 29);
      register("deleteFace", 30);
      register("isEventOver", 31);
      register("overEvent", 32);
      register("wait", 33);
      register("screenEffect", 34);
      register("shake", 35);
      register("createStaticEffect", 36);
      register("setObjUsable", 37);
      register("setGameState", 38);
      register("enterFight", 39);
      register("createDynamicEffect", 40);
      register("objSetAction", 41);
      register("objSetState", 42);
      register("objSetXY", 43);
      register("trig", 44);
      register("loadScript", 45);
      register("systemText", 46);
      register("addExp", 47);
      register("addProp", 48);
      register("beginTask", 49);
      register("overTask", 50);
      register("initVScreenHeight", 51);
      register("initScreenXY", 52);
      register("worldMap", 53);
      register("huifu", 54);
      register("jiaocheng", 55);
      // Ids need only be unique, not contiguous: after 55 the table jumps to 139–154, then 100,
      // 301 and 302, and execute's switch matches these exact values.
      register("movieLoad", 139);
      register("movieInitViewport", 140);
      register("movieMoveViewportInWorld", 141);
      register("movieMoveViewportInScreen", 142);
      register("movieText", 143);
      register("movieLevelToGame", 144);
      register("movieSetBgColor", 145);
      register("movieSetSpxXY", 146);
      register("movieWait", 147);
      register("movieShake", 148);
      register("movieSetSpxAction", 149);
      register("movieSetVieportSize", 150);
      register("movieSetJianBian", 151);
      register("movieSetSpxIsShow", 152);
      register("movieStart", 153);
      register("movieOver", 154);
      register("putStack", 100);
      register("kaiChang", 301);
      register("nextProp", 302);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // Runs last, so the context sees this dispatcher only once the table holds every registration
    // that succeeded.
    context.setDispatcher(this);
  }

  // Maps an upper-cased script function name to its command id; names and ids must be unique.
  protected void register(String name, int id)
    throws Exception
  {
    if (this.commandIds == null)
      this.commandIds = new Hashtable();
    // Keys are stored upper-cased, so "getTime" is kept as "GETTIME", and "GetTime" registered
    // later would count as a duplicate name.
    name = name.toUpperCase();
    if (this.commandIds.containsKey(name))
      throw new Exception(new StringBuffer().append("方法重名").append(name).toString());
    this.currentId = new Integer(id);
    // Hashtable.contains tests values, not keys, so this is the duplicate-id check; registering a
    // second name with id 5 throws here.
    if (this.commandIds.contains(this.currentId))
      throw new Exception(new StringBuffer().append("方法重号").append(id).toString());
    this.commandIds.put(name, this.currentId);
  }

  public int getId(String name)
  {
    if (this.commandIds != null)
    {
      // The name is looked up exactly as given, with no case conversion: getId("GETTIME") returns
      // 1, while getId("getTime") finds no key and returns -1.
      this.currentId = ((Integer)this.commandIds.get(name));
      if (this.currentId != null)
        return this.currentId.intValue();
    }
    // -1 also comes back before any registration. No case in execute matches -1, so passing it on
    // falls to default and does nothing.
    return -1;
  }

  // Runs the command with the given id, reading its arguments from the script context.
  public void execute(int source, int commandId)
  {
    // Each case reads only the argument indexes it needs; query cases (1, 7, 9, 10, 11, 17, 31)
    // are the only ones that call setResult.
    switch (commandId)
    {
    case 1:
    {
      // The cast keeps only the low 32 bits of the millisecond clock, so the value can be negative
      // and wraps about every 49.7 days (2^32 ms). Scripts should compare differences, not
      // absolute values.
      int time = (int)System.currentTimeMillis();
      this.context.setResult(time);
      break;
    }
    case 2:
    {
      String text = this.context.getString(0);
      System.out.print(text);
      break;
    }
    case 3:
    {
      String text = this.context.getString(0);
      System.out.println(text);
      break;
    }
    case 4:
      this.view.repaint();
      break;
    case 5:
    {
      int millis = this.context.getInt(0);
      try
      {
        // A negative argument makes Thread.sleep throw IllegalArgumentException, and an interrupt
        // throws InterruptedException. Both are caught and printed, so the script carries on after
        // the call.
        Thread.sleep(millis);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      break;
    }
    case 6:
    {
      int x1 = this.context.getInt(0);
      int y1 = this.context.getInt(1);
      int x2 = this.context.getInt(2);
      int y2 = this.context.getInt(3);
      int color = this.context.getInt(4);
      // Draws straight onto the view's current Graphics at call time, so it only shows if that
      // Graphics belongs to the frame being painted.
      this.view.currentGraphics.setColor(color);
      this.view.currentGraphics.drawLine(x1, y1, x2, y2);
      break;
    }
    case 7:
    {
      int selector = this.context.getInt(0);
      int result = 0;
      // Selector 0 gives the screen width and 1 the height; any other selector leaves result at 0,
      // so getSystem(7) returns 0.
      switch (selector)
      {
      case 0:
        result = ScreenSize.screenWidth;
        break;
      case 1:
        result = ScreenSize.screenHeight;
        break;
      default:
        break;
      }
      this.context.setResult(result);
      break;
    }
    case 8:
    {
      String text = this.context.getString(0);
      int x = this.context.getInt(1);
      int y = this.context.getInt(2);
      int color = this.context.getInt(3);
      this.view.currentGraphics.setColor(color);
      // In MIDP an anchor of 0 means TOP|LEFT, so (x, y) is the top-left corner of the text.
      this.view.currentGraphics.drawString(text, x, y, 0);
      break;
    }
    case 9:
    {
      int min = this.context.getInt(0);
      int max = this.context.getInt(1);
      // Both bounds come from the script unchanged and the result of randomRange is returned
      // as-is; this code does no range checking.
      this.context.setResult(ArrayUtil.randomRange(min, max));
      break;
    }
    case 10:
    {
      int col = this.context.getInt(0);
      // The argument is treated as a tile column and converted through the static Actor.tileMap;
      // id 11 does the same for rows. Both need tileMap to be loaded.
      this.context.setResult(Actor.tileMap.tileColToPixel(col));
      break;
    }
    case 11:
    {
      int row = this.context.getInt(0);
      this.context.setResult(Actor.tileMap.tileRowToPixel(row));
      break;
    }
    case 12:
    {
      int capacity = this.context.getInt(0);
      // Ids 12 and 13 call begin and commit on the same CommandBuffer singleton that most later
      // ids forward to.
      CommandBuffer.getInstance().begin(capacity);
      break;
    }
    case 13:
      CommandBuffer.getInstance().commit();
      break;
    case 14:
    {
      int col = this.context.getInt(0);
      int row = this.context.getInt(1);
      int code = this.context.getInt(2);
      CommandBuffer.getInstance().playerMoveTo(col, row, code);
      break;
    }
    case 15:
    {
      int dialogId = this.context.getInt(0);
      CommandBuffer.getInstance().showDialog(dialogId);
      break;
    }
    case 16:
    {
      int kind = this.context.getInt(0);
      int unit = this.context.getInt(1);
      int target = this.context.getInt(2);
      int x = this.context.getInt(3);
      int y = this.context.getInt(4);
      int step = this.context.getInt(5);
      int immediate = this.context.getInt(6);
      CommandBuffer.getInstance().moveActor(kind, unit, target, x, y, step, immediate);
      break;
    }
    case 17:
    {
      int taskId = this.context.getInt(0);
      // Command.toInt turns the boolean into the int the script receives, since setResult takes an
      // int here.
      boolean completed = TaskRegistry.getInstance().isCompleted(taskId);
      this.context.setResult(Command.toInt(completed));
      break;
    }
    case 18:
    {
      String text = this.context.getString(0);
      int color = this.context.getInt(1);
      // Ids 18 and 19 go to TaskManager directly rather than to CommandBuffer.
      TaskManager.getInstance().addMessage(text, color);
      break;
    }
    case 19:
    {
      String text = this.context.getString(0);
      int scriptId = this.context.getInt(1);
      TaskManager.getInstance().addButton(text, scriptId);
      break;
    }
    case 20:
    {
      int id = this.context.getInt(0);
      // From here on, most cases are thin adapters: each argument is read by index and passed on
      // in the same order, with no validation.
      CommandBuffer.getInstance().transport(id);
      break;
    }
    case 21:
    {
      int handle = this.context.getInt(0);
      int unitData = this.context.getInt(1);
      int col = this.context.getInt(2);
      int row = this.context.getInt(3);
      CommandBuffer.getInstance().createNpc(handle, unitData, col, row);
      break;
    }
    case 22:
    {
      int handle = this.context.getInt(0);
      CommandBuffer.getInstance().deleteNpc(handle);
      break;
    }
    case 23:
    {
      int targetOffset = this.context.getInt(0);
      int speed = this.context.getInt(1);
      CommandBuffer.getInstance().screenAppear(targetOffset, speed);
      break;
    }
    case 24:
    {
      int targetOffset = this.context.getInt(0);
      int speed = this.context.getInt(1);
      CommandBuffer.getInstance().screenDisappear(targetOffset, speed);
      break;
    }
    case 25:
    {
      int kind = this.context.getInt(0);
      int unit = this.context.getInt(1);
      int target = this.context.getInt(2);
      int speed = this.context.getInt(3);
      // Ids 16, 25, 26, 28, 29, 30, 37, 41, 42 and 43 all read the same kind, unit, target triple
      // from indexes 0–2 before their own arguments.
      CommandBuffer.getInstance().focusToObj(kind, unit, target, speed);
      break;
    }
    case 26:
    {
      int kind = this.context.getInt(0);
      int unit = this.context.getInt(1);
      int target = this.context.getInt(2);
      CommandBuffer.getInstance().focusAtObj(kind, unit, target);
      break;
    }
    case 27:
    {
      int x = this.context.getInt(0);
      int y = this.context.getInt(1);
      int speed = this.context.getInt(2);
      CommandBuffer.getInstance().focusToPoint(x, y, speed);
      break;
    }
    case 28:
    {
      int kind = this.context.getInt(0);
      int unit = this.context.getInt(1);
      int target = this.context.getInt(2);
      int dir = this.context.getInt(3);
      CommandBuffer.getInstance().objSetDir(kind, unit, target, dir);
      break;
    }
    case 29:
    {
      int kind = this.context.getInt(0);
      int unit = this.context.getInt(1);
      int target = this.context.getInt(2);
      int spriteId = this.context.getInt(3);
      CommandBuffer.getInstance().showFace(kind, unit, target, spriteId);
      break;
    }
    case 30:
    {
      int kind = this.context.getInt(0);
      int unit = this.context.getInt(1);
      int target = this.context.getInt(2);
      CommandBuffer.getInstance().deleteFace(kind, unit, target);
      break;
    }
    case 31:
    {
      int eventId = this.context.getInt(0);
      // The value from isUnlocked is passed to the script unchanged.
      int eventOver = SaveManager.playerData.isUnlocked(eventId);
      this.context.setResult(eventOver);
      break;
    }
    case 32:
    {
      int eventId = this.context.getInt(0);
      CommandBuffer.getInstance().overEvent(eventId);
      break;
    }
    case 33:
    {
      int frames = this.context.getInt(0);
      // The same pause call serves both "wait" (33) and "movieWait" (147), so the two script
      // functions behave the same.
      CommandBuffer.getInstance().pause(frames);
      break;
    }
    case 34:
    {
      int overlayType = this.context.getInt(0);
      int isInverse = this.context.getInt(1);
      CommandBuffer.getInstance().screenEffect(overlayType, isInverse);
      break;
    }
    case 35:
      CommandBuffer.getInstance().shake();
      break;
    case 36:
    {
      int arg0 = this.context.getInt(0);
      int arg1 = this.context.getInt(1);
      int arg2 = this.context.getInt(2);
      int arg3 = this.context.getInt(3);
      int arg4 = this.context.getInt(4);
      int arg5 = this.context.getInt(5);
      // The six arguments are read from indexes 0–5 and forwarded unchanged; this class gives them
      // no further meaning.
      CommandBuffer.getInstance().createStaticEffect(arg0, arg1, arg2, arg3, arg4, arg5);
      break;
    }
    case 37:
    {
      int kind = this.context.getInt(0);
      int unit = this.context.getInt(1);
      int target = this.context.getInt(2);
      int usable = this.context.getInt(3);
      CommandBuffer.getInstance().setObjUsable(kind, unit, target, usable);
      break;
    }
    case 38:
    {
      int state = this.context.getInt(0);
      CommandBuffer.getInstance().setGameState(state);
      break;
    }
    case 39:
    {
      int groupId = this.context.getInt(0);
      CommandBuffer.getInstance().enterFight(groupId);
      break;
    }
    case 40:
    {
      int cat = this.context.getInt(0);
      int idx = this.context.getInt(1);
      int tx = this.context.getInt(2);
      int ty = this.context.getInt(3);
      int tz = this.context.getInt(4);
      int sx = this.context.getInt(5);
      int sz = this.context.getInt(6);
      CommandBuffer.getInstance().createDynamicEffect(cat, idx, tx, ty, tz, sx, sz);
      break;
    }
    case 41:
    {
      int kind = this.context.getInt(0);
      int unit = this.context.getInt(1);
      int target = this.context.getInt(2);
      int action = this.context.getInt(3);
      int delay = this.context.getInt(4);
      // The id registered as "objSetAction" forwards to setActorState; action is at index 3 and
      // delay at index 4.
      CommandBuffer.getInstance().setActorState(kind, unit, target, action, delay);
      break;
    }
    case 42:
    {
      int kind = this.context.getInt(0);
      int unit = this.context.getInt(1);
      int target = this.context.getInt(2);
      int state = this.context.getInt(3);
      int dir = this.context.getInt(4);
      int delay = this.context.getInt(5);
      CommandBuffer.getInstance().objSetState(kind, unit, target, state, dir, delay);
      break;
    }
    case 43:
    {
      int kind = this.context.getInt(0);
      int unit = this.context.getInt(1);
      int target = this.context.getInt(2);
      int x = this.context.getInt(3);
      int y = this.context.getInt(4);
      CommandBuffer.getInstance().objSetXY(kind, unit, target, x, y);
      break;
    }
    case 44:
    {
      int entryId = this.context.getInt(0);
      CommandBuffer.getInstance().trig(entryId);
      break;
    }
    case 45:
    {
      int scriptId = this.context.getInt(0);
      CommandBuffer.getInstance().loadScript(scriptId);
      break;
    }
    case 46:
    {
      int textId = this.context.getInt(0);
      CommandBuffer.getInstance().systemText(textId);
      break;
    }
    case 47:
    {
      int amount = this.context.getInt(0);
      CommandBuffer.getInstance().addExp(amount);
      break;
    }
    case 48:
    {
      int propId = this.context.getInt(0);
      int count = this.context.getInt(1);
      CommandBuffer.getInstance().addProp(propId, count);
      break;
    }
    case 49:
    {
      int taskId = this.context.getInt(0);
      CommandBuffer.getInstance().beginTask(taskId);
      break;
    }
    case 50:
    {
      int taskId = this.context.getInt(0);
      CommandBuffer.getInstance().overTask(taskId);
      break;
    }
    case 51:
    {
      int offset = this.context.getInt(0);
      // Ids 51 and 52 act immediately on ScreenEffect and the camera instead of going through
      // CommandBuffer.
      ScreenEffect.getInstance().setFadeOffset(offset);
      break;
    }
    case 52:
    {
      int x = this.context.getInt(0);
      int y = this.context.getInt(1);
      // Only x and y come from the script; the third and fourth moveTo arguments are fixed at 10
      // and true for every call.
      GameController.getInstance().camera.moveTo(x, y, 10, true);
      break;
    }
    case 53:
      // Switches the controller state and then resets the buttons and clears the held keys, in
      // that order. All three steps run at once, and no result is set.
      GameController.getInstance().setState((byte)36);
      ButtonSet.resetButtons();
      BaseCanvas.keyState.clear();
      break;
    case 54:
      CommandBuffer.getInstance().restore();
      break;
    case 55:
      CommandBuffer.getInstance().tutorial();
      break;
    case 100:
    {
      int value = this.context.getInt(0);
      // Id 100 ("putStack") forwards a single int to CommandBuffer.putStack.
      CommandBuffer.getInstance().putStack(value);
      break;
    }
    case 139:
      CommandBuffer.getInstance().movieLoad();
      break;
    case 140:
    {
      int x = this.context.getInt(0);
      int y = this.context.getInt(1);
      int tileX = this.context.getInt(2);
      int tileY = this.context.getInt(3);
      int tilesWide = this.context.getInt(4);
      int tilesHigh = this.context.getInt(5);
      CommandBuffer.getInstance().movieInitViewport(x, y, tileX, tileY, tilesWide, tilesHigh);
      break;
    }
    case 141:
    {
      int tileX = this.context.getInt(0);
      int tileY = this.context.getInt(1);
      int speedX = this.context.getInt(2);
      int speedY = this.context.getInt(3);
      CommandBuffer.getInstance().movieMoveViewportInWorld(tileX, tileY, speedX, speedY);
      break;
    }
    case 142:
    {
      int destX = this.context.getInt(0);
      int destY = this.context.getInt(1);
      int speedX = this.context.getInt(2);
      int speedY = this.context.getInt(3);
      // Any nonzero int becomes true; for example, 2 and -1 both anchor left, and only 0 gives
      // false. Ids 151 and 152 convert their flags the same way.
      boolean anchorLeft = this.context.getInt(4) != 0;
      CommandBuffer.getInstance().movieMoveViewportInScreen(destX, destY, speedX, speedY, anchorLeft);
      break;
    }
    case 143:
    {
      int textId = this.context.getInt(0);
      CommandBuffer.getInstance().movieText(textId);
      break;
    }
    case 144:
    {
      int levelId = this.context.getInt(0);
      int flag = this.context.getInt(1);
      CommandBuffer.getInstance().movieLevelToGame(levelId, flag);
      break;
    }
    case 145:
    {
      int step = this.context.getInt(0);
      CommandBuffer.getInstance().movieSetBgColor(step);
      break;
    }
    case 146:
    {
      int anchorIndex = this.context.getInt(0);
      int tileX = this.context.getInt(1);
      int fraction = this.context.getInt(2);
      // The three ints are forwarded in the order anchorIndex, tileX, fraction, matching the
      // parameter order of movieSetSpxXY.
      CommandBuffer.getInstance().movieSetSpxXY(anchorIndex, tileX, fraction);
      break;
    }
    case 147:
    {
      int frames = this.context.getInt(0);
      CommandBuffer.getInstance().pause(frames);
      break;
    }
    case 148:
    {
      int type = this.context.getInt(0);
      CommandBuffer.getInstance().movieShake(type);
      break;
    }
    case 149:
    {
      int widgetIndex = this.context.getInt(0);
      int value = this.context.getInt(1);
      CommandBuffer.getInstance().movieSetSpxAction(widgetIndex, value);
      break;
    }
    case 150:
    {
      int direction = this.context.getInt(0);
      int speedX = this.context.getInt(1);
      int speedY = this.context.getInt(2);
      int tilesWide = this.context.getInt(3);
      int tilesHigh = this.context.getInt(4);
      // Reads five arguments; direction and the two speeds come before the tile sizes, unlike id
      // 140, where the tile sizes come last after the positions.
      CommandBuffer.getInstance().movieSetVieportSize(direction, speedX, speedY, tilesWide, tilesHigh);
      break;
    }
    case 151:
    {
      boolean onLeft = this.context.getInt(0) != 0;
      int textId = this.context.getInt(1);
      int tileX = this.context.getInt(2);
      CommandBuffer.getInstance().movieSetJianBian(onLeft, textId, tileX);
      break;
    }
    case 152:
    {
      int widgetIndex = this.context.getInt(0);
      boolean fadeIn = this.context.getInt(1) != 0;
      boolean finalAlpha = this.context.getInt(2) != 0;
      // Both flags come from separate argument slots, so fadeIn and finalAlpha can be set
      // independently, for example 1 and 0.
      CommandBuffer.getInstance().movieSetSpxIsShow(widgetIndex, fadeIn, finalAlpha);
      break;
    }
    case 153:
      CommandBuffer.getInstance().movieStart();
      break;
    case 154:
      // Ids 153 and 154 read no arguments and simply start or end the movie sequence on the
      // CommandBuffer.
      CommandBuffer.getInstance().movieOver();
      break;
    case 301:
      CommandBuffer.getInstance().kaiChang();
      break;
    case 302:
      CommandBuffer.getInstance().nextProp();
      break;
    // Unregistered ids, including -1 from getId, land here and do nothing, leaving any earlier
    // result in the context untouched.
    default:
      break;
    }
  }
}
