/*
 * Builds ViewPager pages that each show one image from a list of URLs or paths in a zoomable
 * PhotoView, with a progress bar and a save button. instantiateItem decides per page: an http
 * address is downloaded once by xUtils into the cache directory under the MD5 of the URL and then
 * shown through bindImage, while anything else goes straight to the xUtils image loader. bindImage
 * also reveals the save button, which copies the cached file to external storage and asks the
 * media scanner to index it. Taps on the photo are forwarded to the optional OnTapListener.
 */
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
import app.core.Md5Util;

import app.ui.Toaster;

import java.io.File;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;

import androidx.viewpager.widget.PagerAdapter;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoPagerAdapter
        extends PagerAdapter
{
    /**
     * Optional; while it is null, photo taps are ignored.
     */
    public OnTapListener listener;
    public LayoutInflater inflater;
    public Context context;
    public List<String> urls = new ArrayList();

    public PhotoPagerAdapter(Context context, List<String> urls)
    {
        this.context = context;
        this.urls = urls;
        this.inflater = LayoutInflater.from(context);
    }

    public void setOnTapListener(OnTapListener listener)
    {
        this.listener = listener;
    }

    public int getCount()
    {
        return this.urls.size();
    }

    public Object instantiateItem(ViewGroup paramViewGroup, int paramInt)
    {
        View localView = this.inflater.inflate(R.layout.item_image_load, paramViewGroup, false);
        PhotoView photoView = (PhotoView) localView.findViewById(R.id.item_image_load_PhotoView1);
        ProgressBar progressBar = (ProgressBar) localView.findViewById(R.id.item_image_load_ProgressBar1);
        Button button = (Button) localView.findViewById(R.id.item_image_load_Button1);
        // The save button stays hidden until a local file exists to copy, and only bindImage shows
        // it.
        button.setVisibility(View.GONE);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        final String url = this.urls.get(paramInt);
        // Only strings starting with "http" (which includes "https") take the download-and-cache
        // path; any other string loads directly and never shows the save button.
        if (url.startsWith("http"))
        {
            // The cache name is the MD5 hex of the full URL, so the same URL always maps to the
            // same file and a later page for it skips the network while that file remains.
            File file = new File(FileUtils.getCacheDirectory(this.context) + "/" + Md5Util.md5Hex(url));
            if (file.exists())
            {
                bindImage(url, button, photoView, file);
                progressBar.setVisibility(View.GONE);
            }
            else
            {
                RequestParams request = new RequestParams(url);
                // The download is written to the same cache path the exists check above looks at;
                // auto-resume asks xUtils to continue a partial download rather than restart it.
                request.setSaveFilePath(file.getAbsolutePath());
                request.setAutoResume(true);
                // NO_PROXY makes the request connect directly, bypassing any system proxy.
                request.setProxy(Proxy.NO_PROXY);
                x.http().get(request, new Callback.ProgressCallback<File>()
                {
                    public void onFinished()
                    {
                        // xUtils calls onFinished after success, error or cancellation alike, so
                        // the bar is hidden in every outcome.
                        progressBar.setVisibility(View.GONE);
                    }

                    public void onLoading(long total, long current, boolean isDownloading)
                    {
                        // Percent of the total downloaded so far.
                        progressBar.setProgress((int) (current * 100 / total));
                    }

                    public void onSuccess(File downloaded)
                    {
                        bindImage(url, button, photoView, downloaded);
                    }

                    public void onError(Throwable ex, boolean isOnCallback)
                    {
                        // On failure the error image is set as the background, and the save button
                        // stays hidden because bindImage never ran.
                        photoView.setBackgroundResource(R.mipmap.default_error);
                    }

                    public void onCancelled(Callback.CancelledException cex) {}

                    public void onStarted() {}

                    public void onWaiting() {}
                });
            }
        }
        else
        {
            ImageOptions options = new ImageOptions.Builder().setCrop(false).setImageScaleType(ImageView.ScaleType.CENTER_INSIDE).setIgnoreGif(false).setLoadingDrawableId(R.mipmap.default_loading).setFailureDrawableId(R.mipmap.default_error).setForceLoadingDrawable(false).build();
            x.image().bind(photoView, url, options);
            progressBar.setVisibility(View.GONE);
        }
        // The listener field is read at tap time, so a listener set after pages were built still
        // receives taps.
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener()
        {
            public void onPhotoTap(View view, float x, float y)
            {
                if (PhotoPagerAdapter.this.listener != null) {
                    PhotoPagerAdapter.this.listener.onTap(view, x, y);
                }
            }
        });
        // A PagerAdapter must add the page to the container itself; the view is also returned as
        // the page key, which isViewFromObject compares by identity.
        paramViewGroup.addView(localView);
        return localView;
    }

    /**
     * Shows a local file in photoView and arms saveButton to copy that file; url is used only to
     * name the saved copy.
     */
    public void bindImage(final String url, Button saveButton, final PhotoView photoView, final File file)
    {
        ImageOptions options = new ImageOptions.Builder().setCrop(false).setImageScaleType(ImageView.ScaleType.CENTER_INSIDE).setIgnoreGif(false).setLoadingDrawableId(R.mipmap.default_loading).setFailureDrawableId(R.mipmap.default_error).setForceLoadingDrawable(false).build();

        x.image().bind(photoView, file.getAbsolutePath(), options);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                try
                {
                    String savedDir = FileUtils.getExternalStoragePath() + "/Farmer/file/saved_image/";
                    File dir = new File(savedDir);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // The saved name is the MD5 of the URL plus the extension FileExtUtil derives
                    // from it, so saving the same image twice targets the same path.
                    String savedPath = new File(savedDir + Md5Util.md5Hex(url) + "." + FileExtUtil.getFileExtension(url)).getAbsolutePath();
                    FileUtils.copyFile(file.getAbsolutePath(), savedPath);
                    Uri localUri = Uri.fromFile(new File(savedPath));
                    // This broadcast asks the system media scanner to index the copy so it shows
                    // up in gallery apps.
                    PhotoPagerAdapter.this.context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri));
                    Toaster.show("图标已保存到：" + savedPath);
                    return;
                }
                catch (Exception localException)
                {
                    // Any failure, such as a missing storage directory or a failed copy, is
                    // reported to the user as the exception's text.
                    localException.printStackTrace();
                    Toaster.show(localException + "");
                }
            }
        });
    }

    /**
     * POSITION_NONE marks every page stale, so notifyDataSetChanged destroys and rebuilds all
     * pages after the url list changes.
     */
    public int getItemPosition(Object paramObject)
    {
        return POSITION_NONE;
    }

    public void destroyItem(ViewGroup paramViewGroup, int paramInt, Object paramObject)
    {
        paramViewGroup.removeView((View) paramObject);
    }

    public boolean isViewFromObject(View paramView, Object paramObject)
    {
        return paramView == paramObject;
    }

    public interface OnTapListener
    {
        void onTap(View view, float x, float y);
    }
}
