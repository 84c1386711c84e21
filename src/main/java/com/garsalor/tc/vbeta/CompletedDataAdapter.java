/*
 * Binds each CompletedConversion to a grid row showing a preview image and a shortened output file
 * name. Video outputs use a cached thumbnail when one exists, and audio outputs use a fixed
 * drawable. Row clicks and long presses go back to whatever listeners the owner set, along with
 * the adapter position. The enable setters store one shared flag and ask for every row to be
 * rebound.
 */
package com.garsalor.tc.vbeta;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

public class CompletedDataAdapter extends RecyclerView.Adapter<CompletedDataAdapter.ViewHolder> {


    /**
     * The list is held by reference, not copied, so its order defines the positions passed to the
     * listeners.
     */
    private List<CompletedConversion> completedConversions;


    private OnItemClickListener mItemClickListener;

    private OnLongClickListener mItemLongClickListener;


    private Context context;

    /**
     * Names longer than this are cut to 20 characters plus "...", so a 30-character name shows as
     * 23 characters.
     */
    private static final int TEXT_MAX_LENGHT = 25;

    private boolean mAllEnabled = false;


    public CompletedDataAdapter(Context context, List<CompletedConversion> completedConversions) {
        this.completedConversions = completedConversions;
        this.context = context;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_completed, parent, false);
        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CompletedConversion file = completedConversions.get(position);
        String name = Utils.extractFileNameNParentDir(file.getOutputFile()).get(0);

        if (Utils.isVideo(Utils.extractFormat(name))) {
            // The thumbnail is looked up in MainActivity.thumbDir under the input file's preview
            // name; if it is absent, the generic video drawable is used.
            File thumb_prev = new File(MainActivity.thumbDir + File.separator + file.getmFile().getMediaPreviewName());

            if (thumb_prev.exists()) {
                holder.mPreview.setImageURI(Uri.fromFile(thumb_prev));
            } else {
                holder.mPreview.setImageResource(R.drawable.video_background);
            }

        } else holder.mPreview.setImageResource(R.drawable.audio_background);

        // Runs after the branch above, so an OGG input with no video stream always shows the audio
        // image, even when the output name counted as video; the format check ignores case.
        if (file.getmFile().getFormat().toUpperCase().equals("OGG") && !file.getmFile().getHasVideo()) {
            holder.mPreview.setImageResource(R.drawable.audio_background);
        }


        if (name.length() > TEXT_MAX_LENGHT) {
            holder.mName.setText(name.substring(0, 20).concat("..."));
        } else holder.mName.setText((name));
    }

    @Override
    public int getItemCount() {
        return completedConversions.size();
    }


    public boolean isAllItemsEnabled() {
        return mAllEnabled;
    }


    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public interface OnLongClickListener {
        void onItemLongClick(View v, int position);
    }


    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }


    public void SetOnLongClickListener(final OnLongClickListener mItemLongClickListener) {
        this.mItemLongClickListener = mItemLongClickListener;
    }

    public void setAllItemsEnabled(boolean value) {
        mAllEnabled = value;
        // Rebinds every row so that all visible items are refreshed.
        notifyItemRangeChanged(0, getItemCount());

    }

    public void setAllItemsDisabled(boolean value) {
        mAllEnabled = value;
        // Stores value exactly as given, just like setAllItemsEnabled.
        notifyItemRangeChanged(0, getItemCount());

    }


    public boolean getItemEnabled(int position) {
        // Reports every position as enabled, whatever mAllEnabled holds.
        return true;
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        TextView mName;
        ImageView mPreview;

        CheckBox cSelect;

        public ViewHolder(View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.mText);
            mPreview = itemView.findViewById(R.id.mImage);
            cSelect = itemView.findViewById(R.id.mSelect);

            // The holder itself handles both gestures and forwards them to the adapter's
            // listeners.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (mItemLongClickListener != null) {
                mItemLongClickListener.onItemLongClick(v, getAdapterPosition());
            }


            // Returning true marks the long press as handled even with no listener set, so no
            // ordinary click follows it.
            return true;
        }
    }

}
