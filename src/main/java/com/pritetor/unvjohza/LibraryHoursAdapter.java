/*
 * Binds branch objects to rows of a list, showing each branch's name, address, hours and phone,
 * with the Bookmobile branch shown in a reduced form. Every clickable view is tagged with its row
 * position so a click handler can find the branch by index. Rows are reused when the list passes
 * one back, so each call resets every field and visibility.
 */
package com.pritetor.unvjohza;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class LibraryHoursAdapter extends ArrayAdapter<ObjLibraryBranch> {

    Context appContext;
    /**
     * The layout id inflated into each new row.
     */
    int resource;

    String response;
    public LibraryHoursAdapter(Context context, int resource, List<ObjLibraryBranch> items) {
        super(context, resource, items);

        appContext = context;
        this.resource = resource;

    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;

        final ObjLibraryBranch branch = getItem(position);

        if (convertView == null) {
            // A new row is a fresh LinearLayout with the item layout inflated into it as its child
            // (attachToRoot true). Every row this adapter builds is therefore a LinearLayout,
            // which the cast in the else branch relies on.
            row = new LinearLayout(getContext());
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(inflater);
            vi.inflate(resource, row, true);
        } else {
            row = (LinearLayout) convertView;
        }


        // Views are looked up anew on each call, with no holder, by searching the whole row.
        TextView txtLibraryName = (TextView)row.findViewById(R.id.txtLibraryName);
        TextView txtLibraryAddress = (TextView)row.findViewById(R.id.txtLibraryAddress);
        TextView txtLibraryHours = (TextView)row.findViewById(R.id.txtLibraryHours);
        TextView txtLibraryPhone = (TextView)row.findViewById(R.id.txtLibraryPhone);

        LinearLayout layoutAddress = (LinearLayout)row.findViewById(R.id.layoutAddress);
        LinearLayout layoutHours = (LinearLayout)row.findViewById(R.id.layoutHours);
        RelativeLayout layoutBranchData = (RelativeLayout) row.findViewById(R.id.layoutBranchData);

        Button directionsButton = (Button) row.findViewById(R.id.directionsButton);
        Button callButton = (Button) row.findViewById(R.id.callButton);

        // All four fields are set on every call so that a reused row never keeps another branch's
        // text.
        txtLibraryName.setText(branch.branchName);
        txtLibraryAddress.setText(branch.branchAddress);
        txtLibraryHours.setText(branch.branchHours);
        txtLibraryPhone.setText(branch.branchPhone);
        // branchName must be non-null. The Bookmobile row hides the address, blanks the hours
        // while keeping their space (INVISIBLE), and relabels the directions button. Any other
        // branch undoes this, since its row may be a reused Bookmobile row.
        if (branch.branchName.equalsIgnoreCase("Bookmobile")) {
            layoutAddress.setVisibility(View.GONE);
            layoutHours.setVisibility(View.INVISIBLE);
            directionsButton.setText("See Schedule");
        } else {
            layoutAddress.setVisibility(View.VISIBLE);
            layoutHours.setVisibility(View.VISIBLE);
            directionsButton.setText("Directions");
        }

        // Tag views with the row position for click handlers
        txtLibraryAddress.setTag(position);
        txtLibraryPhone.setTag(position);
        layoutAddress.setTag(position);
        directionsButton.setTag(position);
        callButton.setTag(position);

        return row;
    }


}
