import java.util.Hashtable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Music and sound effects, switched on and off by the player.
 */
public final class Settings {

    private static Hashtable sounds = new Hashtable();

    private static boolean musicOn = true;

    private static boolean effectsOn = true;

    private static Player music;

    private static Player effect;

    /** Register a sound resource under a name. */
    public static final void registerSound(String name, String file, String mime, boolean preload, boolean loop) {
        sounds.put(name, new String[] {file, mime});
    }

    public static final boolean isMusicOn() {
        return musicOn;
    }

    public static final void setMusicOn(boolean on) {
        // Only the flag changes. Music already playing keeps on until stopMusic.
        musicOn = on;
    }

    public static final boolean isEffectsOn() {
        return effectsOn;
    }

    public static final void setEffectsOn(boolean on) {
        effectsOn = on;
    }

    /** Loop a registered sound while music is on. */
    public static final void playMusic(String name) {
        if (musicOn) {
            stopMusic();
            // -1 loops forever. Earlier music is closed first, so only one music player runs.
            music = play(name, -1);
        }
    }

    public static final void stopMusic() {
        if (music != null) {
            music.close();
            music = null;
        }
    }

    /** A tone of some milliseconds while effects are on. */
    public static final void playEffect(int ms) {
        if (effectsOn) {
            try {
                // MIDI note 72 at volume 80 of 100. Errors, such as a phone without tone support,
                // are ignored.
                Manager.playTone(72, ms, 80);
            } catch (Exception e) {
            }
        }
    }

    /** Play a registered sound once while effects are on. */
    public static final void playSound(String name) {
        if (effectsOn) {
            if (effect != null) {
                // A new effect closes the one still playing, so only one effect player exists at a
                // time.
                effect.close();
            }
            effect = play(name, 1);
        }
    }

    private static Player play(String name, int loops) {
        try {
            String[] sound = (String[])sounds.get(name);
            Player player = Manager.createPlayer(ResourceLoader.openResource(sound[0]), sound[1]);
            player.setLoopCount(loops);
            player.start();
            return player;
        } catch (Exception e) {
            return null;
        }
    }
}
