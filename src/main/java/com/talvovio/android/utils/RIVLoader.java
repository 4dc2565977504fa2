/*
 * Loads a remote image into an ImageView through Ion, showing a placeholder resource first and an
 * error resource if the load fails. with starts a Builder bound to the view, placeholder and error
 * store resource ids, and load starts the request.
 */
package com.talvovio.android.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.talvovio.android.base.OYU;

public class RIVLoader {

    public static Builder with(ImageView iv) {
        Builder builder = new Builder();
        builder.riv = iv;
        return builder;
    }

    public static class Builder {

        ImageView riv;
        int placeHolder;
        int error;

        public Builder() {
        }

        public Builder placeholder(int resId) {
            placeHolder = resId;
            return this;
        }

        public Builder error(int resId) {
            error = resId;
            return this;
        }

        public void load(String imgPath) {
            riv.setImageResource(placeHolder);
            // Every load shares the Ion instance named "userIcon", and each request is built from
            // the view's Context.
            Ion.getInstance(OYU.app(), "userIcon")
                    .build(riv.getContext())
                    .load(imgPath)
                    .asBitmap()
                    .setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap result) {
                            // Any exception, such as a failed download or decode, shows the error
                            // resource. Ids that were never set stay 0.
                            if (e == null) {
                                riv.setImageBitmap(result);
                            } else {
                                riv.setImageResource(error);
                            }
                        }
                    });
        }

    }


}
