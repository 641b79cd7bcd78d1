package com.garlatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Display;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.garlatec.red.MainActivity;
import com.garlatec.red.SecondaryDisplayPresentation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    @Test
    public void startsTheGame() throws Exception
    {
        EngineLog.freshProcess();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertTrue(EngineLog.lines().contains("isInitialized()"));
        assertEquals("1.0.0", VuSysHelper.getInstance().getVersion());
        assertTrue(((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof FrameLayout);
        assertTrue(activity.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, new TypedValue(), true));
        // onResume reaches VuOnlineHelper: once the engine is up, a resume with no account signs out.
        VuOnlineHelper.getInstance().gameInitialize();
        controller.pause().resume();
        EngineLog.idle();
        assertTrue(EngineLog.lines().contains("onSignOut()"));
    }

    @Test
    public void communityLinksPreferTheAppThenTheWeb() throws Exception
    {
        MainActivity activity = EngineLog.start();
        VuCommunityHelper.getInstance().showFacebookPage("42", "red");
        assertEquals("fb://profile/42", shadowOf(activity).getNextStartedActivity().getDataString());

        // Only a browser is installed: the app URI fails and the web URL is started.
        shadowOf(activity.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("org.browser", "org.browser.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, filter);
        VuCommunityHelper.getInstance().showTwitterPage("red");
        assertEquals("https://twitter.com/red", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.finish();
        VuCommunityHelper.getInstance().showWebPage("https://example.com");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void systemShowsFatalErrorAndToast() throws Exception
    {
        MainActivity activity = EngineLog.start();
        VuSysHelper.getInstance().showToast("saved");
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        VuSysHelper.getInstance().handleError("disk full");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("disk full", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        EngineLog.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void gamepadInputReachesTheEngine() throws Exception
    {
        MainActivity activity = EngineLog.start();
        long now = SystemClock.uptimeMillis();
        activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 7, 0, 0, InputDevice.SOURCE_GAMEPAD));
        activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 7, 0, 0, InputDevice.SOURCE_GAMEPAD));

        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_X, 0.5f);
        coords.setAxisValue(MotionEvent.AXIS_Y, -0.25f);
        coords.setAxisValue(MotionEvent.AXIS_LTRIGGER, 1f);
        activity.dispatchGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1,
                new MotionEvent.PointerProperties[] {properties}, new MotionEvent.PointerCoords[] {coords},
                0, 0, 1f, 1f, 7, 0, InputDevice.SOURCE_JOYSTICK, 0));

        assertEquals(Arrays.asList("onMogaButtonEvent(96, 7, true)", "onMogaButtonEvent(96, 7, false)",
                "onMogaAxisEvent(7, 0.5, -0.25, 0, 0, 1, 0)"), EngineLog.lines());
        assertFalse(VuGamePadHelper.getInstance().isDeviceConnected(12345));
    }

    @Test
    public void secondDisplayGetsThePresentation() throws Exception
    {
        int id = ShadowDisplayManager.addDisplay("w1920dp-h1080dp", Display.TYPE_EXTERNAL);
        DisplayManager displays = (DisplayManager) RuntimeEnvironment.getApplication().getSystemService(DisplayManager.class);
        shadowOf(displays.getDisplay(id)).setFlags(Display.FLAG_PRESENTATION);
        EngineLog.start();

        SecondaryDisplayPresentation presentation = (SecondaryDisplayPresentation) ShadowDialog.getLatestDialog();
        assertEquals(id, presentation.getDisplay().getDisplayId());
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) ((android.view.ViewGroup) presentation.findViewById(android.R.id.content)).getChildAt(0)).getFakeSurfaceHolder();
        assertTrue(holder.getCallbacks().contains(presentation));
        holder.emitSurfaceChanged(1, 1280, 720);
        assertEquals(Arrays.asList("surfaceChanged(1, 1280, 720)"), EngineLog.lines());
    }
}
