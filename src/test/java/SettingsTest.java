/*
 * Changes settings from the main menu and checks that leaving writes them to the record store. It
 * checks that persistSettings(false) reads them back and that a muted game plays no sound. It also
 * checks that help and about scroll without keys and that the left soft key steps back one menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;
import org.junit.Test;

public class SettingsTest {
    @Test
    public void soundAndControlsAreKeptAndHelpAndAboutScroll() throws Exception {
        GameCanvas game = Phone.boot();
        assertEquals("the title music", 9, GameCanvas.lastSoundIndex);
        Phone.frames(20);
        Phone.press(Phone.FIRE);
        // Three downs from the first main-menu row reach settings.
        Phone.press(Phone.DOWN, 3);
        Phone.press(Phone.FIRE);
        assertEquals("settings", 8, GameCanvas.menuState);
        Phone.press(Phone.FIRE);                         // sound off
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT);                        // controls 2
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals("help", 219, GameCanvas.menuState);
        int y = game.scrollY;
        Phone.frames(30);
        assertTrue("help scrolls", game.scrollY != y);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(8, GameCanvas.menuState);
        Phone.press(Phone.LEFT_SOFT);                    // leaving saves
        assertEquals(4, GameCanvas.menuState);
        assertTrue(Fighter.alternateKeys);
        assertEquals("9 is right in the second layout", 4, GameCanvas.mapKeyAlt('9'));
        RecordStore store = RecordStore.openRecordStore("/soccer.sav", true);
        byte[] saved = store.getRecord(1);
        store.closeRecordStore();
        // The record is 10 bytes, and its first two bytes both read 1 after sound was turned off
        // and the second layout was chosen.
        assertEquals(10, saved.length);
        assertEquals(1, saved[0]);
        assertEquals(1, saved[1]);

        // Started again: the boot reads the settings back, and a muted game plays nothing.
        GameCanvas.soundSetting = 0;
        GameCanvas.keyLayout = 0;
        Fighter.alternateKeys = false;
        GameCanvas.persistSettings(false);
        assertEquals(1, GameCanvas.soundSetting);
        assertTrue(Fighter.alternateKeys);
        int last = GameCanvas.lastSoundIndex;
        GameCanvas.playSound(13);
        assertEquals(last, GameCanvas.lastSoundIndex);

        // The main-menu cursor still rests on settings, so one down reaches about.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals("about", 129, GameCanvas.menuState);
        assertTrue(GameCanvas.messages[98].endsWith("1.0.0"));
        assertEquals("Football", GameCanvas.messages[97]);
        y = game.scrollY;
        // Thirty frames with no key must move scrollY, as they did on the help page.
        Phone.frames(30);
        assertTrue("the credits scroll", game.scrollY != y);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(4, GameCanvas.menuState);
    }
}
