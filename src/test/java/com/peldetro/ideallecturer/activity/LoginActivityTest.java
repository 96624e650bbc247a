/*
 * Checks the login screen on its own, with no PC. It covers address checks that refuse before any
 * service starts, the about screen opened from it, and that starting it finishes the other screens
 * while it stays open.
 */
package com.peldetro.ideallecturer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.peldetro.ideallecturer.Host;
import com.peldetro.ideallecturer.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	@Rule
	public final Host host = new Host();

	/**
	 * Types the address, taps login, then checks both the toast and that no service was started. A
	 * refused address must therefore never begin a connection.
	 */
	private void login(LoginActivity login, String host, String toast) {
		((EditText) login.findViewById(R.id.et_host)).setText(host);
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void emptyOrMalformedAddressIsRefusedWithoutConnecting() {
		LoginActivity login = host.start(LoginActivity.class);
		login(login, "  ", "请输入服务器IP地址再连接...");
		// An all-blank entry gets the empty-address toast, while an address of only three dotted
		// parts gets the separate malformed-address toast.
		login(login, "192.168.1", "请输入正确服务器IP地址！");
	}

	@Test
	public void aboutOpensFromLoginAndShowsNameAndVersion() {
		LoginActivity login = host.start(LoginActivity.class);
		login.findViewById(R.id.iv_about).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());

		Activity about = host.start(AboutActivity.class, next);
		View root = about.findViewById(android.R.id.content);
		assertTrue(Views.find(root, TextView.class, "课堂助手") != null);
		assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
	}

	@Test
	public void loginClosesTheScreensLeftOpenButNotItself() {
		// Starting the login screen after the main and upload-list screens must finish both
		// earlier screens, but not the login screen itself.
		MainActivity main = host.start(MainActivity.class);
		UploadedActivity uploaded = host.start(UploadedActivity.class);
		LoginActivity login = host.start(LoginActivity.class);
		assertTrue(main.isFinishing());
		assertTrue(uploaded.isFinishing());
		assertFalse(login.isFinishing());
	}
}
