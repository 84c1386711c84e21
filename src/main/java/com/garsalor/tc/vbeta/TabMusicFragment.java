/*
 * Lists the device's music tracks in a two-column grid and returns the chosen tracks to the
 * calling activity as its result. Each track's preview carries its file, its artist and an
 * album-art URI built from its album id. Loading starts from setUserVisibleHint when the fragment
 * is shown and its tab becomes visible to the user. The dialog opens on the calling thread, and
 * the query runs on a background thread, which then posts the grid setup to the UI thread. Tap,
 * long-press, OK and search behave as in the images tab, over static state shared with the static
 * search methods.
 */
package com.garsalor.tc.vbeta;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TabMusicFragment extends Fragment {
    /**
     * Static for the static search methods; each onCreateView replaces it.
     */
    private static RecyclerView recyclerView;
    private boolean checkboxesEnabled = false;
    /**
     * Set as the last step of the loader thread; once true, becoming visible again only resets
     * multi-select.
     */
    private boolean loaded = false;
    private ProgressDialog progDialog;
    // Taken before the loader thread starts: getActivity() is null once the fragment is detached,
    // while the thread and its posts may still run.
    private Activity activity;

    private static MediaDataAdapter adapter;
    private MenuItem mActionMenu = null;
    private static List<MediaPreview> mediaPreviewsList;
    private static List<MediaPreview> mediasFiltered;
    private TextView noElementText;
    private static boolean isSearching;

    public TabMusicFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_music, container, false);

        recyclerView = rootView.findViewById(R.id.music_recycler);
        // A new picker starts unfiltered, whatever search an earlier one was left in.
        isSearching = false;

        noElementText = rootView.findViewById(R.id.mNothing);



        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //tell the fragment the activity has an options menu
        setHasOptionsMenu(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisisbleToUser) {
        super.setUserVisibleHint(isVisisbleToUser);

        // Both checks must hold; calls made while the fragment is not shown on screen do nothing.
        if (isVisible() && isVisisbleToUser) {
            if (!loaded) {
                showLoadingDialog();

                activity = getActivity();
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs the media store query on this thread through the saved activity.
                        mediaPreviewsList = getAudioPreviews();
                        initViews();
                        // Cancels the dialog after the grid setup has been posted and before the
                        // empty check.
                        progDialog.cancel();

                        // Same empty rule as for images: no tracks, or only a single native entry,
                        // hides the grid and shows the message.
                        if (mediaPreviewsList.size() == 0 ||
                                (mediaPreviewsList.size() == 1 && mediaPreviewsList.get(0).isNative())) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    recyclerView.setVisibility(View.GONE);
                                    noElementText.setVisibility(View.VISIBLE);
                                }
                            });

                        }

                        loaded = true;

                    }
                });
                thread.start();
            } else{
                // Returning to the tab leaves multi-select mode, turns off every checkbox and
                // hides OK.
                checkboxesEnabled = false;
                adapter.setAllItemsEnabled(false);
                mActionMenu.setVisible(false);
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Only stores the OK item; its visibility is set by the long-press listener and by
        // setUserVisibleHint.
        mActionMenu = menu.findItem(R.id.action_ok);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_ok) {
            returnSelectedXFiles();
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recyclerView.setHasFixedSize(true);

                GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);
                recyclerView.setLayoutManager(layoutManager);

                // Keeps up to 50 off-screen item views bound, so scrolling back does not rebind
                // them.
                recyclerView.setItemViewCacheSize(50);
                recyclerView.setDrawingCacheEnabled(true);
                recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);

                adapter = new MediaDataAdapter(activity, mediaPreviewsList);
                recyclerView.setAdapter(adapter);

                adapter.SetOnItemClickListener(itemClickListener);
                adapter.SetOnLongClickListener(itemLongClickListener);
            }
        });

    }

    /**
     * Positions index mediasFiltered while searching and mediaPreviewsList otherwise, matching the
     * list the adapter shows.
     */
    private MediaDataAdapter.OnItemClickListener itemClickListener = new MediaDataAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            if (!checkboxesEnabled) {
                returnSelectedXFile(position);
            } else {
                if (!isSearching){
                    mediaPreviewsList.get(position).setSelectedState(!mediaPreviewsList.get(position).getSelectedState());
                } else {
                    mediasFiltered.get(position).setSelectedState(!mediasFiltered.get(position).getSelectedState());
                }
                // Redraws only the toggled item's checkbox.
                adapter.SethNthChanged(position);
            }
        }
    };

    /**
     * A long press on any item toggles multi-select and OK together; selected states are kept when
     * the mode is left.
     */
    private MediaDataAdapter.OnLongClickListener itemLongClickListener = new MediaDataAdapter.OnLongClickListener() {
        @Override
        public void onItemLongClick(View v, int position) {
            if (!checkboxesEnabled) {
                checkboxesEnabled = true;
                adapter.setAllItemsEnabled(true);
                mActionMenu.setVisible(true);
            } else {
                checkboxesEnabled = false;
                adapter.setAllItemsEnabled(false);
                mActionMenu.setVisible(false);
            }
        }
    };

    private List<MediaPreview> getAudioPreviews() {
        List<MediaPreview> audioList = new ArrayList<>();

        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String projection[] = new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.DURATION
        };
        String selection = MediaStore.Audio.Media.IS_MUSIC + "=1";
        Cursor cursor = activity.getContentResolver().query(
                musicUri,
                projection,
                selection,
                null,
                null);

        // The do-while runs once per row; an empty result skips it, because moveToFirst returns
        // false.
        if (cursor.moveToFirst()) {
            do {
                long album_id = cursor.getLong(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                String artist = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                String albumName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));

                Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, album_id);

                File mediaFile = new File(filePath);
                MediaPreview media = new MediaPreview(mediaFile, false, MediaPreviewType.TYPE_AUDIO);
                media.setThumbPath(albumArtUri.toString());
                media.setArtist(artist);
                audioList.add(media);
                cursor.moveToNext();
            } while (cursor.isAfterLast() == false);
        }
        cursor.close();
        return audioList;
    }


    /**
     * Returns the selected items of the list currently shown under "SELPREVIEW" with RESULT_OK,
     * then finishes the activity; items hidden by an active search are not included, and an empty
     * list is returned if nothing is selected.
     */
    private void returnSelectedXFiles() {
        ArrayList<MediaPreview> selectedFiles = new ArrayList<MediaPreview>();
        if (!isSearching){
            String textToToast = "";
            for (MediaPreview ftsend : mediaPreviewsList) {
                if (ftsend.getSelectedState()) {
                    selectedFiles.add(ftsend);
                    textToToast += new File(ftsend.getMediaFile()).getName() + "\n";
                }
            }
        } else {
            String textToToast = "";
            for (MediaPreview ftsend : mediasFiltered) {
                if (ftsend.getSelectedState()) {
                    selectedFiles.add(ftsend);
                    textToToast += new File(ftsend.getMediaFile()).getName() + "\n";
                }
            }
        }


        Intent returnIntent = new Intent();
        returnIntent.putParcelableArrayListExtra("SELPREVIEW", selectedFiles);
        getActivity().setResult(getActivity().RESULT_OK, returnIntent);
        getActivity().finish();
    }

    /**
     * Returns the tapped track alone, in a one-element list under the same key.
     */
    private void returnSelectedXFile(int position) {
        ArrayList<MediaPreview> selectedFile = new ArrayList<MediaPreview>();
        if (!isSearching) {
            selectedFile.add(mediaPreviewsList.get(position));
        } else {
            selectedFile.add(mediasFiltered.get(position));
        }
        Intent returnIntent = new Intent();
        returnIntent.putParcelableArrayListExtra("SELPREVIEW", selectedFile);
        getActivity().setResult(getActivity().RESULT_OK, returnIntent);
        getActivity().finish();
    }

    /**
     * Shows the indeterminate dialog directly on the calling thread, so progDialog is set before
     * the loader thread starts.
     */
    private void showLoadingDialog(){
        progDialog = ProgressDialog.show(new ContextThemeWrapper(getActivity(), R.style.NewDialog), getActivity().getString(R.string.loading), getActivity().getString(R.string.loading_please_wait), true);
    }

    /**
     * Keeps non-native tracks whose lowercased file name contains every whitespace-separated query
     * word. For example, "live queen" keeps "Queen_Live.mp3", because the countdown reaches 0
     * after both words match. A single miss breaks the inner loop and drops the track.
     */
    public static void performSearch(String query){
        final String[] words = query.toLowerCase().split("\\s+");
        mediasFiltered = new ArrayList<>();
        for (MediaPreview media : mediaPreviewsList){
            if (media.isNative()) continue;
            String mediaName = new File(media.getMediaFile()).getName().toLowerCase();
            // counts down the query words still to be matched
            int index = words.length;
            for (String qWord : words){
                if (mediaName.contains(qWord)){
                    index--;
                    if (index == 0) {
                        mediasFiltered.add(media);
                    }
                } else{
                    break;
                }
            }
        }

        isSearching = true;
        adapter.updateMediaPreviewsList(mediasFiltered);
        adapter.setSearchState(query, true);
        adapter.notifyDataSetChanged();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Restores the full list in the adapter and clears its search state, so positions index
     * mediaPreviewsList again.
     */
    public static void abortSearch(){
        isSearching = false;
        adapter.setSearchState(null, false);
        adapter.updateMediaPreviewsList(mediaPreviewsList);
        adapter.notifyDataSetChanged();
        recyclerView.setAdapter(adapter);
    }
}
