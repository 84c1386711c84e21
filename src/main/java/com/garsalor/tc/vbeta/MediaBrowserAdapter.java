/*
 * Shows a list of files as RecyclerView rows, each with its name and an icon for folder, video,
 * audio or other file chosen by extension. The list passed in is held by reference and only read
 * here. Row clicks and long clicks go, with the row's current position, to listeners set through
 * the Set methods.
 */
package com.garsalor.tc.vbeta;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

public class MediaBrowserAdapter
        extends RecyclerView.Adapter<MediaBrowserAdapter.ViewHolder> {

    private Context ctn;
    private List<File> fList;

    private OnItemClickListener mItemClickListener;
    private OnLongClickListener mItemLongClickListener;

    // Provide a suitable constructor (depends on the kind of dataset)
    public MediaBrowserAdapter(Context ctn, List<File> fList) {
        this.ctn = ctn;
        this.fList = fList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_browse, parent, false);

        // create ViewHolder
        return new ViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        File f = fList.get(position);

        // Directories are checked first, so a folder whose name ends in a media extension still
        // gets the folder icon.
        if (f.isDirectory())
            viewHolder.mImageType.setImageResource(R.drawable.folder2);
        else {
            String format = Utils.extractFormat(f.getName());
            // A null format falls back to the document icon, as does an extension that is neither
            // video nor audio.
            if(format != null) {
                // Lower-cased before the checks, so "MP4" and "mp4" are treated alike.
                format = format.toLowerCase();
                if(Utils.isVideoFile(format))
                    viewHolder.mImageType.setImageResource(R.drawable.ic_video);
                else if(Utils.isAudioFile(format))
                    viewHolder.mImageType.setImageResource(R.drawable.music_icon);
                else
                    viewHolder.mImageType.setImageResource(R.drawable.document);
            }
            else viewHolder.mImageType.setImageResource(R.drawable.document);
        }

        viewHolder.mName.setText(f.getName());

    }

    @Override
    public int getItemCount() {
        return fList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{

        ImageView mImageType;
        TextView mName;

        /**
         * Looks up the name and icon views once and makes the holder handle clicks and long clicks
         * on the whole row.
         */
        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            mName = itemLayoutView.findViewById(R.id.tFileName);
            mImageType = itemLayoutView.findViewById(R.id.iFolderFile);
            itemLayoutView.setOnClickListener(this);
            itemLayoutView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                // The listener gets the row's current adapter position, not the one it was bound
                // at.
                mItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (mItemLongClickListener != null) {
                mItemLongClickListener.onItemLongClick(v, getAdapterPosition());
            }
            // The long click counts as consumed even with no listener, so no normal click follows
            // it.
            return true;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
    public interface OnLongClickListener {
        void onItemLongClick(View view, int position);
    }
    public void SetOnItemClickListener(final MediaBrowserAdapter.OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }
    public void SetOnLongClickListener(final MediaBrowserAdapter.OnLongClickListener mItemLongClickListener) {
        this.mItemLongClickListener = mItemLongClickListener;
    }
}
