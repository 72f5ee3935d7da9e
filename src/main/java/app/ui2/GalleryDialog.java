package app.ui2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.lannotro.vendas.global.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import app.sales.db.Attachment;
import app.sales.db.DatabaseHelper;
import app.sales.db.Product;
import app.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Full-screen dialog that pages through a material's images, with a thumbnail strip below the
 * pager. Call loadItems before show: the share button and the adapter both read items, so they
 * need it set first.
 */
public class GalleryDialog
{
    public final Activity activity;
    public final Dialog dialog;
    public GalleryPagerAdapter pagerAdapter;
    public LinearLayout thumbnails;
    public ViewPager pager;
    public ImageButton btnShare;
    public ImageButton btnClose;
    public List<Attachment> items;

    /**
     * Holds a reference to every load target created for a page. Entries are added per
     * instantiated page and removed when that page is destroyed.
     */
    public final Set<Target> targets = new HashSet<Target>();

    public GalleryDialog(final Activity activity)
    {
        this.activity = activity;
        dialog = new Dialog(activity);
        // Window features must be requested before setContentView, or the dialog throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // MATCH_PARENT in both directions makes the dialog cover the whole screen instead of
        // wrapping its content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        dialog.setContentView(R.layout.activity_dialog_galeria);
    }

    /**
     * Loads the images of the specified material from the database.
     *
     * @param materialId  The material ID to load images for
     * @return  The dialog instance this was called on
     */
    public GalleryDialog loadItems(final long materialId)
    {
        // Replaces the list on each call. This does not refresh an adapter that is already
        // attached, so load before show().
        items = DatabaseHelper.getInstance(activity.getApplicationContext()).listImagesByMaterial(materialId);

        return this;
    }

    /**
     * Show the gallery dialog to the user.
     */
    public void show()
    {
        pager = (ViewPager) dialog.findViewById(R.id.pager);
        btnShare = (ImageButton) dialog.findViewById(R.id.btn_img_share);
        btnClose = (ImageButton) dialog.findViewById(R.id.btn_fechar_galeria);
        thumbnails = (LinearLayout) dialog.findViewById(R.id.thumbnails);

        pagerAdapter = new GalleryPagerAdapter(activity);
        pager.setAdapter(pagerAdapter);
        // Keeps up to six pages on each side of the current one instantiated. Each instantiation
        // also adds a thumbnail to the strip, in page order, once per page.
        pager.setOffscreenPageLimit(6);

        btnShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // With no images, getCurrentItem() is 0 and items.get(0) would throw.
                if( items.size() == 0 )
                {
                    return;
                }

                try
                {
                    // Fetch the image at this position and copy it to the shared directory
                    Attachment currentImage = items.get(pager.getCurrentItem());
                    File path = new File(currentImage.path());
                    // The file shared is a copy in the shared directory, under the same file name
                    // as the stored image.
                    File copy = new File(AppUtils.getSharedDir(), path.getName());
                    AppUtils.copyFile(path, copy);

                    // The product is looked up by the attachment's materialId. When nothing
                    // matches, an empty Product stands in so sharing still proceeds.
                    Product product = DatabaseHelper.getInstance(activity.getApplicationContext()).getProduct(currentImage.materialId);

                    if( product == null )
                    {
                        product = new Product();
                    }

                    AppUtils.shareFile(activity, copy, product.description);
                }
                catch(IOException e)
                {
                    // A copy failure is only logged, and nothing is shared.
                    e.printStackTrace();
                }
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public class GalleryPagerAdapter extends PagerAdapter
    {
        public Context context;
        public LayoutInflater inflater;

        public GalleryPagerAdapter(Context context)
        {
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount()
        {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // Each page's key object is its root view, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position)
        {
            // Inflate the View
            View view = inflater.inflate(R.layout.pager_gallery_item, container, false);
            container.addView(view);

            // The thumbnail size is the pager's bottom margin minus the vertical padding of the thumbnails bar
            int marginVertical = thumbnails.getPaddingTop();
            int containerSize = ((FrameLayout.LayoutParams) pager.getLayoutParams()).bottomMargin;
            int margin = marginVertical * 2;
            // The top padding is counted for both top and bottom. For example, a bottom margin of
            // 96 px with a padding of 8 px gives a square thumbnail of 96 - 16 = 80 px.
            int imageSize = containerSize - margin;

            // Add a thumbnail to the thumbnails bar
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageSize, imageSize);
            // The right margin equals the strip padding, so gaps between thumbnails match the
            // padding.
            layoutParams.setMargins(0, 0, marginVertical, 0);
            ImageView thumb = new ImageView(context);
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumb.setLayoutParams(layoutParams);
            thumb.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // position is captured per page, so each thumbnail jumps to the page it was
                    // created with.
                    pager.setCurrentItem(position);
                }
            });
            thumb.setTag(position);
            // A page made again after it was destroyed replaces the thumbnail it left in the strip.
            thumbnails.removeView(thumbnails.findViewWithTag(position));
            int index = 0;
            while( index < thumbnails.getChildCount() && (Integer) thumbnails.getChildAt(index).getTag() < position )
            {
                index++;
            }
            thumbnails.addView(thumb, index);

            // Setup image load target
            SubsamplingScaleImageView image = (SubsamplingScaleImageView) view.findViewById(R.id.image);
            // One target feeds both the page's zoomable image and its thumbnail.
            BitmapLoadTarget target = new BitmapLoadTarget(image, thumb);
            targets.add(target);
            view.setTag(R.id.image, target);

            // Load the image into the target
            Uri uri = Uri.fromFile(Attachment.fileFor(items.get(position).attachmentId));
            // Picasso fills both views from its memory cache at once when it can, otherwise it
            // queues the request and calls the target when the bitmap arrives.
            Picasso.get().load(uri).into(target);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // This cast requires the root of pager_gallery_item to be a LinearLayout. The page and
            // its load target are removed here; its thumbnail stays in the strip.
            container.removeView((LinearLayout) object);
            BitmapLoadTarget target = (BitmapLoadTarget) ((View) object).getTag(R.id.image);
            Picasso.get().cancelRequest(target);
            targets.remove(target);
        }
    }

    /**
     * Puts one bitmap into both the full-size zoomable view and the thumbnail of the same page.
     */
    public static final class BitmapLoadTarget implements Target
    {
        public final SubsamplingScaleImageView fullImage;
        public final ImageView thumb;

        public BitmapLoadTarget(SubsamplingScaleImageView fullImage, ImageView thumb)
        {
            this.fullImage = fullImage;
            this.thumb = thumb;
        }

        @Override
        public void onBitmapFailed(Exception ex, Drawable errorDrawable)
        {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable)
        {

        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
        {
            // Show the bitmap in both the full image and the thumbnail
            fullImage.setImage(ImageSource.bitmap(bitmap));
            thumb.setImageBitmap(bitmap);
        }
    }
}
