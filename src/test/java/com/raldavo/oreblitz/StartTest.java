/*
 * Checks that a freshly started game, once past the splash, reaches a main menu showing all five
 * expected buttons.
 */
package com.raldavo.oreblitz;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void splashGivesWayToTheMainMenuWithItsButtons() {
		Harness game = new Harness();
		// Putting the screen's contents in each failure message shows what was on screen instead
		// of the missing button.
		for (String button : new String[] {"btn_play_main.png", "btn_play_fb.png", "btn_how_to_play.png", "btn_invite_twitter.png", "btn_sound_normal.png"}) {
			assertTrue(button + " in " + game.screen(), game.shows(button));
		}
	}
}
