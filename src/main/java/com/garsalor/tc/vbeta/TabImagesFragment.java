/*
 * Lists every image the media store reports in a two-column grid and returns the chosen images to
 * the calling activity as its result. The first time the tab is both resumed and visible, the list
 * is loaded on a background thread while a progress dialog shows, and the grid and adapter are
 * then built on the UI thread. A tap returns one image at once. A long press switches to
 * multi-select, where taps toggle items and the menu's OK action returns all selected ones. The
 * static list, filtered list, adapter, recycler view and search flag are shared with the static
 * search methods, so those methods need a finished load first.
 */
package com.garsalor.tc.vbeta;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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

public class TabImagesFragment extends Fragment {
    /**
     * Static so that performSearch and abortSearch can reach it; each onCreateView replaces it, so
     * the static methods act on the most recently created view.
     */
    private static RecyclerView recyclerView;
    /**
     * True in multi-select mode, where a tap toggles an item instead of returning it at once.
     */
    private boolean checkboxesEnabled = false;
    /**
     * Set as the last step of the loader thread; once true, onResume only resets multi-select
     * instead of loading again.
     */
    private boolean loaded = false;
    private ProgressDialog progDialog;
    // Taken before the loader thread starts: getActivity() is null once the fragment is detached,
    // while the thread and its posts may still run.
    private Activity activity;

    private static MediaDataAdapter adapter;
    private MenuItem mActionMenu = null;
    /**
     * Full media store result; adapter positions index into it while no search is active.
     */
    private static List<MediaPreview> mediaPreviewsList;
    /**
     * Result of the last performSearch; adapter positions index into it while isSearching is true.
     */
    private static List<MediaPreview> mediasFiltered;
    private TextView noElementText;
    /**
     * Chooses which of the two lists the click handlers and return methods read positions from.
     */
    private static boolean isSearching;

    public TabImagesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_images, container, false);

        recyclerView = rootView.findViewById(R.id.images_recycler);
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

    /**
     * In a pager, onResume also runs for pages that are off screen. onResume therefore returns
     * early when not visible, and this hook re-runs it once the tab is actually shown. It also
     * returns early while a load is still running, its dialog showing.
     */
    @Override
    public void setUserVisibleHint(boolean isVisisbleToUser) {
        super.setUserVisibleHint(isVisisbleToUser);
        if (isVisisbleToUser && isResumed()) {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!getUserVisibleHint() || (progDialog != null && progDialog.isShowing())) {
            return;
        }

        // First visible resume: query the media store off the UI thread, then build the grid on
        // it.
        if (!loaded) {
            showLoadingDialog();

            activity = getActivity();
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    getMediaPreviews();
                    // initViews only posts to the UI thread, so the adapter is created after
                    // mediaPreviewsList has been assigned on this thread.
                    initViews();

                    // Shows the empty message instead of the grid when nothing was found, or when
                    // the single entry is native; for example a list of one item whose isNative()
                    // is true counts as empty.
                    if (mediaPreviewsList.size() == 0 ||
                            (mediaPreviewsList.size() == 1 && mediaPreviewsList.get(0).isNative())){
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                recyclerView.setVisibility(View.GONE);
                                noElementText.setVisibility(View.VISIBLE);
                            }
                        });
                    }

                    closeLoadingDialog();

                    loaded = true;
                }
            });
            thread.start();
        } else{
            checkboxesEnabled = false;
            adapter.setAllItemsEnabled(false);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides OK each time the menu is prepared; a long press shows it again through the stored
        // mActionMenu.
        mActionMenu = menu.findItem(R.id.action_ok);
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
                recyclerView.setHasFixedSize(true);

                GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);
                recyclerView.setLayoutManager(layoutManager);

                adapter = new MediaDataAdapter(activity, mediaPreviewsList);
                recyclerView.setAdapter(adapter);

                adapter.SetOnItemClickListener(itemClickListener);
                adapter.SetOnLongClickListener(itemLongClickListener);
            }
        });
    }

    /**
     * Queries the Files table for rows whose media type is image, reading column 0 as the file
     * path and column 1 as the id. For each row it runs a second query on the thumbnails table for
     * that image id and keeps the first thumbnail path, if there is one. This makes one extra
     * query per image. A null cursor yields an empty list.
     */
    public static List<MediaPreview> getListFilesFromMediastore(Context ctx) {
        List<MediaPreview> list = new ArrayList<MediaPreview>();
        ContentResolver cr = ctx.getContentResolver();
        String[] projection = {
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATA,
        };
        Cursor cursor = cr.query(MediaStore.Files.getContentUri("external"), projection,
                MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, null,
                null);

        if (cursor != null) {
            // On an empty cursor moveToFirst leaves it after the last row, so the loop body never
            // runs.
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                String colums[] = {MediaStore.Images.Media.DATA};
                Cursor c = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, colums, MediaStore.Images.Thumbnails.IMAGE_ID + "=" + cursor.getInt(1), null, null);
                String filePath = cursor.getString(0);
                File mediaFile = new File(filePath);
                MediaPreview media = new MediaPreview(mediaFile, cursor.getInt(1), MediaPreviewType.TYPE_IMAGE);
                // Images without a thumbnail row are added with no thumbnail path set.
                if (c.moveToFirst()){
                    media.setThumbPath(c.getString(0));
                }
                list.add(media);
                c.close();
                cursor.moveToNext();
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Positions come from the adapter, which shows the filtered list while searching, so the list
     * that is indexed follows isSearching.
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

                // Redraws only the toggled item so its checkbox reflects the new state.
                adapter.SethNthChanged(position);
            }
        }
    };

    /**
     * A long press on any item toggles multi-select for the whole grid and shows or hides OK with
     * it; leaving the mode does not clear selected states.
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

    /**
     * Collects the selected items of the list currently shown and returns them under "SELPREVIEW"
     * with RESULT_OK, then finishes the activity. With nothing selected an empty list is returned.
     * Items selected but hidden by the active search are left out: select A and B, search so only
     * B shows, press OK, and only B is returned.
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
     * Returns a one-element list under the same key as returnSelectedXFiles, so the caller reads
     * both results the same way.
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
     * Creates the dialog in a post to the UI thread, so progDialog is assigned only when that
     * runnable runs.
     */
    private void showLoadingDialog(){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progDialog = ProgressDialog.show(new ContextThemeWrapper(getActivity(), R.style.NewDialog), getActivity().getString(R.string.loading), getActivity().getString(R.string.loading_please_wait), true);
            }
        });
    }

    /**
     * Uses the saved activity because this is called from the loader thread.
     */
    private void closeLoadingDialog(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progDialog.cancel();
            }
        });
    }

    /**
     * Lowercases the query, splits it on whitespace, and keeps non-native items whose lowercased
     * file name contains every word, in any order. For example, "beach 2019" keeps
     * "Beach_2019_01.jpg". It drops "beach_01.jpg", because the inner loop breaks at "2019". A
     * query with leading spaces yields an empty first word, which every name contains.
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

        // Set before the adapter swap so that taps on the filtered grid index mediasFiltered.
        isSearching = true;
        adapter.updateMediaPreviewsList(mediasFiltered);
        adapter.setSearchState(query, true);
        adapter.notifyDataSetChanged();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Puts the full list back in the adapter; selections survive because the filtered and full
     * lists hold the same objects.
     */
    public static void abortSearch(){
        isSearching = false;
        adapter.setSearchState(null, false);
        adapter.updateMediaPreviewsList(mediaPreviewsList);
        adapter.notifyDataSetChanged();
        recyclerView.setAdapter(adapter);
    }
}
