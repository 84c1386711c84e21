/*
 * Lets the user walk the device's folders, starting from the external storage root, and pick one
 * file, which is returned to the host activity as its result. Each folder change goes through
 * updateCurrentFolder, which records the folder, lists its entries, orders them with directories
 * first and rebuilds the adapter on the UI thread. Tapping or long-pressing a directory opens it,
 * and the Up button and myOnKeyDown climb to the parent. Picking a file ends the activity with
 * RESULT_OK. Becoming visible again resets the view to the root.
 */
package com.garsalor.tc.vbeta;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TabBrowseFragment extends Fragment {

    /**
     * currentFolder is static, so it is shared by every instance of this fragment.
     */
    private MediaBrowserAdapter adapter;
    private RecyclerView recyclerView;
    private static File currentFolder = null;
    /**
     * Computed once, when the class loads.
     */
    private static final String INITIAL_FOLDER = Environment.getExternalStorageDirectory().toString();
    private List<File> filesList = new ArrayList<File>();
    private Button bGoUP;
    private TextView tCurrentFolder, noElementText;
    private boolean loaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_browse, container, false);

        recyclerView = view.findViewById(R.id.browse_recycler);

        bGoUP = view.findViewById(R.id.bGoUp);
        // At / the parent is null, so updateCurrentFolder shows the cannot-go-up toast and the
        // folder stays the same.
        bGoUP.setOnClickListener(v -> {
                updateCurrentFolder(currentFolder.getParentFile());
            });

        tCurrentFolder = view.findViewById(R.id.tCurrentFolder);

        noElementText = view.findViewById(R.id.mNothing);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && isResumed())    // Only manually call onResume if fragment is already visible
            onResume();   // Otherwise, it is called by the framework

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Don't run code if fragment is not visible
        if (!getUserVisibleHint())
            return;

        // Each time the tab resumes while visible, it restarts at the storage root and discards
        // the previous folder.
        currentFolder = new File(INITIAL_FOLDER);
        updateCurrentFolder(new File(INITIAL_FOLDER));
    }

    private void initViews() {
        // A fresh adapter is built on every folder change, because generateFilesList and
        // orderFiles replace filesList with a new list object.
        getActivity().runOnUiThread(() -> {
                adapter = new MediaBrowserAdapter(getActivity(), filesList);
                adapter.SetOnItemClickListener(itemClickListener);
                adapter.SetOnLongClickListener(itemLongClickListener);
                recyclerView.setAdapter(adapter);
                recyclerView.setHasFixedSize(true);

                LinearLayoutManager llm = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(llm);

                // An empty list covers both an empty folder and a folder that could not be listed.
                if (filesList.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    noElementText.setVisibility(View.VISIBLE);
                    Log.e(Utils.TAG, "Files null!");
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    noElementText.setVisibility(View.GONE);
                }
            });
    }

    /**
     * Short tap: files are returned to the caller, and directories are opened.
     */
    private MediaBrowserAdapter.OnItemClickListener itemClickListener = (v, position) -> {
            File file = filesList.get(position);
            if (!file.isDirectory()) {
                returnSelectedXFile(position);
            } else {
                updateCurrentFolder(file);
            }
    };

    /**
     * A long press behaves exactly like a tap.
     */
    private MediaBrowserAdapter.OnLongClickListener itemLongClickListener = (v, position) -> {
            File file = filesList.get(position);
            if (!file.isDirectory()) {
                returnSelectedXFile(position);
            } else {
                updateCurrentFolder(file);
            }
    };

    /**
     * Returns 0 after switching. Returns -1 when toSet is null, as for the parent of the
     * filesystem root, and changes nothing; myOnKeyDown uses -1 to close the activity. The list
     * must be built, then sorted, then bound, in that order.
     */
    private int updateCurrentFolder(File toSet) {
        if (toSet != null) {
            this.currentFolder = toSet;
            tCurrentFolder.setText(toSet.toString());
            Log.d(Utils.TAG, "current folder: " + currentFolder.toString());

            generateFilesList(toSet.toString());
            orderFiles();
            initViews();

            return 0;
        } else {
            Toast.makeText(getActivity(), getActivity().getString(R.string.mediachooser_browse_cannot_goup), Toast.LENGTH_LONG).show();
            return -1;
        }
    }

    private void generateFilesList(String path) {
        filesList = null;
        filesList = new ArrayList<File>();
        File current = new File(path);
        // listFiles returns null for a path that is not a readable directory, and the list then
        // stays empty.
        if (current.listFiles() != null) {
            for (File file : current.listFiles()) {
                filesList.add(file);
            }
        }
    }

    /**
     * Splits the entries into directories and files, sorts each group by File's natural path
     * order, then joins them. For example, [b.mp4, Music, a.mkv] becomes [Music, a.mkv, b.mp4].
     */
    private void orderFiles() {
        List<File> dirList = new ArrayList<>();
        List<File> fileList = new ArrayList<>();

        for (File file : filesList) {
            if (file.isDirectory())
                dirList.add(file);
            else
                fileList.add(file);
        }

        Collections.sort(dirList);
        Collections.sort(fileList);

        filesList = new ArrayList<>();
        for (File file : dirList) {
            filesList.add(file);
        }
        for (File file : fileList) {
            filesList.add(file);
        }
    }

    /**
     * Climbs one level per call and finishes the activity only at /, where the parent is null;
     * keyCode is not examined. For example, from /storage/emulated/0, calls go to
     * /storage/emulated, then /storage, then /, then close.
     */
    public void myOnKeyDown(int keyCode) {
        if (updateCurrentFolder(currentFolder.getParentFile()) != 0) {
            getActivity().finish();
        }
    }

    /* Returns the clicked file to the calling activity as the result and closes it. */
    private void returnSelectedXFile(int id) {
        // The result is a one-element list stored under the BROWSE_FILE extra.
        ArrayList<MediaPreview> retrievedFileList = new ArrayList<>();
        retrievedFileList.add(new MediaPreview(filesList.get(id), -1, -1));
        Intent resultIntent = new Intent();
        resultIntent.putParcelableArrayListExtra("BROWSE_FILE", retrievedFileList);
        getActivity().setResult(getActivity().RESULT_OK, resultIntent);
        getActivity().finish();
    }
}
