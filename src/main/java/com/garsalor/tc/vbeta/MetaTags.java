/*
 * Lets the user edit the metadata tags of one entry in MainActivity.cList, picked by the
 * LIST_POSITION extra, and optionally choose a cover image for it. onCreate copies the entry's
 * ConvPars tag values into the edit fields and, for formats listed in audioF, shows the stored
 * cover image. setImage opens a picker under REQUEST_CHOOSER, and onActivityResult checks the
 * returned path's extension and shows the image. selectedImage links these steps: the picker and
 * onCreate set it, resetImage and failed decodes clear it, and saveProc writes it back. saveProc
 * returns META_POSITION with RESULT_OK, while exit and the home button cancel without writing
 * anything.
 */
package com.garsalor.tc.vbeta;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ipaulpro.afilechooser.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class MetaTags extends AppCompatActivity
{
	/**
	 * Request code passed by both launches in setImage and the only code that onActivityResult
	 * handles.
	 */
	private final static int REQUEST_CHOOSER = 12345;
	private EditText eTitle, eArtist, eDescription, eComment, eAlbum, eTrack, eYear, eGenre, eCopyright;
	private TextView tCoverArt, tTip, tAlbum, tArtist, tTitle, tComment, tTrack, tDescription, tYear, tCopyright, tGenre;
	private ImageView image;
	private Button bSave, bExit, bImage, bReset;
	/**
	 * position and format stay -1 when the launching intent has no extras, but onCreate still
	 * indexes MainActivity.cList with position, so callers are expected to pass LIST_POSITION.
	 */
	private int position = -1, format = -1, spinnerLayout;
	private ConvPars selConvPars = null;
	private MediaFile fMedia = null;
	private LinearLayout mLayout, lImage;
	/**
	 * Path of the cover image currently shown, or null when none is. onCreate and onActivityResult
	 * set it, resetImage and failed decodes clear it, and saveProc stores it into selConvPars.
	 */
	private String selectedImage = null;
	private SharedPreferences preferences;
	/**
	 * Chooses the picker that setImage launches. It defaults to true when the preference has never
	 * been set.
	 */
	private boolean useDefMediaSel;
	/**
	 * Input format codes for which the cover art row is shown; onCreate compares them with
	 * INPUT_FORMAT.
	 */
	private int[] audioF = new int[]{ 1, 6, 8, 17 };
	
		
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meta_tags);
        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {        		
        	// Within a non-null bundle, Bundle.getInt returns 0 for a missing key, so a partial
        	// intent yields 0 rather than -1.
        	this.format = extras.getInt("INPUT_FORMAT");	
        	this.position = extras.getInt("LIST_POSITION");        		
        }
		// Both objects come from the same list entry. saveProc later writes the edited values into
		// this selConvPars.
		this.fMedia = MainActivity.cList.get(position).getMediaElement();
		this.selConvPars = MainActivity.cList.get(this.position).getConvPars();
		
		//initialise user preferences		 
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		useDefMediaSel = preferences.getBoolean("USE_DEFAULT_MEDIASEL", true);
		
		// API levels above GINGERBREAD_MR1 get the white spinner layout; older ones use the
		// platform default.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
		{
			this.spinnerLayout = R.layout.spinner_white;
		}
		else
		{
			this.spinnerLayout = android.R.layout.simple_spinner_item;
		}
		this.mLayout = findViewById(R.id.metaLayout);
		this.tTip = findViewById(R.id.metaTip);
		this.lImage = findViewById(R.id.lImage);
		this.image = findViewById(R.id.mImage);	
		this.bImage = findViewById(R.id.bImage);
		this.bReset = findViewById(R.id.bReset);
		this.bSave = findViewById(R.id.button1);
		this.bExit = findViewById(R.id.button2);
		this.tCoverArt = findViewById(R.id.tCoverArt);
		this.eTitle = findViewById(R.id.eTitle);
		this.eTitle.setGravity(Gravity.CENTER);
		this.tTitle = findViewById(R.id.tTitle);
		this.eArtist = findViewById(R.id.eArtist);
		this.eArtist.setGravity(Gravity.CENTER);
		this.tArtist = findViewById(R.id.tArtist);
		this.eDescription = findViewById(R.id.eDescription);
		this.eDescription.setGravity(Gravity.CENTER);
		this.tDescription = findViewById(R.id.tDescription);
		this.eAlbum = findViewById(R.id.eAlbum);
		this.eAlbum.setGravity(Gravity.CENTER);
		this.tAlbum = findViewById(R.id.tAlbum);
		this.eTrack = findViewById(R.id.eTrack);
		this.eTrack.setGravity(Gravity.CENTER);
		this.tTrack = findViewById(R.id.tTrack);
		this.eYear = findViewById(R.id.eYear);
		this.eYear.setGravity(Gravity.CENTER);
		this.tYear = findViewById(R.id.tYear);
		this.eGenre = findViewById(R.id.eGenre);
		this.eGenre.setGravity(Gravity.CENTER);
		this.tGenre = findViewById(R.id.tGenre);
		this.eCopyright = findViewById(R.id.eCopyright);
		this.eCopyright.setGravity(Gravity.CENTER);
		this.tCopyright = findViewById(R.id.tCopyright);
		this.eComment = findViewById(R.id.eComment);
		this.eComment.setGravity(Gravity.CENTER);
		this.tComment = findViewById(R.id.tComment);
	
		// Cover art is only offered for the audio formats listed in audioF
        boolean isAudio = false;  
        // Linear search of audioF. For example, format 6 matches audioF[1] and stops the loop,
        // while an unlisted format leaves isAudio false.
        for(int  i = 0; i < audioF.length; i++)
        {
        	if(this.format == audioF[i])
        	{
        		isAudio = true;
        		break;
        	}
        }       
        if(!isAudio)
        {
        	// With the row hidden, selectedImage stays null, so a later saveProc clears any image
        	// stored in selConvPars.
        	this.lImage.setVisibility(View.GONE);
        	this.tCoverArt.setVisibility(View.GONE);
        }
        else
        {
			Log.e(Utils.TAG, "MetaImage: " + selConvPars.getMetaImage());
        	if(selConvPars.hasSelectedMetaImage())
        	{
				File file = new File(selConvPars.getMetaImage());
				try
				{
					// If decoding or display throws, the catch drops the path and shows a toast,
					// so the screen opens without an image.
					Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				    this.image.setImageBitmap(bitmap);	    
				    this.selectedImage = selConvPars.getMetaImage();
				}
				catch (Exception e)
				{
					this.selectedImage = null;
					Toast.makeText(this, this.getString(R.string.cannot_set_image), Toast.LENGTH_LONG).show();
				}	        	
        	}
        }
		// matches("") is true only for the empty string, so empty stored values leave each field
		// as the layout defines it.
		if(!selConvPars.getMetaTitle().matches(""))
		{
			this.eTitle.setText(this.selConvPars.getMetaTitle());
		}
		if(!selConvPars.getMetaArtist().matches(""))
		{
			this.eArtist.setText(this.selConvPars.getMetaArtist());
		}
		if(!selConvPars.getMetaAlbum().matches(""))
		{
			this.eAlbum.setText(this.selConvPars.getMetaAlbum());
		}
		if(!selConvPars.getMetaTrack().matches(""))
		{
			this.eTrack.setText(this.selConvPars.getMetaTrack());
		}
		if(!selConvPars.getMetaYear().matches(""))
		{
			this.eYear.setText(this.selConvPars.getMetaYear());
		}
		if(!selConvPars.getMetaGenre().matches(""))
		{
			this.eGenre.setText(selConvPars.getMetaGenre());
		}
		if(!selConvPars.getMetaCopyright().matches(""))
		{
			this.eCopyright.setText(selConvPars.getMetaCopyright());
		}
		if(!selConvPars.getMetaDescription().matches(""))
		{
			this.eDescription.setText(this.selConvPars.getMetaDescription());
		}
		if(!selConvPars.getMetaComment().matches(""))
		{
			this.eComment.setText(selConvPars.getMetaComment());
		}
		// Keeps the soft keyboard hidden when the screen opens, even though edit fields are
		// present.
		this.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		
		String imagePath = null;		
		// Results come from two pickers: MediaChooserActivity returns a SELPREVIEW list in the
		// extras, and the system chooser returns only a data Uri. Extras without SELPREVIEW leave
		// imagePath null.
		switch(requestCode)
		{		
			case REQUEST_CHOOSER:
				if (resultCode == RESULT_OK) 
				{					
					// Get the Uri of the selected file 
					Uri uri = null;
					Bundle extras = data.getExtras();
					if(extras != null)
					{
						// MediaChooserActivity returns its picks as a parcelable list. Extras
						// without this list leave imagePath null.
						if(extras.getParcelableArrayList("SELPREVIEW") != null)
						{
							ArrayList<MediaPreview> sImages = extras.getParcelableArrayList("SELPREVIEW");
							if(sImages.size() > 0)
							{
								// Exactly one pick is accepted. Two or more only show a toast and
								// leave imagePath null, so the current image is kept.
								if(sImages.size() <= 1)
								{
									imagePath = sImages.get(0).getMediaFile();
								}
								else
								{
									//Only one image allowed
									Toast.makeText(this, String.format(this.getString(R.string.mpreview_only_one_allowed), this.getString(R.string.image)), Toast.LENGTH_LONG).show();
								}								
							}
						}
					}
					else
					{
						// Reached only when the result has no extras at all.
						uri = data.getData();	
						imagePath =  FileUtils.getPath(this, uri);
					}
					// The extension check is case-sensitive against six spellings. For example,
					// "cover.jpg" passes, but "cover.Jpg" fails every test, shows a toast and
					// returns without changing the image.
					if(imagePath != null && !imagePath.endsWith("png") && !imagePath.endsWith("PNG") && !imagePath.endsWith("jpg") && !imagePath.endsWith("JPG") && !imagePath.endsWith("jpeg") && !imagePath.endsWith("JPEG"))
					{
						Toast.makeText(this, this.getString(R.string.meta_file_not_image), Toast.LENGTH_LONG).show();
						return;
					}
					if(imagePath != null)
					{	
						// Paths that FileUtils does not report as local are ignored, and the
						// previously shown image and selectedImage stay as they were.
						if(FileUtils.isLocal(imagePath))
						{
							File file = new File(imagePath);
							try
							{
								Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
							    this.image.setImageBitmap(bitmap);	    
							    this.selectedImage = imagePath;	
							    Log.d(Utils.TAG, "Selected image: " + imagePath);	   		    
							}
							catch(Exception e)
							{
								this.selectedImage = null;
								Toast.makeText(this, this.getString(R.string.cannot_set_image), Toast.LENGTH_LONG).show();
							}
						}
					}
				}				
				break;	
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.options_menu, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Handle action bar item clicks here.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_convopts_save) 
		{
			//save here
			saveProc();
			return true;
		}		
		else if(id == android.R.id.home)
		{
			// The home button cancels like exit does, so selConvPars keeps its previous values.
			setResult(RESULT_CANCELED);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override 
    public void onResume()
    {
		super.onResume();
    }	
	
	public void setImage(View view)
	{	
		if(useDefMediaSel)
		{
			// PRELOAD_TAB is passed to MediaChooserActivity, and its result comes back with
			// SELPREVIEW extras.
			Intent intent = new Intent(MetaTags.this, MediaChooserActivity.class);
			intent.putExtra("PRELOAD_TAB", 2);
			startActivityForResult(intent, REQUEST_CHOOSER);
		}		
		else
		{			
			// The system chooser path returns a data Uri with no extras, which onActivityResult
			// turns into a path through FileUtils.getPath.
			Intent target = FileUtils.createGetContentIntent();
			Intent intent = Intent.createChooser(target, "Select a file");
			startActivityForResult(intent, REQUEST_CHOOSER);
		}
	}
	
	/**
	 * Clears the image shown, stored or picked, and restores the placeholder drawable.
	 */
	public void resetImage(View view)
	{
		// With nothing shown there is nothing to clear, so only a toast appears.
		if(this.selectedImage == null)
		{
			Toast.makeText(this, this.getString(R.string.meta_file_no_image_reset), Toast.LENGTH_LONG).show();
		}
		else
		{
			this.selectedImage = null;
			Drawable drawable = ResourcesCompat.getDrawable(this.getResources(), R.drawable.audio_background, null);
			this.image.setImageDrawable(drawable);
		}
	}
	
	/**
	 * Click handler that runs the same save as the menu's save action.
	 */
	public void save(View view)
	{
		this.saveProc();
	}
	
	private void saveProc()
	{
		String mTitle = this.eTitle.getText().toString();
		String mArtist = this.eArtist.getText().toString();
		String mDescription = this.eDescription.getText().toString();
		String mComment = this.eComment.getText().toString();
		String mAlbum = this.eAlbum.getText().toString();
		String mTrack = this.eTrack.getText().toString();
		String mYear = this.eYear.getText().toString();
		String mGenre = this.eGenre.getText().toString();
		String mCopyright = this.eCopyright.getText().toString();
		// Every field is written, empty ones included, so clearing a field also clears the stored
		// tag.
		this.selConvPars.setMetaTitle(mTitle);
		this.selConvPars.setMetaArtist(mArtist);
		this.selConvPars.setMetaDescription(mDescription);
		this.selConvPars.setMetaAlbum(mAlbum);
		this.selConvPars.setMetaTrack(mTrack);
		this.selConvPars.setMetaYear(mYear);
		this.selConvPars.setMetaGenre(mGenre);
		this.selConvPars.setMetaCopyright(mCopyright);
		this.selConvPars.setMetaComment(mComment);
		// With no image shown (none stored or picked, or it was reset), the stored image path and
		// its flag are both cleared.
		if(this.selectedImage != null)
		{
			// Image path and flag are set together. hasSelectedMetaImage is what onCreate checks
			// before loading the path again.
			this.selConvPars.setMetaImage(this.selectedImage);
			this.selConvPars.setHasSelectedMetaImage(true);
		}
		else
		{
			this.selConvPars.setMetaImage(null);
			this.selConvPars.setHasSelectedMetaImage(false);
		}
		Intent i = new Intent();
		// Tells the caller which list entry was edited.
		i.putExtra("META_POSITION", this.position);
		setResult(RESULT_OK, i);
		// finish only schedules the close, so the toasts below still run.
		this.finish();
		// The toasts appear only if at least one text field is non-empty. A cover image alone, or
		// all fields blank, saves silently.
		if(!mTitle.matches("") || !mArtist.matches("") || !mDescription.matches("") || !mAlbum.matches("") || !mTrack.matches("") || !mYear.matches("") || !mGenre.matches("") || !mCopyright.matches("") || !mComment.matches(""))
		{
			Toast.makeText(this, this.getString(R.string.meta_settings_saved), Toast.LENGTH_SHORT).show();
			Toast.makeText(this, this.getString(R.string.meta_settings_saved2), Toast.LENGTH_LONG).show();
		}
	}
	
	public void exit(View view)
	{
		// Returns without touching selConvPars, so nothing typed or picked is kept.
		this.setResult(RESULT_CANCELED);
		this.finish();
	}
}
