/*
 * Shows a full-screen start screen that either collects privacy consent or moves straight on to
 * MainActivity. If consent was never accepted and AppState does not skip the agreement, a text is
 * built with two links to the protocol and privacy URLs, and the panel appears after two seconds.
 * Agreeing records consent, hides the panel and navigates with no delay. Disagreeing shows a toast
 * and closes the screen. Otherwise the app is initialized, an update check runs, and navigation
 * happens after two seconds.
 */
package com.jaltalor.game;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;

import app.res.R;

import com.StringDecoder;
import com.jaltalor.adconfig.AdConfigManager;
import com.jaltalor.adconfig.AnalysisConfig;
import com.jaltalor.adconfig.DataUpdater;
import com.jaltalor.lifecycle.AppLifecycle;
import com.jaltalor.lifecycle.AppState;
import com.jaltalor.lifecycle.TaskRunner;

public class SActivity extends Activity {
    private static final String extraKey = StringDecoder.decode(new byte[]{}, "");
    protected View privacyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Lets the layout draw under the system bars, which goes with the full-screen flag below.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_start);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //适配刘海屏
            final WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams
                    .LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(attributes);
        }
        // The consent panel is built only when both checks fail; either an accepted consent or the
        // skip flag leads directly to navigation.
        if (!DataUpdater.consent.isAccepted() && !AppState.skipAgreement) {
            setupPrivacyText();
        } else {
            scheduleNavigation(2);
        }
    }

    /**
     * Initializes the app and starts the update check before posting navigation, so both run
     * before MainActivity is launched; the delay is 2 on the direct path and 0 after agreeing.
     */
    private void scheduleNavigation(final int windowTimeSeconds) {
        App.getInstance().init();
        AppLifecycle.checkForUpdate();
        TaskRunner.postToMainSeconds(this::navigateToMain, windowTimeSeconds);
    }

    private void navigateToMain() {
        startActivity(new Intent(App.getInstance(), MainActivity.class));
        // Finishing removes the start screen, so Back from MainActivity does not return to it.
        finish();
    }

    private void setupPrivacyText() {
        privacyView = findViewById(R.id.content_privacy);
        final TextView privacy;
        final Button disagree;
        final Button agree;
        Resources resources;
        privacy = privacyView.findViewById(R.id.privacy);
        disagree = privacyView.findViewById(R.id.disagree);
        agree = privacyView.findViewById(R.id.agree);
        AnalysisConfig appInfo = AdConfigManager.getAppInfo();
        resources = getResources();
        String content = resources.getString(R.string.content);
        SpannableString spannableString = new SpannableString(content);
        ForegroundColorSpan foregroundColorSpan =
                new ForegroundColorSpan(ContextCompat.getColor(this, R.color
                        .yurition));
        String text = resources.getString(R.string.param4);
        // Only the first occurrence is styled. The linked string must appear in `content`, because
        // a missing string gives `-1` and setSpan rejects a negative start.
        int start = content.indexOf(text);
        // The colour span and the link span share one range; for example, if `param4` begins at
        // index 5 and has 5 characters, both cover 5 to 10.
        spannableString.setSpan(foregroundColorSpan, start, start + text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UrlSpan(appInfo.getProtocolUrl()), start, start + text.length(),
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        text = resources.getString(R.string.param5);
        start = content.indexOf(text);
        // A new span object is needed, because calling setSpan again with the first one would move
        // it off the first link instead of adding a second.
        foregroundColorSpan =
                new ForegroundColorSpan(ContextCompat.getColor(this, R.color
                        .yurition));
        spannableString.setSpan(foregroundColorSpan, start, start + text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UrlSpan(appInfo.getPrivacyUrl()), start, start + text.length(),
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        privacy.setText(spannableString);
        // Without LinkMovementMethod, taps on the ClickableSpan ranges would not reach
        // UrlSpan.onClick.
        privacy.setMovementMethod(LinkMovementMethod.getInstance());
        agree.setOnClickListener(this::onAgreeClicked);
        disagree.setOnClickListener(this::onDisagreeClicked);
        // The panel stays hidden for two seconds, and then the agree button gets focus.
        TaskRunner.postToMainSeconds(() -> showPanel(agree), 2);
    }

    private void onAgreeClicked(final View agreeButton) {
        DataUpdater.consent.accept();
        privacyView.setVisibility(View.GONE);
        scheduleNavigation(0);
    }

    private void onDisagreeClicked(final View disagreeButton) {
        Toast.makeText(this, R.string.content_privacy_toast, Toast.LENGTH_LONG)
             .show();
        finish();
    }

    private void showPanel(final Button agreeButton) {
        privacyView.setVisibility(View.VISIBLE);
        agreeButton.requestFocus();
    }

    /**
     * Opens WActivity with the span's URL as an extra, so the link pages are shown inside the app.
     */
    private class UrlSpan extends ClickableSpan {
        String url;

        public UrlSpan(final String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(SActivity.this, WActivity.class);
            intent.putExtra(StringDecoder.decode(new byte[]{}, ""), url);
            SActivity.this.startActivity(intent);
        }

        /**
         * Overriding with an empty body drops ClickableSpan's default underline and link colour,
         * so only the ForegroundColorSpan colour is shown.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
        }
    }
}
