/*
 * Shows a list of MediaPreview items in a RecyclerView, where each entry is either a media row or
 * a native ad container, as chosen by isNative(). Binding a media row shortens its file name,
 * loads a thumbnail, highlights the search query and restores the selection checkbox from the
 * item's stored selected state. Audio thumbnails load on the calling thread, while video and image
 * thumbnails are made on a worker thread and posted back through the Activity. The caller drives
 * shared state: setAllItemsEnabled switches selection mode, and setSearchState sets the highlight
 * query. Both the thumbnail callback and the checkbox handler rely on the checkbox tag holding the
 * bound item, and the context must be an Activity because of the runOnUiThread cast.
 */
package com.garsalor.tc.vbeta;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaDataAdapter extends RecyclerView.Adapter<MediaDataAdapter.ViewHolder> {

    private List<MediaPreview> mediaPreviews;
    /**
     * Starts at 25 but is replaced in the constructor by the resource value; bind reads it as the
     * longest name shown unshortened.
     */
    private int TEXT_MAX_LENGHT = 25;
    /**
     * The two view-type values only need to differ; getItemViewType returns them and
     * onCreateViewHolder compares them.
     */
    private static final int TYPE_MEDIA = 11111;
    private static final int TYPE_NATIVE = 22222;

    /**
     * Selection mode: while false, every bound row hides its checkbox and selected overlay.
     */
    private boolean mAllEnabled = false;
    /**
     * Highlighting happens only when this flag is true and the query is non-null; both are set
     * together by setSearchState.
     */
    private boolean isSearching = false;
    private String mSearchQuery = null;

    private OnItemClickListener mItemClickListener;
    private OnLongClickListener mItemLongClickListener;
    private Context context;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnLongClickListener {
        void onItemLongClick(View view, int position);
    }


    //Constructor
    public MediaDataAdapter(Context context, List<MediaPreview> previews) {

        this.mediaPreviews = previews;
        this.context = context;
        // max length of displayed names comes from resources
        TEXT_MAX_LENGHT = context.getResources().getInteger(R.integer.media_maxlenght);
    }

    /**
     * The view type is decided per item, so ads and media can sit at any positions in the same
     * list.
     */
    @Override
    public int getItemViewType(int position) {
        if (mediaPreviews.get(position).isNative())
            return TYPE_NATIVE;
        else return TYPE_MEDIA;
    }

    /**
     * Which fields are set depends on isNative. Media holders leave lNative null, and native
     * holders leave the text, image, overlay and checkbox fields null, so each field may only be
     * used for its own kind of holder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        TextView mName, mArtist;
        ImageView mPreview;
        View vSelected;

        //Checkbox for multiple selection
        CheckBox cSelect;

        //native ad
        LinearLayout lNative;

        public ViewHolder(View itemView, boolean isNative) {
            super(itemView);

            if (!isNative) {
                mName = itemView.findViewById(R.id.mText);
                mArtist = itemView.findViewById(R.id.mArtist);
                mPreview = itemView.findViewById(R.id.mImage);
                vSelected = itemView.findViewById(R.id.vSelected);
                cSelect = itemView.findViewById(R.id.mSelect);
                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
            }
            //if it's a native ad, get the native container
            else
                lNative = itemView.findViewById(R.id.native_ad_container);
        }

        //implement onClickListener
        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a change is pending,
            // and that value is passed to the listener unchanged.
            if (mItemClickListener != null) mItemClickListener.onItemClick(view, getAdapterPosition());
        }

        //implement onLongClickListener
        @Override
        public boolean onLongClick(View v) {
            if (mItemLongClickListener != null) mItemLongClickListener.onItemLongClick(v, getAdapterPosition());
            // Returning true consumes the long press, so the view does not also fire a normal
            // click afterwards.
            return true;
        }

        /**
         * Only valid on native holders; on a media holder lNative is null.
         */
        public void setVisibility(Boolean v){
            if (v)
                lNative.setVisibility(View.VISIBLE);
            else
                lNative.setVisibility(View.GONE);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;

        // Any view type other than TYPE_MEDIA gets the native ad layout.
        if (viewType == TYPE_MEDIA){
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_medialayout, parent, false);
            return new ViewHolder(itemView, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_medianative, parent, false);
            return new ViewHolder(itemView, true);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // For a native item the whole bind below is skipped, and its row is left as inflated.
        final MediaPreview mPrev = mediaPreviews.get(position);

        //if the mediaitem is not nativeAd, present the media
        if (!mPrev.isNative()) {

            //get the filename from file path string
            File mediaFile = new File(mPrev.getMediaFile());
            String mediaName = mediaFile.getName();
            int maxLenght = TEXT_MAX_LENGHT;

            //shorten names longer than maxLenght, otherwise just display them
            if (mediaName.length() > maxLenght) {
                // Cuts five characters and adds three dots, so the result is three shorter than
                // the limit. With a limit of 25, a 30-character name becomes its first 20
                // characters plus "...", 23 in all. The limit must be at least 5, or substring
                // fails.
                String newMediaName = mediaName.substring(0, maxLenght-5).concat("...");
                holder.mName.setText(newMediaName);
            } else
                holder.mName.setText(mediaName);

            holder.mPreview.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Audio thumbnails are read right here on the binding thread from the content URI
            // stored as the thumb path; a null bitmap or any exception leads to the per-type
            // placeholder drawable.
            if (mPrev.getType() == MediaPreviewType.TYPE_AUDIO) {

                try {
                    Bitmap mThumb = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(mPrev.getThumbPath()));

                    if (mThumb != null)
                        holder.mPreview.setImageBitmap(mThumb);
                    else {
                        switch (mPrev.getType()) {
                            case MediaPreviewType.TYPE_VIDEO:
                                holder.mPreview.setImageResource(R.drawable.video_background);
                                break;
                            case MediaPreviewType.TYPE_AUDIO:
                                holder.mPreview.setImageResource(R.drawable.audio_background);
                                break;
                            case MediaPreviewType.TYPE_IMAGE:
                                holder.mPreview.setImageResource(R.drawable.image_background);
                                break;
                        }
                    }
                } catch (Exception e) {
                    // Any failure of the lookup or decoding ends up here, so an audio row always
                    // gets an image.
                    e.printStackTrace();
                    switch (mPrev.getType()) {
                        case MediaPreviewType.TYPE_VIDEO:
                            holder.mPreview.setImageResource(R.drawable.video_background);
                            break;
                        case MediaPreviewType.TYPE_AUDIO:
                            holder.mPreview.setImageResource(R.drawable.audio_background);
                            break;
                        case MediaPreviewType.TYPE_IMAGE:
                            holder.mPreview.setImageResource(R.drawable.image_background);
                            break;
                    }
                }

                //set the artist name for music files
                holder.mArtist.setText(mPrev.getmArtist());
                // The artist line is made visible only in the audio branch; other rows keep
                // whatever visibility the layout or an earlier bind gave it.
                holder.mArtist.setVisibility(View.VISIBLE);

                // Raises the artist label so it draws above the preview image.
                ViewCompat.setElevation(holder.mArtist, 5.0f);

            } else if (mPrev.getType() == MediaPreviewType.TYPE_VIDEO || mPrev.getType() == MediaPreviewType.TYPE_IMAGE) {
                //check if media preview exists
                //if not find live preview of video or image and set image
                (new Thread(new Runnable() {
                    @Override
                    public void run() {

                        //create if preview does not exist
                        //If so, create a new one
                        if (mPrev.getThumbPath() == null || !(new File(mPrev.getThumbPath()).exists())) {

                            // Runs only when there is no stored thumb path or the file at that
                            // path is gone. getThumbnail asks MediaStore to create the micro
                            // thumbnail, and the query then looks up its path in the thumbnail
                            // table by the media ID.
                            if (mPrev.getType() == MediaPreviewType.TYPE_VIDEO) {

                                String[] thumbColumns = {MediaStore.Video.Thumbnails.DATA};
                                //generate the thumbnail
                                MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), mPrev.getFileID(),
                                        MediaStore.Video.Thumbnails.MICRO_KIND, null);

                                // The selection is built by concatenating the numeric ID, for
                                // example "video_id=42" for file ID 42. The first matching row's
                                // path is saved back on the item, so later binds skip this lookup
                                // while that file exists.
                                Cursor mThumbCursor = context.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                                        thumbColumns, MediaStore.Video.Thumbnails.VIDEO_ID + "=" +
                                                mPrev.getFileID(), null, null);

                                // store the path of the thumbnail
                                if (mThumbCursor.moveToFirst())
                                    mPrev.setThumbPath(mThumbCursor.getString(mThumbCursor.getColumnIndex(MediaStore.Video.Media.DATA)));
                                mThumbCursor.close();

                            } else {
                                String[] thumbColumns = {MediaStore.Images.Thumbnails.DATA};
                                //generate the thumbnail
                                MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), mPrev.getFileID(),
                                        MediaStore.Images.Thumbnails.MICRO_KIND, null);

                                Cursor mThumbCursor = context.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                                        thumbColumns, MediaStore.Images.Thumbnails.IMAGE_ID + "=" +
                                                mPrev.getFileID(), null, null);

                                // store the path of the thumbnail
                                if (mThumbCursor.moveToFirst())
                                    mPrev.setThumbPath(mThumbCursor.getString(mThumbCursor.getColumnIndex(MediaStore.Images.Media.DATA)));
                                mThumbCursor.close();
                            }
                        }

                        // Decoding happens on the worker thread. decodeFile returns null when the
                        // path is null or the file cannot be decoded, and that leads to the
                        // placeholder below.
                        final Bitmap myBitmap = BitmapFactory.decodeFile(mPrev.getThumbPath());

                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A row rebound to another item meanwhile keeps that item's image.
                                if (holder.cSelect.getTag() != mPrev)
                                    return;

                                // Both a decoded bitmap and a stored path are needed to show the
                                // thumbnail; otherwise the per-type placeholder is set.
                                if (myBitmap != null && mPrev.getThumbPath() != null)
                                    holder.mPreview.setImageBitmap(myBitmap);
                                else {

                                    switch (mPrev.getType()) {
                                        case MediaPreviewType.TYPE_VIDEO:
                                            holder.mPreview.setImageResource(R.drawable.video_background);
                                            break;
                                        case MediaPreviewType.TYPE_AUDIO:
                                            holder.mPreview.setImageResource(R.drawable.audio_background);
                                            break;
                                        case MediaPreviewType.TYPE_IMAGE:
                                            holder.mPreview.setImageResource(R.drawable.image_background);
                                            break;
                                    }
                                }
                            }
                        });
                    }
                })).start();
            }

            //search for and highlight search query int the mediaElement
            if (isSearching && mSearchQuery != null) {

                // Matching is case-insensitive against the full file name, and only its first
                // occurrence is highlighted. The span goes onto the full name, replacing any
                // shortened text, but only when a match is found. Example: query "cat" in
                // "MyCat.mp4" gives begin 2 and end 5, highlighting "Cat".
                String text = new File(mPrev.getMediaFile()).getName();
                String searchKey = new File(mPrev.getMediaFile()).getName().toLowerCase();
                int queryBegin = searchKey.indexOf(mSearchQuery.toLowerCase());
                int queryEnd = queryBegin + mSearchQuery.length();

                if (queryBegin >= 0) {
                    Spannable spnTxt = Spannable.Factory.getInstance().newSpannable(text);
                    spnTxt.setSpan(new BackgroundColorSpan(ContextCompat.getColor(context, R.color.search_highlight_color)), queryBegin, queryEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.mName.setText(spnTxt);
                }
            }

            // Reorders the children so the checkbox, name and overlay draw above the preview
            // image.
            holder.cSelect.bringToFront();
            holder.mName.bringToFront();
            holder.vSelected.bringToFront();

            //when select is pressed, add selection to list
            holder.cSelect.setChecked(mediaPreviews.get(position).getSelectedState());
            // The tag marks which item this row currently shows. The click handler reads it, and
            // the thumbnail callback compares against it to drop results meant for a previous
            // item.
            holder.cSelect.setTag(mediaPreviews.get(position));
            holder.cSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    CheckBox cb = (CheckBox) v;
                    MediaPreview media = (MediaPreview) cb.getTag();

                    // The tagged item is updated first, so the click always reaches the item the
                    // row shows, even if the captured position has gone stale.
                    media.setSelectedState(cb.isChecked());
                    // position is captured at bind time; once rows move, the holder's position
                    // differs from it (NO_POSITION until rebound) and that item is another one.
                    if (holder.getAdapterPosition() == position)
                        mediaPreviews.get(position).setSelectedState(cb.isChecked());

                    //toggle the visibility of 'selected overlay' of every selected item
                    if (cb.isChecked())
                        holder.vSelected.setVisibility(View.VISIBLE);
                    else
                        holder.vSelected.setVisibility(View.GONE);
                }
            });

            //lock the state of as enabled/disabled with respect to mAllEnable
            if (mAllEnabled == false) {
                // INVISIBLE keeps the checkbox's space in the layout, so rows do not shift when
                // selection mode is toggled.
                holder.cSelect.setVisibility(View.INVISIBLE);
                holder.vSelected.setVisibility(View.GONE);
            } else {

                holder.cSelect.setVisibility(View.VISIBLE);

                // The overlay follows the checkbox state set from the item earlier in this bind.
                if (holder.cSelect.isChecked())
                    holder.vSelected.setVisibility(View.VISIBLE);
                else
                    holder.vSelected.setVisibility(View.GONE);

                //this is to make sure checkbox is selected when we leave media console
                if (!holder.cSelect.isChecked() && mPrev.getSelectedState()) {
                    // Makes sure a row whose item is marked selected shows a checked box in
                    // selection mode.
                    holder.cSelect.setChecked(true);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mediaPreviews.size();
    }

    /**
     * Lets callers check whether selection mode is on before deciding what a click means.
     */
    public boolean isAllItemsEnabled() {
        return mAllEnabled;
    }

    /**
     * Returns true for every position; the argument is not used.
     */
    public boolean getItemEnabled(int position) {
        return true;
    }

    //Enable checkbox to be visible in all elements or Invisible
    public void setAllItemsEnabled(boolean enabled) {
        // Rebinds every row so checkbox and overlay visibility match the new mode at once.
        mAllEnabled = enabled;
        this.notifyDataSetChanged();
    }

    // allows clicks events to be caught
    public void SetOnItemClickListener(final OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    // allows long click events to be caught
    public void SetOnLongClickListener(final OnLongClickListener itemLongClickListener) {
        this.mItemLongClickListener = itemLongClickListener;
    }

    // allows refresh of an UI element UI
    public void SethNthChanged(int position) {
        // Rebinds one row, for example after its item's selected state changed from outside the
        // adapter.
        this.notifyItemChanged(position);
    }

    // allows update on the adapter
    public void updateMediaPreviewsList(List<MediaPreview> newMediaPreviews) {
        // Only swaps the list reference. No notify is sent, so callers must trigger one for rows
        // to redraw.
        this.mediaPreviews = newMediaPreviews;
    }

    // change the search state and load the search query
    public void setSearchState(String query, boolean state) {
        // No notify is sent here either; highlighting appears as rows are bound again.
        isSearching = state;
        mSearchQuery = query;
    }

    /** Loads a native ad into the holder's ad container
     * @param holder The ViewHolder object for this datasource
     *
     */
    private void showNativeAd(final ViewHolder holder) {

        // Builds and loads a native ad for the given holder. On failure the ad entry is dropped
        // from the list; on success an ad layout is inflated into the holder's native container
        // and filled with the ad's content.
        addTestDevices();
        final NativeAd nativeAd = new NativeAd(context, context.getString(R.string.facebook_native));

        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Only index 0 is checked, so the ad entry is expected to be first; the full
                // refresh then rebinds every row after the removal.
                if (mediaPreviews.get(0).isNative())
                    mediaPreviews.remove(0);
                notifyDataSetChanged();
            }

            @Override
            public void onAdLoaded(Ad ad) {

                LinearLayout adContainer = holder.lNative;
                RelativeLayout nativeContainer = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.native_ad_layout, adContainer, false);

                // The ad layout is added to the holder's container instead of replacing its
                // contents.
                adContainer.addView(nativeContainer);

                AdIconView nativeAdIcon = nativeContainer.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = nativeContainer.findViewById(R.id.native_ad_title);
                TextView nativeAdSocialContext = nativeContainer.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = nativeContainer.findViewById(R.id.native_ad_body);
                TextView nativeAdCallToAction = nativeContainer.findViewById(R.id.native_ad_call_to_action);


                // Setting the Text
                nativeAdTitle.setText(nativeAd.getAdvertiserName());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                nativeAdBody.setText(nativeAd.getAdBodyText());
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                // The call-to-action button keeps its space when hidden, because INVISIBLE is used
                // instead of GONE.
                nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

                // Add adChoices icon
                LinearLayout adChoicesContainer = nativeContainer.findViewById(R.id.ad_choices_container);
                // The AdChoices icon goes into its own container within the inflated ad layout.
                AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
                adChoicesContainer.addView(adChoicesView);

                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);

                // Register the Title and CTA button to listen for clicks.
                nativeAd.registerViewForInteraction(adContainer,null,nativeAdIcon,clickableViews);

                // Raises the ad's labels so they draw above the rest of the ad layout.
                ViewCompat.setElevation(nativeAdTitle, 5.0f);
                ViewCompat.setElevation(adChoicesContainer, 5.0f);
                ViewCompat.setElevation(nativeAdTitle, 5.0f);
                ViewCompat.setElevation(nativeAdCallToAction, 5.0f);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        // Loading is asynchronous; the listener above receives the result.
        nativeAd.loadAd();
    }

    /**
     * The test device IDs come from a string-array resource and are added before each ad load.
     */
    private void addTestDevices() {

        //Facebook
        AdSettings.addTestDevices(Arrays.asList(
                context.getResources().getStringArray(R.array.fb_tdevices)));
    }
}
