/*
 * Applies the shared level to a Player's VolumeControl, skipping a null player or one without that
 * control.
 */
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class VolumeSetting {
    public static int level = 5;
    public static Player current;

    private VolumeSetting() {
    }

    public static void apply(Player player) {
        if (player != null) {
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            if (control != null) {
                // Scales by 100/8: level 5 gives 62, level 8 gives 100.
                control.setLevel(level * 100 / 8);
            }
        }
    }
}
