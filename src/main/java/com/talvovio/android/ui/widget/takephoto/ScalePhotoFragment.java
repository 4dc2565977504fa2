/*
 * Shows one picture in a crop view at a fixed aspect ratio, lets the user rotate it a quarter turn
 * per tap, and either cancels or saves the cropped area. The picture comes from a file path,
 * decoded off the main thread by LoadImageTask, or from a content Uri, decoded directly in
 * onViewCreated. setPath or setUri, setScale and setID must come before the view is created.
 * Finish saves the crop with DiskImageHelper into OYU's directory and fires EventOnPhotoScale with
 * the saved path; cancel fires it with isCancel true and a null path.
 */
package com.talvovio.android.ui.widget.takephoto;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.edmodo.cropper.CropImageView;
import com.google.inject.Inject;
import com.talvovio.android.R;
import com.talvovio.android.base.BaseTitleDialogFragment;
import com.talvovio.android.base.OYU;
import com.talvovio.android.utils.DiskImageHelper;
import com.talvovio.android.utils.ZZ;
import com.talvovio.android.utils.asynctask.OYUAsyncTask;

import java.io.IOException;
import java.io.InputStream;

import roboguice.event.EventManager;
import roboguice.inject.InjectView;

public class ScalePhotoFragment extends BaseTitleDialogFragment implements View.OnClickListener {
    @InjectView(R.id.cancel)
    Button btnCancel;
    @InjectView(R.id.finish)
    Button btnFinish;
    @InjectView(R.id.rotate)
    Button btnRotate;
    @InjectView(R.id.CropImageView)
    CropImageView cropImageView = null;

    /**
     * isCancel tells a finished crop from a cancel; path is null on cancel.
     */
    public static class EventOnPhotoScale {
        public boolean isCancel;
        public String path;
        public String ID;

        public EventOnPhotoScale(String ID, boolean isCancel, String path) {
            this.isCancel = isCancel;
            this.path = path;
            this.ID = ID;
        }
    }

    @Inject
    EventManager eventManager;

    /**
     * The empty string means no file was given, which onViewCreated checks with isEmpty.
     */
    String path = "";
    Uri uri = null;
    String ID;

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnRotate.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnFinish.setOnClickListener(this);

        // Both sources are checked, so the path and the Uri can each load an image.
        if (!path.isEmpty()) {
            new LoadImageTask().execute(path);
        }

        if (uri != null) {
            ContentResolver cr = getActivity().getContentResolver();
            try {
                InputStream in = cr.openInputStream(uri);
                // Unlike the path case, this decodes at full size on the main thread and applies
                // the ratio at once.
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                cropImageView.setImageBitmap(bitmap);
                cropImageView.setAspectRatio(scaleX, scaleY);
                cropImageView.setFixedAspectRatio(true);
                in.close();
            } catch (IOException e) {
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == btnFinish) {
            // The save runs asynchronously and reports the new file path to onSave.
            DiskImageHelper.asyncSave(cropImageView.getCroppedImage(), OYU.app().getOYUDir(), new DiskImageHelper.SaveCallback() {
                @Override
                public void onSave(final String savedPath) {
                    ZZ.z("callback : " + ID + ", " + savedPath);

                    // Posting through the button runs the event on the main thread whichever
                    // thread calls onSave.
                    btnFinish.post(new Runnable() {
                        @Override
                        public void run() {
                            eventManager.fire(new EventOnPhotoScale(ID, false, savedPath));
                        }
                    });
                }
            });
        } else if (view == btnCancel) {
            eventManager.fire(new EventOnPhotoScale(ID, true, null));
        } else if (view == btnRotate) {
            cropImageView.rotateImage(90);
        }
    }

    class LoadImageTask extends OYUAsyncTask<String, Void, Bitmap> {
        String path;

        @Override
        protected Bitmap doInBackground(String... params) {
            // Kept on the task for use after the call.
            this.path = params[0];

            Bitmap bitmap;
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            options.inJustDecodeBounds = false;
            // Strict comparison: 4000x3000 halves to 2000x1500, 2000 exceeds 1280 so sample
            // becomes 2, then 1000 and 750 stop it, decoding 2000x1500. A 2560x2560 image stays at
            // sample 1, where Image64Task's version would pick 2.
            options.inSampleSize = calculateInSampleSize(options, 1280, 1280);
            bitmap = BitmapFactory.decodeFile(path, options);

            // A missing or undecodable file gives null, which leaves the crop empty.
            if (bitmap != null) {
                ZZ.z("bitmap : " + bitmap.getWidth() + ", " + bitmap.getHeight());
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            // A null bitmap from an undecodable file reaches the view as is.
            cropImageView.setImageBitmap(bitmap);
            // The ratio is set once the picture has been laid out, whether or not the view had a
            // layout before it arrived.
            cropImageView.post(new Runnable() {
                @Override
                public void run() {
                    cropImageView.setAspectRatio(scaleX, scaleY);
                    cropImageView.setFixedAspectRatio(true);
                }
            });
        }

        public int calculateInSampleSize(
                BitmapFactory.Options options, int reqWidth, int reqHeight) {
            // Raw height and width of image
            final int height = options.outHeight;
            final int width = options.outWidth;
            int inSampleSize = 1;

            if (height > reqHeight || width > reqWidth) {

                int halfHeight = height / 2;
                int halfWidth = width / 2;

                // Double inSampleSize while either half dimension is still larger
                // than the requested size.
                while ((halfHeight / inSampleSize) > reqHeight
                        || (halfWidth / inSampleSize) > reqWidth) {
                    inSampleSize *= 2;
                }
            }

            return inSampleSize;
        }
    }

    /**
     * Both load paths read these when fixing the ratio, so set them before the view is created;
     * unset fields stay 0.
     */
    public void setScale(int scaleX, int scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    int scaleX;
    int scaleY;

    @Override
    public int fromLayout() {
        return R.layout.fragment_scale_picture;
    }

    @Override
    public void initButtonType(ImageButton left, ImageButton right) {
        left.setImageResource(R.drawable.icon_back);
        right.setVisibility(View.GONE);
        tvTitleLable.setText("缩放图片");
    }

    @Override
    public void onTitleButtonClick(View button, boolean isLeft) {
        // Only the left title button dismisses; the right one is hidden in initButtonType.
        if (isLeft) {
            dismiss();
        }
    }
}
