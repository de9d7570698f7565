package app.selvanix;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {

    private View lockOverlay;
    private boolean isAuthenticating = false;
    private boolean hasBeenActive = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bloquer les captures d'écran sur toute la fenêtre
        // FLAG_SECURE désactive screenshots + apparition dans recents
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        );
    }

    /**
     * Vérifie si l'URL WebView courante est dans une zone protégée
     * (admin, employee, account, super-admin, awaiting)
     * Si oui → verrou biométrique déclenché.
     */
    private boolean isOnProtectedPath() {
        try {
            if (bridge == null) return false;
            WebView wv = bridge.getWebView();
            if (wv == null) return false;
            String url = wv.getUrl();
            if (url == null) return false;
            // Une requête (?) ou un fragment (#) termine le segment comme un « / »
            url = url.replaceAll("[?#]", "/");
            // Chemins protégés : admin, employee, account, super-admin, en attente
            return url.contains("/admin/") || url.endsWith("/admin")
                || url.contains("/employee/") || url.endsWith("/employee")
                || url.contains("/account/") || url.endsWith("/account")
                || url.contains("/super-admin/") || url.endsWith("/super-admin")
                || url.contains("/awaiting");
        } catch (Throwable t) {
            // Any failure while reading the URL counts as unprotected.
            return false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Afficher le verrou uniquement si on est sur une page protégée
        if (!isOnProtectedPath()) return;
        showLockOverlay();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Premier lancement à froid : rien à verrouiller
        if (!hasBeenActive) {
            hasBeenActive = true;
            removeLockOverlay();
            return;
        }
        // Si on n'est pas sur une page protégée, pas besoin de biométrie
        if (!isOnProtectedPath()) {
            // If the page is no longer protected, any leftover overlay is dropped without a
            // prompt.
            removeLockOverlay();
            return;
        }
        promptBiometric();
    }

    /**
     * Affiche un overlay sombre qui recouvre tout l'écran
     * et, touché, déclenche la biométrie.
     */
    private void showLockOverlay() {
        // Repeated pauses reuse the one overlay instead of stacking views.
        if (lockOverlay != null) return;
        FrameLayout container = new FrameLayout(this);
        container.setBackgroundColor(Color.parseColor("#0B0B0F"));
        // Clickable so the overlay consumes every touch and none reach the WebView below.
        container.setClickable(true);
        container.setOnClickListener(v -> promptBiometric());

        TextView hint = new TextView(this);
        hint.setText("Touchez pour déverrouiller");
        hint.setTextColor(Color.parseColor("#8A8A8E"));
        hint.setTextSize(15);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
        lp.gravity = Gravity.CENTER;
        container.addView(hint, lp);

        // Added last to the content root, so it draws above the WebView.
        ViewGroup root = findViewById(android.R.id.content);
        root.addView(container, new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ));
        lockOverlay = container;
    }

    private void removeLockOverlay() {
        if (lockOverlay == null) return;
        ViewGroup root = findViewById(android.R.id.content);
        root.removeView(lockOverlay);
        lockOverlay = null;
    }

    private void promptBiometric() {
        // The prompt runs only while the overlay is shown. A resume on a protected page prompts
        // only if the previous onPause added the overlay.
        if (lockOverlay == null) return;
        // Blocks a second prompt when the overlay is tapped again or the activity resumes while
        // one is already open.
        if (isAuthenticating) return;

        BiometricManager bm = BiometricManager.from(this);
        int canAuth = bm.canAuthenticate(
            BiometricManager.Authenticators.BIOMETRIC_WEAK
            | BiometricManager.Authenticators.DEVICE_CREDENTIAL
        );
        // Uses the same authenticator set as the prompt. Any other status removes the overlay
        // without asking.
        if (canAuth != BiometricManager.BIOMETRIC_SUCCESS) {
            // Pas de biométrie disponible → on laisse passer
            removeLockOverlay();
            return;
        }

        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
            .setTitle("Déverrouiller SelvaNix")
            .setSubtitle("Vérifiez votre identité pour accéder à l'application")
            .setAllowedAuthenticators(
                BiometricManager.Authenticators.BIOMETRIC_WEAK
                | BiometricManager.Authenticators.DEVICE_CREDENTIAL
            )
            .build();

        // Set before authenticate and cleared only on success or error. A failed attempt keeps the
        // prompt open, so the flag stays set.
        isAuthenticating = true;
        BiometricPrompt biometricPrompt = new BiometricPrompt(
            this,
            ContextCompat.getMainExecutor(this),
            new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                    isAuthenticating = false;
                    // Callbacks run on the main executor, so the view can be removed here.
                    removeLockOverlay();
                }
                @Override
                public void onAuthenticationError(int errCode, CharSequence errString) {
                    isAuthenticating = false;
                    // L'overlay reste affiché ; l'utilisateur peut retoucher pour réessayer
                }
                @Override
                public void onAuthenticationFailed() {
                    // Mauvaise empreinte : on ne ferme pas
                }
            }
        );
        biometricPrompt.authenticate(promptInfo);
    }
}
