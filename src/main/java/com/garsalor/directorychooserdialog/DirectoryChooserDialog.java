package com.garsalor.directorychooserdialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import com.garsalor.tc.vbeta.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Folder picker: a dialog listing the subfolders of the current folder, ".." first to go up,
 * with the current path as title. A tap enters a folder, OK hands the current folder to the
 * listener, Cancel hands nothing; the optional "New folder" button creates and enters a folder.
 */
public class DirectoryChooserDialog {

	public interface ChosenDirectoryListener {
		void onChosenDir(String chosenDir);
	}

	private final Context context;
	private final ChosenDirectoryListener listener;
	private boolean newFolderEnabled = true;
	private String dir;
	private final List<String> subdirs = new ArrayList<>();
	private ArrayAdapter<String> adapter;
	private AlertDialog dialog;

	public DirectoryChooserDialog(Context context, ChosenDirectoryListener listener) {
		this.context = new ContextThemeWrapper(context, R.style.Dialog);
		this.listener = listener;
	}

	public void setNewFolderEnabled(boolean enabled) {
		newFolderEnabled = enabled;
	}

	/**
	 * Opens the dialog at initialDir, or at external storage when it is empty or not a folder.
	 */
	public void chooseDirectory(String initialDir) {
		File start = initialDir == null || initialDir.isEmpty() ? null : new File(initialDir);
		if (start == null || !start.isDirectory()) {
			start = Environment.getExternalStorageDirectory();
		}
		adapter = new ArrayAdapter<>(context, android.R.layout.select_dialog_item, subdirs);
		enter(start);
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(dir)
				.setAdapter(adapter, null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						listener.onChosenDir(dir);
					}
				})
				.setNegativeButton(android.R.string.cancel, null);
		if (newFolderEnabled) {
			builder.setNeutralButton(R.string.dcd_new_folder, null);
		}
		dialog = builder.create();
		dialog.show();
		// the list's own listener would dismiss the dialog on a tap, so it is replaced
		dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String name = subdirs.get(position);
				enter(name.equals("..") ? new File(dir).getParentFile() : new File(dir, name));
			}
		});
		// set after show() so that the button does not dismiss the dialog
		if (newFolderEnabled) {
			dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					askNewFolder();
				}
			});
		}
	}

	private void enter(File folder) {
		dir = folder.getAbsolutePath();
		subdirs.clear();
		File[] files = folder.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					subdirs.add(f.getName());
				}
			}
		}
		Collections.sort(subdirs, String.CASE_INSENSITIVE_ORDER);
		if (folder.getParentFile() != null) {
			subdirs.add(0, "..");
		}
		adapter.notifyDataSetChanged();
		if (dialog != null) {
			dialog.setTitle(dir);
		}
	}

	private void askNewFolder() {
		final EditText input = new EditText(context);
		input.setSingleLine();
		new AlertDialog.Builder(context)
				.setTitle(R.string.dcd_folder_name)
				.setView(input)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						String name = input.getText().toString().trim();
						File folder = new File(dir, name);
						if (name.isEmpty()) {
							Toast.makeText(context, R.string.dcd_empty_name, Toast.LENGTH_SHORT).show();
						} else if (folder.exists()) {
							Toast.makeText(context, R.string.dcd_folder_exists, Toast.LENGTH_SHORT).show();
						} else if (!folder.mkdirs()) {
							Toast.makeText(context, R.string.dcd_create_failed, Toast.LENGTH_SHORT).show();
						} else {
							enter(folder);
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
}
