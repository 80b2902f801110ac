/*
 * Plays a banner's video full screen, with play/pause, mute, a progress bar, a time label and a
 * skip button that becomes active after a countdown. setBanner starts playback. Once the player is
 * prepared, two runnables tick every second: one advances elapsedSeconds and the progress display
 * while the video plays, and the other counts skipCountdown down. When the video completes, an
 * overlay offering the click url is added to the container given by setAdView, so setAdView must
 * be called before playback ends. Skipping or closing the overlay finishes the host, so context
 * must be an Activity.
 */
package ad.labs.sdk.banners;

import ad.labs.sdk.R;
import ad.labs.sdk.models.Banner;
import ad.labs.sdk.utils.CommonUtils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class FullscreenVideoBanner {
    private View rootView;
    private Button playPauseButton;
    private Button soundButton;
    private Button skipButton;
    private ProgressBar progressBar;
    private TextView durationText;
    private VideoView videoView;
    /**
     * Known only after onPrepared and null before that, which is why the sound listener checks it.
     */
    private MediaPlayer mediaPlayer;
    private ViewGroup adContainer;
    private Context context;
    private String clickUrl;
    private View overlayView;
    /**
     * Seconds left before skip becomes active; the count goes down only on ticks where the video
     * is playing.
     */
    private int skipCountdown;
    /**
     * Saved on pause and restored with seekTo on resume.
     */
    private int pausePosition;
    /**
     * Total length in milliseconds, set during preparation and zero until then.
     */
    private int durationMs;
    /**
     * Counted in whole seconds by progressUpdater rather than read from the player, so it advances
     * only on ticks where the video is playing.
     */
    private int elapsedSeconds;
    private boolean soundEnabled = true;
    private String skipLabel;
    private DisplayMetrics displayMetrics;

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            overlayView = createOverlay(context, clickUrl);
            adContainer.addView(overlayView);

            // Stops the progress ticks once playback has ended; the skip ticker is not touched
            // here.
            progressBar.removeCallbacks(progressUpdater);
        }
    };

    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Read here because the duration is not available before preparation; the progress
            // percentage and time text both depend on it.
            durationMs = videoView.getDuration();

            // start progress listener
            progressBar.postDelayed(progressUpdater, 1000);

            // start skip button
            skipButton.postDelayed(skipCountdownUpdater, 1000);

            // The player is known only after preparation, so a mute chosen before then is applied
            // here.
            mediaPlayer = mp;
            if (!soundEnabled) {
                mediaPlayer.setVolume(0.0f, 0.0f);
            }
        }
    };

    private View.OnClickListener skipListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            progressBar.removeCallbacks(progressUpdater);

            // Progress ticks are cancelled before the Activity is finished.
            Activity activity = (Activity)context;
            activity.finish();
        }
    };

    private View.OnClickListener playPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The button icon shows what the next tap will do: play while paused, pause while
            // playing.
            if (videoView.isPlaying()) {
                v.setBackgroundResource(R.drawable.icon_play);

                videoView.pause();
                pausePosition = videoView.getCurrentPosition();
            } else {
                v.setBackgroundResource(R.drawable.icon_pause);

                videoView.seekTo(pausePosition);
                videoView.start();
            }
        }
    };

    private View.OnClickListener soundListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The flag flips even before the player exists, and onPrepared then applies a mute
            // chosen that early.
            if (soundEnabled) {
                soundEnabled = false;

                if (mediaPlayer != null)
                    mediaPlayer.setVolume(0.0f, 0.0f);

                v.setBackgroundResource(R.drawable.icon_sound_off);
            } else {
                soundEnabled = true;

                if (mediaPlayer != null)
                    mediaPlayer.setVolume(1.0f, 1.0f);

                v.setBackgroundResource(R.drawable.icon_sound_on);
            }
        }
    };

    // progress percent updater
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // The tick is rescheduled every second whether or not the video is playing, so a pause
            // stops the count without ending the loop.
            if (videoView.isPlaying()) {
                elapsedSeconds += 1;
                progressBar.setProgress(getProgressPercent());
                durationText.setText(getTimeText());
            }

            progressBar.postDelayed(this, 1000);
        }
    };

    // skip countdown updater
    private Runnable skipCountdownUpdater = new Runnable() {
        @Override
        public void run() {
            // With delay 5, setBanner shows skipLabel 5, and successive playing ticks then show 5,
            // 4, 3, 2, 1. The next tick finds 0 and activates the button by giving it skipListener
            // and the active background.
            if (skipCountdown != 0) {
                if (videoView.isPlaying()) {
                    skipButton.setText(skipLabel + " " + String.valueOf(skipCountdown));
                    skipCountdown -= 1;
                }

                skipButton.postDelayed(this, 1000);
            } else {
                skipButton.setOnClickListener(skipListener);
                skipButton.setText("");
                skipButton.setBackgroundResource(R.drawable.btn_skip_active);
                skipButton.removeCallbacks(skipCountdownUpdater);
            }
        }
    };

    /**
     * Reads the skip label and screen metrics once, so that setBanner and the countdown can reuse
     * them.
     */
    public FullscreenVideoBanner(Context context) {
        this.context = context;
        this.skipLabel = context.getString(R.string.skip);
        this.displayMetrics = context.getResources().getDisplayMetrics();

        initViews();
    }

    private void initViews() {
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_video_banner, null);

        playPauseButton = (Button) rootView.findViewById(R.id.btnPlayPause);
        playPauseButton.setOnClickListener(playPauseListener);

        soundButton = (Button) rootView.findViewById(R.id.btnSound);
        soundButton.setOnClickListener(soundListener);

        progressBar = (ProgressBar) rootView.findViewById(R.id.sbVideoProgress);
        // A maximum of 100 matches getProgressPercent's scale of 0 to 100.
        progressBar.setMax(100);

        durationText = (TextView) rootView.findViewById(R.id.tvVideoDuration);

        skipButton = (Button) rootView.findViewById(R.id.btnSkip);
    }

    public View getView() {
        return rootView;
    }

    /**
     * Does nothing when the banner has no video url. Otherwise it sizes the video to the full
     * screen in pixels, registers the listeners and starts playback, which proceeds once
     * preparation finishes.
     */
    public void setBanner(Banner banner) {
        if (!TextUtils.isEmpty(banner.videoUrl)) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(displayMetrics.widthPixels, displayMetrics.heightPixels);

            videoView = (VideoView) getView().findViewById(R.id.vvBanner);
            videoView.setLayoutParams(layoutParams);
            videoView.setVideoURI(Uri.parse(banner.videoUrl));
            videoView.setOnCompletionListener(completionListener);
            videoView.setOnPreparedListener(preparedListener);
            videoView.setKeepScreenOn(true);
            videoView.start();

            // elapsedSeconds and durationMs are both 0 at this point, so the label reads
            // 00:00/00:00.
            durationText.setText(getTimeText());

            clickUrl = banner.url;

            // set skip button timeline
            if (banner.delay != 0) {
                skipCountdown = banner.delay;
                skipButton.setVisibility(View.VISIBLE);
                skipButton.setText(skipLabel + " " + skipCountdown);
            }
        }
    }

    private void removeOverlay() {
        if (overlayView != null) {
            adContainer.removeView(overlayView);
        }
    }

    public void setAdView(ViewGroup adContainer) {
        this.adContainer = adContainer;
    }

    /**
     * Closing this overlay also finishes the Activity. The go button opens url and leaves the
     * overlay in place.
     */
    private View createOverlay(final Context context, final String url) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View overlay = inflater.inflate(R.layout.layout_overlay, null);

        Button btnClose = (Button) overlay.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                removeOverlay();

                Activity activity = (Activity)context;
                activity.finish();
            }
        });

        Button btnGoto = (Button) overlay.findViewById(R.id.btnGoto);
        btnGoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommonUtils.openSite(context, url);
            }
        });

        overlay.setBackgroundColor(Color.argb(180, 0, 0, 0));

        return overlay;
    }

    private int getProgressPercent() {
        // Multiplies before dividing to keep integer precision; for example, 12 s of a 60000 ms
        // video gives 12*100*1000/60000 = 20.
        return (elapsedSeconds * 100 * 1000) / durationMs;
    }

    /**
     * mm:ss has no hour field, so it wraps after an hour; for example, 3725000 ms shows as 02:05.
     */
    private String formatTime(int time) {
        SimpleDateFormat format = new SimpleDateFormat("mm:ss");
        // the value is a duration, so it must not be shifted by the device time zone
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        return format.format(new Date(time));
    }

    private String getTimeText() {
        // Both values are in milliseconds; for example, 75 elapsed seconds of a 180000 ms video
        // reads 01:15/03:00.
        return String.format("%s/%s", formatTime(elapsedSeconds * 1000), formatTime(durationMs));
    }
}
