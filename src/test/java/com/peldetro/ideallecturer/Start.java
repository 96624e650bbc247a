/*
 * Launches the app's launcher activity under Robolectric and prints its visible views as text. It
 * first prints the app label and screen name, then one indented line for each visible text view or
 * described view. print walks the tree depth-first, two spaces deeper per level.
 */
package com.peldetro.ideallecturer;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric: opens the manifest's launcher screen and prints what it
 * shows. Not part of the test run; README "Start": mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The launcher is looked up from the manifest, so the screen printed is whichever activity
		// the manifest marks as the launcher.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup runs create, start and resume and makes the window visible, so the content view is
		// attached as it would be for a user.
		Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
		System.out.println("== " + app.getString(app.getApplicationInfo().labelRes) + ": " + screen.getSimpleName());
		print(activity.findViewById(android.R.id.content), "");
	}

	private static void print(View view, String indent) {
		// A hidden or gone view is skipped together with everything under it.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Empty text shows the hint in parentheses, or "(null)" when there is no hint; a
			// TextView reading Login prints as TextView "Login".
			String shown = text.getText().length() > 0 ? "\"" + text.getText() + "\"" : "(" + text.getHint() + ")";
			System.out.println(indent + view.getClass().getSimpleName() + " " + shown);
		} else if (view.getContentDescription() != null) {
			// Other views print only when they have a content description, but their children are
			// visited either way.
			System.out.println(indent + view.getClass().getSimpleName() + " [" + view.getContentDescription() + "]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
