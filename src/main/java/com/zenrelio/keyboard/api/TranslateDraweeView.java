/*
 * A Fresco SimpleDraweeView that resizes itself to the aspect ratio of each loaded image and does
 * not apply transform matrices. setImageURI builds a controller with a listener attached. When an
 * intermediate or final image arrives, the listener passes its ImageInfo to updateAspectRatio,
 * which sets the width divided by the height as the view's aspect ratio.
 */
package com.zenrelio.keyboard.api;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

public class TranslateDraweeView extends SimpleDraweeView {

    public TranslateDraweeView(Context context) {
        super(context);
    }

    public TranslateDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void animateTransform(Matrix matrix) {
        // The matrix is not applied; the view only schedules a redraw.
        invalidate();
    }

    @Override
    public void setImageURI(Uri uri, Object callerContext) {
        // Passing the old controller lets the builder reuse it, and attaching the listener means
        // every image loaded from this uri updates the aspect ratio.
        setController(((com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder) ((com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder) ((com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder) ((com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder) getControllerBuilder())
                        .setControllerListener(controllerListener))
                        .setCallerContext(callerContext))
                        .setUri(uri)
                        .setOldController(getController()))
                        .build());
    }

    /**
     * This is a field initializer, so the listener exists before any setImageURI call builds a
     * controller with it.
     */
    private final com.facebook.drawee.controller.ControllerListener controllerListener = new com.facebook.drawee.controller.BaseControllerListener() {
        @Override
        public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
            onImageSet(id, (com.facebook.imagepipeline.image.ImageInfo) imageInfo, animatable);
        }

        @Override
        public void onIntermediateImageSet(String id, Object imageInfo) {
            // Intermediate images also update the ratio, so the view can take its size before the
            // final image arrives.
            onImageSet(id, (com.facebook.imagepipeline.image.ImageInfo) imageInfo);
        }

        public void onImageSet(String id, com.facebook.imagepipeline.image.ImageInfo imageInfo, Animatable animatable) {
            updateAspectRatio(imageInfo);
        }

        public void onImageSet(String id, com.facebook.imagepipeline.image.ImageInfo imageInfo) {
            updateAspectRatio(imageInfo);
        }
    };

    void updateAspectRatio(com.facebook.imagepipeline.image.ImageInfo imageInfo) {
        // A null imageInfo leaves the current aspect ratio unchanged.
        if (imageInfo != null) {
            // For example, a 1200x800 image gives 1.5. Because this is float division, a zero
            // height gives Infinity, or NaN when both sides are zero.
            float aspectRatio = (float) imageInfo.getWidth() / imageInfo.getHeight();
            setAspectRatio(aspectRatio);
        }
    }
}
