/*
 * Shows a URL in an ImageView using the first image library found on the classpath, tried in the
 * order Glide, Picasso, Fresco, then Universal Image Loader. Each check goes through
 * Class.forName, so a missing library raises ClassNotFoundException, which is swallowed before the
 * next one is tried. If none is present, the call does nothing.
 */
package com.renlaria.jupiter.image;

import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.renlaria.jupiter.toolbox.AppConfig2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

public class ImageLoaderProxy {
    private static ImageLoaderProxy instance = new ImageLoaderProxy();

    public static ImageLoaderProxy getInstance() {
        return instance;
    }

    public void display(ImageView imageView, String url){
        try {
            if(Class.forName("com.bumptech.glide.Glide")!=null){
                Glide.with(AppConfig2.getAppContext()).load(url).into(imageView);
                return;
            }
        } catch (ClassNotFoundException e) {

        }

        try {
            if(Class.forName("com.squareup.picasso.Picasso")!=null){
                Picasso.with(AppConfig2.getAppContext()).load(url).into(imageView);
                return;
            }
        } catch (ClassNotFoundException e) {
        }

        // Fresco accepts only a SimpleDraweeView; a plain ImageView raises an
        // IllegalArgumentException that is not caught, so Universal Image Loader is never tried in
        // that case.
        try {
            if(Class.forName("com.facebook.drawee.view.SimpleDraweeView")!=null){
                if(!(imageView instanceof SimpleDraweeView)){
                    throw new IllegalArgumentException("Normal imageView can't be used with fresco.");
                }
                SimpleDraweeView v = (SimpleDraweeView) imageView;
                Uri uri = Uri.parse(url);
                v.setImageURI(uri);
                return;
            }
        } catch (ClassNotFoundException e) {
        }

        try {
            if(Class.forName("com.nostra13.universalimageloader.core.ImageLoader")!=null){
                ImageLoader.getInstance().displayImage(url, imageView);
                return;
            }
        } catch (ClassNotFoundException e) {
        }

    }
}
