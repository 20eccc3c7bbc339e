package au.com.belrivo.freecampapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import updateserver.UpdateServer;

/**
 * Starts the app as its users do, in its host here, Robolectric: the launcher activity, then each
 * screen it opens, with the stand-in update server up. It prints every screen it reaches (the
 * activity and its visible texts, buttons in brackets) and the one it rests on. The app's own
 * output goes to target/start-logcat.txt, as logcat would take it. -Ddevice=tablet starts it on a
 * tablet. Run it with the README's start command, mvn -q test -Pstart.
 */
@RunWith(RobolectricTestRunner.class)
public class Start_App {

	static final PrintStream screen = System.out;

	@Test
	public void start() throws Exception {
		String device = System.getProperty("device", "phone");
		if (device.equals("tablet")) {
			RuntimeEnvironment.setQualifiers("xlarge-land-mdpi");
		}
		screen.println("Starting on a " + device + " (" + RuntimeEnvironment.getQualifiers() + ")");
		UpdateServer.start();
		PrintStream logcat = new PrintStream(new FileOutputStream("target/start-logcat.txt"), true);
		PrintStream err = System.err;
		System.setOut(logcat);
		System.setErr(logcat);
		try {
			Application app = RuntimeEnvironment.getApplication();
			Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity shown = null;
			while (next != null) {
				shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				print(shown);
				next = nextScreen(shown);
			}
			screen.println("Rests on " + shown.getClass().getSimpleName());
		} finally {
			System.setOut(screen);
			System.setErr(err);
		}
	}

	/** The screen this one opens, given up to 15 seconds; null when it stays. */
	static Intent nextScreen(Activity activity) throws InterruptedException {
		for (int i = 0; i < 150; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				return next;
			}
			Thread.sleep(100);
			if (i == 50 && !activity.isFinishing()) {
				return null;
			}
		}
		return null;
	}

	static void print(Activity activity) {
		StringBuilder texts = new StringBuilder();
		collect(activity.getWindow().getDecorView(), texts);
		screen.println("== " + activity.getClass().getSimpleName() + texts);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			StringBuilder dialogTexts = new StringBuilder();
			collect(dialog.getWindow().getDecorView(), dialogTexts);
			screen.println("   dialog:" + dialogTexts);
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			screen.println("   toast: " + ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
		}
	}

	/** Whether a sibling with a higher Z overlaps the view, so it is drawn over it. */
	static boolean underASibling(View view) {
		ViewGroup parent = (ViewGroup) view.getParent();
		Rect bounds = new Rect();
		Rect siblingBounds = new Rect();
		view.getHitRect(bounds);
		for (int i = 0; i < parent.getChildCount(); i++) {
			View sibling = parent.getChildAt(i);
			sibling.getHitRect(siblingBounds);
			if (sibling.getZ() > view.getZ() && Rect.intersects(siblingBounds, bounds)) {
				return true;
			}
		}
		return false;
	}

	static void collect(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof Button) {
			texts.append("\n   [").append(((Button) view).getText()).append("]");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("\n   ").append(((TextView) view).getText().toString().trim().replace("\n", "\n   "));
		} else if (view instanceof ImageView) {
			texts.append(view.getId() == R.id.padlock ? " (padlock" : " (icon").append(underASibling(view) ? ", hidden under a raised view)" : ")");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
