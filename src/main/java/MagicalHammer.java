import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * MIDlet entry point for the Magical Hammer J2ME game.
 * Launches the game launcher on start.
 */
public class MagicalHammer extends MIDlet
{
  private boolean started = false;

  public void startApp() throws MIDletStateChangeException
  {
    // startApp runs again after every resume from pause, so the flag keeps the launcher to a
    // single instance.
    if (!started)
    {
      started = true;
      new GameLauncher(this);
    }
  }

  /**
   * Called when MIDlet is paused.
   */
  public void pauseApp()
  {
  }

  /**
   * Exit the MIDlet cleanly.
   */
  public final void quit()
  {
    try
    {
      // Cleanup runs before notifyDestroyed, since the platform does not call destroyApp after
      // that notice.
      destroyApp(false);
      notifyDestroyed();
    }
    catch (Exception exception)
    {
      System.out.println(exception.toString());
    }
  }

  /**
   * This is called when the MIDlet is destroyed.
   */
  public void destroyApp(boolean unconditional)
  {
  }
}
