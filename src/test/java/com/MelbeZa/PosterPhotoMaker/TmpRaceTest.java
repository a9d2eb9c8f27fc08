package com.MelbeZa.PosterPhotoMaker;

import android.os.AsyncTask;
import com.MelbeZa.PosterPhotoMaker.Service_call.ServiceCall_Asynktask;
import com.MelbeZa.PosterPhotoMaker.testutil.AppTest;
import org.junit.Test;

public class TmpRaceTest extends AppTest {
    @Test
    public void race() throws Exception {
        final StringBuilder sb = new StringBuilder();
        ServiceCall_Asynktask.ServiceResponse r = (resp, type) -> sb.append(type).append(" <- ").append(resp.substring(0, Math.min(30, resp.length()))).append('\n');
        new ServiceCall_Asynktask("1.2.3.4", "http://127.0.0.1:18101/user?", "com.MelbeZa.PosterPhotoMaker", r, "User Detail", 0, 0).execute();
        new ServiceCall_Asynktask("1.2.3.4", "http://127.0.0.1:18101/more?", "com.MelbeZa.PosterPhotoMaker", r, "More Apps", 20, 0).execute();
        Thread.sleep(3000);
        System.out.println("BEFORE IDLE: " + sb);
        idle();
        System.out.println("RACE RESULT:\n" + sb);
    }
}
