/*
 * Runs a Google sign-in screen. onCreate binds the shared GoogleSignInHelper to this activity with
 * a fresh CredentialManager and CredentialHandler, inflates a layout with a WebView, and registers
 * a result launcher. It then configures the WebView and wires back handling, insets, the title and
 * the sign-in button. A stored JWT that passes JwtValidator leads straight to tokenManager.login.
 * StatusEvent deliveries show or hide the loading overlay, and run moves work onto the UI thread.
 */
package com.valrinix.weilai.google;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.b_2;
import androidx.annotation.Keep;
import androidx.credentials.CredentialManager;
import androidx.fragment.app.l0;

import auth.TokenManager;

import base.BaseActivity;

import c.g_2;

import callback.AuthCallback;

import com.Solnovel.p2psearcher.R;

import ei.c_2;

import event.StatusEvent;

import g0.a0_2;

import helper.LoginBridge;

import insets.InsetsListener;

import jwt.JwtStore;
import jwt.JwtValidator;

import login.CredentialHandler;
import login.GoogleSignInHelper;
import login.LoginClickListener;
import login.LoginWebViewClient;
import login.SignInResultCallback;

import org.greenrobot.eventbus.ThreadMode;

import web.ChromeClient;
import web.DownloadHandler;

import wh.l_2;

public class ActivityPChatLogin extends BaseActivity implements Runnable {

    public static final int FLAG_NONE = 0;
    public final LoginBridge bridge = new LoginBridge();
    public GoogleSignInHelper googleAuth;
    public TokenManager tokenManager;
    public WebView webView;
    public androidx.activity.result.c_2 signInLauncher;
    public long startedAt = 0;
    public ValueCallback fileCallback;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tokenManager = TokenManager.getInstance();
        // The helper is a process-wide singleton made on first use. Each new instance overwrites
        // its activity and credential fields, so it always points at the latest login activity.
        if (GoogleSignInHelper.instance == null) {
            GoogleSignInHelper.instance = new GoogleSignInHelper();
        }
        googleAuth = GoogleSignInHelper.instance;
        googleAuth.activity = this;
        googleAuth.credentialManager = CredentialManager.create(this);
        googleAuth.credentialHandler = new CredentialHandler(this, new AuthCallback(googleAuth, 13));

        rootView = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_pchat_login, null);
        setContentView(rootView);
        webView = findViewById(R.id.wv_host);

        // AndroidX requires result launchers to be registered before the activity reaches STARTED,
        // which is why this happens in onCreate.
        signInLauncher = registerForActivityResult(
                new g_2(),
                new SignInResultCallback(this));

        // --- WebView 下载监听 ---
        webView.setDownloadListener(new DownloadHandler(this, 1));

        WebSettings settings = webView.getSettings();
        /* -------- 基础 -------- */
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // A wide viewport with overview mode lays the page out at its viewport width and zooms out
        // so it fits the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        /* -------- 多窗口 / 缓存 / 文件 / 混合内容 -------- */
        settings.setSupportMultipleWindows(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAllowFileAccess(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        /* -------- 其他 -------- */
        webView.setLongClickable(true);
        webView.setScrollbarFadingEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new LoginWebViewClient());
        webView.setWebChromeClient(new ChromeClient(this, 1));
        getOnBackPressedDispatcher().a(this, new l0(this, 5));
        a0_2.b(rootView, new InsetsListener(24));
        bridge.init();
        setupTitleBar(false);
        ((TextView) findViewById(titleViewId)).setText("Google登录PChat");
        // There are three outcomes. No stored token only logs; a token JwtValidator accepts logs
        // in at once through TokenManager; a rejected token only logs a warning. Both non-login
        // cases leave the sign-in button as the way in.
        String sjPChat = JwtStore.load();
        if(TextUtils.isEmpty(sjPChat)) {
            c_2.b("PCHAT_GOOGLE").a("PChatJWT is Empty.");
        } else {
            if(JwtValidator.isValid(sjPChat)){
                c_2.b("PCHAT_GOOGLE").a("PChatJWT is OK, autologin");
                tokenManager.login(this,"");
            } else {
                c_2.b("PCHAT_GOOGLE").j("PChatJWT valid: FASLE");
            }
        }
        //登录
        findViewById(R.id.sign_in_button).setOnClickListener(new LoginClickListener(this, 0));
    }

    // 2：显示加载提示；1：隐藏加载提示
    @l_2(threadMode = ThreadMode.MAIN)
    @Keep
    public void onEventMainThread(StatusEvent event) {
        // Types other than 2 and 1 are ignored; hiding uses GONE, so the overlay no longer takes
        // layout space.
        int ev = event.type;
        if (ev == 2) {
            String lpMsg = event.data.optString("msg");
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(loadingLayoutId);
            TextView progressMsg = findViewById(loadingTextId);
            // Only the overlay is null-checked before use; an empty msg keeps whatever text the
            // loading label already had.
            if (relativeLayout != null) {
                relativeLayout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(lpMsg)) {
                    progressMsg.setText(lpMsg);
                }
            }
        } else if (ev == 1) {
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(loadingLayoutId);
            if (relativeLayout != null) {
                relativeLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void run() {
        // Lets this activity be passed to code on other threads as a Runnable. b_2 is built with
        // this activity and 17 and queued with runOnUiThread, which runs it at once if already on
        // the UI thread.
        runOnUiThread(new b_2(this, 17));// 切到主线程执行
    }
}
