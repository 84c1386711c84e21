/*
 * Hosts the app's preference screen and tells the user, when they leave with Back, whether any
 * tracked setting changed. onCreate copies eight preference values into the i* fields before any
 * editing, and onKeyDown reads the same keys into the f* fields and compares each pair. Any
 * difference shows a "saved" toast and a "restart" toast. The nested PrefsFragment edits the same
 * default SharedPreferences, including the output folder, which it writes directly from a
 * directory chooser. Choosing an external SD folder also stores the old folder under
 * PREV_OUTPUT_FOLDER, so unchecking the option can restore it.
 */
package com.garsalor.tc.vbeta;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Toast;

import com.garsalor.directorychooserdialog.DirectoryChooserDialog;

import java.io.File;

public class Settings extends AppCompatActivity {
    private SharedPreferences sp;
    private Context appContext;
    /**
     * The i* values are captured in onCreate and the f* values on Back. Each pair must read the
     * same key with the same default, or an untouched setting would count as modified.
     * hasModifiedSettings is only ever set to true.
     */
    private Boolean hasModifiedSettings = false,
            iVibrate, iPlaySounds, iLights, iExternalOutput, iKeepOn, iDefMediaSel, iOrderList,
            fVibrate, fPlaySounds, fLights, fExternalOutput, fKeepOn, fDefMediaSel, fOrderList;
    private String iCustomOutput, fCustomOutput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Set before super.onCreate: a PrefsFragment restored after a rotation reads it there.
        appContext = getApplicationContext();
        super.onCreate(savedInstanceState);
        // The fragment replaces the whole content view, so the activity needs no layout of its
        // own.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(android.R.id.content, new PrefsFragment());
        transaction.commit();

        // These defaults match the ones read on Back. For example, DEFAULT_OUTPUT_FOLDER falls
        // back to /sdcard/ plus the base_output_folder string in both places.
        iVibrate = sp.getBoolean("VIBRATE", true);
        iPlaySounds = sp.getBoolean("PLAYSOUNDS", true);
        iLights = sp.getBoolean("SHOWLIGHTS", true);
        iExternalOutput = sp.getBoolean("OUTPUT_EXTERNAL_FOLDER", false);
        iCustomOutput = sp.getString("DEFAULT_OUTPUT_FOLDER", "/sdcard/" + getString(R.string.base_output_folder));
        iKeepOn = sp.getBoolean("KEEPON", false);
        iDefMediaSel = sp.getBoolean("USE_DEFAULT_MEDIASEL", true);
        iOrderList = sp.getBoolean("ORDERBYNAME", false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar Up arrow leaves with RESULT_CANCELED and skips the change check and
            // toasts that Back performs.
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here: the change check runs and the activity finishes itself, so the
        // default Back handling is never reached.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            fVibrate = sp.getBoolean("VIBRATE", true);
            fPlaySounds = sp.getBoolean("PLAYSOUNDS", true);
            fLights = sp.getBoolean("SHOWLIGHTS", true);
            fExternalOutput = sp.getBoolean("OUTPUT_EXTERNAL_FOLDER", false);
            fCustomOutput = sp.getString("DEFAULT_OUTPUT_FOLDER", "/sdcard/" + getString(R.string.base_output_folder));
            fKeepOn = sp.getBoolean("KEEPON", false);
            fDefMediaSel = sp.getBoolean("USE_DEFAULT_MEDIASEL", true);
            fOrderList = sp.getBoolean("ORDERBYNAME", false);

            // One differing pair is enough. For example, turning VIBRATE off and leaving
            // everything else gives fVibrate false against iVibrate true, which sets the flag.
            if ( fVibrate != iVibrate ) hasModifiedSettings = true;
            if ( fPlaySounds != iPlaySounds ) hasModifiedSettings = true;
            if ( fLights != iLights ) hasModifiedSettings = true;
            if ( fExternalOutput != iExternalOutput ) hasModifiedSettings = true;
            // Folder paths are compared by content, so choosing the same folder again is not a
            // change.
            if ( !fCustomOutput.equals(iCustomOutput) ) hasModifiedSettings = true;
            if ( fKeepOn != iKeepOn ) hasModifiedSettings = true;
            if ( fDefMediaSel != iDefMediaSel ) hasModifiedSettings = true;
            if ( fOrderList != iOrderList ) hasModifiedSettings = true;

            if (hasModifiedSettings) {
                Toast.makeText(appContext, getString(R.string.settings_saved), Toast.LENGTH_SHORT).show();
                Toast.makeText(appContext, getString(R.string.settings_restart), Toast.LENGTH_LONG).show();
            }

            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the screen from R.xml.preferences. Checkbox preferences store their own keys, while
     * the folder entries are written by hand from the chooser callbacks.
     */
    public static class PrefsFragment extends PreferenceFragment {
        private SharedPreferences sp;
        /**
         * Holds the path returned by the last chooser. It is reset to an empty string after each
         * save, so every chooser opens with an empty initial path.
         */
        private String selectedPath = "";
        private Preference cCurrentFolder, cFolderButton, cCurrentVersion;
        private CheckBoxPreference cVibrate, cPlaySounds, cEnableLights, cKeepScreenOn, externalOutputCheckBox;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Relies on Settings having set appContext before calling super.onCreate.
            sp = PreferenceManager.getDefaultSharedPreferences(((Settings) getActivity()).appContext);
            addPreferencesFromResource(R.xml.preferences);

            cCurrentFolder = findPreference("CURRENT_FOLDER");
            cCurrentFolder.setSummary(sp.getString("DEFAULT_OUTPUT_FOLDER",
                    "/sdcard/" + getString(R.string.base_output_folder)) + "/");

            cFolderButton = findPreference("OUTPUT_FOLDER");
            // Free folder choice: the chosen path is committed unchanged to DEFAULT_OUTPUT_FOLDER,
            // and PREV_OUTPUT_FOLDER is left as it is.
            cFolderButton.setOnPreferenceClickListener(preference -> {
                String initialPath = selectedPath;
                DirectoryChooserDialog directoryChooserDialog = new DirectoryChooserDialog(getActivity(), new DirectoryChooserDialog.ChosenDirectoryListener() {
                    @Override
                    public void onChosenDir(String path) {
                        selectedPath = path;
                        Toast.makeText(getActivity(), ((Settings) getActivity()).appContext.getString(R.string.chosen_directory) + ": " + path + "/", Toast.LENGTH_LONG).show();
                        SharedPreferences.Editor settings = sp.edit();
                        settings.putString("DEFAULT_OUTPUT_FOLDER", selectedPath);
                        settings.commit();
                        selectedPath = "";
                    }
                });
                directoryChooserDialog.setNewFolderEnabled(true);
                directoryChooserDialog.chooseDirectory(initialPath);
                return true;
            });

            cVibrate = (CheckBoxPreference) findPreference("VIBRATE");
            cPlaySounds = (CheckBoxPreference) findPreference("PLAYSOUNDS");
            cEnableLights = (CheckBoxPreference) findPreference("SHOWLIGHTS");
            cKeepScreenOn = (CheckBoxPreference) findPreference("KEEPON");
            externalOutputCheckBox = (CheckBoxPreference) findPreference("OUTPUT_EXTERNAL_FOLDER");

            cCurrentVersion = findPreference("CURRENT_VERSION");
            cCurrentVersion.setSummary("v." + getString(R.string.app_version) + " \"" +
                    getString(R.string.app_codename) + "\" ~ " + getString(R.string.app_rel_date));

            // The folder button works only while external output is off, because that mode picks
            // its folder through showExternalSDDialog instead.
            if (sp.getBoolean("OUTPUT_EXTERNAL_FOLDER", true)) {
                cFolderButton.setEnabled(false);
            } else {
                cFolderButton.setEnabled(true);
            }

            // Receives the new checkbox value as an Object and compares its string form. Checking
            // disables the folder button and opens the SD dialog; unchecking copies
            // PREV_OUTPUT_FOLDER back into DEFAULT_OUTPUT_FOLDER. Returning true lets the checkbox
            // store its new state.
            Preference.OnPreferenceChangeListener externalOutputListener = (p, o) -> {
                if (o.toString().equals("true")) {
                    cFolderButton.setEnabled(false);
                    showExternalSDDialog();
                } else {
                    // If no SD folder was ever chosen, this is null. putString with null removes
                    // DEFAULT_OUTPUT_FOLDER, so readers fall back to their default path.
                    String prevPath = sp.getString("PREV_OUTPUT_FOLDER", null);
                    SharedPreferences.Editor settings = sp.edit();
                    settings.putString("DEFAULT_OUTPUT_FOLDER", prevPath);
                    settings.commit();
                    cFolderButton.setEnabled(true);
                }
                return true;
            };

            externalOutputCheckBox.setOnPreferenceChangeListener(externalOutputListener);
        }

        /**
         * Wraps a value in single quotes for a shell command, closing and reopening the quote
         * around each embedded quote. For example, a'b becomes 'a'\''b', so spaces and quotes stay
         * part of one argument.
         */
        private static String shellQuote(String value) {
            return "'" + value.replace("'", "'\\''") + "'";
        }

        /**
         * Explains external SD output and, on confirm, lets the user pick the card's root. The
         * stored folder becomes that root plus /Android/data/ plus the app_package_string
         * resource. Cancel undoes the checkbox.
         */
        private void showExternalSDDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Dialog));
            builder.setTitle(getString(R.string.select_extsd_title))
                    .setMessage(Html.fromHtml(getString(R.string.select_extsd_message)))
                    .setPositiveButton(getString(R.string.select_extsd_action), (dialog, id) -> {
                        DirectoryChooserDialog directoryChooserDialog = new DirectoryChooserDialog(getActivity(), new DirectoryChooserDialog.ChosenDirectoryListener() {
                            @Override
                            public void onChosenDir(String path) {
                                selectedPath = path;
                                // Read before being overwritten, so the folder used before the
                                // switch can be restored when the option is unchecked.
                                String prevPath = sp.getString("DEFAULT_OUTPUT_FOLDER", "/sdcard/" + getString(R.string.base_output_folder));
                                String fullCustomPath = selectedPath + "/Android/data/" + getString(R.string.app_package_string);
                                Toast.makeText(getActivity(), ((Settings) getActivity()).appContext.getString(R.string.chosen_directory) + ": " + fullCustomPath + "/", Toast.LENGTH_LONG).show();
                                // The folder is created twice, once through File.mkdir and once
                                // through a shell mkdir via Utils.execCMD. Both create only the
                                // last level, so the parent path must already exist.
                                File f = new File(fullCustomPath);
                                f.mkdir();
                                Utils.execCMD("mkdir " + shellQuote(fullCustomPath));
                                SharedPreferences.Editor settings = sp.edit();
                                settings.putString("DEFAULT_OUTPUT_FOLDER", fullCustomPath);
                                settings.putString("PREV_OUTPUT_FOLDER", prevPath);
                                settings.commit();
                                selectedPath = "";
                            }
                        });
                        directoryChooserDialog.setNewFolderEnabled(true);
                        directoryChooserDialog.chooseDirectory(selectedPath);
                    })
                    .setNegativeButton(getString(R.string.cancel), (dialog, id) -> {
                        // setChecked does not call the change listener, so DEFAULT_OUTPUT_FOLDER
                        // and PREV_OUTPUT_FOLDER keep their values; only the checkbox and the
                        // button are reset.
                        externalOutputCheckBox.setChecked(false);
                        cFolderButton.setEnabled(true);
                    });
            builder.show();
        }
    }
}
