package com.solteno.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galdavex.netcab.BuildConfig;
import com.galdavex.netcab.R;
import com.solteno.permission.Permission;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the update server (R.string.update_url) for the newest version. When it is newer than this
 * build, the APK is downloaded to the app's external download folder, with progress on the bar,
 * and handed to the package installer; otherwise a toast says the app is up to date. Without the
 * storage permission the first check opens the permission screen (1341) instead; the activity's
 * result handler calls checkForUpdate again, which then checks whatever the answer was.
 */
public class ApplicationUpdater {

	private Activity activity;
	private ProgressBar progressBar;
	private boolean askedStorage = false;

	public ApplicationUpdater(Activity activity, ProgressBar progressBar) {
		this.activity = activity;
		this.progressBar = progressBar;
	}

	public void checkForUpdate() {
		Permission permission = new Permission(activity);
		String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
		if (!askedStorage && permission.lacksPermissions(storage)) {
			askedStorage = true;
			permission.requestPermissionStorage();
			return;
		}
		new UpdateTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private class UpdateTask extends AsyncTask<Void, Integer, File> {
		/**
		 * Set when the server holds no newer version than this build.
		 */
		private boolean upToDate = false;

		@Override
		protected File doInBackground(Void... voids) {
			HttpURLConnection connection = null;
			try {
				// GET <update_url>version -> {"VersionCode": int, "Url": str}
				connection = (HttpURLConnection) new URL(activity.getString(R.string.update_url) + "version").openConnection();
				connection.setConnectTimeout(5000);
				connection.setReadTimeout(5000);
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
				StringBuilder sb = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null)
					sb.append(line);
				reader.close();
				connection.disconnect();

				JSONObject version = new JSONObject(sb.toString());
				if (version.getInt("VersionCode") <= BuildConfig.VERSION_CODE) {
					upToDate = true;
					return null;
				}

				connection = (HttpURLConnection) new URL(version.getString("Url")).openConnection();
				connection.setConnectTimeout(5000);
				connection.setReadTimeout(5000);
				int length = connection.getContentLength();
				File apk = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk");
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(apk);
				byte[] buffer = new byte[8192];
				long total = 0;
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
					total += count;
					// Without a length from the server the bar stays at 0 until the end.
					if (length > 0)
						publishProgress((int) (total * 100 / length));
				}
				out.close();
				in.close();
				return apk;
			} catch (Exception e) {
				Log.d("ApplicationUpdater", "checkForUpdate", e);
				return null;
			} finally {
				if (connection != null)
					connection.disconnect();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setMax(100);
			progressBar.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(File apk) {
			progressBar.setVisibility(View.GONE);
			if (apk != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
			} else {
				Toast.makeText(activity, upToDate ? R.string.app_up_to_date : R.string.update_check_failed, Toast.LENGTH_LONG).show();
			}
		}
	}
}
