package com.ralbenor.smartmusicplayer;

import static org.junit.Assert.assertNotNull;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        SmartMainActivity a = Robolectric.buildActivity(SmartMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Toolbar t = a.findViewById(R.id.my_toolbar);
        assertNotNull(t);
        System.out.println("TITLE=" + t.getTitle());
    }
}
