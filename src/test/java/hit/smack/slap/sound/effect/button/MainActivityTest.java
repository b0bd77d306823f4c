package hit.smack.slap.sound.effect.button;

import static org.junit.Assert.assertEquals;

import com.leinardi.android.speeddial.SpeedDialView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsOnItsLayoutWithFourActions() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SpeedDialView speedDial = activity.findViewById(R.id.speedDial);
        assertEquals(4, speedDial.getActionItems().size());
    }
}
