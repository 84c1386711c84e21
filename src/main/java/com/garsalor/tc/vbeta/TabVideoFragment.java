/*
 * Lists every video in the external MediaStore on a background thread, shows them in a two-column
 * grid, and returns the chosen ones to the hosting activity as its result. Loading starts from
 * onResume only when the tab is visible and not yet loaded, behind a progress dialog that the
 * loader thread closes by posting to the UI thread. A click returns one item at once or, once a
 * long press has turned on selection mode, toggles it, and the OK action then returns all selected
 * items. Static search methods swap the adapter between the full and the filtered list, and
 * isSearching tells the selection code which list a position indexes.
 */
package com.garsalor.tc.vbeta;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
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

public class TabVideoFragment extends Fragment {

    /**
     * Static so performSearch and abortSearch can reach them without an instance, which means
     * every instance of this fragment shares and overwrites these same fields.
     */
    private static MediaDataAdapter adapter;
    private static List<MediaPreview> mediaPreviewsList;
    /**
     * Rebuilt by each performSearch, and while isSearching is true the adapter positions index
     * into this list rather than the full one.
     */
    private static List<MediaPreview> mediasFiltered;
    private static RecyclerView recyclerView;
    private static boolean isSearching;
    private TextView noElementText;
    private ProgressDialog progDialog;
    // Taken before the loader thread starts: getActivity() is null once the fragment is detached,
    // while the thread and its posts may still run.
    private Activity activity;
    /**
     * When false a click returns that one item and finishes. When true a click only toggles the
     * item's selection. Long presses flip it.
     */
    private boolean checkboxesEnabled = false;
    /**
     * Set on the loader thread, so a later resume skips the reload and only leaves selection mode.
     */
    private boolean loaded = false;
    /**
     * Found in onPrepareOptionsMenu, so the long-press handler needs the menu to have been
     * prepared before it calls setVisible.
     */
    private MenuItem mActionMenu = null;


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_video, container, false);

        recyclerView = view.findViewById(R.id.video_recycler);
        // A new picker starts unfiltered, whatever search an earlier one was left in.
        isSearching = false;
        noElementText = view.findViewById(R.id.mNothing);


        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this the fragment's onPrepareOptionsMenu and onOptionsItemSelected are not
        // called, and the OK action cannot return the selection.
        setHasOptionsMenu(true);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Each tab only loads once it is visible. setUserVisibleHint calls back into this method
        // when a resumed tab becomes visible. While a load runs, its dialog showing, none starts again.
        if (!getUserVisibleHint() || (progDialog != null && progDialog.isShowing())) {
            return;
        }

        if (!loaded) {

            // Called on the UI thread, where runOnUiThread runs at once, so progDialog is already
            // set when the isShowing check runs on a later resume.
            showLoadingDialog();
            activity = getActivity();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs the MediaStore queries off the UI thread. initViews only posts the view
                    // setup, so loaded becomes true before the adapter may exist.
                    getMediaPreviews();
                    initViews();
                    loaded = true;

                    // With no previews, or a single one whose isNative() is true, the grid is
                    // hidden and the empty-state text is shown.
                    if (mediaPreviewsList.size() == 0 || (mediaPreviewsList.size() == 1 && mediaPreviewsList.get(0).isNative())) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                recyclerView.setVisibility(View.GONE);
                                noElementText.setVisibility(View.VISIBLE);
                            }
                        });
                    }

                    // Posted after the setup and empty-state posts, so the dialog is cancelled
                    // only once they have run on the UI thread.
                    closeLoadingDialog();
                }
            }).start();
        } else {
            // Resuming an already loaded tab turns selection mode off in both the flag and the
            // adapter. Items keep whatever selected state they had.
            checkboxesEnabled = false;
            adapter.setAllItemsEnabled(false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Both checks are needed. A tab that becomes visible before it is resumed loads from its
        // own onResume instead.
        if (isVisibleToUser && this.isResumed()) {
            onResume();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu){
        mActionMenu = menu.findItem(R.id.action_ok);
        // Hidden each time the menu is prepared. Only the long-press handler shows it again.
        mActionMenu.setVisible(false);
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


    private void getMediaPreviews() {
        mediaPreviewsList = getListFilesFromMediastore(activity);
    }

    private void initViews() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread. adapter stays null until this post has run.
                adapter = new MediaDataAdapter(activity, mediaPreviewsList);
                recyclerView.setAdapter(adapter);
                recyclerView.setHasFixedSize(true);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 2);
                recyclerView.setLayoutManager(gridLayoutManager);
                adapter.SetOnItemClickListener(itemClickListener);
                adapter.SetOnLongClickListener(itemLongClickListener);
            }
        });

    }


    // Will return a list of MediaPreview for every video file in the MediaStore
    public static List<MediaPreview> getListFilesFromMediastore(Context context) {

        List<MediaPreview> fileList = new ArrayList<>();
        ContentResolver cr = context.getContentResolver();

        // Only columns 0 (path) and 1 (_ID) are read in the loop below.
        final String[] VIDEO_FILE_PROJECTION = {
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns._ID,
                MediaStore.Video.VideoColumns.DATA,
        };

        // Queries the files table of the external volume, keeping only rows whose media type is
        // video.
        final String VIDEO_FILE_SELECTION =
                MediaStore.Files.FileColumns.MEDIA_TYPE + "="
                        + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;

        final Uri VIDEO_FILE_URI = MediaStore.Files.getContentUri("external");

        Cursor cursor = cr.query(VIDEO_FILE_URI, VIDEO_FILE_PROJECTION, VIDEO_FILE_SELECTION, null, null);

        // A null cursor yields an empty list. An empty cursor is also safe, because moveToFirst
        // leaves it after the last row and the loop never runs.
        if (cursor != null) {
            cursor.moveToFirst();

            // Loop to get every video file in the storage
            while (!cursor.isAfterLast()) {

                //get thumbnail
                final String[] columns = {MediaStore.Video.Thumbnails.DATA};
                // Makes one extra query per video, matching the thumbnails table's VIDEO_ID to
                // this row's _ID.
                Cursor thumCursor = cr.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, columns,
                        MediaStore.Video.Thumbnails.VIDEO_ID + "=" + cursor.getInt(1), null, null);

                // Get every info needed
                String Source = (cursor.getString(0));

                // Create the MediaPreview and add it to the List
                File currentFile = new File(Source);

                MediaPreview currentMediaPreviewFile = new MediaPreview(currentFile, cursor.getInt(1), MediaPreviewType.TYPE_VIDEO);
                // Only the first thumbnail row is used. With no row, the preview keeps no
                // thumbnail path.
                if (thumCursor.moveToFirst()) {
                    currentMediaPreviewFile.setThumbPath(thumCursor.getString(0));
                }
                fileList.add(currentMediaPreviewFile);

                thumCursor.close();


                // Do next loop if there still files
                cursor.moveToNext();
            }

            // Close cursor
            cursor.close();
        }

        return fileList;
    }

    //Used to return only the items selected in an arrayList
    private void returnSelectedXFiles() {
        ArrayList<MediaPreview> mfile = new ArrayList<>();
        String mfiles = "";
        // Selection state lives on the MediaPreview objects. While searching, only the filtered
        // previews are scanned, so a selected item outside the current filter is not returned.
        if (!isSearching) {
            for (MediaPreview mf : mediaPreviewsList) {
                if (mf.getSelectedState()) {
                    mfile.add(mf);
                    mfiles += (new File(mf.getMediaFile()).getName() + "\n");
                }
            }
        } else {
            for (MediaPreview mf : mediasFiltered) {
                if (mf.getSelectedState()) {
                    mfile.add(mf);
                    mfiles += new File(mf.getMediaFile()).getName() + "\n";
                }
            }
        }

        Intent output = new Intent();
        // The caller reads the list under this key, and putParcelableArrayListExtra needs
        // MediaPreview to be Parcelable.
        output.putParcelableArrayListExtra("SELPREVIEW", mfile);
        getActivity().setResult(Activity.RESULT_OK, output);
        getActivity().finish();

    }


    //Used to return only the item selected
    private void returnSelectedXFile(int index) {
        ArrayList<MediaPreview> mfile = new ArrayList<>();


        // index is the adapter position, so it must be looked up in whichever list the adapter is
        // currently showing.
        if (!isSearching) {
            mfile.add(mediaPreviewsList.get(index));
        } else {
            mfile.add(mediasFiltered.get(index));
        }

        Intent output = new Intent();
        output.putParcelableArrayListExtra("SELPREVIEW", mfile);
        getActivity().setResult(Activity.RESULT_OK, output);
        getActivity().finish();

    }


    private void showLoadingDialog() {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows an indeterminate dialog styled through the NewDialog theme wrapper.
                progDialog = ProgressDialog.show(new ContextThemeWrapper(getActivity(), R.style.NewDialog), getActivity().getString(R.string.loading), getActivity().getString(R.string.loading_please_wait), true);
            }
        });
    }

    private void closeLoadingDialog() {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progDialog.cancel();
            }
        });
    }


    public static void performSearch(String term) {

        // A preview matches only when its file name contains every search word
        String[] words = term.toLowerCase().split("\\s+");
        mediasFiltered = new ArrayList<>();
        for (MediaPreview preview : mediaPreviewsList) {
            // Previews whose isNative() is true never appear in search results.
            if (preview.isNative())
                continue;
            String fileName = new File(preview.getMediaFile()).getName().toLowerCase();
            // j counts down from the word count, so j == 1 marks the last word. A preview is added
            // only after every word has matched. For "cat clip", words has two and j goes 2, 1,
            // so the preview is added only when "clip" also matches. The first miss breaks out.
            for (int i = 0, j = words.length; i < words.length; i++, j--) {
                if (fileName.contains(words[i])) {
                    if (j == 1) {
                        mediasFiltered.add(preview);
                    }
                } else {
                    break;
                }
            }
        }

        // The flag is set before the adapter swap, so clicks on the filtered grid index
        // mediasFiltered.
        isSearching = true;
        adapter.updateMediaPreviewsList(mediasFiltered);
        adapter.setSearchState(term, true);
        adapter.notifyDataSetChanged();
        // Setting the same adapter again makes the grid rebind all its rows.
        recyclerView.setAdapter(adapter);
    }


    public static void abortSearch() {

        // mediasFiltered is left as it is, but clearing the flag sends every lookup back to the
        // full list.
        isSearching = false;
        adapter.setSearchState(null, false);
        adapter.updateMediaPreviewsList(mediaPreviewsList);
        adapter.notifyDataSetChanged();
        recyclerView.setAdapter(adapter);
    }


    private MediaDataAdapter.OnItemClickListener itemClickListener = new MediaDataAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int n) {
            // n is the adapter position, looked up in the list matching isSearching, the same way
            // returnSelectedXFile does.
            if (!checkboxesEnabled) {
                returnSelectedXFile(n);
            } else {
                if (!isSearching) {
                    mediaPreviewsList.get(n).setSelectedState(!mediaPreviewsList.get(n).getSelectedState());
                } else {
                    mediasFiltered.get(n).setSelectedState(!mediasFiltered.get(n).getSelectedState());
                }
                // Rebinds only the toggled row so its checkbox shows the new state.
                adapter.SethNthChanged(n);
            }

        }
    };

    private MediaDataAdapter.OnLongClickListener itemLongClickListener = new MediaDataAdapter.OnLongClickListener() {
        @Override
        public void onItemLongClick(View view, int n) {

            // The pressed item does not matter: any long press flips selection mode and shows or
            // hides the OK action to match.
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


}
