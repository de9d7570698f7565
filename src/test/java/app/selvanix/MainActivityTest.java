/*
 * Robolectric tests drive MainActivity through its lifecycle and check its lock. Each test loads
 * an address into the WebView, which is the first child of the content frame, then checks two
 * things. On pause, a second child view (the overlay) may appear. On resume, a biometric prompt
 * may show. The helper leave loads an address and pauses, and back resumes and drains the main
 * looper, so a leave followed by a back returns the activity to resumed. Whether an authenticator
 * is available is set on the BiometricManager shadow.
 */
package app.selvanix;

import static android.os.Looper.getMainLooper;
import static android.view.WindowManager.LayoutParams.FLAG_SECURE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowBiometricPrompt.getCurrentPrompt;

import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * ADMIN is under a locked path and HOME is not; both use the host the WebView starts on.
     */
    private static final String ADMIN = "https://localhost/admin/users";
    private static final String HOME = "https://localhost/";

    private ActivityController<MainActivity> controller;

    @Before
    public void launch() {
        // setup() runs create through resume, so each test starts with a resumed activity showing
        // the start page.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void startShowsWebViewOnSecureWindow() {
        assertEquals(HOME, webView().getUrl());
        // Before any pause only the WebView is there, so overlay() returns null.
        assertEquals(1, content().getChildCount());
        assertTrue((controller.get().getWindow().getAttributes().flags & FLAG_SECURE) != 0);
    }

    @Test
    public void pauseLocksProtectedPageWithOneOverlay() {
        leave(HOME);
        assertNull(overlay());
        back();

        leave(ADMIN);
        TextView hint = (TextView) ((ViewGroup) overlay()).getChildAt(0);
        assertEquals("Touchez pour déverrouiller", hint.getText().toString());
        back();
        // Showing the prompt pauses the activity again, and that second pause must not add another
        // overlay, so the count stays at 2.
        controller.pause(); // the prompt pauses the activity again
        assertEquals(2, content().getChildCount());
    }

    @Test
    public void resumePromptsAndSuccessUnlocks() {
        leave(ADMIN);
        back();
        assertEquals("Déverrouiller SelvaNix", getCurrentPrompt().getTitle());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        assertNull(overlay());
    }

    @Test
    public void failureAndErrorKeepOverlayAndOnePrompt() {
        leave(ADMIN);
        back();
        BiometricPrompt prompt = getCurrentPrompt();
        ShadowBiometricPrompt.failCurrentSessionOnce();
        idle();
        overlay().performClick();
        back();
        // A failed attempt and a tap on the overlay keep the same prompt session instead of
        // opening a second one.
        assertSame(prompt, getCurrentPrompt());

        ShadowBiometricPrompt.authenticateCurrentSessionWithError(
            BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "annulé");
        idle();
        // After an error the prompt is gone and the overlay stays, so the next tap starts a new
        // prompt.
        assertNull(getCurrentPrompt());
        overlay().performClick();
        idle();
        assertNotSame(prompt, getCurrentPrompt());
        assertNotNull(getCurrentPrompt());
    }

    @Test
    public void withoutAuthenticatorResumeUnlocksWithoutPrompt() {
        // With no authenticator, resume removes the overlay without prompting.
        canAuthenticate(false);
        leave(ADMIN);
        back();
        assertNull(overlay());
        assertNull(getCurrentPrompt());
    }

    @Test
    public void coldStartAndLeavingNeverPrompt() {
        // Building the activity by hand lets the admin page load before the first resume, so a
        // cold start on it must not prompt.
        controller = Robolectric.buildActivity(MainActivity.class).create();
        webView().loadUrl(ADMIN);
        controller.start().postCreate(null).resume();
        idle();
        assertNull(getCurrentPrompt());

        leave(ADMIN);
        // Loading the home page while paused means resume finds no overlay and shows no prompt.
        webView().loadUrl(HOME);
        back();
        assertNull(overlay());
        assertNull(getCurrentPrompt());
    }

    @Test
    public void protectedAddresses() {
        // With no authenticator each resume unlocks at once, so the loop never leaves prompts
        // behind.
        canAuthenticate(false);
        for (String path : new String[] {"/admin/x", "/admin", "/employee/x", "/employee",
                "/account/x", "/account", "/super-admin/x", "/super-admin", "/awaiting-approval",
                "/admin?tab=1", "/account#top"}) {
            // Whole path segments match, with a query or fragment ignored, while /administrator or
            // /employees do not match.
            assertTrue(path, locksOn(path));
        }
        for (String path : new String[] {"/administrator", "/employees", "/accounting", "/"}) {
            assertFalse(path, locksOn(path));
        }
    }

    private boolean locksOn(String path) {
        leave("https://localhost" + path);
        // This is read before back(), because resuming here removes the overlay.
        boolean locked = overlay() != null;
        back();
        return locked;
    }

    private void leave(String url) {
        webView().loadUrl(url);
        // Pausing is when the overlay is added.
        controller.pause();
    }

    private void back() {
        controller.resume();
        // idle() runs the tasks posted to the main looper, such as prompt callbacks.
        idle();
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private static void canAuthenticate(boolean can) {
        ShadowBiometricManager shadow = Shadow.extract(
            RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
        shadow.setCanAuthenticate(can);
    }

    private ViewGroup content() {
        return controller.get().findViewById(android.R.id.content);
    }

    private WebView webView() {
        return (WebView) content().getChildAt(0);
    }

    private View overlay() {
        // Child 1 is the overlay; null when only the WebView is present.
        return content().getChildCount() > 1 ? content().getChildAt(1) : null;
    }
}
