/*
 * Shows StreamInfo entries in a RecyclerView, one row per stream, each with a numbered title, a
 * one-line description and a checkbox. The list is held by reference, so add and remove change the
 * caller's list and notify the view of that single row. Checkbox clicks write straight into the
 * tagged StreamInfo. Row clicks go to an optional OnItemClickListener along with the adapter
 * position.
 */
package com.garsalor.tc.vbeta;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

public class StreamAdapter extends RecyclerView.Adapter<StreamAdapter.ViewHolder> {
    List<StreamInfo> streamList;
    Context context = null;
    /**
     * When false, every row hides its checkbox, so streams are shown but cannot be toggled.
     */
    boolean enabled;
    OnItemClickListener mItemClickListener;

    public StreamAdapter(List<StreamInfo> streamList, boolean enabled, Context c) {
        this.streamList = streamList;
        this.enabled = enabled;
        context = c;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.streamelement, viewGroup, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        StreamInfo sti = streamList.get(i);

        // The title number is 1-based: position 0 shows the audio_stream_no text followed by 1.
        viewHolder.tUpText.setText(context.getString(R.string.audio_stream_no) + Integer.toString(i + 1));
        // The language is optional and is left out when null, for example "aac, 128k, stereo"
        // instead of "aac, 128k, EN, stereo".
        if ( sti.getLang() != null ) {
            viewHolder.tDownText.setText(sti.getCodec() + ", " + sti.getBitrate() + ", " + sti.getLang().toUpperCase() + ", " + sti.getOther_infos());
        } else {
            viewHolder.tDownText.setText(sti.getCodec() + ", " + sti.getBitrate() + ", " + sti.getOther_infos());
        }
        viewHolder.checkBox.setChecked(streamList.get(i).getSelectedState());
        // The item itself is tagged, so the click listener updates the right StreamInfo even after
        // the holder is rebound to another position.
        viewHolder.checkBox.setTag(streamList.get(i));

        viewHolder.checkBox.setOnClickListener( v -> {
                CheckBox cb = (CheckBox) v;
                StreamInfo sti1 = (StreamInfo) cb.getTag();

                // A click sets both selected and enabled to the new checked state.
                sti1.setSelectedState(cb.isChecked());
                sti1.setEnabledState(cb.isChecked());
            });

        // Visibility is only ever set to INVISIBLE, which keeps the row's space in the layout.
        if ( !enabled ) {
            viewHolder.checkBox.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return streamList.size();
    }

    public List<StreamInfo> add(StreamInfo item, int index) {
        streamList.add(index, item);
        notifyItemInserted(index);
        return streamList;
    }

    public List<StreamInfo> remove(int index) {
        streamList.remove(index);
        notifyItemRemoved(index);
        return streamList;
    }

    public List<StreamInfo> getList() {
        return streamList;
    }

    public void SetOnItemClickListener(final StreamAdapter.OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView tUpText;
        public TextView tDownText;
        public CheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);

            tUpText = itemView.findViewById(R.id.tUpText);
            tDownText = itemView.findViewById(R.id.tDownText);
            checkBox = itemView.findViewById(R.id.checkBox);

            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            // The listener is optional; without one, row clicks are ignored.
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
