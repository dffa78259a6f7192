/*
 * An ImageView that shows an image obtained through ImageThreadLoader's on-disk instance. A cached
 * drawable appears at once; otherwise the default image shows until the loader's callback swaps in
 * the loaded one.
 */
package cn.com.calrera.icar.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.com.calrera.icar.gui.ImageThreadLoader;

public class NetworkImageView extends ImageView {
    
    private final ImageThreadLoader imageLoader;
    
    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        imageLoader = ImageThreadLoader.getOnDiskInstance(context);
    }
    
    public NetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetworkImageView(Context context) {
        this(context, null);
    }
    
    public void loadImage(String tag, Drawable defaultImage) {
        // The callback uses FIT_CENTER and the placeholder uses CENTER, so the default image is
        // shown at its own size rather than scaled.
        Drawable cacheImage = imageLoader.loadImage(tag, new ImageThreadLoader.ImageLoadedListener() {
            public void imageLoaded(Drawable imageBitmap) {
                NetworkImageView.this.setScaleType(ScaleType.FIT_CENTER);
                NetworkImageView.this.setImageDrawable(imageBitmap);
            }
        });
        // A non-null result means the loader already held the image, so no placeholder is needed.
        if (null != cacheImage) {
            setScaleType(ScaleType.FIT_CENTER);
            setImageDrawable(cacheImage);
        } else {
            setScaleType(ScaleType.CENTER);
            setImageDrawable(defaultImage);
        }
    }
}
