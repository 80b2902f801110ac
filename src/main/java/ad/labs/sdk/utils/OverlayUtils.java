/*
 * Builds a dimmed overlay with close and go-to buttons for an AdView, and removes it again when it
 * is closed. The latest overlay is held in one field that the builder, both click handlers and the
 * removal method share, so each createOverlay call replaces the view those handlers act on.
 */
package ad.labs.sdk.utils;

import ad.labs.sdk.AdView;
import ad.labs.sdk.R;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

public class OverlayUtils {
    private Context context;

    private LayoutInflater inflater;
    private View overlayView;
    private AdView adView;

    public OverlayUtils(Context context, AdView adView) {
        this.context = context;
        this.adView = adView;
        inflater = LayoutInflater.from(context);
    }

    public View createOverlay(final String url) {
        overlayView = inflater.inflate(R.layout.layout_overlay_vertical, null);

        Button btnClose = (Button)overlayView.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeOverlay();
                // Swaps in a listener that adds overlayView back to adView; removeOverlay has just
                // nulled that field, so only an overlay built by a later createOverlay call gets
                // added.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (overlayView != null)
                            adView.addView(overlayView);
                    }
                });
            }
        });

        Button btnGoto = (Button)overlayView.findViewById(R.id.btnGoto);
        btnGoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.openSite(context, url);
            }
        });

        // Black at alpha 180 of 255, about 70 percent opaque.
        overlayView.setBackgroundColor(Color.argb(180,0,0,0));

        return overlayView;
    }

    private void removeOverlay() {
        if (overlayView != null) {
            adView.removeView(overlayView);
            overlayView = null;
        }
    }

}
