/*
 * Shows a placeholder, loads the URL's image through one shared Volley queue, then reports the
 * bitmap or failure to the listener captured at call time.
 */
package com.applidium.shutterbug;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

/**
 * Small replacement for Shutterbug's FetchableImageView (not served): shows a placeholder, fetches
 * the image at a URL through Volley, shows it and tells the listener, or tells it of the failure.
 */
public class FetchableImageView extends ImageView {

    private static RequestQueue requestQueue;

    private FetchableImageViewListener listener;

    public FetchableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(FetchableImageViewListener listener) {
        this.listener = listener;
    }

    public void setImage(final String url, int placeholderDrawableId) {
        setImageResource(placeholderDrawableId);
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getContext().getApplicationContext());
        }
        final FetchableImageViewListener requestListener = listener;
        requestQueue.add(new ImageRequest(url, bitmap -> {
            setImageBitmap(bitmap);
            if (requestListener != null) {
                requestListener.onImageFetched(bitmap, url);
            }
        }, 0, 0, ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, error -> {
            if (requestListener != null) {
                requestListener.onImageFailure(url);
            }
        }));
    }

    public interface FetchableImageViewListener {
        void onImageFetched(Bitmap bitmap, String url);

        void onImageFailure(String url);
    }
}
