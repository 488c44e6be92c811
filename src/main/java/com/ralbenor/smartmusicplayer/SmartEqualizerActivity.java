/*
 * Lets the user switch the equalizer on or off and set each band's level on the audio session the
 * playback manager reports. onCreate creates an Equalizer on that session and loads the saved
 * settings into it with applySettings. It then builds the switch, plus one SeekBar row per band
 * from the equalizer's own band count and level range. Every user change goes to the live
 * equalizer and to prefs at once. onDestroy releases the equalizer.
 */
package com.ralbenor.smartmusicplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;

import unnamed.PlaybackManager;
import unnamed.PrefsHelper;

/**
 * Equalizer bands on the music service's audio session. The settings are kept in prefs
 * ("eq_enabled", and "eq_band_" + band with the level in millibels) and the service puts them on
 * every player it creates.
 */
public class SmartEqualizerActivity extends AppCompatActivity {

    private Equalizer equalizer;

    /**
     * Puts the saved settings on an equalizer.
     */
    public static void applySettings(Context context, Equalizer equalizer) {
        // The band count comes from the equalizer itself, so the saved keys run from eq_band_0 up
        // to one less than that count.
        for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
            equalizer.setBandLevel(band, (short) PrefsHelper.getInt(context, "eq_band_" + band));
        }
        equalizer.setEnabled(PrefsHelper.getBoolean(context, "eq_enabled"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        try {
            int audioSessionId = PlaybackManager.getInstance().getAudioSessionId();
            if (audioSessionId == 0) {
                // Nothing plays: the bands are read on a session of this screen, and the service
                // puts the saved levels on the next track.
                audioSessionId = ((AudioManager) getSystemService(AUDIO_SERVICE)).generateAudioSessionId();
            }
            // Priority 0. An effect that cannot be created throws here, and the catch turns that
            // into a toast and closes the screen.
            equalizer = new Equalizer(0, audioSessionId);
            applySettings(this, equalizer);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.info_equalizer_unavailable, Toast.LENGTH_SHORT).show();
            finish();
            // Returning here skips the view set-up, which would otherwise work on a null
            // equalizer.
            return;
        }

        SwitchCompat switchEnabled = findViewById(R.id.switch_equalizer);
        switchEnabled.setChecked(equalizer.getEnabled());
        switchEnabled.setOnCheckedChangeListener((buttonView, isChecked) -> {
            equalizer.setEnabled(isChecked);
            PrefsHelper.putBoolean(this, "eq_enabled", isChecked);
        });

        LinearLayout layoutBands = findViewById(R.id.layout_bands);
        short[] range = equalizer.getBandLevelRange();
        for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
            layoutBands.addView(createBandView(layoutBands, band, range[0], range[1]));
        }
    }

    /**
     * One row per band: its centre frequency and a SeekBar from the lowest to the highest level.
     */
    private View createBandView(LinearLayout parent, final short band, final short minLevel, short maxLevel) {
        View view = getLayoutInflater().inflate(R.layout.item_equalizer_band, parent, false);
        AppCompatTextView tvBand = view.findViewById(R.id.tv_band);
        // The centre frequency is given in milliHertz.
        int hz = equalizer.getCenterFreq(band) / 1000;
        // A centre of 60000 mHz gives 60 and uses the Hz format. A centre of 14000000 mHz gives
        // 14000 and is passed as 14.0 to the kHz format.
        tvBand.setText(hz >= 1000 ? String.format(getString(R.string.format_band_khz), hz / 1000f)
                : String.format(getString(R.string.format_band_hz), hz));

        SeekBar seekBar = view.findViewById(R.id.seek_band);
        // SeekBar progress starts at 0, so levels are shifted by minLevel. For a range of -1500 to
        // 1500, the bar runs from 0 to 3000 and level 0 sits at 1500.
        seekBar.setMax(maxLevel - minLevel);
        seekBar.setProgress(equalizer.getBandLevel(band) - minLevel);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser skips progress changes made in code, so only the user's moves reach the
                // equalizer and prefs.
                if (fromUser) {
                    // Shifts back to millibels, so progress 1000 with a minimum of -1500 applies
                    // and saves -500.
                    short level = (short) (progress + minLevel);
                    equalizer.setBandLevel(band, level);
                    PrefsHelper.putInt(SmartEqualizerActivity.this, "eq_band_" + band, level);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        return view;
    }

    @Override
    protected void onDestroy() {
        // Null when creating the equalizer failed or it has already been released.
        if (equalizer != null) {
            equalizer.release();
            equalizer = null;
        }
        super.onDestroy();
    }
}
