/*
 * Runs the app's launch in Robolectric with native graphics: builds and sets up AppStart, gets a
 * LoginActivity from it through the PadTest helpers, draws the login window into a bitmap and
 * saves it as a PNG at target/start.png under the working directory.
 */
package com.zaltaren.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zaltaren.app.ui.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The README's start command: opens the launcher as a user would and saves the screen it reaches. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends PadTest {
	@Test
	public void start() throws Exception {
		Activity launcher = Robolectric.buildActivity(AppStart.class).setup().get();
		LoginActivity login = start(LoginActivity.class, next(launcher));
		waitFor(() -> true);
		View v = login.getWindow().getDecorView();
		// A decor view that was never laid out has zero width or height, and createBitmap then
		// throws.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream(System.getProperty("user.dir") + "/target/start.png")) {
			// PNG is lossless, so the quality value 100 has no effect.
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
