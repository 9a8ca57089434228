import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.lang.reflect.Field;
import javax.microedition.media.Player;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.Sequence;
import org.junit.After;
import org.junit.Test;

/**
 * Sound flags requested and run as the game runs them.
 */
public class BgmPlayerTest
{
  /** The player under test; BgmPlayer only stores the launcher, so none is given. */
  private final BgmPlayer bgmPlayer = new BgmPlayer(null);

  /**
   * Stop what a test left playing.
   */
  @After
  public void stop()
  {
    // The player field is static and shared by every BgmPlayer, so a track left playing would
    // carry into the next test.
    BgmPlayer.stopPlayback();
  }

  /**
   * Get the player that BgmPlayer is playing, or null.
   */
  static Player currentPlayer() throws Exception
  {
    // The field is static, hence the null owner.
    Field field = BgmPlayer.class.getDeclaredField("player");
    field.setAccessible(true);
    return (Player) field.get(null);
  }

  /**
   * Get the name of the MIDI file the player has loaded, from its track name event.
   */
  static String fileName(Player player) throws Exception
  {
    // This relies on the player implementation holding a javax.sound.midi Sequence in a field
    // named "sequence". The first event of track 0 is expected to be a track-name meta event
    // carrying the file name.
    Field field = player.getClass().getDeclaredField("sequence");
    field.setAccessible(true);
    MetaMessage trackName = (MetaMessage) ((Sequence) field.get(player)).getTracks()[0].get(0).getMessage();
    return new String(trackName.getData(), "US-ASCII");
  }

  /**
   * Request a sound flag and run the request, as the display does.
   */
  private Player play(int flag) throws Exception
  {
    bgmPlayer.requestTrack(flag);
    // Runs the request on the test thread, where the display would run it through callSerially.
    bgmPlayer.run();
    return currentPlayer();
  }

  /**
   * A BGM flag and a sound effect flag each start their own file, closing the track before.
   */
  @Test
  public void flagStartsItsTrack() throws Exception
  {
    Player bgm = play(256);
    assertEquals(Player.STARTED, bgm.getState());
    assertEquals("mh_bgm_005.mid", fileName(bgm));

    Player soundEffect = play(8);
    assertEquals(Player.STARTED, soundEffect.getState());
    assertEquals("mh_se_001.mid", fileName(soundEffect));
    assertEquals(Player.CLOSED, bgm.getState());
  }

  /**
   * Tracks 0, 1 and 4 loop; the others close at their end.
   */
  @Test
  public void bgmTracksLoopAndOthersPlayOnce() throws Exception
  {
    Player once = play(4);
    // This assumes the flag 4 track is shorter than three seconds. Otherwise it would still be
    // STARTED even though it does not loop.
    Thread.sleep(3000);
    assertEquals(Player.CLOSED, once.getState());

    Player looping = play(2);
    Thread.sleep(3000);
    assertEquals(Player.STARTED, looping.getState());
  }

  /**
   * Flag -1 stops and closes the track and drops the pending request.
   */
  @Test
  public void stopFlagClosesTrackAndDropsRequest() throws Exception
  {
    Player title = play(1);
    bgmPlayer.requestTrack(2);
    // The -1 replaces the pending 2 before run, so run starts nothing.
    bgmPlayer.requestTrack(-1);
    bgmPlayer.run();
    assertEquals(Player.CLOSED, title.getState());
    assertNull(currentPlayer());
  }

  /**
   * A flag whose file is missing leaves no player, and its run returns without a crash.
   */
  @Test
  public void missingTrackLeavesNoPlayer() throws Exception
  {
    // This works only when resources sit on disk as files rather than in a jar. The finally block
    // renames the file back so later tests find it. renameTo results are not checked.
    File track = new File(BgmPlayer.class.getResource("/mh_se_007.mid").toURI());
    File hidden = new File(track.getPath() + ".hidden");
    track.renameTo(hidden);
    try
    {
      assertNull(play(4096));
    }
    finally
    {
      hidden.renameTo(track);
    }
  }

  /**
   * A flag with no track leaves the playing track as it was.
   */
  @Test
  public void flagWithNoTrackKeepsPlayback() throws Exception
  {
    Player title = play(1);
    play(3);
    assertSame(title, currentPlayer());
    assertEquals(Player.STARTED, title.getState());
  }
}
