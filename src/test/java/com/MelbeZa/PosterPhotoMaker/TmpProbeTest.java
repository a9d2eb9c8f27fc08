package com.MelbeZa.PosterPhotoMaker;

import android.app.Activity;
import com.MelbeZa.PosterPhotoMaker.Application.MyApplication;
import com.MelbeZa.PosterPhotoMaker.testutil.AppTest;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowChoreographer;
import static org.robolectric.Shadows.shadowOf;

public class TmpProbeTest extends AppTest {
    @Test
    public void probe() throws Exception {
        Activity home = launch().get();
        System.out.println("PROBE app=" + MyApplication.Get() + " same=" + (MyApplication.Get() == app()));
        home.findViewById(R.id.rl_Settings).performClick();
        System.out.println("PROBE logs1=" + ShadowLog.getLogsForTag("_home_activity_").size());
        idle();
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("_home_activity_")) System.out.println("PROBE " + i.msg);
        System.out.println("PROBE next=" + shadowOf(home).getNextStartedActivity());
        System.out.println("PROBE looper idle=" + shadowOf(android.os.Looper.getMainLooper()).isIdle() + " next=" + shadowOf(android.os.Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
