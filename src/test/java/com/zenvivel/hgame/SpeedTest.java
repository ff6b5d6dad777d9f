/*
 * Drives the speed library inside MainActivity under Robolectric, against a fresh server per test
 * whose speed/config switches decide whether the floating icon appears. Each test goes through
 * start(), which launches the activity, waits for AiShouYou to hold the config and then pauses and
 * resumes it, so that AiShouYou.mCacheDialog holds the icon. openMenu() taps that icon and takes
 * the newest dialog as the menu. AiShouYou keeps its state in static fields that outlive a test,
 * so setUp resets them and tearDown closes the icon before the game exits and the server stops.
 */
package com.zenvivel.hgame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import abcdefg.abcdefg.abcdefg.hijkl.StateHolder;

import android.app.Dialog;
import android.graphics.drawable.*;
import android.os.Looper;
import android.view.*;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.yyjia.stub.PlatformServer;
import com.obrevex.speedlib.AiShouYou;
import com.obrevex.speedlib.style.CustomDialogUIInterface;
import com.obrevex.speedlib.view.DebugDialog;
import com.obrevex.speedlib.view.SpeedFloatingMenu;

import java.lang.reflect.Method;
import java.util.function.Predicate;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SpeedTest {
    /**
     * A new server for each test, started in setUp. The unreachable-config test replaces it
     * midway, and tearDown stops whichever one is current.
     */
    private PlatformServer server;
    /**
     * Set by start() so that tearDown can end the game it belongs to; TestHost.finish skips the
     * exit when it is null.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestHost.startServer();
        // These fields are static, so a bean left by an earlier test would let start() stop
        // waiting at once. The tests also assume level 1 and playing at the start.
        AiShouYou.setSpeedBean(null);
        AiShouYou.setDialogCustomUI(null);
        AiShouYou.mCacheDialog = null;
        AiShouYou.mSpeed = 1;
        AiShouYou.mIsPlaying = true;
    }

    @After
    public void tearDown() {
        // mCacheDialog is static and is cleared only by the next setUp, so a still-showing icon is
        // closed here before the game exits.
        if (AiShouYou.mCacheDialog != null) {
            AiShouYou.mCacheDialog.dismiss();
        }
        TestHost.finish(server, main);
    }

    /** MainActivity started, its speed config read, then back in front: the icon (or null). */
    private Dialog start() throws Exception {
        ActivityController<MainActivity> c = TestHost.startMain();
        main = c.get();
        // setUp cleared the bean, so this waits for the config fetched for this activity;
        // waitUntil fails the test after ten seconds of real time.
        TestHost.waitUntil("speed config", () -> AiShouYou.getSpeedBean() != null);
        // This second resume runs with the config already loaded. mCacheDialog is then the icon,
        // or null when every switch is off, as configAllOffOrUnreachableShowsNoIcon expects.
        c.pause().resume();
        return AiShouYou.mCacheDialog;
    }

    private static ViewGroup iconLayout(Dialog icon) {
        // The first child of the dialog's content frame is the layout the icon set as its content;
        // its first child is the ImageView that the drag test checks.
        return (ViewGroup) ((ViewGroup) icon.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time and event time are both 0, so an event pair sent this way has no duration
        // between DOWN and UP.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private Dialog openMenu() throws Exception {
        ViewGroup layout = iconLayout(start());
        // A DOWN and an UP at the same point with no MOVE between them is a tap. The drag test
        // shows that a MOVE in between keeps the menu shut.
        touch(layout, MotionEvent.ACTION_DOWN, 5, 400);
        touch(layout, MotionEvent.ACTION_UP, 5, 400);
        // The menu is taken as the most recently shown dialog, so no other dialog may appear
        // between the tap and this call.
        return ShadowDialog.getLatestDialog();
    }

    private static View find(View v, Predicate<View> p) {
        // Depth-first and pre-order: a group matching p is returned before its children are
        // searched, and the first match in child order wins; null when nothing matches.
        if (p.test(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), p);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    private static TextView text(Dialog d, String s) {
        // Matches with contains, so "X1" would also match a text such as "X12"; the tests pair
        // these lookups with an assertion on mSpeed.
        return (TextView) find(d.getWindow().getDecorView(),
                v -> v instanceof TextView && ((TextView) v).getText().toString().contains(s));
    }

    /** The factor the menu hands to aiShouYouSpeed for a level. */
    private float factor(int level) throws Exception {
        // getRealSpeed is private, so it is reached by reflection on a new menu built for main,
        // which must already be set. The asserted values fit 1 + (level − 1) × step: with a step
        // of 0.5, level 5 gives 1 + 4 × 0.5 = 3 and level 20 gives 10.5; with the custom step of
        // 2, level 3 gives 5.
        Method m = SpeedFloatingMenu.class.getDeclaredMethod("getRealSpeed", int.class);
        m.setAccessible(true);
        return (float) m.invoke(new SpeedFloatingMenu(main, null), level);
    }

    @Test
    public void configWithASwitchOnLoadsTheHookAndShowsTheIcon() throws Exception {
        // The order is engine, dayTime, clockTime, so only dayTime is on.
        server.setSpeedSwitches(false, true, false);
        Dialog icon = start();
        assertTrue(AiShouYou.getSpeedBean().isDayTimeOpen());
        assertFalse(AiShouYou.getSpeedBean().isEngineOpen() || AiShouYou.getSpeedBean().isClockTimeOpen());
        AiShouYou.aiShouYouSpeed(1f); // UnsatisfiedLinkError unless the hook's libraries were loaded
        assertTrue(icon.isShowing());
    }

    @Test
    public void configAllOffOrUnreachableShowsNoIcon() throws Exception {
        server.setSpeedSwitches(false, false, false);
        // With all three switches off the config still arrives, so start() returns, but no icon is
        // made.
        assertNull(start());
        assertFalse(AiShouYou.getSpeedBean().isEngineOpen());

        // The second half needs a fresh server and activity. Finishing here and reassigning both
        // fields leaves tearDown working on the new pair.
        TestHost.finish(server, main);
        server = TestHost.startServer();
        // This is set after startServer, which points the property at the live server. The next
        // setUp calls startServer again and so points the property back.
        System.setProperty("speed.config.url", "http://127.0.0.1:9/speed/config");
        AiShouYou.setSpeedBean(null);
        ActivityController<MainActivity> c = TestHost.startMain();
        main = c.get();
        // No bean ever arrives, so the wait is a fixed 1.5 s of real time with the looper run
        // meanwhile, well under waitUntil's ten-second limit.
        long until = System.currentTimeMillis() + 1500;
        TestHost.waitUntil("request failed", () -> System.currentTimeMillis() > until);
        c.pause().resume();
        assertNull(AiShouYou.getSpeedBean());
        assertNull(AiShouYou.mCacheDialog);
    }

    @Test
    public void iconAtLeftEdgeDragsAndTapOpensMenuWhoseCloseBringsItBack() throws Exception {
        Dialog icon = start();
        WindowManager.LayoutParams lp = icon.getWindow().getAttributes();
        assertEquals(Gravity.TOP | Gravity.LEFT, lp.gravity);
        assertEquals(0, lp.x);
        assertEquals(350, lp.y);
        ViewGroup layout = iconLayout(icon);
        assertNotNull(((BitmapDrawable) ((ImageView) layout.getChildAt(0)).getDrawable()).getBitmap());

        touch(layout, MotionEvent.ACTION_DOWN, 5, 400);
        touch(layout, MotionEvent.ACTION_MOVE, 500, 800);
        touch(layout, MotionEvent.ACTION_UP, 500, 800);
        // The drop centres the icon on the finger: x = 500 − width / 2, truncated, so a width of
        // 100 would give 450.
        assertEquals((int) (500 - lp.width / 2f), icon.getWindow().getAttributes().x);
        assertEquals((int) (800 - lp.height / 2f), icon.getWindow().getAttributes().y);
        assertTrue("a drag is no tap", icon.isShowing());

        touch(layout, MotionEvent.ACTION_DOWN, 500, 800);
        touch(layout, MotionEvent.ACTION_UP, 500, 800);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing() && text(menu, "加速") != null);
        assertFalse(icon.isShowing());
        menu.dismiss();
        // The icon is shown again only once the main looper runs, so the looper is idled before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(icon.isShowing());
    }

    @Test
    public void menuStepsLevelBetween1And20AndPlayPauseSwapsImage() throws Exception {
        Dialog menu = openMenu();
        TextView up = text(menu, "加速"), down = text(menu, "减速");
        // 25 presses in each direction go past both ends; the level stops at 20 and at 1.
        for (int i = 0; i < 25; i++) {
            up.performClick();
        }
        assertEquals(20, AiShouYou.mSpeed);
        assertNotNull(text(menu, "X20"));
        for (int i = 0; i < 25; i++) {
            down.performClick();
        }
        assertEquals(1, AiShouYou.mSpeed);
        assertNotNull(text(menu, "X1"));

        // The play/pause button is found as the first ImageView in the menu that has a click
        // listener.
        View play = find(menu.getWindow().getDecorView(), v -> v instanceof ImageView && v.hasOnClickListeners());
        Drawable pause = play.getBackground();
        play.performClick();
        assertFalse(AiShouYou.mIsPlaying);
        // Pausing swaps the background. The level still moves while paused, and resuming brings
        // back the very same Drawable.
        assertNotSame(pause, play.getBackground());
        up.performClick();
        assertEquals(2, AiShouYou.mSpeed);
        play.performClick();
        assertTrue(AiShouYou.mIsPlaying);
        assertSame(pause, play.getBackground());

        assertEquals(1f, factor(1), 0f);
        assertEquals(3f, factor(5), 0f);
        assertEquals(10.5f, factor(20), 0f);
    }

    @Test
    public void customUiReplacesColoursNoticeAndStep() throws Exception {
        // The custom UI is set before the menu is opened. The press and stroke colours return 0
        // and are not checked.
        AiShouYou.setDialogCustomUI(new CustomDialogUIInterface() {
            public int buttonTextColor() { return 0xff112233; }
            public int buttonPressColor() { return 0; }
            public int buttonNormalColor() { return 0xff445566; }
            public int buttonStrokeColor() { return 0; }
            public String noticeText() { return "自定义提示"; }
            public int noticeTextColor() { return 0xff778899; }
            public float stepping() { return 2f; }
        });
        Dialog menu = openMenu();
        TextView up = text(menu, "加速");
        assertEquals(0xff112233, up.getCurrentTextColor());
        // getCurrent() gives the drawable for the button's present, unpressed state, which must
        // carry the normal colour.
        assertEquals(0xff445566, ((GradientDrawable) up.getBackground().getCurrent()).getColor().getDefaultColor());
        assertEquals(0xff778899, text(menu, "自定义提示").getCurrentTextColor());
        assertEquals(5f, factor(3), 0f);
    }

    @Test
    public void longPressOpensDebugDialogWhoseRefreshShowsTheIcon() throws Exception {
        StateHolder.debugDialog = -1;
        server.setSpeedSwitches(true, false, false);
        Dialog icon = start();
        // The first icon is closed so that the refresh below has to make a new one, which
        // assertNotSame checks.
        icon.dismiss();
        AiShouYou.mSpeed = 3;
        main.findViewById(android.R.id.content).performLongClick();
        Dialog debug = ShadowDialog.getLatestDialog();
        assertTrue(debug instanceof DebugDialog && debug.isShowing());
        String state = text(debug, "engine").getText().toString();
        // The state text shows each switch as 开 or 关 and the level as X3, which is taken from
        // mSpeed as set above.
        assertTrue(state, state.contains("engine：开") && state.contains("dayTime：关") && state.contains("X3"));

        text(debug, "刷新状态").performClick();
        assertFalse(debug.isShowing());
        assertNotSame(icon, AiShouYou.mCacheDialog);
        assertTrue(AiShouYou.mCacheDialog.isShowing());
    }
}
