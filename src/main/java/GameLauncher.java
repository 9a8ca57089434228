import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Game canvas started by the MIDlet.
 * Shows the title screen, plays its BGM and handles the Volume and Exit commands.
 */
public final class GameLauncher extends Canvas implements CommandListener
{
  /** Volume setting, an index into BgmPlayer's volume levels. */
  private static int volumeLevel = 0;

  /** The MIDlet that started the game. */
  private final MagicalHammer midlet;

  /** Drawing wrapper the screen is painted through. */
  private final ScaledGraphics scaledGraphics = new ScaledGraphics();

  /** BGM and sound effect player. */
  private final BgmPlayer bgmPlayer;

  /** Command that steps the volume setting. */
  private final Command volumeCommand = new Command("Volume", Command.SCREEN, 1);

  /** Command that ends the game. */
  private final Command exitCommand = new Command("Exit", Command.EXIT, 1);

  /**
   * Show the title screen and start its BGM.
   *
   * @param midlet The MIDlet that started the game
   */
  public GameLauncher(MagicalHammer midlet)
  {
    this.midlet = midlet;
    bgmPlayer = new BgmPlayer(this);
    addCommand(exitCommand);
    addCommand(volumeCommand);
    setCommandListener(this);
    // The title screen is made current before the BGM is queued, because callSerially runs its
    // task on this display's event thread after any pending repaints.
    Display.getDisplay(midlet).setCurrent(this);
    playTitleTrack();
  }

  /**
   * Get the volume setting.
   *
   * @return Index into BgmPlayer's volume levels, 0 to 3
   */
  public static int getVolumeLevel()
  {
    return volumeLevel;
  }

  /**
   * Request the title BGM and hand the player to the display to run.
   */
  private void playTitleTrack()
  {
    bgmPlayer.requestTrack(1);
    // requestTrack only stores the flag. The track starts when the display thread calls run, so
    // requesting several times before that keeps only the last flag.
    Display.getDisplay(midlet).callSerially(bgmPlayer);
  }

  /**
   * Draw the title screen.
   */
  protected void paint(Graphics graphics)
  {
    scaledGraphics.graphics = graphics;
    scaledGraphics.setColor(0x000000);
    scaledGraphics.fillRect(0, 0, getWidth(), getHeight(), false);
    scaledGraphics.setColor(0xFFFFFF);
    scaledGraphics.drawString("Magical Hammer", getWidth() / 2, getHeight() / 2,
        Graphics.HCENTER | Graphics.BASELINE, false);
  }

  /**
   * Step the volume setting, or end the game.
   */
  public void commandAction(Command command, Displayable displayable)
  {
    if (command == exitCommand)
    {
      // Flag -1 stops and closes the playing track and drops any pending request before the MIDlet
      // quits.
      bgmPlayer.requestTrack(-1);
      midlet.quit();
    }
    else if (command == volumeCommand)
    {
      // This cycles through 0, 1, 2, 3. For example, (3 + 1) % 4 = 0.
      volumeLevel = (volumeLevel + 1) % 4;
      // The title BGM is requested again, so it restarts with a new player at the new level.
      playTitleTrack();
    }
  }
}
