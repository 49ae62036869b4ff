/*
 * Holds the photo list and the ordered selection that the presenter drives, and draws them as a
 * grid. The presenter replaces the list through setPhotoItems, which also empties the selection,
 * and then calls notifyDataChanged. Taps go to the registered listener, and selectPhotoItem
 * toggles a position and reports the outcome. Each bound cell shows its 1-based place in the
 * selection and loads its thumbnail on the io scheduler, handing the bitmap back on the main
 * thread.
 */
package com.dordavel.channel.plugin.android.activity.photo_picker;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.global.Const;
import com.dordavel.channel.plugin.android.model.source.photopicker.PhotoItem;
import com.dordavel.channel.plugin.android.presenter.photopicker.PhotoPickerAdapterContract;
import com.dordavel.channel.plugin.android.util.Views;
import com.dordavel.rx.Observable;
import com.dordavel.rx.android.schedulers.AndroidSchedulers;
import com.dordavel.rx.schedulers.Schedulers;

import java.util.ArrayList;

/**
 * The picker's grid: square thumbnails, each selected one marked with its place in the
 * selection.
 */
public class PhotoPickerAdapter extends RecyclerView.Adapter<PhotoPickerAdapter.Holder>
        implements PhotoPickerAdapterContract.View, PhotoPickerAdapterContract.Model {

    private final Context context;
    /**
     * Replaced as a whole by setPhotoItems, and every entry of selectedPositions is an index into
     * this list.
     */
    private ArrayList<PhotoItem> photoItems = new ArrayList<>();
    /**
     * Positions of the selected photos, in the order they were selected.
     */
    private final ArrayList<Integer> selectedPositions = new ArrayList<>();
    /**
     * Null until the presenter registers one, and until then taps on cells do nothing.
     */
    @Nullable private OnPhotoClickListener listener;

    public PhotoPickerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void setOnPhotoClickListener(OnPhotoClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    @Override
    public void setPhotoItems(ArrayList<PhotoItem> photoItems) {
        this.photoItems = photoItems;
        // Old positions would point at other photos in the new list, so the selection starts empty
        // each time the list is replaced.
        selectedPositions.clear();
    }

    /**
     * Redraws the selected photos, whose numbers shift after a deselect.
     */
    @Override
    public void refreshSelectedItems() {
        // Only positions that are still selected get redrawn; selectPhotoItem has already redrawn
        // the photo that was just deselected.
        for (int position : selectedPositions) {
            notifyItemChanged(position);
        }
    }

    /**
     * Deselects a selected photo (returns 0) or, when isEnabled, selects it (returns its number
     * in the selection, from 1); a photo that cannot be selected returns -1.
     */
    @Override
    public int selectPhotoItem(int position, boolean isEnabled) {
        int result;
        // Integer.valueOf makes this remove the value rather than the element at index position. A
        // true result means the photo was selected.
        if (selectedPositions.remove(Integer.valueOf(position))) {
            result = 0;
        } else if (isEnabled) {
            selectedPositions.add(position);
            // For example, with [4, 9] selected, selecting 2 gives [4, 9, 2] and returns 3.
            result = selectedPositions.size();
        } else {
            return -1;
        }
        notifyItemChanged(position);
        return result;
    }

    @Override
    public int getSelectedItemCount() {
        return selectedPositions.size();
    }

    @Override
    public ArrayList<String> getPhotoPaths() {
        ArrayList<String> paths = new ArrayList<>();
        // Paths come out in selection order, so [9, 4] yields the path of photo 9 first.
        for (int position : selectedPositions) {
            paths.add(photoItems.get(position).getPath());
        }
        return paths;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.ch_plugin_item_photo_picker, parent, false);
        // Setting the height to one column's width keeps the cells square: a 1080 px grid with 3
        // columns gives 360 px rows.
        view.getLayoutParams().height = parent.getWidth() / Const.COLUMNS_PHOTO_PICKER;
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final PhotoItem item = photoItems.get(position);
        // indexOf gives -1 for an unselected photo, so number 0 hides the badge; the second
        // selected photo shows 2.
        int number = selectedPositions.indexOf(position) + 1;
        Views.setVisibility(holder.number, number > 0);
        holder.number.setText(String.valueOf(number));
        holder.image.setAlpha(number > 0 ? 0.6f : 1f);
        // The listener gets the item bound here, not a position, so the presenter looks the
        // position up itself.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onPhotoClick(item);
            }
        });

        // Clears the previous photo's bitmap so a recycled cell stays blank until its own
        // thumbnail arrives.
        holder.image.setImageDrawable(null);
        // The tag marks which item the cell now shows, and the callback compares it by identity.
        holder.image.setTag(item);
        Observable.fromCallable(() -> loadThumbnail(item))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmap -> {
                    // The holder may show another photo by now.
                    if (holder.image.getTag() == item) {
                        holder.image.setImageBitmap(bitmap);
                    }
                }, error -> { /* no thumbnail: the cell stays blank */ });
    }

    @SuppressWarnings("deprecation")
    private Bitmap loadThumbnail(PhotoItem item) throws Exception {
        ContentResolver resolver = context.getContentResolver();
        // On API 29 and up the resolver is asked for a thumbnail near 256 by 256 from the content
        // uri. Older versions read the MediaStore thumbnail by row id. Any exception reaches the
        // error handler in onBindViewHolder.
        if (Build.VERSION.SDK_INT >= 29) {
            return resolver.loadThumbnail(item.getUri(), new Size(256, 256), null);
        }
        return MediaStore.Images.Thumbnails.getThumbnail(resolver, item.getId(), MediaStore.Images.Thumbnails.MINI_KIND, null);
    }

    @Override
    public int getItemCount() {
        return photoItems.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView number;

        Holder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.ch_imagePhotoPickerThumbnail);
            number = itemView.findViewById(R.id.ch_textPhotoPickerNumber);
        }
    }
}
