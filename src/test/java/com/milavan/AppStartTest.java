/*
 * Runs the full launch through AppStart and checks what the splash work left behind: the home
 * screen, magazine id 3 from the server, a device key starting with JH and the LOGINJHON state.
 */
package com.milavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.app.Activity;

import com.comm.file.SharedTools;
import com.milavan.activity.MainActivity;

public class AppStartTest extends AppTest {

	/** Launch: splash work against the server, the guide on a first run, then the home screen. */
	@Test
	public void startsThroughTheGuideToTheHomeScreen() throws Exception {
		Activity main = AppStart.run();
		assertTrue(main instanceof MainActivity);
		assertEquals(3, SharedTools.getInt(main, "manager", "magaId"));
		assertTrue(SharedTools.getString(main, "user", "userKey").startsWith("JH"));
		assertEquals("LOGINJHON", ((com.comm.function.SysApplication) main.getApplication()).getLoginState());
	}
}
