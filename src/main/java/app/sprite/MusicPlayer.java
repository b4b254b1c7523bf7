/*
 * Wraps one MMAPI Player for a MIDI resource, building it lazily and reusing it across calls. play
 * and setMusic store the track path and loop count, then start the player or, when music is off,
 * stop, close and drop it. resume rebuilds a dropped player from the stored path, and stopMusic
 * either pauses the player for a later resume or closes it so the next call builds a new one.
 */
package app.sprite;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Plays one MIDI track from /Music/<name>.mid. Except through setMusic, playback only happens
 * while MenuCanvas.musicOn is true.
 */
public class MusicPlayer
{
  public Player player = null;
  public String midiPath;
  /**
   * Passed to setLoopCount, where -1 loops without end.
   */
  private int loopCount = -1;

  /**
   * Errors are printed and swallowed; callers check player for null before starting it.
   */
  private void createPlayer(String midiPath, int loops) {
    InputStream is = getClass().getResourceAsStream(midiPath);
    try {
      this.player = Manager.createPlayer(is, "audio/midi");
      this.player.realize();
      this.player.prefetch();
      this.player.setLoopCount(loops);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Needs midiPath from an earlier play or setMusic; the menu track always loops forever, any
   * other track uses the stored loopCount.
   */
  public void resume() {
    if (MenuCanvas.musicOn) {
      if (this.player == null) {
        InputStream is = getClass().getResourceAsStream(this.midiPath);
        try {
          this.player = Manager.createPlayer(is, "audio/midi");
          this.player.realize();
          this.player.prefetch();

          if (this.midiPath.equals("/Music/menu.mid"))
            this.player.setLoopCount(-1);
          else
            this.player.setLoopCount(this.loopCount);
        }
        catch (Exception e) {
        }
      }

      // start is skipped while already playing or with no player.
      if (this.player != null && this.player.getState() != Player.STARTED)
        try {
          // realize and prefetch return at once on a player already past those states, so a paused
          // player simply starts again.
          this.player.realize();
          this.player.prefetch();
          this.player.start();
        } catch (Exception e) {
        }
    }
  }

  public void play(String midiPath, int loopCount) {
    this.midiPath = ("/Music/" + midiPath + ".mid");
    this.loopCount = loopCount;
    System.out.println("midiPath=====" + this.midiPath);
    if (MenuCanvas.musicOn) {
      System.out.println("TMenu.musicOn======" + MenuCanvas.musicOn);
      // An existing player is kept as it is, so a new track name only plays once the player has
      // been closed and rebuilt.
      if (this.player == null) {
        createPlayer(this.midiPath, loopCount);
      }

      if (this.player != null && this.player.getState() != Player.STARTED)
        try {
          this.player.start();
        }
        catch (Exception e)
        {
        }
    }
    else if (this.player != null)
      try {
        this.player.stop();
        this.player.close();
        this.player = null;
      } catch (MediaException e) {
        e.printStackTrace();
      }
  }

  /**
   * Works like play, but on decides instead of MenuCanvas.musicOn. False closes the player so
   * the next call rebuilds it.
   */
  public void setMusic(String midiPath, int loopCount, boolean on)
  {
    this.midiPath = ("/Music/" + midiPath + ".mid");
    this.loopCount = loopCount;
    if (on) {
      if (this.player == null) {
        createPlayer(this.midiPath, loopCount);
      }

      if (this.player != null && this.player.getState() != Player.STARTED)
        try {
          this.player.start();
        }
        catch (Exception e)
        {
        }
    }
    else if (this.player != null)
      try {
        this.player.stop();
        this.player.close();
        this.player = null;
      } catch (MediaException e) {
        e.printStackTrace();
      }
  }

  /**
   * With isClose false the player is only stopped and a later start continues it; true also closes
   * it and clears player so the next resume or play builds a fresh one. Any exception is ignored.
   */
  public void stopMusic(boolean isClose)
  {
    try {
      if (this.player != null) {
        this.player.stop();
        if (isClose) {
          this.player.close();
          this.player = null;
        }
      }
    }
    catch (Exception e)
    {
    }
  }
}
