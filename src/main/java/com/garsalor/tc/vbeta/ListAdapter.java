/*
 * Binds a list of conversion entries to RecyclerView rows, showing each media file's name, format,
 * duration and size, a type icon, and a progress bar and text driven by the entry's conversion
 * status. The adapter has two display modes, fixed at construction. While converting, the row menu
 * button is hidden and live status details are shown. Otherwise, the menu button opens a popup
 * whose choices start option screens for that list position through startActivityForResult on the
 * host activity. The list is shared with the caller: add and remove change it in place and notify
 * the view, and getList returns the same instance.
 */
package com.garsalor.tc.vbeta;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

public class ListAdapter
        extends RecyclerView.Adapter<ListAdapter.ViewHolder> {

    /**
     * Used for resource strings and colours, and cast to Activity when a menu choice starts an
     * option screen, so menu actions need an Activity here or the cast throws.
     */
    private Context ctx = null;
    /**
     * Held by reference, so changes made through add and remove are seen by whoever passed the
     * list in.
     */
    private List<ConvElement> cList;
    /**
     * enabled only decides whether bound rows hide their checkbox; isConverting selects which of
     * the two display branches onBindViewHolder takes.
     */
    private boolean enabled, isConverting;
    /**
     * Longest name shown in full; longer names are cut to this many characters plus "...", e.g.
     * with a limit of 20 a 25-character name shows its first 20 characters and the dots.
     */
    private int MAX_NAME_DIM;

    /**
     * Applied to every row's item view and menu button on bind; changed through
     * setAllItemsEnabled, which rebinds all rows.
     */
    boolean mAllEnabled = true;

    /**
     * Null until set, in which case the view holder ignores clicks.
     */
    OnItemClickListener mItemClickListener;
    OnLongClickListener mItemLongClickListener;

    // Provide a suitable constructor (depends on the kind of dataset)
    public ListAdapter(List<ConvElement> oList, boolean enabled, boolean isConverting, Context ctx) {
        this.cList = oList;
        this.enabled=enabled;
        this.isConverting = isConverting;
        this.ctx = ctx;
        // Resolved once here, so the context must have resources when the adapter is built.
        MAX_NAME_DIM = ctx.getResources().getInteger(R.integer.mainlist_media_maxlenght);
    }

    @Override
    public ListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // create a new view
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.convlistelement, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemLayoutView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ListAdapter.ViewHolder holder, final int position) {
        // The position indexes straight into the shared list, so the list and the adapter's
        // notifications must stay in step.
        ConvElement ce = cList.get(position);
        MediaFile mE = ce.getMediaElement();
        ConvStatus cC = ce.getConvSTS();
        ConvPars cP = ce.getConvPars();

        //Modifica nome
        if(mE.getMediaName().length()>MAX_NAME_DIM)
            holder.tUpText.setText(mE.getMediaName().substring(0,MAX_NAME_DIM)+"...");
        else
            holder.tUpText.setText(mE.getMediaName());

        // Default second line, from the name's extension, approximate duration and readable size;
        // the status branches below may overwrite it.
        holder.tDownText.setText(ctx.getString(R.string.format)+": "+Utils.extractFormat(mE.getMediaName()).toUpperCase()
                +", ~"+Utils.secondToTime(mE.getDuration(), "")+", "+Utils.byteSizeToDimensionedString(mE.getDimension(), ctx));

        // Online entries get the internet icon even when audio only; other audio-only files get
        // the audio icon, the rest the video icon.
        if(mE.isAudioOnly() || mE.isOnline())
        {
            if(mE.isOnline())
                holder.iMediaType.setImageResource(R.drawable.ic_internet);
            else
                holder.iMediaType.setImageResource(R.drawable.ic_audio);
        }
        else
            holder.iMediaType.setImageResource(R.drawable.ic_video);

        // Runs after the icon choice above, so an OGG file without a video stream ends with the
        // audio icon even if it is online.
        if(mE.getFormat().toUpperCase().equals("OGG"))
            if(!mE.getHasVideo())
                holder.iMediaType.setImageResource(R.drawable.ic_audio);
        // Progress values set below are read as percentages of this maximum.
        holder.pProgress.setMax(100);
        // Reset to gray first because a recycled holder may still carry green or red from an
        // earlier row; branches needing another colour set it afterwards.
        holder.tDownText.setTextColor(ContextCompat.getColor(ctx, R.color.darkgray));


        // Converting mode: the menu button keeps its space but is hidden, and the percent label is
        // shown.
        if(isConverting){
            holder.iMediaPopUPMenu.setVisibility(View.INVISIBLE);
            holder.tPerc.setVisibility(View.VISIBLE);

            if(cC != null){
                // There is no default case: any other status leaves the default second line and
                // whatever progress and percent text the holder already had.
                switch (cC.getStatus()){
                    // Status 1 shows the completed text in green with a full bar.
                    case 1:
                        holder.pProgress.setProgress(100);
                        holder.tPerc.setText("100%");
                        holder.tDownText.setText(ctx.getString(R.string.conversion_completed));
                        holder.tDownText.setTextColor(ContextCompat.getColor(ctx, R.color.darkgreen));
                        break;
                    // Status 3 shows the aborted text in red with a full bar.
                    case 3:
                        holder.tDownText.setText(ctx.getString(R.string.conversion_aborted));
                        holder.tDownText.setTextColor(Color.RED);
                        holder.pProgress.setProgress(100);
                        holder.tPerc.setText("100%");
                        break;
                    // Status 0 shows the status's own progress and replaces the scheduled text
                    // with a detail line in the default gray; with frame 120, an FPS string S,
                    // remaining time T and no output size, the line reads "f120, S, ~T".
                    case 0:
                        holder.pProgress.setProgress(cC.getProgress());
                        holder.tPerc.setText(Integer.toString(cC.getProgress())+"%");
                        holder.tDownText.setText(ctx.getString(R.string.status_scheduled));
                        // A comma is added before a part only when something precedes it, so a
                        // missing first part leaves no leading separator; a frame of -1 or a null
                        // string skips that part.
                        String status = "";
                        // Frame and FPS apply only when the parameters include video; otherwise
                        // just remaining time and output size are shown.
                        if(cP.hasVideo()) {
                            if (cC.getCurrentFrame() != -1)
                                status += "f" + cC.getCurrentFrame();
                            if (cC.getConvFPS() != null) {
                                if (!status.equals("")) status += ", ";
                                status += cC.getConvFPS();
                            }
                            if (cC.getrTimeString() != null) {
                                if (!status.equals("")) status += ", ";
                                status += "~" + cC.getrTimeString();
                            }
                            if (cC.getOutputDimension() != null) {
                                if (!status.equals("")) status += ", ";
                                status += cC.getOutputDimension();
                            }
                        }
                        else {
                            if (cC.getrTimeString() != null) status += "~" + cC.getrTimeString();
                            if (cC.getOutputDimension() != null) {
                                if (!status.equals("")) status += ", ";
                                status += cC.getOutputDimension();
                            }
                        }
                        holder.tDownText.setText(status);
                        break;
                    // Status 2 shows the text Utils gives for the error code, in red, with a full
                    // bar.
                    case 2:
                        holder.tDownText.setText(Utils.getErrorString(cC.getErrCode(), ctx));
                        holder.tDownText.setTextColor(Color.RED);
                        holder.pProgress.setProgress(100);
                        holder.tPerc.setText("100%");
                        break;
                    // Status -1 shows the same scheduled state as an entry with no status.
                    case -1:
                        holder.tDownText.setText(ctx.getString(R.string.status_scheduled));
                        holder.tDownText.setTextColor(ContextCompat.getColor(ctx, R.color.colorAccent));
                        holder.pProgress.setProgress(0);
                        holder.tPerc.setText("0%");
                        break;
                }
            }
            else {
                // With no status yet, the row reads as scheduled in the accent colour, at 0%.
                holder.tDownText.setText(ctx.getString(R.string.status_scheduled));
                holder.tDownText.setTextColor(ContextCompat.getColor(ctx, R.color.colorAccent));
                holder.pProgress.setProgress(0);
                holder.tPerc.setText("0%");
            }
        }
        else {
            // Idle mode: the menu button is shown and the percent label is taken out of the
            // layout.
            holder.iMediaPopUPMenu.setVisibility(View.VISIBLE);
            holder.tPerc.setVisibility(View.GONE);

            if(cC != null){
                switch (cC.getStatus()){
                    case 1:
                        holder.pProgress.setProgress(100);
                        holder.tPerc.setText("100%");
                        holder.tDownText.setText(ctx.getString(R.string.conversion_completed));
                        holder.tDownText.setTextColor(ContextCompat.getColor(ctx, R.color.darkgreen));
                        break;
                    case 3:
                        holder.tDownText.setText(ctx.getString(R.string.conversion_aborted));
                        holder.tDownText.setTextColor(Color.RED);
                        holder.pProgress.setProgress(100);
                        holder.tPerc.setText("100%");
                        break;
                    // Unlike converting mode, status 0 here shows only the scheduled text in the
                    // accent colour, with no detail line.
                    case 0:
                        holder.pProgress.setProgress(cC.getProgress());
                        holder.tPerc.setText(Integer.toString(cC.getProgress())+"%");
                        holder.tDownText.setText(ctx.getString(R.string.status_scheduled));
                        holder.tDownText.setTextColor(ContextCompat.getColor(ctx, R.color.colorAccent));
                        break;
                    case 2:
                        holder.tDownText.setText(Utils.getErrorString(cC.getErrCode(), ctx));
                        holder.tDownText.setTextColor(Color.RED);
                        holder.pProgress.setProgress(100);
                        holder.tPerc.setText("100%");
                        break;
                    // Status -1 restores the format, duration and size line and empties the bar.
                    case -1:
                        holder.tDownText.setText(ctx.getString(R.string.format)+": "+Utils.extractFormat(mE.getMediaName()).toUpperCase()
                                +", ~"+Utils.secondToTime(mE.getDuration(), "")+", "+Utils.byteSizeToDimensionedString(mE.getDimension(), ctx));
                        holder.pProgress.setProgress(0);
                        holder.tPerc.setText("0%");
                        break;
                }
            }
            else {
                // Only the text is set in this branch; the bar and percent label keep their
                // current values.
                holder.tDownText.setText(ctx.getString(R.string.format)+": "+Utils.extractFormat(mE.getMediaName()).toUpperCase()
                        +", ~"+Utils.secondToTime(mE.getDuration(), "")+", "+Utils.byteSizeToDimensionedString(mE.getDimension(), ctx));
            }
        }



        // The listener is replaced on every bind and reads the holder's current position when
        // clicked, as rows moved by add or remove are not bound again.
        holder.iMediaPopUPMenu.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                showPopUPMenu(holder.iMediaPopUPMenu, holder.getAdapterPosition());
            }
        });
        // The flag is the same for every row; with true the checkbox keeps the visibility set by
        // the layout.
        if(!enabled) holder.checkBox.setVisibility(View.INVISIBLE);
        // A disabled item view does not perform clicks, so the holder's click handlers do not fire
        // while this is false.
        holder.itemView.setEnabled(mAllEnabled);
        holder.iMediaPopUPMenu.setEnabled(mAllEnabled);

    }

    /**
     * Picks the menu resource by whether the entry's parameters include video, and binds the
     * listener to the position at the moment the menu opens.
     */
    private void showPopUPMenu(View view, int position){
        PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
        MenuInflater menuInflater = popupMenu.getMenuInflater();
        ConvElement cE = cList.get(position);
        ConvPars cP = cE.getConvPars();
        if(cP.hasVideo())
            menuInflater.inflate(R.menu.popup_menu, popupMenu.getMenu());
        else
            menuInflater.inflate(R.menu.popup_menu_novideo, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopUPMenuListener(view, position));
        popupMenu.show();
    }

    /**
     * Handles one popup choice for the list position captured when the menu was shown.
     */
    private class PopUPMenuListener implements PopupMenu.OnMenuItemClickListener {
        private View v;
        private int position = -1;

        public PopUPMenuListener(View v, int position) {
            this.v = v;
            this.position = position;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // The entry is read again at click time, by that captured position.
            ConvElement cE = cList.get(position);
            ConvPars cP = cE.getConvPars();
            MediaFile eE = cE.getMediaElement();

            Intent intent;

            // Each choice opens its screen for a result with its own request code, passing the
            // input format and the list position as extras.
            switch (item.getItemId()){
                case R.id.mVideoOptions:
                    Log.w(Utils.TAG,"Selected video opts");
                    intent = new Intent(ctx, VideoOptions.class);
                    intent.putExtra("INPUT_FORMAT", cP.getFormat());
                    intent.putExtra("LIST_POSITION", position);
                    ((Activity)ctx).startActivityForResult(intent, MainActivity.REQUEST_VIDEO_OPTIONS);
                    break;
                case R.id.mAudioOptions:
                    Log.w(Utils.TAG,"Selected audio opts");
                    intent = new Intent(ctx, AudioOptions.class);
                    intent.putExtra("INPUT_FORMAT", cP.getFormat());
                    intent.putExtra("LIST_POSITION", position);
                    ((Activity)ctx).startActivityForResult(intent, MainActivity.REQUEST_AUDIO_OPTIONS);
                    break;
                case R.id.mTrimOptions:
                    Log.w(Utils.TAG,"Selected trim opts");
                    intent = new Intent(ctx, CutFile.class);
                    intent.putExtra("INPUT_FORMAT", cP.getFormat());
                    intent.putExtra("LIST_POSITION", position);
                    ((Activity)ctx).startActivityForResult(intent, MainActivity.REQUEST_CUT_FILE);
                    break;
                case R.id.mMetaOptions:
                    Log.w(Utils.TAG,"Selected meta opts");
                    intent = new Intent(ctx, MetaTags.class);
                    intent.putExtra("INPUT_FORMAT", cP.getFormat());
                    intent.putExtra("LIST_POSITION", position);
                    ((Activity)ctx).startActivityForResult(intent, MainActivity.REQUEST_META_TAGS);
                    break;
            }
            // Returning false leaves the click unconsumed; the screen has already been started by
            // then.
            return false;
        }
    }

    @Override
    public int getItemCount() {
        return cList.size();
    }


    /**
     * Inserts into the shared list and notifies only that slot, so rows after it shift without
     * rebinding; the returned list is the same instance.
     */
    public List<ConvElement> add(ConvElement convElement, int position) {
        cList.add(position, convElement);
        this.notifyItemInserted(position);
        return cList;
    }

    /**
     * The int argument selects List.remove by index; the index must be in range or the list throws
     * before any notification.
     */
    public List<ConvElement> remove(int index) {
        cList.remove(index);
        this.notifyItemRemoved(index);
        return cList;
    }

    /**
     * Returns the live list, so callers changing it directly must notify the adapter themselves.
     */
    public List<ConvElement> getList() {
        return this.cList;
    }


    // inner class to hold a reference to each item of RecyclerView
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{

        public TextView tUpText;
        public TextView tDownText, tPerc;
        public ImageView iMediaType;
        public ProgressBar pProgress;
        public ImageButton iMediaPopUPMenu;
        public CheckBox checkBox;

        /**
         * Finds each child view once per inflated row and registers the holder as the click and
         * long-click handler for the whole row.
         */
        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            tUpText = itemLayoutView.findViewById(R.id.tUpText);
            tDownText = itemLayoutView.findViewById(R.id.tDownText);
            tPerc = itemLayoutView.findViewById(R.id.tPerc);
            iMediaType = itemLayoutView.findViewById(R.id.imageView);
            pProgress = itemLayoutView.findViewById(R.id.pProgress);
            iMediaPopUPMenu = itemLayoutView.findViewById(R.id.iPopUPMenu);
            checkBox = itemLayoutView.findViewById(R.id.checkBox);

            itemLayoutView.setOnClickListener(this);
            itemLayoutView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                // getAdapterPosition gives the row's current position even after inserts or
                // removes that did not rebind it.
                mItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (mItemLongClickListener != null) {
                mItemLongClickListener.onItemLongClick(v, getAdapterPosition());
            }
            // Always reports the long click as consumed, even with no listener, so no normal click
            // follows it.
            return true;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
    public interface OnLongClickListener {
        void onItemLongClick(View view, int position);
    }
    /**
     * Replaces any earlier listener; passing null stops forwarding.
     */
    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public void SetOnLongClickListener(final OnLongClickListener mItemLongClickListener) {
        this.mItemLongClickListener = mItemLongClickListener;
    }

    /**
     * Marks every row changed so each is rebound and picks up the new enabled state in
     * onBindViewHolder.
     */
    public void setAllItemsEnabled(boolean status)
    {
        mAllEnabled = status;
        notifyItemRangeChanged(0, getItemCount());
    }
}
