/*
 * Binds CTDatabase entries to list rows, showing each entry's name and description. When the
 * subjects string is non-empty it is appended directly after the description. Rows are recycled
 * through convertView, so both labels are set on every bind.
 */
package com.pritetor.unvjohza;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class DatabaseResultsAdapter  extends ArrayAdapter<CTDatabase> {

    // declares the context and resource variables
    Context context;
    /**
     * Row layout inflated into each new LinearLayout row.
     */
    int resource;

    String response;

    // Public constructor
    public DatabaseResultsAdapter(Context context, int resource, List<CTDatabase> objects) {
        super(context, resource, objects);

        this.resource = resource;

    }

    public View getView(int position, View convertView, ViewGroup parent){
        // The database for the current row
        final CTDatabase database = getItem(position);

        // Layout holding the row views
        LinearLayout databasesView;

        // Inflate the view
        if (convertView == null){
            // New rows are LinearLayouts with the layout inflated and attached inside, matching
            // the cast used for recycled rows.
            databasesView = new LinearLayout(getContext());
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater vi;
            vi = (LayoutInflater)getContext().getSystemService(inflater);
            vi.inflate(resource, databasesView, true);
        } else {
            databasesView = (LinearLayout) convertView;
        }

        TextView lblName = (TextView) databasesView.findViewById(R.id.databaseName);
        TextView lblDescription = (TextView) databasesView.findViewById(R.id.databaseDescription);
        TextView lblSubjects = (TextView) databasesView.findViewById(R.id.databaseSubjects);

        lblName.setText(database.databaseName);
        lblDescription.setText(database.databaseDescription);
        if(database.databaseSubject.length() > 0) {
            // The two strings are joined as they are: description "Journals. " and subjects "Law"
            // show as "Journals. Law".
            lblDescription.setText(database.databaseDescription + database.databaseSubject);
        }


        return databasesView;
    }
}
