/*
 * Android service with two modes, chosen by the SERVICETYPE extra of the intent that starts it. In
 * push mode, started by alarms from Cocos2dxSupportClass or by createPushService, it posts one
 * notification that reopens AppActivity and then stops itself. In download mode it queues a
 * DownloadManager request, saves the download id in the "user" preferences and registers a
 * receiver. When that download completes successfully it launches the package installer, then
 * unregisters the receiver and stops. createDownloadService does not start this service; it opens
 * the app's store listing.
 */
package com.zenvenor.library;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.webkit.MimeTypeMap;

import org.cocos2dx.lua.AppActivity;

@SuppressLint("NewApi")
public class Cocos2dxSupportService extends Service {

	/**
	 * Used both to address this service from PendingIntents and to stop it; it is always paired
	 * with the app's package.
	 */
	public final static String ACTION = "com.zenvenor.library.Cocos2dxSupportService";
	public final static String SERVICETYPE = "type";
	public final static String PUSH_MSG = "info";

	/**
	 * Any other value, including a missing extra read as 0, makes onStart do nothing.
	 */
	public final static int TYPE_DOWNLOAD = 1000;
	public final static int TYPE_PUSH = 1001;

	private final static String UPDATEURL = "UpdateUrl";
	private final static String DOWNLOADID = "DownloadId";

	private BroadcastReceiver mDownLoadReceiver;

	/**
	 * Serves as both the notification id and the content request code, so each push in a process
	 * gets a new notification instead of replacing the last one; it starts again at 0 in a new
	 * process.
	 */
	private static int pendingId = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		int type = intent.getIntExtra(SERVICETYPE, 0);
		if (type == TYPE_DOWNLOAD)
			runAsDownLoadService(intent);
		if (type == TYPE_PUSH)
			runAsPushService(intent);
	}
	
	/**
	 * The url parameter and the context are not used; it opens the store app for this package and
	 * falls back to the store's web page when no activity can handle the store link.
	 */
	public final static void createDownloadService(Context context, String url) {
		final String appPackageName = AFSDK.getInstance().getContext().getPackageName();
        try {
        	AFSDK.getInstance().getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
        	AFSDK.getInstance().getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
	}

	/**
	 * Download Mode
	 */
	private final void runAsDownLoadService(Intent intent) {
		// The receiver is registered before the download is queued, so the completion broadcast
		// cannot arrive before anyone listens.
		downloadRegisterReceiver();
		downloadDoUpdate(intent.getStringExtra(UPDATEURL));
	}

	private final void downloadRegisterReceiver() {
		mDownLoadReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				downloadDoReceive(context, intent);
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		registerReceiver(mDownLoadReceiver, filter);
	}

	private final void downloadDoReceive(Context context, Intent in) {
		String action = in.getAction();
		if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
			// Defaults to 0 when the broadcast carries no id.
			long id = in.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
			if (downloadIsTarget(context, id)) {
				downloadAutoInstall(context, id);
			}
		}
	}

	/**
	 * Compares against the id saved in preferences, so completions of unrelated downloads are
	 * ignored.
	 */
	private final boolean downloadIsTarget(Context context, long id) {
		return downloadLoadId(context) == id;
	}

	private final void downloadDoUpdate(String url) {
		DownloadManager d = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		// The id is saved right after queuing so downloadIsTarget can match it later.
		long id = d.enqueue(downloadCreateRequest(url));
		downloadSaveId(this, id);
	}

	private final void downloadAutoInstall(Context context, long id) {
		DownloadManager d = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Query dlQuery = new DownloadManager.Query();
		dlQuery.setFilterById(id);
		Cursor dlCursor = d.query(dlQuery);
		// A new cursor starts before the first row, so moveToNext reaches the only matching row;
		// failed downloads skip the install but still fall through to cleanup.
		if (dlCursor.moveToNext() && dlCursor.getInt(dlCursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
			int i = dlCursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
			Uri uri = Uri.parse(dlCursor.getString(i));
			downloadDoInstall(uri);
		}
		dlCursor.close();
		// Runs whatever the status was, so the receiver is removed after the target download
		// finishes.
		downloadServiceDestroy();
	}

	private final void downloadDoInstall(Uri uri) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		// The APK MIME type routes the file to the package installer; FLAG_ACTIVITY_NEW_TASK is
		// needed because a Service has no activity task to launch into.
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(intent);
	}


	private final void downloadServiceDestroy() {
		unregisterReceiver(mDownLoadReceiver);
		Intent intent = new Intent(ACTION);
		intent.setPackage(getPackageName());
		stopService(intent);
	}

	private final DownloadManager.Request downloadCreateRequest(String updateUrl) {
		// Takes the text after the last slash, so a URL ending in "/game.apk" yields "game.apk"; a
		// URL with no slash yields the whole string, since -1 + 1 is 0.
		String appName = updateUrl.substring((updateUrl.lastIndexOf("/") + 1));
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(updateUrl));
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE	| DownloadManager.Request.NETWORK_WIFI);
		request.setAllowedOverRoaming(false);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		request.allowScanningByMediaScanner();
		request.setVisibleInDownloadsUi(true);
		request.setTitle(appName);
		request.setDescription("Rome update");
		request.setMimeType(downloadgetMime(updateUrl));
		// Saves to the public folder only when external storage is mounted; otherwise
		// DownloadManager uses its default location.
		if(downloadgetExStorageState()) {
			request.setDestinationInExternalPublicDir("/AFGame_Rome", appName);
		}
		return request;
	}

	/**
	 * Derives the MIME type from the URL's extension; it is null when the extension is unknown.
	 */
	private final String downloadgetMime(String url) {
		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		return mimeTypeMap.getMimeTypeFromExtension(extension);
	}

	private final boolean downloadgetExStorageState() {
		String storageState = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(storageState);
	}

	/**
	 * Shares the "user" preferences file that Cocos2dxSupportClass uses for uuid and username.
	 */
	private final void downloadSaveId(Context context, long id) {
		SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		sp.edit().putLong(Cocos2dxSupportService.DOWNLOADID, id).commit();
	}

	private final long downloadLoadId(Context context) {
		SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		// Returns 0 when no download was ever saved.
		return sp.getLong(Cocos2dxSupportService.DOWNLOADID, 0);
	}
	/**
	 * Push Mode
	 */
	public final static void createPushService(Context context) {
		// Starts push mode without a PUSH_MSG extra, so the notification text is null.
		Intent serIntent = new Intent(ACTION);
		serIntent.putExtra(SERVICETYPE, TYPE_PUSH);
		serIntent.setPackage(context.getPackageName());
		context.startService(serIntent);
	}

	private final void runAsPushService(Intent intent) {
		String info = intent.getStringExtra(PUSH_MSG);
		pushShowNotification(info);
	}

	private final void pushShowNotification(String info) {
		NotificationManager mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// pushCreateNotification runs before the increment, so the notification id and its
		// PendingIntent request code share the same value.
		mManager.notify(pendingId, pushCreateNotification(info));
		pendingId++;
		Intent intent = new Intent(ACTION);
		intent.setPackage(getPackageName());
		// Each push start is a one-shot job, so the service stops right after posting.
		stopService(intent);
	}

	private final Notification pushCreateNotification(String info) {
		Notification.Builder notify = new Notification.Builder(getApplicationContext());
		Resources res = getResources();
		// Resolves app_name and icon by name at runtime; getIdentifier returns 0 when the name is
		// missing, and getString(0) then throws.
		int app_name_id = res.getIdentifier("app_name", "string", getPackageName());
		notify.setContentTitle(res.getString(app_name_id));
		notify.setTicker(res.getString(app_name_id));
		notify.setContentText(info);
		notify.setSmallIcon(res.getIdentifier("icon", "drawable", getPackageName()));
		notify.setWhen(System.currentTimeMillis());
		notify.setDefaults(Notification.DEFAULT_SOUND);
		notify.setAutoCancel(true);
		notify.setContentIntent(pushCreatePending());
		return notify.build();
	}

	private final PendingIntent pushCreatePending() {
		Intent intent = new Intent();
		// Launcher-style intent, so tapping the notification opens AppActivity the same way the
		// home screen does.
		intent.setClass(this, AppActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		return PendingIntent.getActivity(this, pendingId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

}
