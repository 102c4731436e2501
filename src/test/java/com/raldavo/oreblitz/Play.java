/*
 * Starts the local game server and runs the nested Session test with JUnitCore, so Robolectric
 * hosts the activity. It then stops the server and exits with 0 on success, or 1 after printing
 * each failure's trace. Session reads one command per line from standard input and runs it on a
 * Harness. After each command it prints the scene's class, its screen and any dialog.
 */
package com.raldavo.oreblitz;

import android.content.DialogInterface;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/** The start command: the server stand-in on 127.0.0.1 and OreBlitzActivity under Robolectric, driven from standard input. */
public class Play {
	private static final String USAGE = "commands: tap X Y | drag X1 Y1 X2 Y2 | wait SECONDS | back | ok | quit";

	public static void main(String[] pArgs) throws Exception {
		Harness.startServer();
		// Session is the nested class below, not the Facebook one.
		Result result = JUnitCore.runClasses(Session.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		standin.GameServer.stop();
		// System.exit sets the process status from the JUnit result.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Session {
		@Test
		public void play() throws Exception {
			Harness game = new Harness();
			show(game);
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			// Reading stops at quit or at the end of input; a blank line splits to one empty word
			// and prints the usage.
			for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
				String[] word = line.trim().split("\\s+");
				try {
					if (word[0].equals("tap")) {
						game.tap(Float.parseFloat(word[1]), Float.parseFloat(word[2]));
					} else if (word[0].equals("drag")) {
						game.drag(Float.parseFloat(word[1]), Float.parseFloat(word[2]), Float.parseFloat(word[3]), Float.parseFloat(word[4]));
					} else if (word[0].equals("wait")) {
						game.until("time passing", new Waited(Double.parseDouble(word[1])));
					} else if (word[0].equals("back")) {
						game.pressBack();
					} else if (word[0].equals("ok")) {
						if (Harness.dialog() == null) {
							System.out.println("no dialog");
						} else {
							game.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
						}
					} else {
						System.out.println(USAGE);
					}
				} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
					System.out.println(USAGE);
				}
				// The state is printed after every command, including unknown ones.
				show(game);
			}
		}

		private static void show(Harness pGame) {
			System.out.println("screen " + pGame.scene().getClass().getSimpleName() + ": " + pGame.screen());
			if (Harness.dialog() != null) {
				System.out.println("dialog: " + Harness.dialog());
			}
		}
	}

	/** Holds once the given seconds of game time have passed. */
	private static class Waited implements java.util.function.BooleanSupplier {
		private int mSteps;

		/**
		 * Ten steps per second asked: wait 1.5 gives 15, so getAsBoolean returns false 15 times
		 * and true from the 16th call. The cast truncates, so wait 0.05 gives 0, which holds at
		 * once, as does any negative value.
		 */
		Waited(double pSeconds) {
			mSteps = (int) (pSeconds * 10);
		}

		public boolean getAsBoolean() {
			return mSteps-- <= 0;
		}
	}
}
