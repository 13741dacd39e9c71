/*
 * Binds catalog search results to list rows. Each row shows the result's title, material, author
 * and publisher and loads a cover image from its URL into a fetchable image view. The view falls
 * back to a default cover drawable when the URL is invalid, when the fetch fails or throws, or
 * when the fetched image is too narrow. Rows are recycled through convertView, so every bind
 * overwrites all four labels and the image listener.
 */
package com.pritetor.unvjohza;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applidium.shutterbug.FetchableImageView;
import com.pritetor.ctsearchmanager.CTSearchResult;

import java.util.List;

public class CTSearchResultsAdapter extends ArrayAdapter<CTSearchResult> {

    // declares the context and resource variables
    Context context;
    /**
     * Layout resource inflated into each new row container.
     */
    int resource;

    String response;

    // Public constructor
    public CTSearchResultsAdapter(Context context, int resource, List<CTSearchResult> objects) {
        super(context, resource, objects);

        this.resource = resource;

    }

    public View getView(int position, View convertView, ViewGroup parent){
        // The search result for the current row
        final CTSearchResult searchResult = getItem(position);

        // Layout holding the row views
        LinearLayout searchResultsView;

        // Inflate the view
        if (convertView == null){
            // A new row is a LinearLayout that the row layout is inflated into and attached to,
            // which is what lets recycled rows be cast back to LinearLayout below.
            searchResultsView = new LinearLayout(getContext());
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater vi;
            vi = (LayoutInflater)getContext().getSystemService(inflater);
            vi.inflate(resource, searchResultsView, true);
        } else {
            // The cast holds because every row this adapter returns is built as a LinearLayout in
            // the branch above.
            searchResultsView = (LinearLayout) convertView;
        }

        // Assigns the UI elements to UI object specifiers
        TextView lblTitle = (TextView) searchResultsView.findViewById(R.id.lblTitle);
        TextView lblMaterial = (TextView) searchResultsView.findViewById(R.id.lblMaterial);
        TextView lblAuthor = (TextView) searchResultsView.findViewById(R.id.lblAuthor);
        TextView lblPublisher = (TextView) searchResultsView.findViewById(R.id.lblPublisher);

        lblTitle.setText(searchResult.title);
        lblMaterial.setText(searchResult.material);
        lblAuthor.setText(searchResult.author);
        lblPublisher.setText(searchResult.publisher);

        final FetchableImageView mFetchableView = (FetchableImageView) searchResultsView.findViewById(R.id.coverImage);

        // Only strings that URLUtil accepts as URLs are fetched; null or malformed cover values
        // get the default cover at once.
        if(URLUtil.isValidUrl(searchResult.coverImage)){
            try {
                // The listener is set again on each bind so its callbacks refer to this row's
                // image view, not the one from a row's earlier use.
                mFetchableView.setListener(new FetchableImageView.FetchableImageViewListener() {
                    @Override
                    public void onImageFetched(Bitmap bitmap, String url) {
                        // A fetched bitmap under 5 pixels wide, such as a 1x1 image, is treated as
                        // a bad cover and replaced by the default drawable.
                        if (bitmap.getWidth() < 5) {
                            // Bad cover
                            mFetchableView.setImageResource(R.drawable.defaultcover);
                        }
                    }

                    @Override
                    public void onImageFailure(String url) {
                        mFetchableView.setImageResource(R.drawable.defaultcover);
                    }
                });
                mFetchableView.setImage(searchResult.coverImage, R.drawable.defaultcover);
            } catch (Exception e) {
                // Any exception from setting the listener or starting the fetch leaves the default
                // cover showing.
                mFetchableView.setImageResource(R.drawable.defaultcover);
            }
        } else {
            mFetchableView.setImageResource(R.drawable.defaultcover);
        }

        return searchResultsView;
    }
}
