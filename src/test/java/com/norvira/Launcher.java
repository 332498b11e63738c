/*
 * Brings up the host and its current tab against the stub server and gives the tab's loads a fixed
 * time. It then walks the host's view tree, printing every shown text, and renders the host window
 * into a PNG.
 */
package com.norvira;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android would, with Robolectric as the host: mvn -q test -Dtest=Launcher.
 * Prints the title bar and the texts on screen and saves the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void launch() throws Exception {
		StubServer.start();
		MainTabActivity host = Host.start();
		// The host opens on tab 0, so this builds that tab's activity.
		Activity current = Host.tab(host, host.getTabHost().getCurrentTab());
		// A fixed wait, because there is no single condition to wait for; the idle after it
		// delivers whatever has arrived.
		Thread.sleep(1500); // the tab's loads
		Host.idle();

		System.out.println("title: " + MainTabActivity.tv_title.getText());
		print(host.getWindow().getDecorView());
		View screen = host.getWindow().getDecorView();
		// Sized to the laid-out decor view. The native graphics mode is what makes draw produce
		// real pixels here.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: target/screen.png (" + current.getClass().getSimpleName() + ")");
	}

	private static void print(View view) {
		// A hidden view prunes its whole subtree. Empty texts are skipped so blank cells and balls
		// print nothing.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
