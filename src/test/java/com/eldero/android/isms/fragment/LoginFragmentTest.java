/*
 * Tests the login screen that the 内部资料 row of IsmsHome puts in the centre. Empty fields give one
 * of three toasts. A valid login replaces the screen with an Infolist titled 内部资料 that lists 内部文件.
 * It also stores the user name on category 12, rebuilds the menu adapter and sends the stored push
 * token as userid. A refused login shows the server's message and keeps the login screen.
 */
package com.eldero.android.isms.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eldero.PortalTestBase;
import com.eldero.android.isms.activity.IsmsHome;
import com.eldero.android.isms.activity.IsmsHomeTest;
import com.eldero.android.sdfwn.activity.R;
import com.eldero.model.service.CategoryService;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class LoginFragmentTest extends PortalTestBase {

	/**
	 * Fills the user and password fields of the given fragment view, then taps the login button.
	 */
	private static void login(View root, String name, String pwd) {
		((EditText) root.findViewById(R.id.login_user)).setText(name);
		((EditText) root.findViewById(R.id.login_pwd)).setText(pwd);
		root.findViewById(R.id.login_btn).performClick();
	}

	@Test
	public void loginOpensThePrivateListAndRefreshesTheMenu() {
		IsmsHome home = IsmsHomeTest.openHome();
		// The current adapter is kept so that assertNotSame can later show the menu got a new
		// adapter.
		Object menu = ((ListView) home.findViewById(R.id.list)).getAdapter();
		IsmsHomeTest.tapRow(home, "内部资料");
		assertTrue(IsmsHomeTest.centre(home) instanceof LoginFragment);
		View root = IsmsHomeTest.centre(home).getView();
		login(root, "", "");
		assertEquals("用户名和密码不能为空", ShadowToast.getTextOfLatestToast());
		login(root, "", "123456");
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		login(root, "zhang", "");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

		login(root, "zhang", "123456");
		waitFor(() -> IsmsHomeTest.centre(home) instanceof Infolist);
		assertEquals("内部资料", ((TextView) IsmsHomeTest.centre(home).getView().findViewById(R.id.title)).getText());
		// The list asks for the private category in the user's name.
		waitFor(() -> NoticeInfolistTest.titles(NoticeInfolistTest.list(home)).equals(List.of("内部文件")));
		// The user name is stored and the menu rebuilt from the stored categories.
		assertEquals("zhang", new CategoryService(home).getCategoryInfo().stream()
				.filter(c -> c.getCategoryid().equals("12")).findFirst().get().getUserName());
		assertNotSame(menu, ((ListView) home.findViewById(R.id.list)).getAdapter());
		// The login names the device by its push token, as the activation does.
		String token = home.getSharedPreferences("setting", 0).getString("token", "");
		// The token must be non-empty, so an empty default from the preferences cannot pass by
		// matching an empty userid.
		assertTrue(!token.isEmpty() && token.equals(portal.logins().get(portal.logins().size() - 1).get("userid")));
	}

	@Test
	public void refusedLoginShowsTheServersError() {
		IsmsHome home = IsmsHomeTest.openHome();
		IsmsHomeTest.tapRow(home, "内部资料");
		// 654321 is the password this test expects the portal to refuse, while 123456 in the test
		// above is accepted.
		login(IsmsHomeTest.centre(home).getView(), "zhang", "654321");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(IsmsHomeTest.centre(home) instanceof LoginFragment);
	}
}
