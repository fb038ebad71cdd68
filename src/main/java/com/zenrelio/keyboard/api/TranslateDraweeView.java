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
        invalidate();
    }

    @Override
    public void a(Uri uri, Object callerContext) {
        setController(((com.facebook.drawee.a.a.c) ((com.facebook.drawee.a.a.c) ((com.facebook.drawee.a.a.c) ((com.facebook.drawee.a.a.c) getControllerBuilder())
                        .a(controllerListener))
                        .a(callerContext))
                        .a(uri)
                        .a(getController()))
                        .k());
    }

    private final com.facebook.drawee.controller.c controllerListener = new com.facebook.drawee.controller.b() {
        @Override
        public void a(String id, Object imageInfo, Animatable animatable) {
            onImageSet(id, (com.facebook.imagepipeline.f.f) imageInfo, animatable);
        }

        @Override
        public void b(String id, Object imageInfo) {
            onImageSet(id, (com.facebook.imagepipeline.f.f) imageInfo);
        }

        public void onImageSet(String id, com.facebook.imagepipeline.f.f imageInfo, Animatable animatable) {
            updateAspectRatio(imageInfo);
        }

        public void onImageSet(String id, com.facebook.imagepipeline.f.f imageInfo) {
            updateAspectRatio(imageInfo);
        }
    };

    void updateAspectRatio(com.facebook.imagepipeline.f.f imageInfo) {
        if (imageInfo != null) {
            float aspectRatio = (float) imageInfo.a() / imageInfo.b();
            setAspectRatio(aspectRatio);
        }
    }
}
