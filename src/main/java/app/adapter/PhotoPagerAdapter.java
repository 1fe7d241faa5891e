package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.farmer.app.R;

import app.util.FileExtUtil;
import app.util.FileUtils;
import app.util.Md5Utils;

import app.ui.Toaster;

import java.io.File;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;

import k.h.g.e_2;
import k.h.h.g_2;
import k.h.i_2;

import org.xutils.common.Callback;

import uk.co.senab.photoview.PhotoView;

/**
 * Pager of zoomable images; remote URLs are downloaded into a cache file named by the MD5 of the
 * URL, other paths are shown directly.
 */
public class PhotoPagerAdapter
        extends b.w.a.a_2
{
    public OnTapListener listener;
    public LayoutInflater inflater;
    public Context context;
    public List<String> urls = new ArrayList();

    public PhotoPagerAdapter(Context paramContext, List<String> paramList)
    {
        this.context = paramContext;
        this.urls = paramList;
        this.inflater = LayoutInflater.from(paramContext);
    }

    public void setOnTapListener(OnTapListener paramTapListenerInterface)
    {
        this.listener = paramTapListenerInterface;
    }

    /**
     * Page count is the URL list size; a null list throws here.
     */
    public int a()
    {
        return this.urls.size();
    }

    /**
     * Builds one page, adds it to the container and returns the view itself as the page key.
     */
    public Object a(ViewGroup paramViewGroup, int paramInt)
    {
        View localView = this.inflater.inflate(R.layout.item_image_load, paramViewGroup, false);
        PhotoView photoView = (PhotoView) localView.findViewById(R.id.item_image_load_PhotoView1);
        ProgressBar progressBar = (ProgressBar) localView.findViewById(R.id.item_image_load_ProgressBar1);
        Button button = (Button) localView.findViewById(R.id.item_image_load_Button1);
        // The save button stays hidden until a local file is bound.
        button.setVisibility(View.GONE);
        progressBar.setProgress(0);
        // The progress bar runs from 0 to 100.
        progressBar.setMax(100);
        final String url = (String) this.urls.get(paramInt);
        // Only strings starting with "http" go through the download cache; anything else is passed
        // straight to the image loader.
        if (url.startsWith("http"))
        {
            // Same URL gives the same MD5 file name, so a cached file is reused without
            // downloading again.
            File file = new File(FileUtils.getCacheDirectory(this.context) + "/" + Md5Utils.md5Hex(url));
            if (file.exists())
            {
                bindImage(url, button, photoView, file);
                progressBar.setVisibility(View.GONE);
            }
            else
            {
                e_2 request = new e_2(url);
                request.d(file.getAbsolutePath());
                request.a(true);
                request.a(Proxy.NO_PROXY);
                i_2.b().a(request, new k.h.e.e_2<File>()
                {
                    // Called when the request ends, on success or failure alike, so the bar is
                    // always hidden.
                    public void a()
                    {
                        progressBar.setVisibility(View.GONE);
                    }

                    public void a(long paramAnonymousLong1, long paramAnonymousLong2, boolean paramAnonymousBoolean)
                    {
                        // Integer division of current by total gives 0 until complete, then 1,
                        // never a percent; for example 512 of 1024 bytes shows 0.
                        progressBar.setProgress((int) (paramAnonymousLong2 / paramAnonymousLong1));
                    }

                    public void c(File paramAnonymousFile)
                    {
                        bindImage(url, button, photoView, paramAnonymousFile);
                    }

                    public void a(Throwable paramAnonymousThrowable, boolean paramAnonymousBoolean)
                    {
                        // On failure only the background shows the error image and the save button
                        // stays hidden.
                        photoView.setBackgroundResource(R.mipmap.default_error);
                    }

                    public void a(Callback.CancelledException paramAnonymousCancelledException) {}

                    public void c() {}

                    public void e() {}
                });
            }
        }
        else
        {
            g_2 options = new g_2.a_2().b(false).a(ImageView.ScaleType.CENTER_INSIDE).c(false).b(R.mipmap.default_loading).a(R.mipmap.default_error).e(false).a();
            i_2.c().a(photoView, url, options);
            progressBar.setVisibility(View.GONE);
        }
        photoView.setOnPhotoTapListener(new l.a.a.a.d_2.f_2()
        {
            public void a(View paramAnonymousView, float paramAnonymousFloat1, float paramAnonymousFloat2)
            {
                if (PhotoPagerAdapter.this.listener != null) {
                    PhotoPagerAdapter.this.listener.onTap(paramAnonymousView, paramAnonymousFloat1, paramAnonymousFloat2);
                }
            }
        });
        paramViewGroup.addView(localView);
        return localView;
    }

    /**
     * Shows the local file and turns on a save button that copies it into the public saved images
     * folder.
     */
    public void bindImage(final String url, Button paramView, final PhotoView paramPhotoViewAttacher, final File file)
    {
        g_2 localDisplayImageOptions = new g_2.a_2().b(false).a(ImageView.ScaleType.CENTER_INSIDE).c(false).b(R.mipmap.default_loading).a(R.mipmap.default_error).e(false).a();

        i_2.c().a(paramPhotoViewAttacher, file.getAbsolutePath(), localDisplayImageOptions);
        paramView.setVisibility(View.VISIBLE);
        paramView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View paramAnonymousView)
            {
                try
                {
                    // The target folder is created on first save if missing.
                    String str2 = FileUtils.getExternalStoragePath() + "/Farmer/file/saved_image/";
                    File localObject2 = new File(str2);
                    if (!localObject2.exists()) {
                        localObject2.mkdirs();
                    }
                    // File name is the MD5 of the URL plus the URL's extension, so saving the same
                    // image twice overwrites one file.
                    String str1 = new File(str2 + Md5Utils.md5Hex(url) + "." + FileExtUtil.getFileExtension(url)).getAbsolutePath();
                    FileUtils.copyFile(file.getAbsolutePath(), str1);
                    Uri localUri = Uri.fromFile(new File(str1));
                    // The media scanner broadcast makes the copied file visible to gallery apps.
                    PhotoPagerAdapter.this.context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", localUri));
                    ((Toaster) null).show("图标已保存到：" + str1);
                    return;
                }
                catch (Exception localException)
                {
                    localException.printStackTrace();
                    ((Toaster) null).show(localException + "");
                }
            }
        });
    }

    // POSITION_NONE: pages are always rebuilt on data change
    public int a(Object paramObject)
    {
        // Position none makes the pager destroy and recreate every page after a data change.
        return -2;
    }

    public void a(ViewGroup paramViewGroup, int paramInt, Object paramObject)
    {
        paramViewGroup.removeView((View) paramObject);
    }

    public boolean a(View paramView, Object paramObject)
    {
        // Matches because the page view itself was returned as the key.
        return paramView == paramObject;
    }

    public static abstract interface OnTapListener
    {
        public abstract void onTap(View paramView, float paramFloat1, float paramFloat2);
    }
}
