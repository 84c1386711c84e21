/*
 * Shows a string array as the rows of a dialog list, putting each entry into the tlabel TextView
 * of the dialogoption layout.
 */
package com.garsalor.tc.vbeta;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class CustomDialogAdapter extends ArrayAdapter<String>{
    String[] options;

    public CustomDialogAdapter(Context context, int resource, String[] options) {
        super(context, resource, options);
        this.options=options;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.dialogoption, null);
        TextView tV=rowView.findViewById(R.id.tlabel);
        tV.setText(options[position]);
        return rowView;
    }
}
