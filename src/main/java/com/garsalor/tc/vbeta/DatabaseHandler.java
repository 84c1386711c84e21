/*
 * Stores and reads a media library in SQLite. Each media file has one row in MEDIAS, and text
 * dumps and finished conversions sit in MDUMPS and COMPLETED, pointing back to a media id; a
 * separate table keeps a recent-files history. A media file is identified by its file name plus
 * parent-directory pair. insertDump and addCompletedConversion first look that pair up to get the
 * id, so nothing is written for a file that insertMedia has not stored. The read methods rebuild
 * MediaFile objects by fixed column positions that depend on the column order in the CREATE TABLE
 * statements.
 */
package com.garsalor.tc.vbeta;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * SQLiteOpenHelper calls onCreate for a fresh database and onUpgrade when the stored version is
 * lower than DB_VERSION.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
	
	/**
	 * Used only to read the default shared preferences in getMostRecentFiles.
	 */
	private Context ctx;
	//*** TABLES
	private static final String TABLE_COMPLETED = "COMPLETED";
	/**
	 * The recent-files table is named TVC_DB; the code reaches it only through this constant.
	 */
	private static final String TABLE_RECENTFILES = "TVC_DB";
	private static final String TABLE_MDUMPS = "MDUMPS";
	private static final String TABLE_MEDIAS = "MEDIAS";
	//***COLUMNS
	//RECENTFILES
	private static final String NUMB_ATTR = "numb";
	private static final String PATH_ATTR = "path";
	private static final String DATE_ATTR = "date";
	private static final String COUNT_ATTR = "count";
	//MEDIA STUFF
	private static final String PATHDIR_NAME = "PATHDIR";
	private static final String UPDIR_NAME = "UPDIR";
	private static final String FILE_NAME = "FILENAME";
	private static final String MEDIAID = "MEDIAID";
	private static final String WIDTH_NAME = "WIDTH";
	private static final String HEIGHT_NAME = "HEIGHT";
	private static final String DIM_NAME = "DIMENSION";
	private static final String VCODEC_ID = "VCODEC";
	private static final String ACODEC_ID = "ACODEC";
	private static final String DURATION_ID = "DURATION";
	private static final String HAS_VIDEO = "HAS_VIDEOSTREAM";
	private static final String HAS_AUDIO = "HAS_AUDIOSTREAM";
	private static final String PREVIEW_NAME = "PREVIEWNAME";
	private static final String ONLINE_MEDIA = "MEDIA_ISONLINE";
	private static final String VIDEO_DUMP = "VIDEO_DUMP";
	private static final String AUDIO_DUMP = "AUDIO_DUMP";
	private static final String AUDIO_TRACKS = "AUDIO_TRACKS";
	private static final String ADDED_DATE = "ADDED_DATE_INT";
	//MEDIA DUMPS
	private static final String MDUMP_ID = "MID";
	private static final String MDUMP_TYPE = "MDUMPTYPE";
	private static final String MDUMP_TEXT = "MDUMPTXT";
	private static final String MDUMP_REFERENCE = "MDUMPREF";
	//***COMPLETED TABLE
	private static final String COMPLETED_ID = "COMPLETED_ID";
	private static final String COMPLETED_OUTFILE = "COMPLETED_OUTFILE";
	private static final String COMPLETED_TIME = "COMPLETED_TIME";
	private static final String COMPLETED_TOTALTIME = "COMPLETED_TOTALTIME";
	private static final String COMPLETED_FINALDIM = "COMPLETED_FINALDIM";
	//DATABASE
	private static final int DB_VERSION= 2;
	private static final String DB_NAME = "TVC_DATA";

	
	//constructor
	public DatabaseHandler(Context context){
		super(context, DB_NAME, null, DB_VERSION);
		ctx = context;
	}
	
	public void onCreate(SQLiteDatabase db){
		// Column order here fixes the indexes the readers use: UPDIR is 2, FILENAME 3, WIDTH 4,
		// HEIGHT 5, DURATION 8, DIMENSION 9, PREVIEWNAME 10, HAS_VIDEOSTREAM 13, HAS_AUDIOSTREAM
		// 14 and MEDIA_ISONLINE 16. Inserting or reordering a column shifts every getInt or
		// getString index below.
		String SQL = "CREATE TABLE " + TABLE_MEDIAS + " (" + MEDIAID + " INTEGER PRIMARY KEY,"
														+ PATHDIR_NAME + " VARCHAR(60) NOT NULL, "
														+ UPDIR_NAME + " VARCHAR(40) NOT NULL, "
														+ FILE_NAME + " VARCHAR(20) NOT NULL, "
														+ WIDTH_NAME + " INTEGER NOT NULL, "
														+ HEIGHT_NAME + " INTEGER NOT NULL, "
														+ VCODEC_ID + " INTEGER NOT NULL, "
														+ ACODEC_ID + " INTEGER NOT NULL, "
														+ DURATION_ID + " BIGINT NOT NULL, "
														+ DIM_NAME + " BIGINT NOT NULL, "
														+ PREVIEW_NAME + " VARCHAR(20) NOT NULL, "
														+ VIDEO_DUMP + " VARCHAR(50) NOT NULL, "
														+ AUDIO_DUMP + " VARCHAR(50) NOT NULL, "
														+ HAS_VIDEO + " INTEGER NOT NULL, "
														+ HAS_AUDIO + " INTEGER NOT NULL, "
														+ AUDIO_TRACKS + " INTEGER NOT NULL, "
														+ ONLINE_MEDIA + " INTEGER NOT NULL, "
														+ ADDED_DATE + " BIGINT NOT NULL)";
		
		db.execSQL(SQL);
		
		// The date is kept as text, and every row written by addRecentFile gets count 1.
		SQL = "CREATE TABLE " + TABLE_RECENTFILES + "( "+ NUMB_ATTR + " INTEGER PRIMARY KEY, " + PATH_ATTR + " VARCHAR(50) NOT NULL, " + DATE_ATTR + " DATETIME, " + COUNT_ATTR + " INTEGER NOT NULL )";
		
		db.execSQL(SQL);
		
		SQL = "CREATE TABLE " + TABLE_MDUMPS 
				+ " (" 
				+ MDUMP_ID + " INTEGER PRIMARY KEY, "
				+ MDUMP_TYPE + " INTEGER NOT NULL, " 
				+ MDUMP_TEXT + " VARCHAR(50) NOT NULL, "
				+ MDUMP_REFERENCE + " INTEGER, "
				+ "FOREIGN KEY(" + MDUMP_REFERENCE + ") REFERENCES " + TABLE_MEDIAS + "(" + MEDIAID + ")"
				+ ")";
		
		db.execSQL(SQL);
		
		// Columns OUTFILE 1, TIME 2, TOTALTIME 3, FINALDIM 4 and MEDIAID 5 are read by these
		// positions in getAllCompletedConversions.
		SQL = "CREATE TABLE " + TABLE_COMPLETED 
				+ " ("
				+ " " + COMPLETED_ID + " INTEGER PRIMARY KEY, "
				+ COMPLETED_OUTFILE + " VARCHAR(50) NOT NULL, "
				+ COMPLETED_TIME + " BIG INT NOT NULL, "
				+ COMPLETED_TOTALTIME + " INTEGER NOT NULL, "
				+ COMPLETED_FINALDIM + " BIGINT NOT NULL, "
				+ MEDIAID + " INTEGER NOT NULL, "
				+ "FOREIGN KEY(" + MEDIAID + ") REFERENCES " + TABLE_MEDIAS + "(" + MEDIAID + ")"
				+ ")";
		
		db.execSQL(SQL);
	}
	
	public void onUpgrade(SQLiteDatabase db, int oldVersion,int version){
		// Only a version-1 database is upgraded. It gains the media, dump and completed tables
		// with the same definitions as onCreate, and the recent-files table is left as it was. Any
		// other oldVersion leaves the schema untouched.
		if(oldVersion==1){
			Log.i(Utils.TAG,"DB update from: "+oldVersion+"to: "+version);
			//MEDIA TABLE
			String SQL = "CREATE TABLE " + TABLE_MEDIAS + " (" + MEDIAID + " INTEGER PRIMARY KEY,"
					+ PATHDIR_NAME + " VARCHAR(60) NOT NULL, "
					+ UPDIR_NAME + " VARCHAR(40) NOT NULL, "
					+ FILE_NAME + " VARCHAR(20) NOT NULL, "
					+ WIDTH_NAME + " INTEGER NOT NULL, "
					+ HEIGHT_NAME + " INTEGER NOT NULL, "
					+ VCODEC_ID + " INTEGER NOT NULL, "
					+ ACODEC_ID + " INTEGER NOT NULL, "
					+ DURATION_ID + " BIGINT NOT NULL, "
					+ DIM_NAME + " BIGINT NOT NULL, "
					+ PREVIEW_NAME + " VARCHAR(20) NOT NULL, "
					+ VIDEO_DUMP + " VARCHAR(50) NOT NULL, "
					+ AUDIO_DUMP + " VARCHAR(50) NOT NULL, "
					+ HAS_VIDEO + " INTEGER NOT NULL, "
					+ HAS_AUDIO + " INTEGER NOT NULL, "
					+ AUDIO_TRACKS + " INTEGER NOT NULL, "
					+ ONLINE_MEDIA + " INTEGER NOT NULL, "
					+ ADDED_DATE + " BIGINT NOT NULL)";
			
			db.execSQL(SQL);
	
			//MDUMPS TABLE
			SQL = "CREATE TABLE " + TABLE_MDUMPS 
					+ " (" 
					+ MDUMP_ID + " INTEGER PRIMARY KEY, "
					+ MDUMP_TYPE + " INTEGER NOT NULL, " 
					+ MDUMP_TEXT + " VARCHAR(50) NOT NULL, "
					+ MDUMP_REFERENCE + " INTEGER, "
					+ "FOREIGN KEY(" + MDUMP_REFERENCE + ") REFERENCES " + TABLE_MEDIAS + "(" + MEDIAID + ")"
					+ ")";
			
			db.execSQL(SQL);
			
			SQL = "CREATE TABLE " + TABLE_COMPLETED 
					+ " ("
					+ " " + COMPLETED_ID + " INTEGER PRIMARY KEY, "
					+ COMPLETED_OUTFILE + " VARCHAR(50) NOT NULL, "
					+ COMPLETED_TIME + " BIG INT NOT NULL, "
					+ COMPLETED_TOTALTIME + " INTEGER NOT NULL, "
					+ COMPLETED_FINALDIM + " BIGINT NOT NULL, "
					+ MEDIAID + " INTEGER NOT NULL, "
					+ "FOREIGN KEY(" + MEDIAID + ") REFERENCES " + TABLE_MEDIAS + "(" + MEDIAID + ")"
					+ ")";
			
			db.execSQL(SQL);
	    
		}
	}
	
	/**
	 * Returns true when at least one media row has this file name and parent directory.
	 * String.valueOf turns a null argument into the text "null", so a null name matches only a row
	 * storing that literal.
	 */
	public boolean containsMedia(String filename,String updir){
		SQLiteDatabase db = this.getReadableDatabase(); //sola lettura
		
		String SQL = "SELECT DISTINCT "+FILE_NAME+" FROM "+TABLE_MEDIAS+" WHERE "+FILE_NAME+"=? AND "+UPDIR_NAME+"=?";
		
		Cursor c = db.rawQuery(SQL,new String[]{String.valueOf(filename),String.valueOf(updir)});
		if(c!=null && c.getCount()>0){
			c.close();
			return true;
		}
		
		c.close();
		return false;
	}
	
	/**
	 * No check is made here for an existing row with the same name and directory; containsMedia
	 * answers that question. On reading, hasvideo and hasaudio count as true when non-zero, while
	 * sourceType counts as online only when it is exactly 1.
	 */
	public void insertMedia(String pathdir,String fileName,String updir,int wframe,int hframe,int vcodec,int acodec,String vdump,String adump,int hasvideo,int hasaudio,int audiotracks,long duration,long addeddate,long dimension,String previewname,int sourceType){
		SQLiteDatabase db = this.getWritableDatabase();//lettura + scrittura
		
		ContentValues values = new ContentValues();
		values.put(PATHDIR_NAME,pathdir);
		values.put(UPDIR_NAME, updir);
		values.put(FILE_NAME,fileName);
		values.put(WIDTH_NAME,wframe);
		values.put(HEIGHT_NAME, hframe);
		values.put(VCODEC_ID,vcodec);
		values.put(ACODEC_ID,acodec);
		values.put(VIDEO_DUMP, vdump);
		values.put(AUDIO_DUMP, adump);
		values.put(HAS_VIDEO, hasvideo);
		values.put(HAS_AUDIO, hasaudio);
		values.put(AUDIO_TRACKS, audiotracks);
		values.put(DURATION_ID, duration);
		values.put(DIM_NAME, dimension);
		values.put(ONLINE_MEDIA,sourceType);
		values.put(PREVIEW_NAME, previewname);
		values.put(ADDED_DATE, addeddate);
		
		db.insert(TABLE_MEDIAS, null, values);
		db.close();
	}
	
	/**
	 * Every row yields a MediaFile built from the same path argument, the file name from column 3
	 * and the online flag from column 16. An empty table gives null, not an empty list.
	 */
	public List<MediaFile> getMediasAll(String path){
		SQLiteDatabase db = this.getReadableDatabase();
		
		String SQL = "SELECT DISTINCT * " + " FROM " + TABLE_MEDIAS;
		Cursor c = db.rawQuery(SQL, null);
		
		if(c!=null){
			if(c.getCount()>0){
				c.moveToFirst();
				
				List<MediaFile> toret = new ArrayList<MediaFile>();
						
				for(int n=0;n<c.getCount();n++){
					
					boolean isMediaonline = (c.getInt(16)==1);
					
					toret.add(new MediaFile(path,c.getString(3),isMediaonline));
					
					c.moveToNext();
				}
				
				c.close();
				return toret;
			}else{
				//errore
				c.close();
				return null;
			}
		}
		c.close();
		return null;
	}
	
	/**
	 * Builds the full MediaFile for the first row matching the pair, or returns null when none
	 * matches.
	 */
	public MediaFile getSingleMedia(String filename,String updir){
		SQLiteDatabase db = this.getReadableDatabase();
		
		String SQL = "SELECT DISTINCT " + "* " + " FROM " + TABLE_MEDIAS + " WHERE " + FILE_NAME + "=? AND " + UPDIR_NAME + "=?";
		Cursor c = db.rawQuery(SQL, new String[]{String.valueOf(filename),String.valueOf(updir)});
		
		if(c!=null){
			if(c.getCount()>0){
				c.moveToFirst();
				
				boolean isMediaonline = (c.getInt(16)==1);
				// The full path is updir, the platform separator and filename; for example
				// "/sdcard/Movies" and "a.mp4" give "/sdcard/Movies/a.mp4" on Android.
				String totpath = updir + File.separator + filename;
				String format = Utils.extractFormat(totpath).toLowerCase();
				// Audio-only is decided from the file extension through Utils, independently of
				// the stored HAS_VIDEOSTREAM flag.
				boolean isMediaAudioOnly = !Utils.isVideo(format);
				
				//rileva medias dump
				List<MediaDump> mdumslist = getMediaDumps(filename,updir);
				MediaFile m = new MediaFile(totpath,filename,isMediaonline);
				// Only the base name is stored and ".jpg" is appended here, so a stored "clip01"
				// becomes "clip01.jpg".
				m.setMediaPreviewName(c.getString(10)+".jpg");
				m.setMediaDumps(mdumslist);
				m.setWFrame(c.getInt(4));
				m.setHFrame(c.getInt(5));
				m.setDuration(c.getLong(8));
				m.setDimension(c.getLong(9));
				m.setIsAudioOnly(isMediaAudioOnly);
				if(c.getInt(13)==0){
					m.setHasVideo(false);
				}else m.setHasVideo(true);
				if(c.getInt(14)==0){
					m.setHasAudio(false);
				}else m.setHasAudio(true);
				
				c.close();
				return m;
			}else{
				c.close();
				return null;
			}
		}
		c.close();
		return null;
	}
	
	/**
	 * Deletes every row matching the pair. Dump and completed-conversion rows that reference the
	 * deleted id are not removed by this method.
	 */
	public void removeMedia(String filename,String updir){
		SQLiteDatabase db = this.getWritableDatabase();
			
		db.delete(TABLE_MEDIAS, UPDIR_NAME + "=? AND " + FILE_NAME + "=?", new String[]{String.valueOf(updir),String.valueOf(filename)});
	}
	
	/**
	 * Resolves the media id from the pair, then stores the dump linked to it. When no media row
	 * matches, nothing is written and no error is reported.
	 */
	public void insertDump(String filename,String updir,int mediaDumpType,String mediaDumpText){
		SQLiteDatabase db1 = this.getReadableDatabase(); //solo lettura, rileviamo l'id del film
		
		String SQL = "SELECT DISTINCT "+MEDIAID+" FROM "+TABLE_MEDIAS+" WHERE "+FILE_NAME+"=? AND "+UPDIR_NAME+"=?";
		
		Cursor c = db1.rawQuery(SQL, new String[]{String.valueOf(filename),String.valueOf(updir)});
		
		if(c!=null && c.getCount()>0){
			c.moveToFirst();
			
			// When several rows share the pair, the id of the first row returned is used.
			int mediaid = c.getInt(0);
			
			SQLiteDatabase db = this.getWritableDatabase();//lettura + scrittura
			ContentValues values = new ContentValues();
			values.put(MDUMP_TEXT,mediaDumpText);
			values.put(MDUMP_TYPE,mediaDumpType);
			values.put(MDUMP_REFERENCE,mediaid);
			
			db.insert(TABLE_MDUMPS, null, values);
			db.close();
		}
		c.close();
	}
	
	/**
	 * Works in two steps: it takes the media id from the pair, then reads all distinct (type,
	 * text) dump rows that reference that id. It returns null both when the media is unknown and
	 * when it has no dumps, so a non-null result is never empty.
	 */
	public List<MediaDump> getMediaDumps(String filename,String updir){
		List<MediaDump> toret = new ArrayList<MediaDump>();
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		String SQL = "SELECT DISTINCT " + MEDIAID + " FROM " + TABLE_MEDIAS + " WHERE " + FILE_NAME + "=? AND " + UPDIR_NAME + "=?";
		
		Cursor c = db.rawQuery(SQL, new String[]{String.valueOf(filename),String.valueOf(updir)});
		
		if(c!=null){
			
			if(c.getCount()>0){
				
				c.moveToFirst();
					
				// The id is concatenated into the SQL; it comes from an integer column, so the
				// query always holds an integer literal there.
				SQL = "SELECT DISTINCT " + MDUMP_TYPE + ", " + MDUMP_TEXT + " FROM " + TABLE_MDUMPS + " WHERE " + MDUMP_REFERENCE + "=" + Integer.toString(c.getInt(0));
				Cursor recd = db.rawQuery(SQL, null);
				// The first cursor is closed as soon as its id is read; both return paths below
				// close recd.
				c.close();
				
				if(recd!=null && recd.getCount()>0){
					recd.moveToFirst();
					for(int record=0;record<recd.getCount();record++){
						toret.add(new MediaDump(recd.getInt(0),recd.getString(1)));
						recd.moveToNext();	
					}
					recd.close();
					return toret;
				}
				recd.close();
				return null;
			}else{
				//not found!
				c.close();
				return null;
			}
		}
		c.close();
		return null; //error!
	}
	
	//modulo cronologia recenti
	public void addRecentFile(String filename){
		// Each call inserts a new row, even for a path already present; getMostRecentFiles
		// collapses repeats with DISTINCT. Count starts at 1, and nothing here increments it.
		SQLiteDatabase db = this.getWritableDatabase();
		
		Calendar cal = Calendar.getInstance();
		
		// The timestamp is year-month-day hour:minute:second text built from Calendar fields
		// through Utils.doubleOutput. The recent-files query sorts on this text, so its order
		// follows string comparison of this layout.
		String dataOra = cal.get(Calendar.YEAR)+"-"+Utils.doubleOutput((cal.get(Calendar.MONTH)))+"-"+Utils.doubleOutput(cal.get(Calendar.DAY_OF_MONTH))+" "+Utils.doubleOutput(cal.get(Calendar.HOUR_OF_DAY))+":"+Utils.doubleOutput(cal.get(Calendar.MINUTE))+":"+Utils.doubleOutput(cal.get(Calendar.SECOND));
		
		ContentValues values = new ContentValues();
		values.put(PATH_ATTR,filename);
		values.put(DATE_ATTR,dataOra);
		values.put(COUNT_ATTR,1);
		
		db.insert(TABLE_RECENTFILES, null, values);
		db.close();
	}
	
	public List<String> getMostRecentFiles(){
		SQLiteDatabase db1 = this.getReadableDatabase();
		
		// The query already caps the result at 10 paths, the largest length the preference below
		// can select.
		String SQL = "SELECT DISTINCT " + PATH_ATTR + " FROM " + TABLE_RECENTFILES + " ORDER BY " + DATE_ATTR + " DESC LIMIT 10";
		
		// mrf stays null when there is no history, so callers get null rather than an empty list.
		List<String> mrf = null;
		
		Cursor c = db1.rawQuery(SQL, null);
		
		if(c!=null && c.getCount()>0){
			c.moveToFirst();
			
			mrf = new ArrayList<String>();
			
			//lettura preferenza recenti
			SharedPreferences prefz = PreferenceManager.getDefaultSharedPreferences(ctx);
			// RECENTFILES_NO sets the length: "0" or a missing setting gives 3, "1" gives 5, "2"
			// gives 10, and any other value keeps 3. For example, with "1" and 10 stored paths,
			// the 5 newest are returned.
			int maxList = 3;
			if(prefz.getString("RECENTFILES_NO","0").matches("0")) maxList = 3;
			if(prefz.getString("RECENTFILES_NO","0").matches("1")) maxList = 5;
			if(prefz.getString("RECENTFILES_NO","0").matches("2")) maxList = 10;
			
			for(int i=0;i<c.getCount() && i<maxList;i++){
				mrf.add(c.getString(0));
				c.moveToNext();
			}
		}
		
		c.close();
		return mrf;
	}
	
	/**
	 * Expects a cursor over full MEDIAS rows and moves to the first row itself, so only that row
	 * is converted. Unlike getSingleMedia, it takes the directory and name from columns 2 and 3 of
	 * the row.
	 */
	private MediaFile getMediaFileFromCursor(Cursor c){
		
		c.moveToFirst();
		
		boolean isMediaonline = (c.getInt(16)==1);
		String updir = c.getString(2);
		String filename = c.getString(3);
		String totpath = updir + File.separator + filename;
		String format = Utils.extractFormat(totpath).toLowerCase();
		boolean isMediaAudioOnly = !Utils.isVideo(format);
		
		//rileva medias dump
		List<MediaDump> mdumslist = getMediaDumps(filename,updir);
		MediaFile m = new MediaFile(totpath,filename,isMediaonline);
		m.setMediaPreviewName(c.getString(10)+".jpg");
		m.setMediaDumps(mdumslist);
		m.setWFrame(c.getInt(4));
		m.setHFrame(c.getInt(5));
		m.setDuration(c.getLong(8));
		m.setDimension(c.getLong(9));
		m.setIsAudioOnly(isMediaAudioOnly);
		if(c.getInt(13)==0){
			m.setHasVideo(false);
		}else m.setHasVideo(true);
		if(c.getInt(14)==0){
			m.setHasAudio(false);
		}else m.setHasAudio(true);
		
		return m;
	}
	
	/**
	 * Stores a finished conversion linked to the media row found by the pair; without a matching
	 * media row, nothing is stored.
	 */
	public void addCompletedConversion(CompletedConversion completed,String filename,String updir){
		SQLiteDatabase db1 = this.getReadableDatabase(); //solo lettura, rileviamo l'id del film
		
		String SQL = "SELECT DISTINCT "+MEDIAID+" FROM "+TABLE_MEDIAS+" WHERE "+FILE_NAME+"=? AND "+UPDIR_NAME+"=?";
		
		Cursor c = db1.rawQuery(SQL, new String[]{String.valueOf(filename),String.valueOf(updir)});
		
		if(c!=null && c.getCount()>0){
			c.moveToFirst();
			
			int mediaid = c.getInt(0);
			
			SQLiteDatabase db = this.getWritableDatabase();//lettura + scrittura
			ContentValues values = new ContentValues();
			values.put(COMPLETED_TIME,completed.getCompletedTime());
			values.put(COMPLETED_TOTALTIME,completed.getCompletedTotalTime());
			values.put(COMPLETED_OUTFILE,completed.getOutputFile());
			values.put(COMPLETED_FINALDIM,completed.getOutputDim());
			values.put(MEDIAID,mediaid);
			
			db.insert(TABLE_COMPLETED, null, values);
			db.close();
			
			
		}
		c.close();
	}
	
	/**
	 * Walks every completed row, looks up its media by the id in column 5 and rebuilds it through
	 * getMediaFileFromCursor. Completed rows whose media no longer exists are skipped. When there
	 * are no completed rows, it returns null.
	 */
	public List<CompletedConversion> getAllCompletedConversions(){
		SQLiteDatabase db1 = this.getReadableDatabase();
		
		String SQL = "SELECT * FROM " + TABLE_COMPLETED;	
		Cursor c = db1.rawQuery(SQL, null);
		
		if(c!=null){
			if(c.getCount()>0){
				c.moveToFirst();
				
				List<CompletedConversion> toret = new ArrayList<CompletedConversion>();
				
				// A do-while fits here because moveToFirst has already placed the cursor on a row,
				// and the count check guarantees that row exists.
				do{
					//prendi il file media
					SQL = "SELECT * FROM " + TABLE_MEDIAS + " WHERE " + MEDIAID + "=" + c.getInt(5);
					Cursor mediacurs = db1.rawQuery(SQL,null);
					if(mediacurs!=null && mediacurs.getCount()>0){
						MediaFile m = getMediaFileFromCursor(mediacurs);
						String finalpath = c.getString(1);
						long timecompleted = c.getLong(2);
						long totaltime = c.getLong(3);
						long finaldimension = c.getLong(4);
						
						// The constructor takes the media, completed time, total time, final size
						// and output path, which is not the column order, so each value is read
						// into a named local first.
						toret.add(new CompletedConversion(m,timecompleted,totaltime,finaldimension,finalpath));
					}
					mediacurs.close();
				}while(c.moveToNext());

				c.close();
				return toret;
				
			}else{
				//NO ROW(S)
				c.close();
				return null;
			}
		}
		c.close();
		return null;
	}
	
	
}
