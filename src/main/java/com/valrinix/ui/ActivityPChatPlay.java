/*
 * Plays a scripted chat scene: it loads a scene description as JSON, either from a local file path
 * or from a network request, parses it into SceneData, fetches the scene's resources, and then
 * drives the background, character sprite, dialog and narration views. Most show and hide methods
 * hand their view work to the main thread through runOnUiThread or post. Several of them then
 * block the calling thread on a CountDownLatch until the posted task counts it down or a timeout
 * passes. Streamed reply text enters processStream, which gathers everything between <pchat_ins>
 * and </pchat_ins> in insBuffer and passes each complete instruction to executePlayIns.
 * executePlayIns dispatches on the instruction's first argument. The shared state these paths read
 * and replace is views, currentRole, sceneData and insBuffer.
 */
package com.valrinix.ui;

import a8.h0_2;
import a8.x_2;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.OverScroller;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.fragment.app.h_2;
import androidx.fragment.app.l0;

import chat.BitmapLoader;
import chat.WeiLaiChat;

import com.Solnovel.p2psearcher.R;
import com.bumptech.glide.r_2;
import com.google.android.gms.internal.measurement.yc_2;

import common.PlayViews;
import common.SceneCallback;

import df.o_2;

import e.i_2;

import g0.a0_2;

import i.l1_2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.LongAdder;
import java.util.regex.Pattern;

import manager.PChatManager;

import net.ApiConfig;
import net.ReplyClient;
import net.ResourceDownloadTarget;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import play.AiReplyCallback;
import play.BackgroundSwapTask;
import play.BottomInsetsListener;
import play.CountDownTask;
import play.FadeTask;
import play.InsetsAttachListener;
import play.LatchTask;
import play.LoadingProgressView;
import play.NarrationTask;
import play.PlayTask;
import play.RoleDialogTask;
import play.SceneTask;
import play.StreamProgressHandler;
import play.StreamingScrollController;
import play.TextTask;

import q7.e5_2;
import q7.o1_2;

import s5.n_2;

import scene.InstructionParser;
import scene.ResourceManager;
import scene.Role;
import scene.SceneData;

import util.ScrollTask;

import wh.d_2;

import ye.c0_2;
import ye.d0_2;
import ye.f0_2;
import ye.g0_2;
import ye.i0_2;

public class ActivityPChatPlay extends i_2 implements Runnable {
    /**
     * Static, so the value is shared by every instance of this activity. onCreate sets it from the
     * "local" extra only when a non-empty "scene" extra is present, defaulting to true if "local"
     * is missing. onSceneLoaded reads it to choose between prefetching remote URLs and starting
     * the resource load directly.
     */
    public static boolean isLocalScene = false;

    /**
     * Defaults to "main" and is replaced by the intent's "scene" extra when that extra is
     * non-empty.
     */
    public String sceneName = "main";

    public ViewGroup rootView;
    public final PlayViews views = new PlayViews();
    public Role currentRole = new Role();
    public LoadingProgressView loadingView;

    public String pendingText = "";

    /**
     * Loaded in onCreate; startPlay sends its remote scene request to this object's sceneUrl.
     */
    public final ApiConfig sceneLoader = new ApiConfig();
    public PChatManager pchatManager;
    public BitmapLoader bitmapLoader;
    public WeiLaiChat weilaiChat;
    public final d0_2 httpClient = new d0_2();

    /**
     * Replaced by a fresh instance on every onSceneLoaded call and handed to weilaiChat, so both
     * refer to the same parsed scene.
     */
    public SceneData sceneData = new SceneData();

    /**
     * Either empty, meaning no instruction is open, or text that starts with "<pchat_ins>" and is
     * still waiting for its closing tag. processStream treats any other content as an error state.
     */
    public StringBuilder insBuffer = new StringBuilder();
    public long startTime = 0;

    public androidx.activity.result.c_2 resultLauncher;

    /**
     * Drag bounds for the background image, recomputed by showBackground for each new image. min
     * is the most negative allowed position and max is 0 when the image overflows the container.
     * Both are set to the same centring offset on an axis where the image is smaller than the
     * container.
     */
    public float minOffsetX, maxOffsetX;
    public float minOffsetY, maxOffsetY; // 限制拖动范围

    /**
     * The loader singletons are initialised before the layout is inflated. View binding is
     * deferred to run(), which is posted to the root view. The intent extras are read after that
     * post but before the queued run() executes, so sceneName is already final when run() starts.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bitmapLoader = BitmapLoader.getInstance();
        bitmapLoader.init();
        pchatManager = PChatManager.getInstance();
        sceneLoader.load();

        rootView = (ViewGroup) this.getLayoutInflater().inflate(R.layout.pchat_activity_location_fullst, null);
        setContentView(rootView);
        
        // Queues run() on the main thread instead of calling it now. This lets onCreate finish
        // first, including reading the extras below.
        rootView.post(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String scene = bundle.getString("scene");
            if (!TextUtils.isEmpty(scene)) {
                // A missing "local" flag counts as a local scene.
                isLocalScene = bundle.getBoolean("local", true);
                ei.c_2.b("PCHAT").a(scene);
                sceneName = scene;
            }
        }

        a0_2.b(rootView, new c8.h_2(23));

        l0 onBackPressedCallback = new l0(ActivityPChatPlay.this, 3);
        // Result launchers must be registered while the activity is being created, which is why
        // this call sits in onCreate and not in a later callback.
        resultLauncher = registerForActivityResult(
            new c.g_2(),
            new androidx.credentials.playservices.b_2(this, 20)
        );
        getOnBackPressedDispatcher().a(this,onBackPressedCallback);
    }

    /**
     * Stops any running resource load before releasing caches. It flags the manager to stop and
     * cancels its current call if that call exists. It then waits at most one second for the
     * background future before queuing a final task on the manager's executor.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        d_2.b().k(this);

        ResourceManager manager = ResourceManager.getInstance(this);

        // The manager's running flag is only set by startResourceLoad, so this branch is skipped
        // when no load was ever started or a previous one has finished.
        if (manager.running.get()) {
            if (manager.running.get()) {
                manager.stopRequested = true;
                if (manager.currentCall != null) {
                    o_2 task = manager.currentCall;
                    if (task != null && !task.B) {
                        task.d();
                    }
                }
            }

            Future<?> backupFuture = (Future<?>) manager.futureRef.get();
            if (backupFuture != null) {
                try {
                    // Any outcome of the wait is swallowed, whether timeout, cancellation or an
                    // exception thrown by the task, so teardown goes on after at most about one
                    // second.
                    backupFuture.get(1, TimeUnit.SECONDS);
                } catch (Throwable th) {
                }
            }
        }

        manager.executor.execute(new androidx.activity.b_2(manager, 12));

        Context appContext = getApplicationContext();

        // 清除 Glide 内存缓存
        com.bumptech.glide.c_2 glide = com.bumptech.glide.c_2.a(appContext.getApplicationContext());
        glide.getClass();
        n_2.a();
        glide.c.e(0L);
        glide.b.e();
        a5.j_2 arrayPool = glide.p;
        synchronized (arrayPool) {
            arrayPool.b(0);
        }
        ei.c_2.b("PCHAT_DB").a("%s", "内存缓存已清除");

        // 在IO线程清理磁盘缓存
        new Thread(new i1.g_2(appContext, 2)).start();
    }

    /**
     * Sizes the image view to its parent and sets a matrix that scales the drawable. The scale
     * makes the drawable's height, reduced by offsetPercent, match the parent height; the image is
     * centred horizontally and aligned to the top. Example: parent 1080x1920, drawable 1000x1500,
     * offset 0 gives scale 1920/1500 = 1.28, width 1280, offsetX (1080-1280)/2 = -100. With offset
     * 0.2 the scale becomes 1920/1200 = 1.6.
     */
    public static void scaleImageToParent(ImageView imageView, float offsetPercent) {
        Drawable drawable = imageView.getDrawable();
        // A view without a drawable is left unchanged.
        if (drawable == null) return;
        View parent = (View) imageView.getParent();
        int parentWidth = parent.getWidth();
        int parentHeight = parent.getHeight();
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        float safeOffset = 1 - offsetPercent;
        // An offset of 1 or more would divide by zero or flip the sign, so the factor is floored
        // at 0.01, which scales the image up by about 100 times.
        if (safeOffset <= 0) {
            safeOffset = 0.01f;
        }
        // A negative offset gives a factor above 1, which is capped at 1, so the drawable is never
        // scaled below fitting the parent height.
        float scale = (parentHeight / (float) (drawableHeight * (safeOffset > 1 ? 1 : safeOffset)));
        float finalScaleWidth = drawableWidth * scale;

        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = parentWidth;
        layoutParams.height = parentHeight;
        imageView.setLayoutParams(layoutParams);

        // Clipping is turned off on the parent so that nothing the parent draws is cut at its
        // bounds or padding.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).setClipChildren(false);
            ((ViewGroup) parent).setClipToPadding(false);
        }

        float offsetX = (parentWidth - finalScaleWidth) / 2f;
        float offsetY = 0;

        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(offsetX, offsetY);

        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setImageMatrix(matrix);
        imageView.setTranslationX(0);
        imageView.setTranslationY(0);
    }

    /**
     * Fits a new background to 1.2 times the container height, keeping the drawable's aspect
     * ratio, and sets the drag bounds for it. Example: container 1080x1920, drawable 1000x1500
     * gives 2304 high and 1536 wide, so X is bounded to [-456, 0] and Y to [-384, 0]. onDone is
     * run directly on the first image and at the end of the fade otherwise.
     */
    public final void showBackground(Drawable drawable, CountDownTask onDone) {
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        PlayViews views = this.views;
        if (drawableWidth > 0 && drawableHeight > 0) {
            int height = ((FrameLayout) views.bgContainer).getHeight();
            int width = ((FrameLayout) views.bgContainer).getWidth();
            int scaledHeight = (int) (height * 1.2F);
            int scaledWidth = (int) (scaledHeight * ((float) drawableWidth / drawableHeight));
            // A width of 0 means the main background view has not yet been laid out with an image.
            // In that case the drawable is set on it directly instead of being cross-faded.
            boolean firstImage = ((ImageView) views.bgImage).getWidth() == 0;
            float x = ((ImageView) views.bgImage).getX();
            float y = ((ImageView) views.bgImage).getY();
            maxOffsetX = 0.0F;
            maxOffsetY = 0.0F;
            // A negative free space means the image overflows that axis. The user may then drag it
            // from that negative value up to 0.
            float freeX = width - scaledWidth;
            minOffsetX = freeX;
            float freeY = height - scaledHeight;
            minOffsetY = freeY;
            // 图片比容器小时居中显示
            if (freeX > 0.0F) {
                // Example: a 500x1500 drawable in a 1080x1920 container is scaled to 768 wide,
                // leaving freeX = 312, so the X position is pinned at 156.
                minOffsetX = maxOffsetX = freeX / 2.0F;
            }
            if (freeY > 0.0F) {
                minOffsetY = maxOffsetY = freeY / 2.0F;
            }
            if (firstImage) {
                ViewGroup.LayoutParams layoutParams = ((ImageView) views.bgImage).getLayoutParams();
                layoutParams.width = scaledWidth;
                layoutParams.height = scaledHeight;
                ((ImageView) views.bgImage).setLayoutParams(layoutParams);
                ((ImageView) views.bgImage).setImageDrawable(drawable);
                onDone.run();
            } else {
                ViewGroup.LayoutParams layoutParams = ((ImageView) views.bgMaskImage).getLayoutParams();
                layoutParams.width = scaledWidth;
                layoutParams.height = scaledHeight;
                ((ImageView) views.bgMaskImage).setLayoutParams(layoutParams);
                ((ImageView) views.bgMaskImage).setImageDrawable(drawable);
                ((ImageView) views.bgMaskImage).setAlpha(0.0F);
                ((ImageView) views.bgMaskImage).setVisibility(View.VISIBLE);
                // The new image starts where the old one was, clamped into the new image's bounds,
                // so switching images does not jump when the sizes match.
                float clampedX = Math.max(minOffsetX, Math.min(x, maxOffsetX));
                float clampedY = Math.max(minOffsetY, Math.min(y, maxOffsetY));
                ((ImageView) views.bgMaskImage).setX(clampedX);
                ((ImageView) views.bgMaskImage).setY(clampedY);
                // The mask view fades in over 1000 ms. Its size, drawable, position and onDone
                // then go to BackgroundSwapTask.
                fadeView((ImageView) views.bgMaskImage, true,
                        new BackgroundSwapTask(this, scaledWidth, scaledHeight, drawable, clampedX, clampedY, onDone), 1000);
            }
            ((FrameLayout) views.bgContainer).setOnTouchListener(new l1_2(this, 2));
            return;
        }
        // Drawables that report no intrinsic size, such as 0 or -1, are stretched to match the
        // parent at the origin and cannot be dragged.
        ViewGroup.LayoutParams layoutParams = ((ImageView) views.bgImage).getLayoutParams();
        layoutParams.width = -1;
        layoutParams.height = -1;
        ((ImageView) views.bgImage).setLayoutParams(layoutParams);
        ((ImageView) views.bgImage).setX(0.0F);
        ((ImageView) views.bgImage).setY(0.0F);
        ((ImageView) views.bgImage).setImageDrawable(drawable);
        onDone.run();
    }

    /**
     * Resets the stage, then loads the named scene. Both the dialog and the stage are hidden
     * first; each of those calls blocks until its main-thread task signals or times out. A local
     * scene is read from "pchat/scene/<scene>.json" and parsed on the calling thread. A remote
     * scene is requested asynchronously and handled by SceneCallback.
     */
    public final void startPlay(String scene, boolean isLocal) {
        ei.c_2.b("PCHAT").a("Start Play");
        showLoading("正在加载场景");
        hideDialog();
        hideStage();
        ((StreamingTextView) this.views.narrationText).reset();
        if (isLocal) {

            ei.c_2.b("PCHAT").a("load from local:%s", scene);
            String path = "pchat/scene/" + scene + ".json";
            String text = da.d_2.a(getApplication(), path);
            try {
                JSONObject object = new JSONObject(text);
                onSceneLoaded(object);
            } catch (JSONException ex) {
                // A local scene file that is not valid JSON stops play with an unchecked exception
                // instead of showing an error message.
                throw new RuntimeException(ex);
            }

        } else {

            this.sceneLoader.getClass();
            be.i_2 mediaType = c0_2.c;
            c0_2 body = l3.b_2.x("application/json; charset=utf-8");

            // The request body is the JSON object {"scene": "<name>"}, sent with media type
            // application/json and UTF-8.
            JSONObject object = new JSONObject();
            try {
                object.put("scene",scene);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }

            g0_2 requestBody = i0_2.a;
            ye.h0_2 content = lf.g_2.p( object.toString(), body);
            f0_2 builder = new f0_2();
            builder.d(this.sceneLoader.sceneUrl);
            builder.c(content);
            yc_2 request = new yc_2(builder);
            d0_2 this_client = this.httpClient;
            // The call returns at once; the response arrives later in SceneCallback.
            this_client.a(request).e(new SceneCallback(this,7));
        }
    }

    /**
     * Parses the scene and starts fetching its resources. weilaiChat is dereferenced here, so
     * run() must already have executed.
     */
    public final void onSceneLoaded(JSONObject object) {
        ei.c_2.b("PCHAT").a("OnSceneLoad");
        sceneData = new SceneData();
        sceneData.parse(object);
        weilaiChat.sceneData = sceneData;

        // Remote scenes first prefetch every resource URL into the Glide cache. Local scenes go
        // straight to startResourceLoad.
        if (!isLocalScene) {
            ArrayList<String> allUrls = new ArrayList<String>();
            allUrls.addAll(sceneData.resourceUrls);

            e5_2 callback = new e5_2(this, 10);

            // total counts duplicate URLs, and each duplicate is requested again, so every target
            // can compare its shared success and failure counts with the same total.
            int total = allUrls.size();
            AtomicInteger successCount = new AtomicInteger(0);
            AtomicInteger failCount = new AtomicInteger(0);

            // 处理空列表的特殊情况
            if (allUrls.isEmpty()) {
                // 如果列表本身就是空的，直接触发最终回调
                callback.j(0, 0);
            } else {
                for (final String url : allUrls) { // 使用 final 修饰，以便在回调中访问
                    r_2 requestManager = com.bumptech.glide.c_2.c(this.getApplicationContext());
                    requestManager.getClass();
                    new com.bumptech.glide.p_2(requestManager.a, requestManager, File.class, requestManager.b)
                            .a(r_2.w) // 核心代码：只下载到缓存，不显示
                            .v(url)
                            .u(new ResourceDownloadTarget(url, successCount, failCount, callback,total));
                }
            }
        } else {
            startResourceLoad();
        }

    }

    /**
     * Expects a body such as {"ret": 0, "scene": {...}}. A missing "ret" reads as 0 and counts as
     * success. A non-zero ret shows error 01, and a missing or non-object "scene" shows error 02.
     * Malformed JSON is only logged, and the loading text stays as it was.
     */
    public final void onSceneResponse(String responseText) {
        JSONObject object;
        try {
            object = new JSONObject(responseText);
            int ret = object.optInt("ret");
            if (ret != 0) {
                ei.c_2.b("PCHAT").c("Scene Load failed 1.");
                showLoading("场景解析失败01");
                return;
            }
            JSONObject scene = object.optJSONObject("scene");
            ViewGroup viewGroup;
            if (scene != null) {
                viewGroup = this.rootView;
            } else {
                showLoading("场景解析失败02");
                ei.c_2.b("PCHAT").c("Scene Load failed 2.");
                return;
            }
            // The parsed scene is posted to the root view, so SceneTask runs on the main thread
            // whichever thread delivered the response.
            viewGroup.post(new SceneTask(this,scene,1));
        } catch (JSONException e) {
            ei.c_2.b("PCHAT").c(e.getLocalizedMessage());
        }
    }

    /**
     * Runs once on the main thread after onCreate returns, posted from there. It binds every view
     * into the shared PlayViews holder, creates the chat client, and builds the loading progress
     * view. PlayTask is posted near the top, but it runs only after this method returns, so every
     * view bound below is ready when it starts.
     */
    @Override
    public final void run() {
        this.views.bgContainer = rootView.findViewById(R.id.fl_pchat_bg);
        this.views.bgImage = rootView.findViewById(R.id.iv_pchat_bg);
        this.views.bgMaskImage = rootView.findViewById(R.id.iv_pchat_bg_mask);
        this.views.roleImage = rootView.findViewById(R.id.iv_pchat_role_st);
        this.views.emotionImage = rootView.findViewById(R.id.iv_pchat_role_emotion);
        this.views.roleLayout = rootView.findViewById(R.id.rl_pchat_role);
        this.views.dialogLayout = rootView.findViewById(R.id.rl_pchat_dlg);
        RelativeLayout mask = rootView.findViewById(R.id.rl_st_mask);
        RelativeLayout debug = rootView.findViewById(R.id.rl_pchat_debug);
        ScrollView debugScroll = rootView.findViewById(R.id.sv_pchat_debug);
        this.views.debugText = rootView.findViewById(R.id.tv_pchat_debug);
        this.views.weilaiChatLayout = rootView.findViewById(R.id.rl_weilai_chat);
        this.views.bottomLayout = rootView.findViewById(R.id.pchat_rl_bottom);

        this.weilaiChat = new WeiLaiChat();
        ei.c_2.b("PCHAT_WEILAI").a("Init() called");
        // The chat client gets its own ApiConfig, loaded separately from sceneLoader.
        this.weilaiChat.apiConfig = new ApiConfig();
        this.weilaiChat.apiConfig.load();
        this.weilaiChat.options = this.weilaiChat.apiConfig.options;
        new Handler(Looper.getMainLooper());
        this.weilaiChat.voiceMode = false;
        BitmapLoader.getInstance();
        this.weilaiChat.replyClient = new ReplyClient(new androidx.credentials.playservices.b_2(this.weilaiChat,22));
        this.rootView.post(new PlayTask(this,0));

        View base = this.views.bottomLayout;
        if (base != null) {
            // The insets target is the first child of the window's content frame. It falls back to
            // the bottom layout if no content view is found.
            View root = base.getRootView();
            View target = root.findViewById(android.R.id.content);

            if (target instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) target;
                if (vg.getChildCount() > 0) {
                    // 使用内容区域的第一个子视图
                    target = vg.getChildAt(0);
                }
            }

            if (target == null) {
                target = base;
            }

            a0_2.b(target, new BottomInsetsListener(base, 0));

            // Insets are only dispatched to attached views. A detached target is given an attach
            // listener instead of asking for insets now.
            if (target.isAttachedToWindow()) {
                target.requestApplyInsets();
            } else {
                target.addOnAttachStateChangeListener(new InsetsAttachListener());
            }
        }

        this.views.dialogText = rootView.findViewById(R.id.tv_pchat_dlg);
        this.views.dialogScroll = rootView.findViewById(R.id.sv_pchat_dlg);

        StreamingScrollController c = new StreamingScrollController();
        c.scrollView = this.views.dialogScroll;
        c.tag = "pchat_dlg";
        ((ScrollView) c.scrollView).setOnTouchListener(new l1_2(c, 3));
        ScrollView scrollView = (ScrollView) c.scrollView;
        // Posted rather than run directly, so it executes after run() and the current layout pass
        // have been queued.
        ScrollTask stickToBottomRunnable = new ScrollTask(c, 17);
        scrollView.post(stickToBottomRunnable);

        this.views.loadingLayout = this.findViewById(R.id.rl_pchat_loading);
        LoadingProgressView progressView = new LoadingProgressView(this);
        progressView.text = "";
        progressView.progress = 0;
        progressView.max = 100;
        progressView.displayProgress = 0.0F;
        progressView.animOffset = 0.0F;
        progressView.animPhase = 0.0F;
        progressView.active = false;
        progressView.setClickable(true);
        (progressView.backgroundPaint = new Paint()).setAntiAlias(false);
        progressView.backgroundPaint.setColor(-871752132);
        (progressView.progressPaint = new Paint()).setAntiAlias(false);
        progressView.progressPaint.setColor(-14575885);
        (progressView.highlightPaint = new Paint()).setAntiAlias(false);
        (progressView.textPaint = new Paint()).setAntiAlias(true);
        progressView.textPaint.setColor(-1);
        progressView.textPaint.setTextAlign(Paint.Align.CENTER);
        // dp 转 px
        progressView.textPaint.setTextSize((int) (14.0F * progressView.getContext().getResources().getDisplayMetrics().density + 0.5F));
        progressView.textPaint.setFakeBoldText(true);
        progressView.textPaint.setShadowLayer((int) (2.0F * progressView.getContext().getResources().getDisplayMetrics().density + 0.5F), 0.0F,
                (int) (1.0F * progressView.getContext().getResources().getDisplayMetrics().density + 0.5F), -15906911);
        loadingView = progressView;
        ViewGroup loadingLayout = (ViewGroup) this.views.loadingLayout;
        if (loadingLayout != null) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -1);
            // The loading view starts hidden and fills its container; startResourceLoad later
            // makes it visible.
            progressView.setVisibility(View.GONE);
            loadingLayout.addView(progressView, params);
        }

        ((StreamingTextView) this.views.dialogText).setOnStreamProgressListener(new StreamProgressHandler(this, 0));
        ((StreamingTextView) this.views.debugText).getClass();
        ((StreamingTextView) this.views.dialogText).getClass();
        this.views.narrationLayout = rootView.findViewById(R.id.rl_pchat_narration);
        this.views.narrationText = rootView.findViewById(R.id.tv_pchat_narration);
        this.views.narrationScroll = rootView.findViewById(R.id.sv_pchat_narration);
        ((StreamingTextView) this.views.narrationText).setOnStreamProgressListener(new StreamProgressHandler(this, 1));
        ImageView mask1 = rootView.findViewById(R.id.iv_pchat_mask);
        this.views.maskLayout = rootView.findViewById(R.id.rl_pchat_mask);
        FrameLayout fullmask = rootView.findViewById(R.id.fl_pchat_mask);

        this.views.maskLayout.setVisibility(View.VISIBLE);
        // The loading text is shown before any scene request, and the mask layout stays visible
        // until later code changes it.
        this.showLoading("正在加载场景");
        OverScroller overScroller = new OverScroller(ActivityPChatPlay.this);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new h.c_2(this, 4));

        // Offset 0 makes the bottom image's full height fill its parent, cropping or extending the
        // sides equally.
        scaleImageToParent(findViewById(R.id.iv_bg_bottom), 0.0f);
    }

    /**
     * Clears the dialog text and waits with no timeout for LatchTask 2 on the main thread. If the
     * thread is interrupted, the interrupt flag is restored and the method returns without waiting
     * further.
     */
    public final void hideDialog() {
        ei.c_2.b("PCHAT").a("Hide Dlg");
        ((StreamingTextView) this.views.dialogText).reset();

        CountDownLatch cdl = new CountDownLatch(1);
        this.runOnUiThread(new LatchTask(this,cdl,2));
        try {
            cdl.await();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Clearing currentRole makes the next showRole call treat any role as new and reload it. The
     * wait is capped at 5 seconds, and whether it timed out is not checked.
     */
    public final void hideStage() {
        ei.c_2.b("PCHAT").a("HIDE ST");
        this.currentRole = null;

        CountDownLatch cdl = new CountDownLatch(1);
        this.runOnUiThread(new LatchTask(this,cdl,3));

        try {
            cdl.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            ei.c_2.b("PCHAT").j(ex.getLocalizedMessage());
        }
    }

    /**
     * A null role does nothing, and doneFunction is not run. A role that matches the current one
     * in name, emotion and variant reloads nothing. Same name and variant with a different emotion
     * reloads the images without waiting. A different role is copied into currentRole and, if the
     * sprite layout is visible, first faded out over 300 ms. role.name, role.emotion and
     * role.variant must be non-null because equals is called on them.
     */
    public final void showRole(Role role, Runnable doneFunction) {
        if (role != null) {
            ei.c_2.b("PCHAT").a("ShowST: %s", role.name);
            Role last = this.currentRole;

            if (last != null && role.name.equals(last.name) && role.emotion.equals(last.emotion) && role.variant.equals(last.variant)) {
                if (doneFunction != null) {
                    doneFunction.run();
                }
            } else {
                String path = "";
                HashMap<String, String> imgMap = role.images;

                if (imgMap.containsKey("base")) {
                    path = imgMap.get("base");
                }

                CountDownLatch cdl = new CountDownLatch(1);

                Role newRole = this.currentRole;

                if (newRole != null && newRole.name.equals(role.name) && this.currentRole.variant.equals(role.variant)) {
                    // In this branch doneFunction runs right after the image load is queued,
                    // without waiting for it, and currentRole is not replaced.
                    this.loadRoleImages(role,new CountDownTask(cdl,1));
                    if (doneFunction != null) {
                        doneFunction.run();
                    }
                } else {
                    ei.c_2.b("PCHAT").a("NewRole");
                    this.currentRole = (Role) role.copy();
                    View layout = this.views.roleLayout;

                    if (layout.getVisibility() == View.VISIBLE) {
                        ei.c_2.b("PCHAT").a("ShowST, fade out first");

                        // The visible sprite is faded out, and the latch goes to the task that
                        // runs after the fade. doneFunction is called at once, without waiting for
                        // the fade or the new images.
                        this.fadeViewDefault((View) this.views.roleLayout, (Runnable) (new h_2(this, role, cdl,2)),false);
                        if (doneFunction != null) {
                            doneFunction.run();
                        }
                    } else {
                        loadRoleImages(role,new CountDownTask(cdl,1));

                        try {
                            // Only the path where the sprite layout was hidden waits for the
                            // images to be applied, for at most 5 seconds.
                            cdl.await(5, TimeUnit.SECONDS);
                        } catch (InterruptedException ex) {
                            ei.c_2.b("PCHAT").j(ex.getLocalizedMessage());
                        }

                        if (doneFunction != null) {
                            doneFunction.run();
                        }
                    }
                }
            }
        }
    }

    /**
     * Decodes the sprite and emotion images on the calling thread. It then posts both drawables,
     * the role and resultFunction to the sprite view, so they are applied on the main thread. A
     * failed load is only logged, and the null drawable is passed on.
     */
    public final void loadRoleImages(Role role, Runnable resultFunction) {

        HashMap<String, String> roleImages = role.images;

        String stPath = "";

        // The "base" entry in the images map takes priority over defaultImage as the sprite path.
        if (roleImages.containsKey("base")) {
            stPath = roleImages.get("base");
        } else {
            stPath = role.defaultImage;
        }

        // An empty emotion is rewritten to "base" on the passed role object itself, so the
        // caller's role is changed.
        if (TextUtils.isEmpty(role.emotion)) {
            role.emotion = "base";
        }

        // If the images map has no entry for the emotion, this path is null.
        String emotionPath = role.images.get(role.emotion);

        BitmapDrawable stDrawable = this.bitmapLoader.load(stPath);

        if (stDrawable == null) {
            ei.c_2.b("PCHAT").j("load failed: %s", stPath);
        }

        BitmapDrawable emoDrawable = this.bitmapLoader.load(emotionPath);

        if (emoDrawable == null) {
            ei.c_2.b("PCHAT").j("load failed: %s", emotionPath);
        }

        ((ImageView) this.views.roleImage).post(new h0_2(this,stDrawable,emoDrawable,role,resultFunction,1));
    }

    /**
     * Plays the "content" array on a new thread. If "sync" is true, which is the default, the
     * caller waits up to 30 seconds per entry; 3 entries allow 90 seconds. When the wait times out
     * the method still returns while the narration thread keeps running. A missing "content" array
     * does nothing.
     */
    public final void playNarration(int readyTime, JSONObject data) {
        JSONArray content = data.optJSONArray("content");
        boolean wait = data.optBoolean("sync", true);

        if (content != null) {
            LongAdder reset = new LongAdder();
            CountDownLatch cdl = new CountDownLatch(1);
            Thread t = new Thread(new NarrationTask(this,content,readyTime,reset,cdl));

            t.setName("play_narration");
            t.start();

            if (wait) {
                try {
                    int maxTime = content.length() * 30;
                    boolean ret = cdl.await(maxTime, TimeUnit.SECONDS);
                    Object lock = StreamingTextView.lock;
                    ei.c_2.b("PCHAT_STREAM").a("wait done, time: %d, ret: %s", maxTime, ret);
                } catch (InterruptedException ex) {
                    // An interrupted wait is turned into an unchecked exception rather than
                    // ignored.
                    throw new RuntimeException(ex);
                }
            }
        }
    }

    /**
     * Runs one complete instruction. The string must start with "<pchat_ins>" and end with
     * "</pchat_ins>"; anything else, including leading whitespace, is ignored. After the tags are
     * stripped, InstructionParser supplies args, whose first entry is the command, and text, which
     * holds the payload for narration, emotion and dialog.
     */
    public final void executePlayIns(String ins) {
        ei.c_2.b("PCHAT").a("[ExecutePlayIns]%s", ins);

        // The loop repeats because each replace pass removes only one newline after a closing tag.
        // Example: "</pchat_ins>\n\n" needs two passes to become "</pchat_ins>".
        while ((ins.indexOf("</pchat_ins>\n")) != -1) {
            ins = ins.replace("</pchat_ins>\n", "</pchat_ins>");
        }

        if (ins.startsWith("<pchat_ins>") && ins.endsWith("</pchat_ins>")) {
            // replace removes every occurrence of each tag, not just the outer pair.
            ins = ins.replace("<pchat_ins>", "");
            ins = ins.replace("</pchat_ins>", "");

            InstructionParser parser = new InstructionParser();
            parser.parse(ins);

            ei.c_2.b("PCHAT").a(parser.text);

            ArrayList<String> args = new ArrayList<String>();
            args.addAll(parser.args);

            if (args.isEmpty()) {
                return;
            }

            String cmd = args.remove(0);
            JSONObject ret = new JSONObject();

            if (cmd.equals("show_narration")) {
                ei.c_2.b("PCHAT").a("show_narration");
                String content = parser.text;

                try {
                    ret.put("sync", true);
                    JSONArray contents = new JSONArray();
                    contents.put(content);
                    ret.put("content", contents);
                    // -1 is passed as readyTime, and "sync" is forced on, so the stream thread
                    // waits for the narration to finish.
                    playNarration(-1, ret);
                } catch (JSONException ex) {
                    ei.c_2.b("PCHAT").i(ex);
                }

            } else if (cmd.equals("show_st")) {
                // show_st and show_dlg each remove a second arg; an instruction with only the
                // command is ignored.
                if (args.isEmpty()) {
                    return;
                }
                String roleName = args.remove(0);

                Role role = sceneData.findRole(roleName);

                // The current role name is recorded even when no role by that name exists, and
                // st_emotion later looks it up by this name.
                sceneData.currentRoleName = roleName;

                if (role != null) {
                    this.showRole(role, null);
                }
            } else if (cmd.equals("st_emotion")) {
                String content = parser.text;
                Role currentRole = this.sceneData.findRole(this.sceneData.currentRoleName);

                if (currentRole != null) {

                    if (TextUtils.isEmpty(content)) {
                        content = "base";
                    }

                    // An emotion the role has no image for leaves the previous emotion in place,
                    // but the role is still shown again.
                    if (currentRole.images.containsKey(content)) {
                        currentRole.emotion = content;
                    }

                    showRole(currentRole, null);
                }
            } else if (cmd.equals("show_dlg")) {
                if (args.isEmpty()) {
                    return;
                }
                String roleName = args.remove(0);
                String dialog = parser.text;
                ei.c_2.b("PCHAT").a("show_dlg: %s", roleName);

                try {
                    ret.put("role", roleName);
                    JSONArray contents = new JSONArray();
                    contents.put(dialog);
                    ret.put("content", contents);
                    showRoleDialog(ret);
                } catch (JSONException ex) {
                    ei.c_2.b("PCHAT").i(ex);
                }
            } else if (cmd.equals("hide_st")) {
                hideStage();
            } else {
                ei.c_2.b("PCHAT").a("unknown cmd");
            }
        }
    }

    /**
     * Feeds a chunk of streamed text into the instruction buffer. Each complete instruction in the
     * chunk is executed, and the rest is handled recursively. Example: "<pchat_ins>show" opens the
     * buffer; "_st a</pchat_ins>x" completes it, runs "<pchat_ins>show_st a</pchat_ins>", empties
     * the buffer and then handles "x". With the buffer empty and no tag, "x" is logged and
     * discarded. Empty or null chunks do nothing.
     */
    public final void processStream(String content) {
        if (!TextUtils.isEmpty(content)) {
            ei.c_2.b("PCHAT").a("ProcessPChatStream: %s", content);
            String buf = this.insBuffer.toString();

            if (!content.contains("</pchat_ins>")) {
                if (content.contains("<pchat_ins>")) {

                    // The limit of 2 splits only at the first opening tag; any later tags stay in
                    // array[1] for the recursive call.
                    String[] array = content.split("<pchat_ins>", 2);

                    // A new opening tag arrived while one was still open. The open instruction is
                    // flushed with the text before the new tag, and the rest is parsed afresh.
                    if (buf.startsWith("<pchat_ins>")) {
                        this.insBuffer.append(array[0]);
                        this.executePlayIns(this.insBuffer.toString());
                        this.insBuffer = new StringBuilder();
                        processStream(array[1]);
                    } else if (TextUtils.isEmpty(buf)) {
                        // No instruction is open: array[0] came before the tag and is dropped,
                        // then one is marked as open.
                        processStream(array[0]);
                        this.insBuffer.append("<pchat_ins>");
                        processStream(array[1]);
                    } else {
                        ei.c_2.b("PCHAT").j("ProcessPChatStream error 2");
                    }
                } else {
                    // A chunk without tags only matters inside an open instruction; outside one it
                    // is logged and dropped.
                    if (buf.startsWith("<pchat_ins>")) {
                        this.insBuffer.append(content);
                    } else {
                        ei.c_2.b("PCHAT").j("error content: %s, buf: %s", content, buf);
                    }
                }
            } else {
                // Pattern.quote makes the tag a literal, and the limit of 2 leaves any later
                // instructions in array[1].
                String[] array = content.split(Pattern.quote("</pchat_ins>"), 2);
                if (!TextUtils.isEmpty(buf)) {
                    if (buf.startsWith("<pchat_ins>")) {
                        this.insBuffer.append(array[0]);
                        this.insBuffer.append("</pchat_ins>");
                        this.executePlayIns(this.insBuffer.toString());
                        this.insBuffer = new StringBuilder();
                        this.processStream(array[1]);
                    } else {
                        ei.c_2.b("PCHAT").j("ProcessPChatStream error 1");
                    }
                } else if (array[0].contains("<pchat_ins>")) {
                    this.insBuffer.append(array[0].substring(array[0].indexOf("<pchat_ins>")));
                    this.insBuffer.append("</pchat_ins>");
                    this.executePlayIns(this.insBuffer.toString());
                    this.insBuffer = new StringBuilder();
                    processStream(array[1]);
                }
            }
        }
    }

    /**
     * Returns 1 if a fade-in is requested for a view that is already visible at full opacity.
     * Returns 2 if a fade-out is requested for a view that is already INVISIBLE. In both cases
     * onEndFunction runs synchronously on the calling thread. Otherwise it returns 0 and FadeTask
     * runs the animation on the main thread. A GONE view is not treated as hidden, so it is still
     * faded.
     */
    public final int fadeView(View view, boolean fadeIn, Runnable onEndFunction, int duration) {
        ei.c_2.b("PCHAT").a("Fade: %s", fadeIn);

        if (fadeIn) {
            if (view.getVisibility() == View.VISIBLE && view.getAlpha() == 1) {
                if (onEndFunction != null) {
                    onEndFunction.run();
                }

                return 1;
            }
        } else if (view.getVisibility() == View.INVISIBLE) {
            if (onEndFunction != null) {
                onEndFunction.run();
            }

            return 2;
        }

        this.runOnUiThread(new FadeTask(this,fadeIn,view,duration,onEndFunction));
        return 0;
    }

    /**
     * Shows one line of dialog. When the dialog layout is INVISIBLE, the caller waits with no
     * timeout for LatchTask 1 on the main thread before pushing the text. Otherwise the text is
     * reset and pushed at once. In both cases pushStreamSync is called from the calling thread.
     */
    public final void showDialog(String dialog) {
        ei.a_2 log = ei.c_2.b("PCHAT");
        Object[] args = new Object[2];

        args[0] = dialog;
        PlayViews views = this.views;
        View layout = views.dialogLayout;
        // The visibility is stored as a boxed Integer so that the %d placeholder can format it.
        args[1] = layout.getVisibility();
        log.a("ShowDlg: %s, %d", args);

        ((StreamingTextView) views.dialogText).reset();
        if (views.dialogLayout.getVisibility() == View.INVISIBLE) {
            CountDownLatch cdl = new CountDownLatch(1);
            this.runOnUiThread(new LatchTask(this,cdl,1));
            ei.c_2.b("PCHAT").a("ShowDlg wait fade in");

            try {
                cdl.await();
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }

            ((StreamingTextView) this.views.dialogText).pushStreamSync(dialog);
        } else {
            ((StreamingTextView) this.views.dialogText).reset();
            ((StreamingTextView) this.views.dialogText).pushStreamSync(dialog);
        }
        ei.c_2.b("PCHAT").a("End ShowDlg: %s, %d", dialog, views.dialogLayout.getVisibility());
    }

    /**
     * Shows narration text. If the narration layout is INVISIBLE, it waits with no timeout for
     * LatchTask 0 and then pushes the text from the calling thread. Otherwise it hands the text to
     * TextTask 0 on the main thread and returns without waiting.
     */
    public final void showNarration(String text) {
        Object lock = StreamingTextView.lock;
        ei.a_2 log = ei.c_2.b("PCHAT_STREAM");
        Object[] args = new Object[2];

        args[0] = text;
        PlayViews views = this.views;
        args[1] = views.narrationLayout.getVisibility();
        log.a("ShowNarration2: %s, %d", args);

        if (views.narrationLayout.getVisibility() == View.INVISIBLE) {
            CountDownLatch cdl = new CountDownLatch(1);
            this.runOnUiThread(new LatchTask(this,cdl,0));
            ei.c_2.b("PCHAT_STREAM").a("ShowNarration2 wait fade in");

            try {
                cdl.await();
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
            ((StreamingTextView) views.narrationText).pushStream(text);
        } else {
            this.runOnUiThread(new TextTask(this,text,0));
        }
    }

    /**
     * Makes the loading layout visible directly on the calling thread and posts the text update
     * through TextTask 2. It always returns 0.
     */
    public final int showLoading(String text) {
        ei.a_2 log = ei.c_2.b("PCHAT");
        Object[] args = new Object[1];
        args[0] = text;
        log.a("ShowLoading: %s", args);
        ((ViewGroup) this.views.loadingLayout).setVisibility(View.VISIBLE);
        this.runOnUiThread(new TextTask(this,text,2));
        return 0;
    }


    /**
     * Shows the loading layout and posts both the text and the progress value to the main thread
     * for display.
     */
    public final void showLoadingProgress(int progress, String text) {
        ei.c_2.b("PCHAT").a("ShowLoading: %s", text);
        ViewGroup viewGroup = (ViewGroup)this.views.loadingLayout;
        viewGroup.setVisibility(View.VISIBLE);
        this.runOnUiThread(new i1.a_2(this,text,progress,2));
    }

    /**
     * Plays a role's dialog lines. An empty "role" does nothing. An unknown role still becomes
     * currentRoleName, but nothing is shown. For a known role, "content" must be present, because
     * its length is read. The dialog thread is created here but not started; it is handed to
     * RoleDialogTask on the main thread together with the role. The caller then waits up to 30
     * seconds per line, hides the dialog and pauses 500 ms.
     */
    public final void showRoleDialog(JSONObject request) {
        String roleName = request.optString("role", "");
        if (!TextUtils.isEmpty(roleName)) {
            ei.c_2.b("PCHAT").a("ShowSTDialog:%s", roleName);
            Role st = this.sceneData.findRole(roleName);
            this.sceneData.currentRoleName = roleName;
            JSONArray content = request.optJSONArray("content");
            CountDownLatch cdl = new CountDownLatch(1);
            if (st != null) {
                new LongAdder();

                Thread t = new Thread(new h_2(this,content,cdl,1));

                t.setName("play dialog");

                this.runOnUiThread(new RoleDialogTask(this,st,t,1));

                try {
                    cdl.await(content.length() * 30, TimeUnit.SECONDS);
                } catch (InterruptedException ex) {
                    ei.c_2.b("PCHAT").j(ex.getLocalizedMessage());
                }

                ei.c_2.b("PCHAT").a("Finish Show Dialogs");


                // The dialog is hidden even if the wait timed out.
                this.hideDialog();

                try {
                    TimeUnit.MILLISECONDS.sleep(500);
                } catch (InterruptedException ex) {
                    // An interrupted pause is turned into an unchecked exception.
                    throw new RuntimeException(ex);
                }
            }
        }
    }

    /**
     * Shows the loading view and starts the ResourceManager task, allowing one at a time.
     * loadingView is created in run(), so run() must already have executed.
     */
    public final void startResourceLoad() {
        this.loadingView.active = true;
        this.loadingView.setVisibility(View.VISIBLE);
        this.loadingView.bringToFront();
        this.loadingView.requestLayout();
        this.loadingView.begin();

        this.runOnUiThread(new PlayTask(this,6));
        this.showLoadingProgress(0, "开始加载资源");

        o1_2 resultFunction = new o1_2(this,13);
        ResourceManager manager = ResourceManager.getInstance(this);

        // compareAndSet lets exactly one load run. A second call made while one runs logs and
        // returns, but by then it has already shown the loading view and progress text above.
        if (!manager.running.compareAndSet(false, true)) {
            ei.c_2.b("PCHAT_DB").j("Task is already running, ignored.");
            return;
        }

        // The stop flag is cleared before submitting, so a stop requested during an earlier run
        // cannot end this one. The future is stored so that onDestroy can wait on it.
        manager.stopRequested = false; // 重置强制停止标志
        Future<?> future = manager.executor.submit(new x_2(24,manager,resultFunction));
        manager.futureRef.set(future);
    }

    /**
     * Fades with a fixed 300 ms duration. The caller does not get fadeView's return code.
     */
    public final void fadeViewDefault(View target, Runnable doneFunction,boolean isFadeIn) {
        this.fadeView(target, isFadeIn, doneFunction, 300);
    }

    /**
     * Asks for an AI reply by posting the request to the main thread. Only when isRoleSelect is
     * true does the caller wait, for up to 120 seconds, and if that wait times out the activity is
     * finished. Otherwise, and after a timeout, the method returns whatever callback.reply holds
     * at that moment. An interrupted wait is turned into an unchecked exception.
     */
    public final String requestAiReply(String roleName, ArrayList<String> args,boolean isRoleSelect) {
        CountDownLatch cdl = new CountDownLatch(1);
        AiReplyCallback callback = new AiReplyCallback(this,roleName,args,new androidx.credentials.playservices.b_2(cdl,19));

        this.runOnUiThread(new x_2(26,this,callback));

        if (isRoleSelect) {
            try {
                if (!cdl.await(120, TimeUnit.SECONDS)) {
                    finish();
                }
            } catch (InterruptedException ex) {
                throw new RuntimeException(ex);
            }
        }

        return callback.reply;
    }

}
