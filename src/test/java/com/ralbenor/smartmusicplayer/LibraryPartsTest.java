/*
 * Exercises three separate parts on the copied music screen: the album header's round image with
 * the album's option sheet, the music job service's start, and the SDK's moving aside of
 * restricted event parameters. The album test opens the albums tab, waits for a stored album's row
 * and taps it before reading the header. The parameter test gives the SDK its settings before the
 * first restrictParams call and enables the manager only halfway through, so the same map is
 * checked with the manager off and on.
 */
package com.ralbenor.smartmusicplayer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.facebook.FacebookSdk;
import com.facebook.internal.FetchedAppSettingsManager;
import com.google.android.material.tabs.TabLayout;
import com.ralbenor.smartmusicplayer.firebasemsg.MusicJobService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

import unnamed.RestrictiveParamsManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The job service, the SDK's restrictive parameters, the round header image and the track options in an album. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryPartsTest extends CopiedMusicScreen {

    @Test
    public void albumHeaderImageIsCircleCropped() throws Exception {
        launch(false);
        ((TabLayout) act.findViewById(R.id.tab_layout)).getTabAt(2).select();
        String album = store("album", "title", "Morning Light");
        phone.waitFor(() -> row(album) != null, 5000);
        tap(row(album));
        assertTrue(phone.waitFor(() -> act.findViewById(R.id.img_header_track) != null
                && ((ImageView) act.findViewById(R.id.img_header_track)).getDrawable() instanceof BitmapDrawable, 5000));
        Bitmap b = ((BitmapDrawable) ((ImageView) act.findViewById(R.id.img_header_track)).getDrawable()).getBitmap();
        int w = b.getWidth();
        assertEquals(w, b.getHeight());
        // The header bitmap must be square. Alpha is the top byte of the ARGB pixel, taken by >>>
        // 24: it must be 0 near two corners and 255 at the centre and near the middle of the top
        // edge. For w = 100, (1, 1) lies about 69 px from the centre (50, 50), beyond the radius
        // of 50, while (50, 2) lies 48 px away, inside it.
        assertEquals(0, b.getPixel(1, 1) >>> 24);
        assertEquals(0, b.getPixel(w - 2, w - 2) >>> 24);
        assertEquals(0xff, b.getPixel(w / 2, w / 2) >>> 24);
        assertEquals(0xff, b.getPixel(w / 2, 2) >>> 24);
        // The sheet for a track inside the album must offer its artist but not going to the album
        // it is opened from.
        option("Morning Light", null);
        assertTrue(dialogTexts().contains("Go to artist"));
        assertFalse(dialogTexts().contains("Go to album"));
    }

    @Test
    public void jobEndsAtOnce() {
        // Started with flags 0, start id 1 and a tag extra; the shadow must report that the
        // service stopped itself after this one command.
        MusicJobService job = Robolectric.buildService(MusicJobService.class, new Intent().putExtra("tag", "sync")).create().startCommand(0, 1).get();
        assertTrue(shadowOf(job).isStoppedBySelf());
    }

    @Test
    public void restrictedParamsMoveAside() throws Exception {
        // Switched off through reflection so that the first restrictParams call below runs with
        // the manager disabled, before enable() turns it on.
        ReflectionHelpers.setStaticField(RestrictiveParamsManager.class, "enabled", false);
        JSONObject rules = new JSONObject("{\"fb_mobile_purchase\":{\"restrictive_param\":{\"email\":\"1\"}}}");
        // Rules for fb_mobile_purchase that name email as restricted, given to the settings
        // manager under the same application id the SDK receives below.
        FetchedAppSettingsManager.INSTANCE.parseAppSettingsFromJSON("1234567890",
                new JSONObject().put("restrictive_data_filter_params", rules.toString()));
        // A no-op executor, so work the SDK posts while initialising never runs in the test.
        FacebookSdk.setExecutor(r -> { });
        FacebookSdk.setApplicationId("1234567890");
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        Map<String, String> params = new HashMap<>();
        params.put("email", "a@b.example");
        params.put("value", "5");
        RestrictiveParamsManager.restrictParams(params, "fb_mobile_purchase");
        // While disabled, nothing is removed or added.
        assertEquals(2, params.size());
        RestrictiveParamsManager.enable();
        // An event with no rules keeps every parameter.
        RestrictiveParamsManager.restrictParams(params, "fb_mobile_add_to_cart");
        assertEquals("a@b.example", params.get("email"));
        // An event with rules moves email out of the map and records it under _restrictedParams as
        // JSON, while value stays.
        RestrictiveParamsManager.restrictParams(params, "fb_mobile_purchase");
        assertEquals("5", params.get("value"));
        assertNull(params.get("email"));
        assertEquals("{\"email\":\"1\"}", params.get("_restrictedParams"));
    }
}
