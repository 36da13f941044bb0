/*
 * Builds the main coin screen in code: a coin counter, a grid of ad buttons generated from the
 * back-end button config, a scrolling column of feed and banner slots, and a status line and debug
 * line fixed at the bottom. Startup runs a bind check, then privacy consent, then ad-service init
 * with a polling wait, and only then preloads a rewarded video and mounts the slots. One shared
 * callback receives every ad event and routes it by ad kind to UI updates, the splash overlay and
 * reward bookkeeping. Coins are credited locally first and then reconciled with the server
 * balance, whose view count is remembered so that a missing server-side reward callback can be
 * detected and made up for.
 */
package com.galrorix.coin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends Activity {
    /**
     * tvCoin shows the larger of the local and server balance, tvUnit the server summary line,
     * tvState the single status line written by say(), and tvDebug either the last crash, the ad
     * config summary or an eCPM text.
     */
    private TextView tvCoin, tvState, tvUnit, tvDebug;
    private Button btnRewardView;
    private String uid;
    // 开屏盖在 DecorView 顶层的全屏覆盖层里
    private FrameLayout splashOverlay = null;
    /**
     * Container inside the splash overlay that the splash ad is loaded into; it is set together
     * with splashOverlay and cleared by removeSplash, and onReady only shows a splash while it is
     * non-null.
     */
    private FrameLayout splashInner = null;
    private FrameLayout drawOverlay = null;
    private FrameLayout drawInner = null;
    /**
     * Vertical stack of button rows; buildButtons empties and refills it each time the config is
     * read.
     */
    private LinearLayout btnBox;
    private LinearLayout adColumn;            // 单列，纯竖向堆叠
    /**
     * The blk fields are the label-plus-container wrappers that get shown or hidden, the box
     * fields are the FrameLayouts the ads are mounted into; addAdBlock sets them and
     * mountAllPlacements nulls all four whenever it rebuilds the column.
     */
    private LinearLayout blkBanner;
    private LinearLayout blkFeed;
    private FrameLayout boxBanner;
    private FrameLayout boxFeed;
    /**
     * Created in onCreate only after the layout is built; until then it is null, which is why
     * closeSplash scheduling and cancelling check it first.
     */
    private Handler ui = null;
    /**
     * Set when the reward button is tapped before a video is ready, so the next REWARD onReady
     * plays it at once; cleared on that show and on a reward error so a later load does not pop up
     * unasked.
     */
    private boolean pendingReward = false;
    /**
     * Refreshed by every successful refreshCoin; onReward compares it with later reads to tell
     * whether the server counted the view.
     */
    private int seenTimes = -1;   // 上次读到的服务端「看过次数」，-1 = 还没读到
    private static final long REFRESH_FEED_MS = 150000L;     // 信息流 2.5 分钟强制换
    private static final long REFRESH_BANNER_MS = 90000L;    // 普通横幅 1.5 分钟强制换
    private static final int BTN_PER_ROW = 4;                // 按钮一行最多几个

    /**
     * Posted fifteen seconds after a splash is shown; removeSplash cancels it so a manual close
     * leaves no stale timer behind.
     */
    private final Runnable closeSplash = new Runnable() {
        @Override public void run() { removeSplash(); }
    };
    private String mountedSig = "";   // 上次挂广告时的位配置签名，没变就不重挂

    /**
     * One callback object is passed to every AdsHub load and show; its handlers touch views
     * directly, which Android only allows on the main thread.
     */
    private final AdsHub.Cb cb = new AdsHub.Cb() {
        public void onState(String s) { say(s); }
        public void onReady(AdsHub.Kind k) {
            // 一就绪就把广告收益写到调试行
            String e = AdsHub.ecpmText(k);
            // The eCPM text replaces the config summary in the debug line as soon as any ad is
            // ready.
            if (e != null && !e.isEmpty()) tvDebug.setText((k == AdsHub.Kind.REWARD ? "激励 " : "广告 ") + e);
            // A tap that arrived while nothing was loaded is served here: the flag is cleared
            // first so a second ready event cannot play twice.
            if (k == AdsHub.Kind.REWARD && pendingReward) {
                pendingReward = false;
                AdsHub.showReward(MainActivity.this, cb);
            } else if (k == AdsHub.Kind.REWARD) {
                say("激励视频已就绪，随时可以看");
                // btnRewardView is null when no reward button is configured, hence the check.
                if (btnRewardView != null) btnRewardView.setEnabled(true);
            } else if (k == AdsHub.Kind.FULL) {
                // 插全屏不会自己弹，等用户点再播
                say("插全屏已就绪，点按钮就能看");
            } else if (k == AdsHub.Kind.SPLASH && splashInner != null) {
                // Inside this anonymous class, this is the callback itself, so splash events come
                // back to these same handlers.
                AdsHub.showSplash(splashInner, this);
                // 15 秒后主动收掉开屏
                if (ui != null) ui.postDelayed(closeSplash, 15000);
            } else if (k == AdsHub.Kind.DRAW && drawInner != null) {
                android.view.View dv = AdsHub.drawView();
                // The Draw view fills drawInner only when that container exists.
                if (dv != null) { drawInner.addView(dv, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)); say("Draw 来了"); }
            }
        }
        // amount is the credited value: the ad's coins, or 20 when it reports zero or less; for
        // example coins 0 gives amount 20.
        public void onReward(long coins, boolean verified) {
            long amount = coins > 0 ? coins : 20L;
            final double ecpm = AdsHub.ecpm(AdsHub.Kind.REWARD);
            final String adn = AdsHub.adnOf(AdsHub.Kind.REWARD);
            // 先在本机记上；没有服务端验证时由客户端上报补记
            Coin.add(MainActivity.this, amount);
            // Unverified path: the client reports the reward itself under an id built from the
            // current time and the amount.
            if (!verified) {
                final String tid = "c" + System.currentTimeMillis() + "_" + amount;
                Api.clientAdd(User.uid(MainActivity.this), amount, tid, "reward", ecpm, adn, new Api.ClientAddCb() {
                    @Override public void onDone(boolean ok, long added, final String by, String m) {
                        // The server may convert the reward to more coins; only the excess over
                        // what was already added locally is credited, e.g. amount 20 and added 35
                        // adds 15.
                        if (!ok || added <= amount) return;
                        // The thread of the Api callback is not known here, so view updates are
                        // posted to the main looper.
                        new Handler(getMainLooper()).post(new Runnable() { public void run() {
                            Coin.add(MainActivity.this, added - amount);
                            tvCoin.setText(String.valueOf(Coin.get(MainActivity.this)));
                            say("这条奖励 " + added + " 金币（按 " + by + " 折算）");
                        }});
                    }
                });
            } else {
                // 十秒后重读一次服务端账，看过次数比看这条之前没涨才补记
                final String sid = "s" + System.currentTimeMillis() + "_" + amount;
                // Captures the view count read before this reward, so a later read that already
                // includes the server callback still has a true baseline.
                final int seen = seenTimes;
                // First read fixes the baseline count; a second read ten seconds later decides
                // whether compensation is needed.
                Api.balance(uid, new Api.BalanceCb() {
                    public void onBalance(long balance, long lifetime, int times) {
                        // 回调可能赶在这次读之前到：以看之前读到的次数为准
                        final int timesBefore = seen >= 0 ? Math.min(seen, times) : times;
                        // Waits ten seconds to give the server-side reward callback time to arrive
                        // before checking again.
                        new Handler(getMainLooper()).postDelayed(new Runnable() { public void run() {
                            Api.balance(uid, new Api.BalanceCb() {
                                public void onBalance(long balanceNow, long lifetimeNow, int timesNow) {
                                    // A higher count means the server already recorded this view,
                                    // so nothing is reported.
                                    if (timesNow > timesBefore) return;   // 回调已经记上了，啥也不做
                                    // Compensation report uses an "s" prefixed id, separate from
                                    // the "c" ids of unverified rewards.
                                    Api.clientAdd(User.uid(MainActivity.this), amount, sid, "reward", ecpm, adn, new Api.ClientAddCb() {
                                        @Override public void onDone(boolean ok, long added, final String by, String m) {
                                            if (!ok || added <= 0) return;
                                            new Handler(getMainLooper()).post(new Runnable() { public void run() {
                                                // Same excess rule as above: amount 20 and added 20
                                                // gives diff 0, so only the display and balance are
                                                // refreshed.
                                                long diff = added - amount;
                                                if (diff > 0) Coin.add(MainActivity.this, diff);
                                                tvCoin.setText(String.valueOf(Coin.get(MainActivity.this)));
                                                say("S2S 未回调，已补记 " + added + " 金币");
                                                refreshCoin();   // 补记后同步一次服务端余额
                                            }});
                                        }
                                    });
                                }
                                // A failed second read abandons the compensation check without
                                // retrying.
                                public void onFail(String err) {}
                            });
                        }}, 10000);
                    }
                    // A failed first read likewise skips the whole check.
                    public void onFail(String err) {}
                });
            }
            // The toast reports the raw coins value from the ad, which may differ from the
            // credited amount.
            Toast.makeText(MainActivity.this,
                    verified ? "看完了，奖励 " + coins + "（服务端发放中）"
                             : "看完了，奖励 " + coins + "（本条客户端验证，服务端不记账）",
                    Toast.LENGTH_SHORT).show();
            // 服务端发放是异步的，3 秒后再刷一次余额
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                // Server-side crediting is asynchronous, so the balance is reread three seconds
                // after the reward.
                public void run() { refreshCoin(); }
            }, 3000);
        }
        // Ad close handling: reward preloads its successor, full screen waits for the next tap,
        // splash is left to its timer or close button, Draw is torn down.
        public void onFinish(AdsHub.Kind k) {
            if (k == AdsHub.Kind.REWARD) {
                refreshCoin();
                say("看完了，正在准备下一条…");
                // Preloading here keeps the next video ready; this again is the callback object.
                AdsHub.loadReward(MainActivity.this, uid, this);   // 预载下一条
            } else if (k == AdsHub.Kind.FULL) {
                say("插全屏看完了");   // 下一条等用户再点，跟激励不一样，不自动续
            } else if (k == AdsHub.Kind.SPLASH) {
                // 开屏由定时或关闭按钮收起
            } else if (k == AdsHub.Kind.DRAW) {
                // removeDraw also drops the Draw ad in AdsHub.
                removeDraw();   // Draw 看完收起
            }
        }
        // On a splash or Draw error the overlay is removed at once so the user is not left behind
        // a blank layer.
        public void onError(AdsHub.Kind k, String err) {
            if (k == AdsHub.Kind.REWARD) { say(err); pendingReward = false; }
            else if (k == AdsHub.Kind.SPLASH) { removeSplash(); say(err); }
            else if (k == AdsHub.Kind.FULL) { say(err); }   // 插全屏出错按钮继续可点来试
            else if (k == AdsHub.Kind.DRAW) { removeDraw(); say(err); }
        }
    };

    @Override
    protected void onCreate(Bundle b) {
        // The trace marker is written before super.onCreate so a crash during creation can still
        // be located.
        Crash.trace("M0-main-begin");
        super.onCreate(b);

        // 绑定检查不通过就去锁屏页
        String bindWhy = Bind.reason(this);
        // On a failed bind check the activity hands the reason to LockActivity and finishes before
        // any view or handler exists; onDestroy still runs, and removeSplash tolerates the null
        // handler.
        if (bindWhy != null) {
            Intent i = new Intent(this, LockActivity.class);
            i.putExtra("reason", bindWhy);
            startActivity(i);
            finish();
            return;
        }
        uid = User.uid(this);
        AdStats.init(this);   // 初始化广告统计

        // Padding values here are raw pixels, not dp.
        int pad = 48;
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        box.setPadding(pad, pad + 32, pad, pad);

        TextView title = new TextView(this);
        title.setText("智乐秘境（金币盒子）  coin-0.3.79");
        title.setTextSize(26);
        title.setGravity(Gravity.CENTER);
        box.addView(title);

        tvCoin = new TextView(this);
        tvCoin.setTextSize(48);
        tvCoin.setGravity(Gravity.CENTER);
        box.addView(tvCoin);

        tvUnit = new TextView(this);
        tvUnit.setText("当前金币");
        tvUnit.setTextSize(14);
        tvUnit.setGravity(Gravity.CENTER);
        box.addView(tvUnit);

        View gap = new View(this);
        // Fixed 40 px spacer between the coin text and the button grid.
        box.addView(gap, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 40));

        // 广告按钮：一排最多 4 个，按后台按钮配置生成
        btnBox = new LinearLayout(this);
        btnBox.setOrientation(LinearLayout.VERTICAL);
        btnBox.setGravity(Gravity.CENTER_HORIZONTAL);
        box.addView(btnBox, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // 信息流/横幅放在按钮下面：单列竖向，可滚动
        ScrollView adScroll = new ScrollView(this);
        // Fill-viewport makes the ad column at least as tall as the visible scroll area even when
        // it holds no ads.
        adScroll.setFillViewport(true);
        adColumn = new LinearLayout(this);
        adColumn.setOrientation(LinearLayout.VERTICAL);
        adColumn.setPadding(0, 8, 0, 8);
        adScroll.addView(adColumn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Weight 1 gives the scroll area all leftover height, which pins the status and debug
        // lines to the bottom of the screen.
        box.addView(adScroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));

        tvState = new TextView(this);
        tvState.setTextSize(13);
        tvState.setGravity(Gravity.CENTER);
        tvState.setPadding(0, 24, 0, 8);
        // 广告状态固定在最底部
        box.addView(tvState, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(34 * getResources().getDisplayMetrics().density)));

        // 调试行：看到当前用的哪个广告平台代码位/应用ID/包名，核对后台填的对不对
        tvDebug = new TextView(this);
        tvDebug.setTextSize(11);
        tvDebug.setGravity(Gravity.CENTER);
        // Shown before the local config is loaded, then set again after AdCfg.load.
        tvDebug.setText(debugLine());
        box.addView(tvDebug, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(26 * getResources().getDisplayMetrics().density)));

        setContentView(box);

        // 诊断：布局完成后把每个子项的可见性/位置/尺寸打到日志
        box.post(new Runnable() { public void run() {
            // Diagnostic only: after the first layout pass each child's class, visibility, screen
            // y, height and text are logged.
            for (int i = 0; i < box.getChildCount(); i++) {
                android.view.View v = box.getChildAt(i);
                int[] loc = new int[2]; v.getLocationOnScreen(loc);
                android.util.Log.i("CoinUI", "child[" + i + "] " + v.getClass().getSimpleName()
                        + " vis=" + v.getVisibility() + " y=" + loc[1] + " h=" + v.getHeight()
                        + " boxH=" + box.getHeight()
                        + " text=" + (v instanceof TextView ? ((TextView) v).getText() : ""));
            }
        }});

        // 读本地广告配置
        AdCfg.load(this);

        // The handler must exist before bootAds, because addAdBlock posts its delayed mount and
        // hide checks through it.
        ui = new Handler(getMainLooper());
        // 按配置造按钮
        buildButtons();
        tvDebug.setText(debugLine());
        refreshCoin();
        // Ads are started only after consent has been stored; otherwise the consent dialog starts
        // them.
        if (User.agreed(this)) bootAds();
        else askPrivacy();
    }

    // 调试行内容：上次崩溃 + 当前用的广告配置（appId / 激励代码位 / 开屏代码位 / 包名）
    private String debugLine() {
        // A recorded crash takes priority: its first line, plus the trimmed second line after "@"
        // when there is one.
        String last = Crash.last(this);
        if (!last.isEmpty()) {
            String[] ln = last.split("\n");
            return "上次崩溃：" + ln[0] + (ln.length > 1 ? " @ " + ln[1].trim() : "");
        }
        StringBuilder sb = new StringBuilder(AdCfg.summary());
        // Direct mode lists app id and reward and splash positions for every configured network;
        // the other mode shows only the "gromore" values.
        if (AdCfg.isDirect()) {
            java.util.List<String> a = AdCfg.adns();
            for (int i = 0; i < a.size(); i++) {
                String adn = a.get(i);
                sb.append("\n").append(AdCfg.nameOf(adn)).append(" appId ").append(AdCfg.appId(adn));
                sb.append(" / 激励 ").append(AdCfg.pos(adn, "reward"));
                sb.append(" / 开屏 ").append(AdCfg.pos(adn, "splash"));
            }
        } else {
            sb.append("\nappId ").append(AdCfg.appId("gromore"));
            sb.append(" / 激励 ").append(AdCfg.gromorePos("reward"));
            sb.append(" / 开屏 ").append(AdCfg.gromorePos("splash"));
        }
        // The package name is appended so it can be checked against the back-end entry.
        sb.append(" / 包名 ").append(getPackageName());
        return sb.toString();
    }

    /**
     * Non-cancelable dialog: agreeing stores consent and starts ads, declining finishes the
     * activity, so the screen cannot be used without an answer.
     */
    private void askPrivacy() {
        say("还没同意隐私政策，广告没启动");
        new AlertDialog.Builder(this)
            .setTitle("隐私政策")
            .setMessage("本应用会接入第三方广告 SDK 用于展示广告。\n\n在你同意之前，我们不会初始化任何广告服务、不会采集任何信息。\n\n点击「同意并继续」即表示你已阅读并同意隐私政策。")
            .setCancelable(false)
            .setPositiveButton("同意并继续", new android.content.DialogInterface.OnClickListener() {
                public void onClick(android.content.DialogInterface d, int w) {
                    User.setAgreed(MainActivity.this);
                    bootAds();
                }
            })
            .setNegativeButton("退出", new android.content.DialogInterface.OnClickListener() {
                public void onClick(android.content.DialogInterface d, int w) { finish(); }
            })
            .show();
    }

    /**
     * Config fetch and ad init run in parallel; whichever finishes second triggers the mount, and
     * the signature check in mountAllPlacements prevents a double remount.
     */
    private void bootAds() {
        // 拉后台配置，到了就刷新调试行和按钮，广告可用时挂广告位
        AdCfg.fetch(this, new Runnable() { public void run() {
            tvDebug.setText(debugLine());
            buildButtons();
            if (AdsHub.usable()) mountAllPlacements();
        }});
        AdsHub.init(this, true);
        say("广告服务启动中…");
        waitReady(0);
    }

    /**
     * Polls readiness once a second: retry runs 0 to 12, so up to 13 checks (about 13 s) before
     * giving up, and an init error stops the polling at once.
     */
    private void waitReady(final int retry) {
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                if (AdsHub.usable()) preload();
                else {
                    String err = AdsHub.initError();
                    if (err != null && !err.isEmpty()) say(err);
                    else if (retry < 12) waitReady(retry + 1);
                    else say("广告服务没起来，点上面按钮可以重试");
                }
            }
        }, 1000);
    }

    /**
     * Every status message overwrites the previous one; there is a single status line.
     */
    private void say(String s) { tvState.setText(s); }

    /**
     * Rounds to the nearest pixel; e.g. density 2.75 and v 4 gives 11.5, truncated to 11.
     */
    private int dp(int v) { return (int)(v * getResources().getDisplayMetrics().density + 0.5f); }

    // 按后台按钮配置造按钮：只摆开着的入口
    private void buildButtons() {
        // Guards calls made before onCreate has built the layout.
        if (btnBox == null) return;
        btnBox.removeAllViews();
        // Reset because the old reward button is gone; it is set again only if a reward entry is
        // still enabled.
        btnRewardView = null;
        java.util.ArrayList<AdCfg.Btn> on = new java.util.ArrayList<AdCfg.Btn>();
        for (AdCfg.Btn b : AdCfg.buttons()) if (b.on) on.add(b);
        if (on.isEmpty()) {
            TextView none = new TextView(this);
            none.setText("（后台没开任何广告入口）"); none.setTextSize(12);
            btnBox.addView(none);
            return;
        }
        // 分行：每行最多 BTN_PER_ROW 个，按总数平摊到各行
        int rows = (on.size() + BTN_PER_ROW - 1) / BTN_PER_ROW;
        int cols = (on.size() + rows - 1) / rows;
        LinearLayout row = null;
        int n = 0;
        for (final AdCfg.Btn b : on) {
            // A new row starts for the first button and whenever the current row already holds
            // cols buttons.
            if (row == null || n >= cols) {
                row = new LinearLayout(this);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_HORIZONTAL);
                // With the weight sum fixed at cols, a short last row keeps the same button width
                // and is centered instead of stretched.
                row.setWeightSum(cols);   // 按列数均分这一排的宽度
                btnBox.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                n = 0;
            }
            Button x = new Button(this);
            x.setText(b.label());
            x.setSingleLine(true);
            // Minimum widths are cleared so four single-line buttons can share one row on narrow
            // screens.
            x.setMinWidth(0); x.setMinimumWidth(0);
            x.setPadding(dp(4), x.getPaddingTop(), dp(4), x.getPaddingBottom());
            x.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) { onAdButton(b.kind); }
            });
            LinearLayout.LayoutParams lp =
                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);   // width=0 的权重列
            lp.setMargins(dp(3), dp(6), dp(3), 0);
            row.addView(x, lp);
            n++;
            // Remembered so onReady can enable it once a video is loaded.
            if ("reward".equals(b.kind)) btnRewardView = x;   // 激励按钮就绪后要开启
        }
    }

    // 按钮点击：广告服务没起来先启动，否则按广告形态分发
    private void onAdButton(final String kind) {
        android.util.Log.i("CoinUI", "按钮点击 kind=" + kind + " usable=" + AdsHub.usable() + " ready=" + AdsHub.ready(AdsHub.Kind.FULL));
        // If ads are not up yet the tap only restarts init and polling; the requested action is
        // not replayed afterwards.
        if (!AdsHub.usable()) {
            say("广告服务启动中…");
            AdsHub.init(this, true);
            waitReady(0);
            return;
        }
        // Kinds come from the button config as strings; an unknown one only produces a status
        // message.
        if ("reward".equals(kind)) { onWatchClick(); }
        else if ("full".equals(kind)) { onFullClick(); }
        else if ("splash".equals(kind)) { onSplashClick(); }
        else if ("banner".equals(kind)) { onManualMount(false); }
        else if ("feed".equals(kind)) { onManualMount(true); }
        else if ("draw".equals(kind)) { onDrawClick(); }
        else say("不认识的广告形态：" + kind);
    }

    // 插全屏：就绪就播，没好先拉
    private void onFullClick() {
        android.util.Log.i("CoinUI", "onFullClick ready=" + AdsHub.ready(AdsHub.Kind.FULL) + " 来源=" + AdsHub.lastAdn());
        // Full screen ads are shown only on a tap; when none is ready this tap loads one, and
        // onReady asks for another tap.
        if (AdsHub.ready(AdsHub.Kind.FULL)) { AdsHub.showFull(this, cb); say("插全屏展示中…"); }
        else { say("正在拉取插全屏…"); AdsHub.loadFull(this, cb); }
    }

    private void onSplashClick() {
        // Only one splash overlay may exist at a time.
        if (splashOverlay != null) { say("开屏正在展示，等它自己关"); return; }
        FrameLayout ov = new FrameLayout(this);
        ov.setBackgroundColor(0xFFFFFFFF);   // 全屏白底
        FrameLayout inner = new FrameLayout(this);
        ov.addView(inner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        Button close = new Button(this);
        close.setText("关闭");
        FrameLayout.LayoutParams cl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
        cl.setMargins(12, 12, 12, 12);
        ov.addView(close, cl);
        close.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { removeSplash(); } });
        ViewGroup decor = (ViewGroup) getWindow().getDecorView();
        // Added to the decor view rather than the content view, so the overlay covers the whole
        // window above the normal layout.
        decor.addView(ov, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        splashOverlay = ov; splashInner = inner;
        android.util.DisplayMetrics dm = getResources().getDisplayMetrics();
        // The splash is requested at the full screen size in pixels.
        AdsHub.loadSplash(this, inner, dm.widthPixels, dm.heightPixels, cb);
        say("正在拉开屏…");
    }

    /**
     * Safe to call repeatedly: it cancels the timer, detaches the overlay if present and clears
     * both references so a late ready event shows nothing.
     */
    private void removeSplash() {
        if (ui != null) ui.removeCallbacks(closeSplash);
        if (splashOverlay != null) {
            try { ((ViewGroup) getWindow().getDecorView()).removeView(splashOverlay); }
            catch (Throwable t) { android.util.Log.w("CoinUI", "移除开屏覆盖层失败 " + t); }
        }
        splashOverlay = null; splashInner = null;
    }

    // Draw 按钮走信息流挂载
    private void onDrawClick() { onManualMount(true); say("正在拉 Draw（信息流）…"); }

    private void removeDraw() {
        if (drawOverlay != null) {
            try { ((ViewGroup) getWindow().getDecorView()).removeView(drawOverlay); }
            catch (Throwable t) { android.util.Log.w("CoinUI", "移除 Draw 覆盖层失败 " + t); }
        }
        // The Draw ad is dropped whether or not an overlay existed.
        AdsHub.drop(AdsHub.Kind.DRAW);   // 销毁 Draw 广告
        drawOverlay = null; drawInner = null;
    }

    // 手动挂信息流/横幅：没有广告块就先整体挂一遍，再让轮换马上换一家
    private void onManualMount(boolean feed) {
        // kind is the config key, what is the display word used in messages.
        String kind = feed ? "feed" : "banner";
        String what = feed ? "信息流" : "横幅";
        FrameLayout box = feed ? boxFeed : boxBanner;
        LinearLayout blk = feed ? blkFeed : blkBanner;
        // If the slot is missing the column is rebuilt; mountAllPlacements returns early when the
        // signature is unchanged and the column is not empty, so the slot can still be null
        // afterwards.
        if (box == null || blk == null) { mountAllPlacements(); box = feed ? boxFeed : boxBanner; blk = feed ? blkFeed : blkBanner; }
        if (box == null || blk == null) { say("后台没配" + what + "代码位"); return; }
        // Reveals the block in case the 25 second empty check hid it.
        blk.setVisibility(View.VISIBLE);
        // 直连模式用后台按钮指定的平台，否则走 gromore；指定的平台没配这个位就不指定
        String pin = AdCfg.isDirect() ? AdCfg.btnAdn(kind) : "gromore";
        // A pinned network without a position for this kind, or one that does not support it, is
        // replaced by an empty pin, which means plain rotation.
        if (pin != null && !pin.isEmpty()) { String pv = AdCfg.pos(pin, kind); if (pv == null || pv.isEmpty() || !AdCfg.supports(pin, kind)) pin = ""; }
        if (Direct.rotateCandidates(kind, pin).isEmpty()) { say("后台没配" + what + "代码位"); return; }
        // Automatic and manual mounts share the "auto" rotation pointer, so each tap moves to the
        // next network.
        Direct.advanceRotate("auto", feed);   // 自动和手动共用轮换指针，点一下就往下一家
        // Remounts the slot with the same width, 50 dp height and refresh interval used by the
        // automatic mount.
        AdsHub.mountRotating(this, feed, box, screenWidthDp(), 50f, feed ? REFRESH_FEED_MS : REFRESH_BANNER_MS, "auto", pin);
        say(what + "：马上换一家试试");
    }

    /**
     * Ready videos play immediately; otherwise the tap is remembered in pendingReward and played
     * from onReady.
     */
    private void onWatchClick() {
        if (AdsHub.ready(AdsHub.Kind.REWARD)) {
            AdsHub.showReward(this, cb);
        } else {
            pendingReward = true;
            say("正在拉取激励视频…");
            if (AdsHub.usable()) AdsHub.loadReward(this, uid, cb);
            else { AdsHub.init(this, true); waitReady(0); }
        }
    }

    // 广告位配置签名：信息流/横幅代码位、按钮指定的平台或模式变了就重挂
    private String placementsSig() {
        // Produces text like "adn=feedPos/bannerPos;" per network followed by
        // "feedPin~bannerPin~mode"; any change in these values forces a remount.
        StringBuilder sb = new StringBuilder();
        for (String a : AdCfg.adns()) sb.append(a).append('=').append(AdCfg.pos(a, "feed")).append('/').append(AdCfg.pos(a, "banner")).append(';');
        sb.append(AdCfg.btnAdn("feed")).append('~').append(AdCfg.btnAdn("banner")).append('~').append(AdCfg.mode());
        return sb.toString();
    }

    /**
     * Runs once ads are usable: one rewarded video is preloaded and both slots are mounted.
     */
    private void preload() {
        // 预拉激励视频，并挂好信息流/横幅
        AdsHub.loadReward(this, uid, cb);
        mountAllPlacements();
    }

    // 信息流/横幅都挂在页面的广告列里
    private void mountAllPlacements() {
        String sig = placementsSig();
        // Same config and a non-empty column means the current ads stay, which avoids flicker.
        if (sig.equals(mountedSig) && adColumn.getChildCount() > 0) return;   // 位没变且已挂着，不重挂省得闪烁
        mountedSig = sig;
        // Running mounts are cancelled before their containers are removed from the column.
        AdsHub.cancelMounts();
        adColumn.removeAllViews();
        // 广告列重建后旧的块和容器都失效了
        blkFeed = null; blkBanner = null; boxFeed = null; boxBanner = null;
        if (AdCfg.isDirect()) {
            // 后台指定的平台接了这个形式就用它，否则按平台顺序轮换
            String pinFeed = AdCfg.btnAdn("feed"), pinBanner = AdCfg.btnAdn("banner");
            // In direct mode the banner block is added before the feed block, so it sits above it;
            // the other mode adds feed first.
            if (!pinBanner.isEmpty() && AdCfg.supports(pinBanner, "banner")) addAdBlock(pinBanner, false);
            else { if (!pinBanner.isEmpty()) android.util.Log.w("Ads", "后台把横幅指定给了 " + AdCfg.nameOf(pinBanner) + "，但这家没接横幅，改按平台顺序轮换"); addAdBlock(null, false); }
            if (!pinFeed.isEmpty() && AdCfg.supports(pinFeed, "feed")) addAdBlock(pinFeed, true);
            else { if (!pinFeed.isEmpty()) android.util.Log.w("Ads", "后台把信息流指定给了 " + AdCfg.nameOf(pinFeed) + "，但这家没接信息流，改按平台顺序轮换"); addAdBlock(null, true); }
        } else {
            // Outside direct mode both slots are pinned to the "gromore" key.
            addAdBlock("gromore", true);   // 信息流
            addAdBlock("gromore", false);  // 横幅
        }
    }

    // 一个广告位块：标签 + 广告容器。adn 非空=指定首选平台，空=自动轮换
    private boolean addAdBlock(String adn, boolean feed) {
        String apos = feed ? "feed" : "banner";
        // With no network offering a position for this kind, nothing is added and false is
        // returned.
        if (Direct.rotateCandidates(apos, adn).isEmpty()) { android.util.Log.i("Ads", (feed ? "信息流" : "横幅") + "：后台没有任何一家配了这个形式的码位，不挂"); return false; }
        LinearLayout block = new LinearLayout(this);
        block.setOrientation(LinearLayout.VERTICAL);
        final TextView lbl = new TextView(this);
        lbl.setText(adn == null || adn.isEmpty() ? "广告（自动轮换）"
                : AdCfg.nameOf(adn) + " 广告");
        lbl.setTextSize(11); lbl.setAlpha(0.55f);
        lbl.setPadding(0, 4, 0, 2);
        block.addView(lbl);
        // Each slot gets its own container, so the rotation of one never touches the other.
        final FrameLayout box = new FrameLayout(this);   // 每个广告位一个独立容器
        if (feed) {
            block.addView(box, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        } else {
            block.addView(box, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // The banner container reserves about 50 dp so the layout does not jump when the first
            // banner arrives.
            box.setMinimumHeight((int)(50 * getResources().getDisplayMetrics().density));
        }
        adColumn.addView(block);
        // An empty or null adn means rotation across networks; otherwise adn is the preferred
        // network with fallback.
        final boolean rotating = (adn == null || adn.isEmpty());
        // Stored so onManualMount can find this slot again.
        if (feed) { blkFeed = block; boxFeed = box; } else { blkBanner = block; boxBanner = box; }
        // 容器里挂上素材时重新显示块，并按容器 tag 更新标签上的平台名
        box.setOnHierarchyChangeListener(new android.view.ViewGroup.OnHierarchyChangeListener() {
            // Reshows a block hidden by the empty check once rotation fills it, and relabels it
            // from the container's tag when the tag is a non-empty network key.
            @Override public void onChildViewAdded(android.view.View parent, android.view.View child) {
                if (block.getVisibility() != View.VISIBLE) { block.setVisibility(View.VISIBLE); android.util.Log.i("Ads", "自动位有素材了，重新显示"); }
                Object t = box.getTag();
                if (t instanceof String && !((String)t).isEmpty()) {
                    String now = AdCfg.nameOf((String)t) + " 广告";
                    if (!now.contentEquals(lbl.getText())) lbl.setText(now);
                }
            }
            @Override public void onChildViewRemoved(android.view.View parent, android.view.View child) {}
        });
        // 开始轮换挂载；25 秒后容器还是空的就先收起这块
        Runnable boot = new Runnable() { public void run() {
            // The boot can run after a delay, so it stops if the activity is already finishing or
            // destroyed.
            if (MainActivity.this.isFinishing() || MainActivity.this.isDestroyed()) return;   // 页面已退出就不挂
            android.util.Log.i("Ads", "挂" + (feed ? "信息流" : "横幅") + (rotating ? "位（跟随平台顺序，轮换）" : "位（指定首选 " + AdCfg.nameOf(adn) + "，没量往后兜底）"));
            AdsHub.mountRotating(MainActivity.this, feed, box, screenWidthDp(), 50f, feed ? REFRESH_FEED_MS : REFRESH_BANNER_MS, "auto", adn);
            // Hiding the block does not stop the rotation; a later ad triggers the listener above
            // and shows it again.
            ui.postDelayed(new Runnable() { public void run() {
                if (box.getChildCount() > 0) return;
                block.setVisibility(View.GONE);
                android.util.Log.i("Ads", "自动位 " + (rotating ? "（轮换）" : AdCfg.nameOf(adn)) + " 25 秒无素材（child=0），先收起这块");
            }}, 25000);
        }};
        if (feed) {
            // 信息流延后 10~20 秒再拉
            long delay = (long)(Math.random() * 10000) + 10000;
            android.util.Log.i("Ads", "信息流块" + (rotating ? "（轮换）" : AdCfg.nameOf(adn)) + " 排队 " + (delay/1000) + " 秒后再拉");
            ui.postDelayed(boot, delay);
        } else boot.run();
        return true;
    }

    // 屏幕宽度（dp）
    private float screenWidthDp() {
        // Pixel width divided by density, used as the ad width in dp.
        return getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().density;
    }

    /**
     * Shows the local value at once, then replaces it with the larger of local and server once the
     * balance arrives.
     */
    private void refreshCoin() {
        // 本机账和服务端账取大的显示
        final long local = Coin.get(this);
        tvCoin.setText(String.valueOf(local));
        Api.balance(uid, new Api.BalanceCb() {
            public void onBalance(long balance, long lifetime, int times) {
                // Also records the view count that onReward uses as its baseline.
                seenTimes = times;
                long show = Math.max(local, balance);
                tvCoin.setText(String.valueOf(show));
                String line = "服务端 " + balance + " · 累计赚 " + lifetime + " · 看过 " + times + " 次";
                // Example: local 120 and server 100 shows 120 with "本机多 20" marking coins not yet
                // credited on the server.
                if (show > balance) line += " · 本机多 " + (show - balance) + "（待入账）";
                tvUnit.setText(line);
            }
            // On failure the number stays at the local value and the label says so.
            public void onFail(String err) { tvUnit.setText("当前金币（本机，服务端没连上）"); }
        });
    }

    /**
     * Rereading the balance on return picks up coins credited while an ad activity was in front.
     */
    @Override protected void onResume() { super.onResume(); Direct.onBoxFront(); refreshCoin(); }
    @Override protected void onPause() { Direct.onBoxBack(); super.onPause(); }
    /**
     * Cancels mounts and removes any splash overlay so no posted work keeps driving views of a
     * dead activity.
     */
    @Override protected void onDestroy() { AdsHub.cancelMounts(); removeSplash(); super.onDestroy(); }
}
