/*
 * Robolectric tests that drive the app's account screens end to end against a backend started in
 * setUp. Taps and typing go through Host helpers and layout ids. Each step is checked by toasts,
 * started intents and result codes, by the user record UserInfoUtil keeps, and by calling the
 * server itself through Host.api. Several tests stop the backend part way with BackendServer.stop
 * to reach the network-error path, and read the SMS codes the server issued with
 * BackendServer.smsCode. The helpers at the end pause and resume Home, end a session on the server
 * while the app keeps its token, and inspect the latest dialog.
 */
package com.draralor.freegoumall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.draralor.freegoumall.utils.UserInfoUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import backend.BackendServer;

/** Account jobs: version check, sign in, register, reset password, sign out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** A phone number no account has yet. */
    private static final String NEW_PHONE = "13900139000";

    /**
     * Base address of the backend for this test; the download link is checked against it.
     */
    private String srv;

    @Before
    public void setUp() throws Exception {
        srv = Host.start();
    }

    /** With an older build installed, Home offers the server's version; Settings offers it again and opens the download. */
    @Test
    public void versionCheckFromHomeAndSettings() throws Exception {
        // Version code 0 is below the manifest's, so the installed build counts as older and the
        // server's version is offered.
        installedVersionCode(0);
        Host.signIn();
        HomeActivity home = Host.openHome();
        String title = home.getString(R.string.hint_update_hint);
        assertTrue(Host.waitFor(() -> showing(title)));
        assertTrue(Host.texts(Host.dialog()).contains("首个版本"));
        // This button only closes the dialog.
        Host.tapText(Host.dialog(), home.getString(R.string.hint_update_soon));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Settings is reached from My Center's toolbar button, which relies on the sign-in above.
        Host.tap(home.findViewById(R.id.iv_bottom_menu_mine));
        Host.tap(center(home).findViewById(R.id.iv_tb_right));
        SettingsActivity settings = Host.launched(SettingsActivity.class);
        assertEquals(String.format(settings.getString(R.string.settings_update), "1.0"), Host.text(settings, R.id.tv_set_update));
        Host.tap(settings.findViewById(R.id.rl_set_update));
        assertTrue(Host.waitFor(() -> showing(title)));
        Host.tapText(Host.dialog(), settings.getString(R.string.hint_update));
        // The update button hands the download page, at the backend's own address, to whatever
        // handles ACTION_VIEW.
        Intent download = Host.started();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(srv + "/page/download", download.getDataString());
    }

    /** Version-check rules: Settings says when the installed build is the newest, and when the server can't be reached. */
    @Test
    public void versionCheckSaysNewestOrUnreachable() throws Exception {
        // The manifest's version code is kept here, so the server reports nothing newer and no
        // update dialog appears.
        Host.signIn();
        SettingsActivity settings = Host.launch(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        Host.tap(settings.findViewById(R.id.rl_set_update));
        assertTrue(Host.waitFor(() -> settings.getString(R.string.hint_newest).equals(Host.toast())));
        assertFalse(showing(settings.getString(R.string.hint_update_hint)));

        // With the backend down, the same tap ends in the general network-error toast.
        BackendServer.stop();
        Host.tap(settings.findViewById(R.id.rl_set_update));
        assertTrue(Host.waitFor(() -> settings.getString(R.string.http_default).equals(Host.toast())));
    }

    /** A new user taps My Center, signs in, and the session is stored and known to the server. */
    @Test
    public void signInFromMyCenter() throws Exception {
        // No one is signed in, so the My Center tab opens sign-in instead of switching tabs.
        HomeActivity home = Host.openHome();
        Host.tap(home.findViewById(R.id.iv_bottom_menu_mine));
        SignInActivity signIn = Host.launched(SignInActivity.class);
        type(signIn, R.id.et_signin_phone_number, Host.PHONE);

        Host.tap(signIn.findViewById(R.id.bt_signin_login));
        // An empty password is rejected at once, before any request, so no wait is needed.
        assertEquals(signIn.getString(R.string.signin_no_password), Host.toast());

        type(signIn, R.id.et_signin_password, "wrong123");
        Host.tap(signIn.findViewById(R.id.bt_signin_login));
        // The server refuses a wrong password; the screen stays open and no login is stored.
        assertTrue(Host.waitFor(() -> "用户名或密码错误".equals(Host.toast())));
        assertFalse(signIn.isFinishing());
        assertFalse(UserInfoUtil.getUserLoginState(signIn));

        type(signIn, R.id.et_signin_password, Host.PASSWORD);
        Host.tap(signIn.findViewById(R.id.bt_signin_login));
        assertTrue(Host.waitFor(signIn::isFinishing));
        assertEquals("登录成功", Host.toast());
        // Sign-in finishes with result code 1 for the screen that started it.
        assertEquals(1, shadowOf(signIn).getResultCode());
        assertTrue(UserInfoUtil.getUserLoginState(signIn));
        assertEquals("10001", UserInfoUtil.getUserId(signIn));
        assertEquals("小美", UserInfoUtil.getUserName(signIn));
        assertEquals(2, UserInfoUtil.getUserRankLevel(signIn));
        // The stored token is live on the server: getPerson with it returns the same customer id.
        assertEquals("10001", Host.api("getPerson", "freetoken", UserInfoUtil.getUserToken(signIn))
                .getAsJsonObject("customer").get("customerId").getAsString());

        // Now My Center opens and shows the user.
        Host.tap(home.findViewById(R.id.iv_bottom_menu_mine));
        assertTrue(home.findViewById(R.id.iv_bottom_menu_mine).isSelected());
        assertEquals("小美", Host.text(home, R.id.tv_mc_user_name));
    }

    /** Sign-in rules: the checks come in order; the password can be shown; no server, no sign-in; the close button. */
    @Test
    public void signInChecksShowPasswordAndClose() throws Exception {
        SignInActivity signIn = Host.launch(new Intent(RuntimeEnvironment.getApplication(), SignInActivity.class));
        // With both fields empty, the phone number is checked first.
        Host.tap(signIn.findViewById(R.id.bt_signin_login));
        assertEquals(signIn.getString(R.string.signin_no_phone_number), Host.toast());
        type(signIn, R.id.et_signin_phone_number, Host.PHONE);
        type(signIn, R.id.et_signin_password, "abc");
        Host.tap(signIn.findViewById(R.id.bt_signin_login));
        // A too-short password fails the format check before any request.
        assertEquals(signIn.getString(R.string.signup_set_pw_format), Host.toast());

        TextView password = signIn.findViewById(R.id.et_signin_password);
        // The eye button toggles between visible text and masked password input.
        Host.tap(signIn.findViewById(R.id.iv_signin_pw_enable));
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        Host.tap(signIn.findViewById(R.id.iv_signin_pw_enable));
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());

        // Valid input with the backend stopped reaches the network and fails with the general
        // error, and no login is stored.
        BackendServer.stop();
        type(signIn, R.id.et_signin_password, Host.PASSWORD);
        Host.tap(signIn.findViewById(R.id.bt_signin_login));
        assertTrue(Host.waitFor(() -> signIn.getString(R.string.http_default).equals(Host.toast())));
        assertFalse(UserInfoUtil.getUserLoginState(signIn));

        // The toolbar's right button closes sign-in with RESULT_CANCELED.
        Host.tap(signIn.findViewById(R.id.iv_tb_right));
        assertTrue(signIn.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(signIn).getResultCode());
    }

    /** Register a new phone with the SMS code; sign-in then opens with the phone filled in. */
    @Test
    public void registerWithSmsCode() throws Exception {
        HomeActivity home = Host.openHome();
        Host.tap(home.findViewById(R.id.iv_bottom_menu_mine));
        SignInActivity signIn = Host.launched(SignInActivity.class);
        Host.tap(signIn.findViewById(R.id.bt_signin_register));
        Intent toSignUp = Host.started();
        // The register step is started with singup as its from extra; the reset test below uses
        // reset.
        assertEquals("singup", toSignUp.getStringExtra("from"));
        SignUpActivity signUp = Host.launch(toSignUp);
        assertEquals(signUp.getString(R.string.signup_title), Host.text(signUp, R.id.tv_tb_title));
        assertEquals(View.VISIBLE, signUp.findViewById(R.id.tv_send_msg_hint).getVisibility());
        // The next button stays disabled until a number is typed, and a seven-digit number then
        // fails locally.
        assertFalse("next needs a number", signUp.findViewById(R.id.bt_signup_next).isEnabled());
        type(signUp, R.id.et_signup_phone_number, "1390013");
        Host.tap(signUp.findViewById(R.id.bt_signup_next));
        assertEquals(signUp.getString(R.string.signup_hint_wrong), Host.toast());

        type(signUp, R.id.et_signup_phone_number, NEW_PHONE);
        Host.tap(signUp.findViewById(R.id.bt_signup_next));
        Intent toSetPassword = Host.started();
        assertEquals(SignUpSetPasswordActivity.class.getName(), toSetPassword.getComponent().getClassName());
        assertEquals("singup", toSetPassword.getStringExtra("from"));
        // The number travels to the password step as the phonenumber extra, which also fills the
        // hint text.
        assertEquals(NEW_PHONE, toSetPassword.getStringExtra("phonenumber"));
        SignUpSetPasswordActivity setPassword = Host.launch(toSetPassword);
        assertEquals(String.format(setPassword.getString(R.string.signup_set_pw_hint), NEW_PHONE),
                Host.text(setPassword, R.id.tv_set_pw_hint));
        // The resend button starts disabled because its countdown begins when the code is sent.
        assertFalse("resend waits", setPassword.findViewById(R.id.tbt_signup_set_pw_count_time).isEnabled());

        // Reads the code the server issued for this number, as the SMS would deliver it.
        String code = BackendServer.smsCode(NEW_PHONE);
        assertNotNull(code);
        type(setPassword, R.id.et_signup_set_pw_identity, code);
        type(setPassword, R.id.et_signup_set_pw_password, "newpass1");
        type(setPassword, R.id.et_signup_set_pw_again, "newpass2");
        Host.tap(setPassword.findViewById(R.id.bt_signup_set_pw_finish));
        // Mismatched passwords are caught before any request.
        assertEquals(setPassword.getString(R.string.signup_set_pw_equals), Host.toast());

        type(setPassword, R.id.et_signup_set_pw_again, "newpass1");
        Host.tap(setPassword.findViewById(R.id.bt_signup_set_pw_finish));
        Intent back = Host.started();
        assertEquals("注册成功", Host.toast());
        assertEquals(SignInActivity.class.getName(), back.getComponent().getClassName());
        // Success returns to sign-in with CLEAR_TOP, and sign-in fills in the new number.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(NEW_PHONE, Host.text(Host.launch(back), R.id.et_signin_phone_number));
        // The server accepts the new account with its new password.
        assertTrue(Host.api("login", "username", NEW_PHONE, "password", "newpass1").get("success").getAsBoolean());
    }

    /** Reset a forgotten password with the SMS code; only the new password signs in then. */
    @Test
    public void resetPasswordWithSmsCode() throws Exception {
        HomeActivity home = Host.openHome();
        Host.tap(home.findViewById(R.id.iv_bottom_menu_mine));
        SignInActivity signIn = Host.launched(SignInActivity.class);
        Host.tap(signIn.findViewById(R.id.tv_signin_forget_password));
        Intent toSignUp = Host.started();
        assertEquals("reset", toSignUp.getStringExtra("from"));
        SignUpActivity reset = Host.launch(toSignUp);
        assertEquals(reset.getString(R.string.rpw_title), Host.text(reset, R.id.tv_tb_title));
        // The reset flow hides the SMS hint and the have-an-account hint, and relabels the
        // password step.
        assertEquals(View.GONE, reset.findViewById(R.id.tv_send_msg_hint).getVisibility());
        assertEquals(View.GONE, reset.findViewById(R.id.ll_have_account_hint).getVisibility());
        type(reset, R.id.et_signup_phone_number, Host.PHONE);
        Host.tap(reset.findViewById(R.id.bt_signup_next));

        Intent toSetPassword = Host.started();
        assertEquals("reset", toSetPassword.getStringExtra("from"));
        assertEquals(Host.PHONE, toSetPassword.getStringExtra("phonenumber"));
        SignUpSetPasswordActivity setPassword = Host.launch(toSetPassword);
        assertEquals(setPassword.getString(R.string.done), Host.text(setPassword, R.id.bt_signup_set_pw_finish));
        assertEquals(setPassword.getString(R.string.signup_set_pw_input_new), Host.text(setPassword, R.id.tv_signup_set_pw_input_label));
        assertEquals(setPassword.getString(R.string.signup_set_pw_again_new), Host.text(setPassword, R.id.tv_signup_set_pw_again_label));
        type(setPassword, R.id.et_signup_set_pw_password, "fresh123");
        type(setPassword, R.id.et_signup_set_pw_again, "fresh123");
        Host.tap(setPassword.findViewById(R.id.bt_signup_set_pw_finish));
        // A missing code is caught before any request.
        assertEquals(setPassword.getString(R.string.signup_set_pw_no_identity), Host.toast());

        type(setPassword, R.id.et_signup_set_pw_identity, BackendServer.smsCode(Host.PHONE));
        Host.tap(setPassword.findViewById(R.id.bt_signup_set_pw_finish));
        Intent back = Host.started();
        assertEquals("密码已重置", Host.toast());
        assertEquals(SignInActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // After the reset, the number is stored for the next sign-in.
        assertEquals(Host.PHONE, UserInfoUtil.getUserTelephone(setPassword));
        // The old password no longer signs in, and the new one does.
        assertFalse(Host.api("login", "username", Host.PHONE, "password", Host.PASSWORD).get("success").getAsBoolean());
        assertTrue(Host.api("login", "username", Host.PHONE, "password", "fresh123").get("success").getAsBoolean());
    }

    /** Register and reset rules: the server's answers on the phone number and the code, and the 99 s resend. */
    @Test
    public void smsCodeRulesAndResend() throws Exception {
        // A number that already has an account cannot register, and one with no account cannot
        // reset. nextStarted being null shows neither screen moved on.
        SignUpActivity register = Host.launch(signUpIntent("singup"));
        type(register, R.id.et_signup_phone_number, Host.PHONE);
        Host.tap(register.findViewById(R.id.bt_signup_next));
        assertTrue(Host.waitFor(() -> "该手机号已注册".equals(Host.toast())));
        SignUpActivity reset = Host.launch(signUpIntent("reset"));
        type(reset, R.id.et_signup_phone_number, NEW_PHONE);
        Host.tap(reset.findViewById(R.id.bt_signup_next));
        assertTrue(Host.waitFor(() -> "该手机号未注册".equals(Host.toast())));
        assertEquals(null, Host.nextStarted());

        type(register, R.id.et_signup_phone_number, NEW_PHONE);
        Host.tap(register.findViewById(R.id.bt_signup_next));
        SignUpSetPasswordActivity setPassword = Host.launchStarted();
        // Picks a six-digit code that differs from the real one: 000000, or 111111 if 000000 is
        // the real code.
        type(setPassword, R.id.et_signup_set_pw_identity, "000000".equals(BackendServer.smsCode(NEW_PHONE)) ? "111111" : "000000");
        type(setPassword, R.id.et_signup_set_pw_password, "newpass1");
        type(setPassword, R.id.et_signup_set_pw_again, "newpass1");
        Host.tap(setPassword.findViewById(R.id.bt_signup_set_pw_finish));
        assertTrue(Host.waitFor(() -> "验证码错误".equals(Host.toast())));
        // The server rejects the code and the screen stays open.
        assertEquals(null, Host.nextStarted());

        // The resend button counts 99 s down, then sends a new code and counts again.
        TextView resend = setPassword.findViewById(R.id.tbt_signup_set_pw_count_time);
        assertEquals("99秒后重新获取", resend.getText().toString());
        // Advances the main looper one second at a time and stops once resend is enabled. The 110
        // s cap ends the loop if it never is, and the assert below then fails.
        for (int s = 0; s < 110 && !resend.isEnabled(); s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(resend.isEnabled());
        assertEquals(setPassword.getString(R.string.signup_set_pw_count_time), resend.getText().toString());
        Host.tap(resend);
        // A new code is sent and the countdown starts again at 99 s.
        assertTrue(Host.waitFor(() -> "验证码已发送".equals(Host.toast())));
        assertFalse(resend.isEnabled());
        assertEquals("99秒后重新获取", resend.getText().toString());
        // The code from the resend, read again from the server, completes registration.
        type(setPassword, R.id.et_signup_set_pw_identity, BackendServer.smsCode(NEW_PHONE));
        Host.tap(setPassword.findViewById(R.id.bt_signup_set_pw_finish));
        assertTrue(Host.waitFor(() -> "注册成功".equals(Host.toast())));
    }

    /** Sign out from Settings; the session ends on the server too and Home goes back to its first tab. */
    @Test
    public void signOutFromSettings() throws Exception {
        Host.signIn();
        // The token is kept before sign-out so the server can be asked about it afterwards.
        String token = UserInfoUtil.getUserToken(RuntimeEnvironment.getApplication());
        ActivityController<HomeActivity> controller = openHome();
        HomeActivity home = controller.get();
        Host.tap(home.findViewById(R.id.iv_bottom_menu_mine));
        Host.tap(center(home).findViewById(R.id.iv_tb_right));
        SettingsActivity settings = Host.launched(SettingsActivity.class);
        // Home is paused as it would be behind Settings; the tab checks below follow its resume.
        controller.pause();
        View logout = settings.findViewById(R.id.bt_set_logout);
        assertEquals(View.VISIBLE, logout.getVisibility());
        Host.tap(logout);
        assertTrue(Host.waitFor(settings::isFinishing));
        assertEquals(settings.getString(R.string.mc_logout_success), Host.toast());
        // Sign-out finishes Settings with RESULT_FIRST_USER.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(settings).getResultCode());
        assertFalse(UserInfoUtil.getUserLoginState(home));
        // The token and id are cleared to empty strings.
        assertEquals("", UserInfoUtil.getUserToken(home));
        assertEquals("", UserInfoUtil.getUserId(home));
        // Status 4000 for the old token shows the server ended the session too.
        assertEquals(4000, Host.api("getPerson", "freetoken", token).get("status").getAsInt());

        controller.resume();
        Host.waitFor(() -> true);
        assertTrue(home.findViewById(R.id.iv_bottom_menu_home).isSelected());
        assertFalse(home.findViewById(R.id.iv_bottom_menu_mine).isSelected());
    }

    /**
     * Expired login (status 4000: the server no longer knows the token): My Center, the profile's
     * save and sign-out clear the stored user; the first two say so and ask for sign-in.
     */
    @Test
    public void expiredLoginClearsUserAndAsksToSignIn() throws Exception {
        Host.signIn();
        HomeActivity home = Host.openHome();
        Host.tap(home.findViewById(R.id.iv_bottom_menu_mine));
        // My Center is opened once while the session is valid and then left; reopening it after
        // the server-side logout meets the 4000 answer.
        Host.tap(home.findViewById(R.id.iv_bottom_menu_home));
        endSessionOnServer();
        Host.tap(home.findViewById(R.id.iv_bottom_menu_mine));
        assertTrue(Host.waitFor(() -> !UserInfoUtil.getUserLoginState(home)));
        assertEquals(home.getString(R.string.hint_login_failure), Host.toast());
        assertEquals("", UserInfoUtil.getUserId(home));
        // startedSignIn drains every started intent, so later checks see only new ones.
        assertTrue(startedSignIn());

        Host.signIn();
        UserInfoActivity profile = Host.launch(new Intent(home, UserInfoActivity.class));
        endSessionOnServer();
        type(profile, R.id.et_user_info_name, "小美美");
        Host.tap(profile.findViewById(R.id.tv_tb_right));
        assertTrue(Host.waitFor(() -> !UserInfoUtil.getUserLoginState(home)));
        assertEquals(home.getString(R.string.hint_login_failure), Host.toast());
        assertTrue(startedSignIn());
        // The profile save never reached the server: the display name is unchanged.
        assertEquals("小美", Host.api("login", "username", Host.PHONE, "password", Host.PASSWORD)
                .getAsJsonObject("infos").getAsJsonObject("customer").get("displayName").getAsString());

        Host.signIn();
        SettingsActivity settings = Host.launch(new Intent(home, SettingsActivity.class));
        endSessionOnServer();
        // Sign-out with a dead session still finishes Settings and clears the stored user.
        Host.tap(settings.findViewById(R.id.bt_set_logout));
        assertTrue(Host.waitFor(settings::isFinishing));
        assertEquals(home.getString(R.string.mc_logout_success), Host.toast());
        assertFalse(UserInfoUtil.getUserLoginState(home));
    }

    // ---- helpers ----

    /** The phone holds an older (or newer) build of the app than the manifest's. */
    private static void installedVersionCode(int code) {
        // Changes the version code in Robolectric's package record for this app, which
        // PackageManager then reports.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = code;
    }

    /** Opens Home through Host.openHome(), keeping its controller to pause and resume it. */
    private static ActivityController<HomeActivity> openHome() throws Exception {
        Host.openHome();
        // Host.home must hold the HomeActivity controller that openHome just created.
        assertEquals(HomeActivity.class.getName(), Host.home.getIntent().getComponent().getClassName());
        return Host.home;
    }

    /** The intent the sign-in screen sends to its register ("singup") or reset ("reset") step. */
    private static Intent signUpIntent(String from) {
        return new Intent(RuntimeEnvironment.getApplication(), SignUpActivity.class).putExtra("from", from);
    }

    /** The session ends on the server (signed out elsewhere); the app still holds its token. */
    private static void endSessionOnServer() throws Exception {
        // Logs the token out through the API directly, so the app still believes it is signed in.
        Host.api("logout", "freetoken", UserInfoUtil.getUserToken(RuntimeEnvironment.getApplication()));
    }

    /** Whether the app started the sign-in screen since the last look (other started screens are passed over). */
    private static boolean startedSignIn() {
        boolean found = false;
        for (Intent i = Host.nextStarted(); i != null; i = Host.nextStarted()) {
            // Keeps reading until the queue is empty, so other started screens are consumed too.
            found |= SignInActivity.class.getName().equals(i.getComponent().getClassName());
        }
        return found;
    }

    private static boolean showing(String title) {
        Dialog d = ShadowDialog.getLatestDialog();
        // True only if the latest dialog exists, is showing, and the texts in its window contain
        // the title.
        return d != null && d.isShowing() && Host.texts(d.getWindow().getDecorView()).contains(title);
    }

    /** My Center's view on Home. */
    private static View center(HomeActivity home) {
        // Finds My Center's fragment by its tag, center.
        return home.getSupportFragmentManager().findFragmentByTag("center").getView();
    }

    /**
     * Sets the text directly in place of typing; no key events are sent.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }
}
