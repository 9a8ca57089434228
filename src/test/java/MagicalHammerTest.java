import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The game as the phone starts it, in MicroEmulator's headless mode.
 */
public class MagicalHammerTest
{
  /** The started MIDlet. */
  private MagicalHammer midlet;

  /** The launcher the MIDlet shows. */
  private GameLauncher launcher;

  /**
   * Start the MIDlet as the phone does.
   */
  @Before
  public void start() throws Exception
  {
    // The system class loader gives the MIDlet the test's own classes. Without it, the cast fails,
    // and reflection on BgmPlayer's static field would read a different class.
    Headless.main(new String[] {"--usesystemclassloader", "MagicalHammer"});
    midlet = (MagicalHammer) MIDletBridge.getCurrentMIDlet();
    // Polls for up to 50 × 100 ms = 5 s, since the MIDlet is shown on another thread. The launcher
    // stays null if nothing appears.
    for (int retry = 0; retry < 50 && launcher == null; retry++)
    {
      Thread.sleep(100);
      launcher = (GameLauncher) Display.getDisplay(midlet).getCurrent();
    }
  }

  /**
   * Wait for the display to run the BGM request and answer the player it started.
   *
   * @param previous A player started before, not to be answered
   */
  private Player startedPlayer(Player previous) throws Exception
  {
    // Skipping the previous player means a restart is only seen once a new player is STARTED.
    for (int retry = 0; retry < 50; retry++)
    {
      Player player = BgmPlayerTest.currentPlayer();
      if (player != null && player != previous && player.getState() == Player.STARTED)
      {
        return player;
      }
      Thread.sleep(100);
    }
    throw new AssertionError("no track started");
  }

  /**
   * Press the launcher's soft-key command with the given label.
   */
  private void press(String label) throws Exception
  {
    // Displayable offers no public way to list its commands.
    Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
    getCommands.setAccessible(true);
    Vector commands = (Vector) getCommands.invoke(launcher);
    for (int index = 0; index < commands.size(); index++)
    {
      Command command = (Command) commands.elementAt(index);
      if (command.getLabel().equals(label))
      {
        // Called directly on the test thread, so the command's requests are made before press
        // returns.
        launcher.commandAction(command, launcher);
        return;
      }
    }
    throw new AssertionError("no command " + label);
  }

  /**
   * The started MIDlet shows one launcher, playing the title BGM.
   */
  @Test
  public void startShowsLauncherPlayingTitleTrackOnce() throws Exception
  {
    Player title = startedPlayer(null);
    assertEquals("mh_bgm_001.mid", BgmPlayerTest.fileName(title));

    // A second startApp, as on resume, must not show another launcher or restart the track.
    midlet.startApp();
    Thread.sleep(500);
    assertSame(launcher, Display.getDisplay(midlet).getCurrent());
    assertSame(title, BgmPlayerTest.currentPlayer());
  }

  /**
   * Volume steps the setting, wrapping from 3 to 0, and restarts the title BGM each time.
   */
  @Test
  public void volumeStepsAndWraps() throws Exception
  {
    // Four presses bring the static level back to 0, so other tests in the same JVM start from 0.
    int[] expected = {1, 2, 3, 0};
    Player title = startedPlayer(null);
    for (int index = 0; index < expected.length; index++)
    {
      press("Volume");
      assertEquals(expected[index], GameLauncher.getVolumeLevel());
      title = startedPlayer(title);
    }
  }

  /**
   * Exit stops the BGM and ends the MIDlet.
   */
  @Test
  public void exitEndsMidlet() throws Exception
  {
    startedPlayer(null);
    press("Exit");
    assertNull(BgmPlayerTest.currentPlayer());
    // A null context means the MIDlet was destroyed.
    assertNull(MIDletBridge.getMIDletContext(midlet));
  }

  /**
   * The title screen is a background fill with the game's name on it.
   */
  @Test
  public void titleScreenIsPaintedThroughScaledGraphics()
  {
    Image image = Image.createImage(launcher.getWidth(), launcher.getHeight());
    launcher.paint(image.getGraphics());
    int[] pixels = new int[image.getWidth() * image.getHeight()];
    image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
    // The mask drops alpha. Pixel 0 is the top-left corner of the fill.
    assertEquals(0x000000, pixels[0] & 0xFFFFFF);

    boolean lettered = false;
    for (int index = 0; index < pixels.length; index++)
    {
      // Any white pixel counts as the name being drawn; its position is not checked.
      lettered |= (pixels[index] & 0xFFFFFF) == 0xFFFFFF;
    }
    assertTrue(lettered);
  }
}
