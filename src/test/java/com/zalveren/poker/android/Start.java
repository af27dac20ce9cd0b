package com.zalveren.poker.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android would, from its launcher activity, with Robolectric as the host: the
 * splash, the consent check, then each screen the app itself starts. It prints the screens it
 * reached and saves a picture of the last one (run it with the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start
{
	@Test
	public void run() throws Exception
	{
		Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("screen: " + screen.getClass().getSimpleName());
		Intent next = TestSupport.nextStarted(screen, 10);
		screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		System.out.println("screen: " + screen.getClass().getSimpleName());
		TestSupport.idle(5000);

		View view = screen.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(picture));
		File file = new File(System.getProperty("start.picture", "target/start.png")).getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file))
		{
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture of " + screen.getClass().getSimpleName() + ": " + file);
	}
}
