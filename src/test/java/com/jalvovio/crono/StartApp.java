package com.jalvovio.crono;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command's runner: does the host's part only. It launches the launcher activity with
 * the real manifest and Application class and writes a PNG of the screen to the file named by
 * -Dscreenshot (target/screenshot.png by default).
 */
@RunWith(CronoTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
	/**
	 * The NATIVE graphics mode on the class makes draw produce real pixels in the bitmap.
	 */
	@Test
	public void start() throws Exception
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, activityIntent()).setup().get();
		// Idling first lets work posted during setup run before the screen is drawn.
		TestSupport.idle();
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		String file = System.getProperty("screenshot", "target/screenshot.png");
		try (FileOutputStream out = new FileOutputStream(file))
		{
			// PNG is lossless, so the quality argument 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot written to " + file);
	}

	private static android.content.Intent activityIntent()
	{
		android.content.Intent intent = new android.content.Intent(TestSupport.app(), MainActivity.class);
		// -Dpage chooses the starting page through the "fragment" extra. When the property is
		// absent, page 0 is used.
		intent.putExtra("fragment", Integer.getInteger("page", 0));
		return intent;
	}
}
