package com.garsalor.tc.vbeta;

import android.content.Context;
import android.util.Log;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Uploads a file of the app's files folder to an FTP server. Failures are logged and reported
 * as false.
 */
public class MyFTPClient {

	private final FTPClient mFTPClient = new FTPClient();

	/**
	 * True when connected and logged in; the session is then in passive, binary mode.
	 */
	public boolean ftpConnect(String host, String username, String password, int port) {
		try {
			mFTPClient.connect(host, port);
			if (!FTPReply.isPositiveCompletion(mFTPClient.getReplyCode())) {
				Log.e(Utils.TAG, "FTP connect refused: " + mFTPClient.getReplyString());
				mFTPClient.disconnect();
				return false;
			}
			if (!mFTPClient.login(username, password)) {
				Log.e(Utils.TAG, "FTP login failed: " + mFTPClient.getReplyString());
				mFTPClient.disconnect();
				return false;
			}
			mFTPClient.setFileType(FTP.BINARY_FILE_TYPE);
			mFTPClient.enterLocalPassiveMode();
			return true;
		} catch (Exception e) {
			Log.e(Utils.TAG, "FTP connect error: " + e);
			return false;
		}
	}

	/**
	 * Stores context.getFilesDir()/srcFileName as desDirectory/desFileName, creating desDirectory
	 * when missing, then closes the session.
	 */
	public boolean ftpUpload(String srcFileName, String desFileName, String desDirectory, Context context) {
		boolean status = false;
		try (InputStream in = new FileInputStream(new File(context.getFilesDir(), srcFileName))) {
			boolean inFolder = mFTPClient.changeWorkingDirectory(desDirectory)
					|| (mFTPClient.makeDirectory(desDirectory) && mFTPClient.changeWorkingDirectory(desDirectory));
			if (!inFolder) {
				Log.e(Utils.TAG, "FTP folder not reachable: " + mFTPClient.getReplyString());
			} else {
				status = mFTPClient.storeFile(desFileName, in);
				if (!status) {
					Log.e(Utils.TAG, "FTP upload failed: " + mFTPClient.getReplyString());
				}
			}
		} catch (Exception e) {
			Log.e(Utils.TAG, "FTP upload error: " + e);
		}
		try {
			if (mFTPClient.isConnected()) {
				mFTPClient.logout();
				mFTPClient.disconnect();
			}
		} catch (Exception e) {
			Log.e(Utils.TAG, "FTP disconnect error: " + e);
		}
		return status;
	}
}
