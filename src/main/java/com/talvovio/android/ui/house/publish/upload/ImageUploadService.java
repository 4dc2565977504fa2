/*
 * Uploads the cached house's locally stored room images one at a time as a foreground service,
 * with progress shown in a notification. A START command scans the cached upload list into
 * mUploadList. processUpload then sends the image at index currentProgress and calls itself again
 * from the network callback, so each request starts after the previous one answers. Each outcome
 * rewrites the cached list: a saved image takes the returned ImageId, and a refused or failed one
 * is removed from every room. Any command other than START cancels the pending requests and
 * empties the queue.
 */
package com.talvovio.android.ui.house.publish.upload;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.google.inject.Inject;
import com.koushikdutta.ion.Ion;
import com.talvovio.android.R;
import com.talvovio.android.data.CacheImageUploadList;
import com.talvovio.android.data.CacheUser;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.network.base.ResError;
import com.talvovio.android.network.base.ResSuccess;
import com.talvovio.android.network.entity.house.manage.NWGetRoomList;
import com.talvovio.android.network.entity.house.manage.NWSaveImage;
import com.talvovio.android.network.loader.HouseManageLoader;
import com.talvovio.android.network.loader.NWListener;
import com.talvovio.android.utils.OYUJSON;
import com.talvovio.android.utils.ZZ;

import java.util.ArrayList;

import org.roboguice.shaded.goole.common.collect.Lists;

import roboguice.service.RoboService;

public class ImageUploadService extends RoboService {

	/**
	 * Injected by RoboGuice; the progress, empty and finish notices all post under
	 * R.id.notification_upload and replace one another.
	 */
	@Inject
	NotificationManager notificationManager;

	public static final String ACTION_START = "ACTION_START";
	public static final String ACTION_PAUSE = "ACTION_PAUSE";
	public static final String ACTION_STOP = "ACTION_STOP";

	NotificationCompat.Builder mBuilder;
	/**
	 * currentProgress is both the index of the next task and the count shown as done; maxProgress
	 * is the queue size taken when the scan ends.
	 */
	int currentProgress;
	int maxProgress;
	ArrayList<UploadTask> mUploadList = Lists.newArrayList();
	boolean stop;
	boolean isUploading;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart after the process was killed passes no intent: the upload goes on
		// from the cache.
		String action = intent == null ? ACTION_START : intent.getAction();
		buildNotifications(action);

		// PAUSE and STOP both land here, so pausing also drops the queue, and a later START
		// rebuilds it from the cache.
		switch (action) {
		case ACTION_START:
			upload();
			break;
		default:
			stop();
			break;
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * With the queue emptied, any processUpload still reached finds currentProgress at or past its
	 * size and calls uploadFinish, which does nothing once isUploading is false.
	 */
	private void stop() {
		Ion.getDefault(this).cancelAll(this);
		isUploading = false;
		mUploadList.clear();

	}

	private void upload() {
		isUploading = true;
		mUploadList.clear();

		CacheImageUploadList imageUploadList = OyuCache.Instance().getImageUploadList();
		for (NWGetRoomList.AboutImagesInfo room : imageUploadList.Rooms) {
			for (NWGetRoomList.RoomImage image : room.Images) {
				// Only images whose Id starts with the LocalImage prefix are queued; a successful
				// save replaces that Id with the returned ImageId before the list is written back
				// to the cache.
				if (image.Id.startsWith(NWGetRoomList.RoomImage.LocalImage)) {
					UploadTask task = new UploadTask();
					task.roomImage = image;
					task.HouseId = OyuCache.Instance().getHouseId();
					task.RoomId = room.Id;
					mUploadList.add(task);
				}
			}
		}

		currentProgress = 0;
		maxProgress = mUploadList.size();
		// Example: two rooms holding one and two local images give maxProgress 3 and a first
		// notice of 0/ 3. With nothing queued, the service shows the empty notice and stops
		// instead.
		if (maxProgress == 0) {
			showEmpty();
		} else {
			updateProgress();
			processUpload();
		}

	}

	private void processUpload() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Reached after the last task, or after stop emptied the queue, this ends the run.
				if (currentProgress >= mUploadList.size()) {
					uploadFinish();
				} else {
					final UploadTask task;
					try {
						task = mUploadList.get(currentProgress);
					} catch (Exception e) {
						e.printStackTrace();
						uploadFinish();
						return;
					}

					CacheUser cacheUser = OyuCache.Instance().getCacheUser();
					NWSaveImage.Req req = new NWSaveImage.Req(cacheUser.LoginId, task.HouseId, task.RoomId, task.roomImage.LocalPath);
					HouseManageLoader.with(ImageUploadService.this).saveImage(req, new NWListener() {

						@Override
						public void success(String result, ResError error) {

							if (null == error) {
								NWSaveImage saveImage = OYUJSON.parseObject(result, NWSaveImage.Res.class).Result;
								if (saveImage.IsSaved == ResSuccess.ResYN.Y) {
									// Advancing before updateProgress makes the notice count this
									// image as done: after the first of three it reads 1/ 3.
									currentProgress++;

									task.roomImage.Id = saveImage.ImageId;
									OyuCache.Instance().setImageUploadList(OyuCache.Instance().getImageUploadList());

									ZZ.z(OyuCache.Instance().getImageUploadList().toString());

									if (isUploading == true) {
										updateProgress();
										processUpload();

									}
								} else {// 保存失败
									// A refused save is shown with the server's Message, and the
									// image is dropped from every room so a later scan will not
									// queue it. The chain then goes on without checking
									// isUploading.
									Toast.makeText(ImageUploadService.this, saveImage.Message, Toast.LENGTH_SHORT).show();
									// 删除失败项
									CacheImageUploadList imageUploadList = OyuCache.Instance().getImageUploadList();
									for (NWGetRoomList.AboutImagesInfo room : imageUploadList.Rooms) {
										room.Images.remove(task.roomImage);
									}
									OyuCache.Instance().setImageUploadList(imageUploadList);

									currentProgress++;
									processUpload();

								}

							} else {// 请求接口失败
								// A request error also drops the image and moves on, but only
								// while the run is active; the toast shows the first entry of
								// ErrMsg.
								if (isUploading == true) {
									// 删除失败项
									CacheImageUploadList imageUploadList = OyuCache.Instance().getImageUploadList();
									for (NWGetRoomList.AboutImagesInfo room : imageUploadList.Rooms) {
										room.Images.remove(task.roomImage);
									}
									OyuCache.Instance().setImageUploadList(imageUploadList);
									currentProgress++;
									processUpload();
									sendError(error);
								}
							}

						}

						@Override
						public void error(Exception exception) {

							if (isUploading == true) {
								processUpload();
							}
						}

					});
				}

			}
		}).start();
	}

	private void showEmpty() {
		mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setColor(getResources().getColor(R.color.app_ablue));
		mBuilder.setContentTitle("没有图片需要上传");
		mBuilder.setOngoing(false);
		mBuilder.setAutoCancel(true);
		mBuilder.setSmallIcon(R.drawable.ic_launcher);
		stopSelf();
		notificationManager.notify(R.id.notification_upload, mBuilder.build());
	}

	private void uploadFinish() {
		// The flag check lets only the first arrival post the finish notice; a stopped run ends
		// without it.
		if (isUploading == true) {
			isUploading = false;
			mUploadList.clear();
			mBuilder = new NotificationCompat.Builder(this);
			mBuilder.setColor(getResources().getColor(R.color.app_ablue));
			mBuilder.setContentTitle("图片上传完成");
			mBuilder.setOngoing(false);
			mBuilder.setAutoCancel(true);
			mBuilder.setSmallIcon(R.drawable.ic_launcher);
			stopSelf();
			notificationManager.notify(R.id.notification_upload, mBuilder.build());
		}
	}

	static class UploadTask {
		NWGetRoomList.RoomImage roomImage;
		String HouseId;
		String RoomId;

	}

	private void updateProgress() {
		// mBuilder is the builder last made by buildNotifications, so the title and buttons set
		// there stay on each progress update.
		if (mBuilder != null) {
			mBuilder.setContentInfo(currentProgress + "/ " + maxProgress);
			mBuilder.setProgress(maxProgress, currentProgress, false);
			notificationManager.notify(R.id.notification_upload, mBuilder.build());
		}
	}

	private void sendError(ResError error) {
		Toast.makeText(this, error.ErrMsg.valueAt(0), Toast.LENGTH_SHORT).show();
	}

	private void buildNotifications(String action) {

		// All three intents share request code 1000 but differ by action, so Android keeps them as
		// separate PendingIntents, each restarting this service with its own command.
		PendingIntent pausePendingIntent = PendingIntent.getService(this, 1000, new Intent(ImageUploadService.this, ImageUploadService.class).setAction(ACTION_PAUSE),
				PendingIntent.FLAG_UPDATE_CURRENT);

		PendingIntent startPendingIntent = PendingIntent.getService(this, 1000, new Intent(ImageUploadService.this, ImageUploadService.class).setAction(ACTION_START),
				PendingIntent.FLAG_UPDATE_CURRENT);

		PendingIntent stopPendingIntent = PendingIntent.getService(this, 1000, new Intent(ImageUploadService.this, ImageUploadService.class).setAction(ACTION_STOP),
				PendingIntent.FLAG_UPDATE_CURRENT);

		mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setColor(getResources().getColor(R.color.app_ablue));
		mBuilder.setContentTitle("图片上传中");
		mBuilder.setDeleteIntent(stopPendingIntent);
		mBuilder.setSmallIcon(R.drawable.ic_launcher);

		// START shows pause and stop buttons with a determinate bar, PAUSE shows start and stop
		// buttons with an indeterminate bar, and STOP ends the service without going foreground.
		switch (action) {
		case ACTION_START:
			mBuilder.addAction(R.drawable.ic_action_pause, "暂停", pausePendingIntent);
			mBuilder.addAction(R.drawable.ic_action_stop, "停止", stopPendingIntent);
			mBuilder.setProgress(maxProgress, currentProgress, false);
			mBuilder.setOngoing(true);
			mBuilder.setAutoCancel(false);
			mBuilder.setContentInfo(currentProgress + "/ " + maxProgress);
			break;

		case ACTION_PAUSE:
			mBuilder.addAction(R.drawable.ic_action_play, "开始", startPendingIntent);
			mBuilder.addAction(R.drawable.ic_action_stop, "停止", stopPendingIntent);
			mBuilder.setProgress(maxProgress, currentProgress, true);
			mBuilder.setOngoing(true);
			mBuilder.setAutoCancel(true);
			mBuilder.setContentInfo("暂停中");
			break;

		case ACTION_STOP:
			stopSelf();
			return;
		}

		Notification notification = mBuilder.build();
		startForeground(R.id.notification_upload, notification);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopForeground(true);
	}

}
