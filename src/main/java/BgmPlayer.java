import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * MIDI BGM/SE player using J2ME MMAPI.
 * Manages BGM playback, pending requests, and volume control.
 */
public final class BgmPlayer implements Runnable
{
  /**
   * Both fields are static, so every instance shares one player and the launcher passed to the
   * most recent constructor.
   */
  private static GameLauncher launcher = null;
  private static Player player;

  // Pending track request (a sound flag), or -1 for none.
  private int pendingTrack = -1;

  // Volume levels indexed by the launcher's volume setting.
  private static final byte[] volumeLevels = {50, 70, 0, 10};

  // MIDI file names indexed by track index.
  private static final String[] trackNames = {
    /* 0  */  "mh_bgm_001.mid",
    /* 1  */  "mh_bgm_002.mid",
    /* 2  */  "mh_bgm_003.mid",
    /* 3  */  "mh_bgm_004.mid",
    /* 4  */  "mh_bgm_005.mid",
    /* 5  */  "mh_bgm_006.mid",
    /* 6  */  "mh_bgm_007.mid",
    /* 7  */  "mh_se_001.mid",
    /* 8  */  "mh_se_002.mid",
    /* 9  */  "mh_se_003.mid",
    /* 10 */  "mh_se_004.mid",
    /* 11 */  "mh_se_005.mid",
    /* 12 */  "mh_se_006.mid",
    /* 13 */  "mh_se_007.mid"
  };

  public BgmPlayer(GameLauncher launcher)
  {
    BgmPlayer.launcher = launcher;
  }

  /**
   * Play the pending track, if any, and clear the request.
   */
  public final void run()
  {
    // The request is cleared even when nothing played, so each request plays at most once.
    if (pendingTrack != -1)
    {
      playTrack(pendingTrack);
    }

    pendingTrack = -1;
  }

  /**
   * Load and realize a MIDI track from a resource file.
   *
   * @param trackIndex Index into trackNames array
   */
  private void loadTrack(int trackIndex)
  {
    try
    {
      // The leading slash makes the name absolute from the resource root. If this throws, player
      // keeps the null that stopPlayback left, and playTrack then returns.
      player = Manager.createPlayer(getClass().getResourceAsStream(
          "/" + trackNames[trackIndex]), "audio/midi");
      player.realize();

      // Wait up to 5ms for the player to reach REALIZED state.
      for (int retry = 0; retry < 5 && player.getState() != Player.REALIZED; retry++)
      {
        Thread.sleep(1);
      }
    }
    catch (Exception exception)
    {
    }
  }

  /**
   * Request a track to be played on the next run().
   *
   * @param soundFlag Sound flag, or -1 to stop playback
   */
  public final void requestTrack(int soundFlag)
  {
    // A -1 request stops playback at once instead of waiting for run().
    if (soundFlag == -1)
    {
      stopPlayback();
      pendingTrack = -1;
    }
    else
    {
      pendingTrack = soundFlag;
    }
  }

  /**
   * Map a sound flag to a track index and play the corresponding MIDI file.
   */
  private synchronized void playTrack(int soundFlag)
  {
    int trackIndex = -1;

    // Only single-bit flags from 1 to 8192 map to a track. Any other value, such as 3 (1|2),
    // leaves trackIndex at -1 and returns with the current track still playing. Flag order does
    // not follow track order: 8 selects index 7.
    switch (soundFlag)
    {
      // After stopping, trackIndex stays -1, so the method returns next.
      case -1:
        stopPlayback();
        break;

      case 1:
        trackIndex = 0;
        break;

      case 2:
        trackIndex = 1;
        break;

      case 4:
        trackIndex = 2;
        break;

      case 8:
        trackIndex = 7;
        break;

      case 16:
        trackIndex = 8;
        break;

      case 32:
        trackIndex = 9;
        break;

      case 64:
        trackIndex = 10;
        break;

      case 128:
        trackIndex = 3;
        break;

      case 256:
        trackIndex = 4;
        break;

      case 512:
        trackIndex = 5;
        break;

      case 1024:
        trackIndex = 11;
        break;

      case 2048:
        trackIndex = 12;
        break;

      case 4096:
        trackIndex = 13;
        break;

      case 8192:
        trackIndex = 6;
        break;
    }

    if (trackIndex == -1)
    {
      return;
    }

    // Stop first, because loadTrack replaces the shared player reference and the old player would
    // otherwise never be closed.
    stopPlayback();
    loadTrack(trackIndex);

    if (player == null || player.getState() != Player.REALIZED)
    {
      return;
    }

    try
    {
      // Tracks 0, 1 and 4 loop; the others play once.
      if (trackIndex == 0 || trackIndex == 1 || trackIndex == 4)
      {
        // A loop count of -1 repeats until the player is stopped.
        player.setLoopCount(-1);
      }

      // Apply current volume setting.
      VolumeControl volumeControl = (VolumeControl) player.getControl("VolumeControl");
      // getVolumeLevel must return 0 to 3. Setting 1 gives level 70 on the 0–100 scale, and
      // setting 2 mutes.
      volumeControl.setLevel(volumeLevels[GameLauncher.getVolumeLevel()]);

      player.start();
    }
    catch (MediaException exception)
    {
    }
  }

  /**
   * Stop and close the current player.
   */
  public static void stopPlayback()
  {
    if (player != null)
    {
      // Only a started player is stopped, and close runs in every state to release the player.
      if (player.getState() == Player.STARTED)
      {
        try
        {
          player.stop();
        }
        catch (Exception exception)
        {
        }
      }

      player.close();
    }

    // Clearing the reference lets playTrack's null check detect a failed load.
    player = null;
  }
}
