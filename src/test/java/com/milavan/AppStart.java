/*
 * Drives the app's launch path the way a user would: the splash screen, the guide on a first run,
 * then the home screen. It prints each screen's name and visible texts along the way. Robolectric
 * only records the activities an activity starts, so each step waits for the next recorded intent
 * and launches that activity itself.
 */
package com.milavan;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.milavan.activity.GuideActivity;
import com.milavan.activity.MainActivity;
import com.milavan.activity.WelcomeActivity;

/**
 * The start: does the host's part (Robolectric builds the application and the launcher screen), lets the splash
 * run, follows the guide on a first run and prints the screen reached and its texts.
 * Run it with: mvn -q test -Dtest=AppStartTest
 */
public class AppStart {

	public static Activity run() throws Exception {
		Activity welcome = AppTest.launch(WelcomeActivity.class, new Intent());
		show(welcome);
		Intent next = AppTest.nextStarted(welcome);
		Activity screen;
		// Only the guide is optional; whatever intent the splash or the guide starts last is
		// launched as MainActivity.
		if (GuideActivity.class.getName().equals(next.getComponent().getClassName())) {
			GuideActivity guide = AppTest.launch(GuideActivity.class, next);
			show(guide);
			ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
			// Jumps to the last page, where the enter button is shown; await retries the tap,
			// idling the looper between tries, until a visible button has been clicked.
			pager.setCurrentItem(pager.getAdapter().getCount() - 1);
			AppTest.await(() -> enter(pager));
			next = AppTest.nextStarted(guide);
		}
		screen = AppTest.launch(MainActivity.class, next);
		show(screen);
		return screen;
	}

	/** Taps the guide's "进入" button, shown on its last page. */
	private static boolean enter(ViewPager pager) {
		// Searches every attached page view, since a ViewPager keeps neighbouring pages as
		// children too.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View enter = pager.getChildAt(i).findViewById(R.id.guide_enter);
			if (enter != null && enter.getVisibility() == View.VISIBLE)
				return enter.performClick();
		}
		// false makes await try again.
		return false;
	}

	static void show(Activity activity) {
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		for (String text : AppTest.texts(activity.getWindow().getDecorView()))
			System.out.println("  " + text);
	}
}
