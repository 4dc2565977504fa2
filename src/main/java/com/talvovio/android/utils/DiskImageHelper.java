/*
 * Writes bitmaps to disk as JPEG files and loads image files back into views, both through
 * OYUAsyncTask subclasses. Their doInBackground does the file work and their onPostExecute passes
 * the result on. Loading goes through the PathHolder returned by load(path): resizeW and callback
 * configure it, and into starts a LoadImageTask. That task decodes the file, optionally scaled to
 * a target width with the height kept in proportion, sets it on the view, then calls the
 * FinishCallback.
 */
package com.talvovio.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.edmodo.cropper.CropImageView;
import com.talvovio.android.utils.asynctask.OYUAsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DiskImageHelper {

    final static float MIN_SIZE = 1280;

    private DiskImageHelper() {
    }

    /**
     * The bitmap and directory travel as execute parameters and are cast back in that order.
     * callback must be non-null, since onSave always receives the result of save, null included.
     */
    public static void asyncSave(Bitmap bitmap, File dir, final SaveCallback callback) {
        new OYUAsyncTask<Object, Void, String>() {
            @Override
            protected String doInBackground(Object... params) {
                Bitmap bitmap = (Bitmap) params[0];
                File dir = (File) params[1];
                return save(bitmap, dir);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                callback.onSave(s);
            }
        }.execute(bitmap, dir);
    }

    public static String save(Bitmap bitmap, File dir) {
        // The name is the time in milliseconds with no extension. Two saves to the same directory
        // in one millisecond share a file, and the later one replaces the earlier.
        String name = System.currentTimeMillis() + "";
        File file = new File(dir, name);

        FileOutputStream out = null;
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            file.setWritable(true);
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        return file.getAbsolutePath();
    }

    public interface SaveCallback {
        void onSave(String path);
    }

    public static PathHolder load(String path) {
        return new PathHolder(path);
    }

    /**
     * LoadImageTask reads these fields when it runs, so set resizeW before into. finishCallback is
     * read only in onPostExecute, so chaining callback after into still takes effect.
     */
    public static class PathHolder {

        String path;
        int resizeW;
        FinishCallback finishCallback;

        public PathHolder(String path) {
            this.path = path;
        }

        public PathHolder resizeW(int resizeW) {
            this.resizeW = resizeW;
            return this;
        }

        public PathHolder into(ImageView imageView) {
            new LoadImageTask().execute(imageView);
            return this;
        }

        public PathHolder into(CropImageView cropImageView) {
            new LoadImageTask().execute(cropImageView);
            return this;
        }

        public void callback(FinishCallback finishCallback) {
            this.finishCallback = finishCallback;
        }

        class LoadImageTask extends OYUAsyncTask<View, Void, BitmapDrawable> {

            View intoView;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected BitmapDrawable doInBackground(View... params) {
                intoView = params[0];
                if (resizeW != 0) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);
                    int w = options.outWidth;

                    // Height keeps the aspect ratio: a 4000x3000 file with resizeW 1000 gives 1000
                    // * 0.75 = 750.
                    int makeH = (int) (resizeW * ((float) options.outHeight / w));

                    // largest sample size that keeps the decoded width at least resizeW
                    int scale = 1;
                    // For w 4000 and resizeW 1000, widths 4000, 2000, 1333 and 1000 each raise
                    // scale. Then 800 at scale 5 is too narrow, so scale falls back to 4. Files no
                    // wider than resizeW skip the loop and keep scale 1.
                    while (w > resizeW) {
                        int sampledW = w / scale;
                        if (resizeW > sampledW) {
                            scale -= 1;
                            break;
                        } else {
                            scale++;
                        }
                    }

                    // The decoder rounds inSampleSize down to a power of two, and
                    // createScaledBitmap then sets the exact size.
                    options.inSampleSize = scale;

                    options.inJustDecodeBounds = false;
                    Bitmap sampled = BitmapFactory.decodeFile(path, options);
                    // A missing or undecodable file gives no drawable.
                    if (sampled == null) {
                        return null;
                    }
                    Bitmap result = Bitmap.createScaledBitmap(sampled, resizeW, makeH, false);
                    // createScaledBitmap can return its input when the size already matches, so
                    // the source is recycled only when it is a separate bitmap.
                    if (result != sampled) {
                        sampled.recycle();
                    }
                    return new BitmapDrawable(intoView.getResources(), result);
                } else {
                    return (BitmapDrawable) Drawable.createFromPath(path);
                }
            }

            @Override
            protected void onPostExecute(BitmapDrawable bitmapDrawable) {
                super.onPostExecute(bitmapDrawable);

                // An ImageView receives the drawable even when it is null, while a CropImageView
                // is set only with a real bitmap. The FinishCallback runs either way.
                if (intoView instanceof ImageView) {
                    ((ImageView) intoView).setImageDrawable(bitmapDrawable);
                } else if (intoView instanceof CropImageView && bitmapDrawable != null) {
                    ((CropImageView) intoView).setImageBitmap(bitmapDrawable.getBitmap());
                }
                if (finishCallback != null) {
                    finishCallback.onFinish();
                }
            }
        }
    }

    public interface FinishCallback {

        void onFinish();
    }
}
