/*
 * Shows a full-screen dialog that previews the camera on a SurfaceView, takes JPEG photos, turns
 * each by 90 degrees and saves it to an app directory, then reports the outcome in an
 * EventOnPictureTake fired on the injected EventManager. The camera is opened and set up with a
 * picture size and its off/on flash modes in surfaceCreated, and previewed once surfaceChanged
 * calls startPreview; surfaceDestroyed releases it. In single mode a capture leaves the preview
 * stopped until the user finishes or retakes. In multi mode each saved path is added to
 * mTakePictureList, which the thumbnail adapter reads directly and whose delete buttons remove
 * entries from it. setTakeSingle must be called before the view is created, since initViews reads
 * it.
 */
package com.talvovio.android.ui.widget.takephoto;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.talvovio.android.R;
import com.talvovio.android.base.OYU;
import com.talvovio.android.utils.DiskImageHelper;
import com.talvovio.android.utils.ZZ;
import com.talvovio.android.utils.anim.Anim;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.roboguice.shaded.goole.common.collect.Lists;

import roboguice.event.EventManager;
import roboguice.fragment.RoboDialogFragment;

public class TakePictureFragment extends RoboDialogFragment implements View.OnClickListener {

	/**
	 * Carries each result to subscribers of EventOnPictureTake; every event fired here includes
	 * ID.
	 */
	@Inject EventManager eventManager;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, R.style.NoActionBarStyle);
	}
	/**
	 * True means one photo whose path goes to singleTakePath, false means a growing list; read in
	 * initViews and onPostExecute, so set it before showing.
	 */
	private boolean takeSingle = true;
	/**
	 * True while a saved single-mode photo is on screen with the preview stopped; the cancel
	 * button then retakes instead of cancelling.
	 */
	private boolean takeFinish = false;
	String ID;
	private String singleTakePath;	
	public void setTakeSingle(boolean takeSingle) { this.takeSingle = takeSingle;}	
	public void setID(String ID) { this.ID = ID;}	
	
	SurfaceView sfPreview;
	ImageView ivTakePicture;
	ImageView ivSwitch;
	ImageView ivFlash;
	ImageView ivHolder;
	TextView tvCancle;
	TextView tvFinish;
	Camera mCamera;
	
	View mView  = null;
	RecyclerView mRecyclerView = null;
	/**
	 * Index of the open camera, passed to Camera.open; mCameraSize stays 0 below Gingerbread,
	 * where the switch button is hidden.
	 */
	int mCurrentOpenId = 0;
	int mCameraSize;	
	File mCacheDir = null;
	
	TakePictureImageListAdapter mImageListAdapter = null;
	/**
	 * The adapter holds this same list instance, so each add or remove here is followed by a
	 * matching notify call.
	 */
	ArrayList<String> mTakePictureList = new ArrayList<>();
	LinearLayoutManager layoutManager;	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {		
		mCacheDir = OYU.app().getOYUDir();
		mView = inflater.inflate(R.layout.fragment_take_picture, container, false);
		initViews();
		// Only registers the surface callback; the camera itself is opened later, in
		// surfaceCreated.
		initCamera();
		return mView;
	}

	private void initViews() {
		sfPreview = mView.findViewById(R.id.take_picture_preview);
		sfPreview.setOnClickListener(this);
		ivTakePicture = mView.findViewById(R.id.take_picture_take);
		ivTakePicture.setOnClickListener(this);
		ivSwitch = mView.findViewById(R.id.take_picture_switch);
		ivSwitch.setOnClickListener(this);
		tvCancle = mView.findViewById(R.id.take_picture_cancle);
		tvCancle.setOnClickListener(this);
		tvFinish = mView.findViewById(R.id.take_picture_finish);
		tvFinish.setOnClickListener(this);
		ivFlash = mView.findViewById(R.id.take_picture_flash);
		ivFlash.setOnClickListener(this);
		ivHolder = mView.findViewById(R.id.take_picture_holder);
		ivHolder.setVisibility(View.GONE);
		
		mRecyclerView = mView.findViewById(R.id.take_picture_imagelist);
		layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.setAdapter(mImageListAdapter = new TakePictureImageListAdapter(getActivity(), mTakePictureList));
		mImageListAdapter.setOnClickListener(onDelClickListener);		
		// Finish stays hidden until the first photo has been saved; onPostExecute shows it.
		tvFinish.setVisibility(View.INVISIBLE);	
		if(takeSingle) {		
			mRecyclerView.setVisibility(View.GONE);
		}else {
			
			mRecyclerView.setVisibility(View.VISIBLE);
		}
	}	
	
	@SuppressLint("NewApi")
	private void initCamera() {		
		// getNumberOfCameras needs API 9; below that only the default camera is used.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {			
			mCameraSize = Camera.getNumberOfCameras();
			if(mCameraSize<=1) {
				
				ivSwitch.setVisibility(View.GONE);
			}			
		}else {
			
			ivSwitch.setVisibility(View.GONE);
		}
		
		SurfaceHolder mSurfaceHolder = sfPreview.getHolder();
		mSurfaceHolder.addCallback(previewCallback);
	}
	
	@Override
	public void onClick(View v) {
		// Branches compare view identity, so each clickable view maps to exactly one action.
		if(v==sfPreview) {
			
			autoFocus();
		}else if(v == ivTakePicture) {
			
			// Disabled from capture until the save completes, so a second takePicture cannot start
			// during one in progress.
			if(ivTakePicture.isEnabled()) {
				
				takePicture();				
			}
		}else if(v == ivSwitch) {
			
			switchCamera();
		}else if(v==tvCancle) {
			
			// Retake keeps singleTakePath and the saved file; the next capture overwrites the
			// path.
			if(takeFinish) {
				
				takeFinish = false;
				tvCancle.setText("取消");
				mCamera.startPreview();
				ivTakePicture.setEnabled(true);
				tvFinish.setVisibility(View.INVISIBLE);
			}else {
				
				eventManager.fire(new EventOnPictureTake(ID, true, null, null));
			}						
		}else if(v==tvFinish) {
			
			// In multi mode the event gets the field list itself, not a copy.
			if(takeSingle) {
				
				eventManager.fire(new EventOnPictureTake(ID, false, singleTakePath, null));
			}else {
				
				eventManager.fire(new EventOnPictureTake(ID, false, null, mTakePictureList));				
			}
		}else if(v == ivFlash) {
			
			// Cycles through flashChangeModes: with [off, on] and index 1, (1+1)%2 = 0 returns to
			// off. The button is invisible when the list is empty.
			setFlashMode((flashModeIndex+1)%flashChangeModes.size());			
		}
	}
	
	private void autoFocus() {
		try {
			
			// The focus result is ignored; any exception is printed and the tap has no effect.
			mCamera.autoFocus(null);
		}catch (Exception e) {
			e.printStackTrace();
		}				
	}
	
	private void takePicture() {
		
		// Re-enabled in onPostExecute in multi mode, or by retake in single mode.
		ivTakePicture.setEnabled(false);
		mCamera.takePicture(null, null, new TakePictureCallback());
	}
	
	@SuppressLint("NewApi")
	private void switchCamera() {
		
		// With two cameras, 0 becomes 1 and 1 becomes 0; with one camera openId equals the current
		// id and nothing happens.
		int openId = (mCurrentOpenId+1) % mCameraSize;
		if(mCurrentOpenId != openId) {

			// The old camera is released before another is opened.
			mCamera.stopPreview();
			mCamera.release();
			mCamera = Camera.open(openId);
			// Reuses the holder stored by surfaceCreated; the picture size chosen there is not
			// applied to the new camera.
			startPreview();
			mCurrentOpenId = openId;
			
			if(mCurrentOpenId==0) {
	
				ivSwitch.setImageResource(R.drawable.ic_action_switch_camera);
			}else {
				
				ivSwitch.setImageResource(R.drawable.ic_action_switch_camera);
			}
			
			// The flash modes are rebuilt for the new camera. flashIcons only maps a mode to its
			// icon, so old entries stay valid.
			flashChangeModes.clear();
			Camera.Parameters parameters = mCamera.getParameters();
			List<String> flashModes = parameters.getSupportedFlashModes();
			if(flashChangeModes.size()==0&&flashModes!=null) {
				
				if(flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
					
					flashChangeModes.add(Camera.Parameters.FLASH_MODE_OFF);
					flashIcons.put(Camera.Parameters.FLASH_MODE_OFF, R.drawable.ic_action_flash_off);
				}			
				if(flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
					
					flashChangeModes.add(Camera.Parameters.FLASH_MODE_ON);
					flashIcons.put(Camera.Parameters.FLASH_MODE_ON, R.drawable.ic_action_flash_on);
				}
			}
			if(flashChangeModes.size()>0) {
				
				ivFlash.setVisibility(View.VISIBLE);
				// the new camera may offer fewer flash modes than the previous one
				setFlashMode(flashModeIndex < flashChangeModes.size() ? flashModeIndex : 0);
			}else {
				
				ivFlash.setVisibility(View.INVISIBLE);
			}
		}								
	}
	
	/**
	 * Stores the index so the next tap and a camera switch continue from it; the icon comes from
	 * flashIcons, so every mode in flashChangeModes needs an entry.
	 */
	private void setFlashMode(int index) {
		
		this.flashModeIndex = index;
		Camera.Parameters parameters = mCamera.getParameters();
		parameters.setFlashMode(flashChangeModes.get(index));
		mCamera.setParameters(parameters);	
		ivFlash.setImageResource(flashIcons.get(flashChangeModes.get(index)));
	}
	
	private void startPreview() {
		Camera.Parameters parameters = mCamera.getParameters();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
			// Only the preview is turned; the captured JPEG data is not, which is why
			// doInBackground turns each photo.
			mCamera.setDisplayOrientation(90);
		}else{
			parameters.set("orientation", "portrait");
		}
		mCamera.setParameters(parameters);

		// On IOException the camera is released and mCamera set to null.
		try {
			
			mCamera.setPreviewDisplay(holder);			
			mCamera.startPreview();
		} catch (IOException e){
			e.printStackTrace();
			mCamera.release();
			mCamera = null;
		}

	}
	
	/**
	 * Ordered modes cycled by the flash button; filled only while empty, so a recreated surface
	 * keeps the existing list and index.
	 */
	private ArrayList<String> flashChangeModes = new ArrayList<>();
	private HashMap<String, Integer> flashIcons = new HashMap<>();
	private int flashModeIndex = 0;	
	/**
	 * Stored by surfaceCreated; startPreview needs it, so it must run after surfaceCreated.
	 */
	SurfaceHolder holder = null;
	SurfaceHolder.Callback previewCallback = new SurfaceHolder.Callback(){

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			mCamera.release();
			// surfaceCreated opens it again; until then a finished save leaves the preview alone.
			mCamera = null;
		}

		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			TakePictureFragment.this.holder = holder;
			
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				
				mCamera = Camera.open(mCurrentOpenId);
			}
			else {
				
				mCamera = Camera.open();				
			}			
			
			Camera.Parameters parameters = mCamera.getParameters();
					
			List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
			// Logs each supported size.
			for(Camera.Size size : sizes) {
				
				ZZ.z("size.w x h: "+size.width+"x"+size.height);
			}		
			
			// prefer the smallest size at least 1280 wide, otherwise the largest available
			ArrayList<Camera.Size> supportSizes = Lists.newArrayList();
			for(Camera.Size size : sizes) {
				
				if(size.width>=1280) {
					
					supportSizes.add(size);
				}
			}			
			// Example: 640x480, 1280x720, 1920x1080 gives candidates 1280x720 and 1920x1080; the
			// smaller area, 921600, wins. With only 640x480 and 800x600, the larger area, 800x600,
			// wins.
			Camera.Size bestSize = null;
			if(supportSizes.isEmpty()) {
				
				for(Camera.Size size : sizes) {
					
					if(bestSize==null) {
						
						bestSize = size;
					}else if(bestSize.width * bestSize.height < size.width * size.height) {
						
						bestSize = size;
					}
				}						
			}else {
				
				for(Camera.Size size : supportSizes) {
					
					if(bestSize == null) {
						
						bestSize = size;
					}else if(bestSize.width*bestSize.height > size.width*size.height) {
						
						bestSize = size;
					}
				}				
			}
			
			// Null only when the camera lists no sizes; its default size is then kept.
			if(bestSize != null) {
				ZZ.z("bestSize : "+bestSize.width+"x"+bestSize.height);
				
				parameters.setPictureSize(bestSize.width, bestSize.height);
			}						
			
			List<String> flashModes = parameters.getSupportedFlashModes();
			if(flashChangeModes.size()==0&&flashModes!=null) {
				
				if(flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
					
					flashChangeModes.add(Camera.Parameters.FLASH_MODE_OFF);
					flashIcons.put(Camera.Parameters.FLASH_MODE_OFF, R.drawable.ic_action_flash_off);
				}			
				if(flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
					
					flashChangeModes.add(Camera.Parameters.FLASH_MODE_ON);
					flashIcons.put(Camera.Parameters.FLASH_MODE_ON, R.drawable.ic_action_flash_on);
				}
			}
			
			// Applied before setFlashMode, which reads the parameters again and sets only the
			// flash mode.
			mCamera.setParameters(parameters);						
			
			if(flashChangeModes.size()>0) {
				
				ivFlash.setVisibility(View.VISIBLE);
				// Reuses the earlier index, so the flash choice survives the surface being
				// recreated.
				setFlashMode(flashModeIndex);
			}else {
				
				ivFlash.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			// Runs on every surface change, including the first one after creation.
			startPreview();
		}		
	};
	
	/**
	 * Passed as the JPEG callback of takePicture; the camera stops its preview after a capture.
	 */
	class TakePictureCallback implements Camera.PictureCallback {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			savePicture(data);						
		}
		
		private void savePicture(byte[] data) {
			
			new AsyncTask<byte[], Void, String>() {							

				@Override
				protected void onPreExecute() {
					super.onPreExecute();	
					
					// The overlay fades out as visible feedback while the photo is being saved.
					ivHolder.setVisibility(View.VISIBLE);
					Anim.with(ivHolder).style(Anim.Style.FadeOut).play();
				}

				@Override
				protected String doInBackground(byte[]... params) {	
					byte[] jpegData = params[0];
					// Decoding, rotating and saving run off the UI thread.
					Bitmap bitmap = BitmapFactory.decodeByteArray(jpegData, 0,  jpegData.length);
					
					Matrix matrix90d = new Matrix();
					matrix90d.postRotate(90.0f);
					
					// Turning by 90 degrees swaps the sides: a 1280x720 photo becomes 720x1280.
					Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix90d, true);
					// The unrotated source is no longer needed, so its memory is freed now.
					bitmap.recycle();
					
					ZZ.z("result : "+result.getWidth()+", "+result.getHeight());					
					
					return DiskImageHelper.save(result, mCacheDir);
				}
				
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);					
					
					tvFinish.setVisibility(View.VISIBLE);
					if(takeSingle) {
				
						singleTakePath = result;
						takeFinish = true;
						tvCancle.setText("重拍");
					}else {
					
						// Appended first so notifyItemInserted can use the new last index.
						mTakePictureList.add(result);
						if (mCamera != null) {
							mCamera.startPreview();
						}
						mImageListAdapter.notifyItemInserted(mTakePictureList.size()-1);			
						layoutManager.smoothScrollToPosition(mRecyclerView, null, mImageListAdapter.getItemCount());
						ivTakePicture.setEnabled(true);						
					}										
				}								
			}.execute(data);
		}			
	}
	
	View.OnClickListener onDelClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// The adapter tags each delete button with its file path in onBindViewHolder; indexOf
			// finds the first equal path.
			String path = (String) v.getTag();
			int index = mTakePictureList.indexOf(path);
			
			// -1 when the path is already gone, for example after a double tap; the file on disk
			// is not deleted.
			if(index != -1) {
				
				mTakePictureList.remove(index);				
				mImageListAdapter.notifyItemRemoved(index);
			}			
		}		
	};
	
	public void show(FragmentManager manager) {
		show(manager, null);
	}
	
	/**
	 * A cancel event has path and paths null; a single-mode finish sets only path, a multi-mode
	 * finish sets only paths.
	 */
	public static class EventOnPictureTake {
		
		public boolean isCancel;
		public String path;
		public ArrayList<String> paths;
		public String ID;
		public EventOnPictureTake(String ID, boolean isCancel, String path, ArrayList<String> paths) {
			this.isCancel = isCancel;
			this.path = path;
			this.paths = paths;
			this.ID = ID;
		}
	}
}
