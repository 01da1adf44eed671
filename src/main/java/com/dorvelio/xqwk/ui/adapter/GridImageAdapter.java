/*
 * Binds a list of LocalMedia to grid cells that are all inflated from one layout and told apart by
 * view type. Positions before list.size() are photos loaded with Glide, and position list.size(),
 * when it is counted, is the add cell. The adapter keeps the very list it is given, so the delete
 * button changes the owner's list. The setters do not call notify, so their changes show only on
 * the next refresh.
 */
package com.dorvelio.xqwk.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dorvelio.xqwk.R;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * The picked photos in a grid, followed by an "add" cell while fewer than selectMax are shown.
 * Tapping a photo reports its position; tapping the add cell asks the host to pick more. Each
 * photo has a delete button unless the grid is read-only. The list is the caller's own, so a
 * delete removes the photo from it too.
 */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {
    private static final int TYPE_ADD = 1;
    private static final int TYPE_PICTURE = 2;

    private final Context context;
    private final LayoutInflater inflater;
    private final onAddPicClickListener addPicClickListener;
    private List<LocalMedia> list = new ArrayList<>();
    private int selectMax = 9;
    private boolean readOnly;
    private OnItemClickListener itemClickListener;

    public interface onAddPicClickListener {
        void onAddPicClick();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    public GridImageAdapter(Context context, onAddPicClickListener addPicClickListener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.addPicClickListener = addPicClickListener;
    }

    public void setList(List<LocalMedia> list) {
        this.list = list;
    }

    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // Counts one extra slot for the add cell while below the cap. Example: 3 photos with
        // selectMax 9 give 4 items; 9 photos give 9, and so do 12, with no add cell.
        return list.size() < selectMax ? list.size() + 1 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only index list.size() is the add cell; at or above the cap getItemCount excludes that
        // index, so this case never arises.
        return position == list.size() ? TYPE_ADD : TYPE_PICTURE;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_grid_image, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ADD) {
            // The add cell reuses the photo cell's views, so the delete button is hidden here and
            // shown again for photo cells below.
            holder.image.setImageResource(android.R.drawable.ic_input_add);
            holder.delete.setVisibility(View.GONE);
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addPicClickListener.onAddPicClick();
                }
            });
            // Returning here keeps the photo binding below from calling list.get past the end.
            return;
        }
        LocalMedia media = list.get(position);
        // A newly picked photo has its compressed copy; one already on the server has only its path.
        String path = media.getCompressPath() != null ? media.getCompressPath() : media.getPath();
        Glide.with(context)
                .load(path)
                .apply(new RequestOptions().centerCrop().placeholder(R.drawable.dw_empty_image).error(R.drawable.dw_empty_image))
                .into(holder.image);
        // Set on every bind because a recycled holder may come from the add cell or from an
        // earlier read-only state.
        holder.delete.setVisibility(readOnly ? View.GONE : View.VISIBLE);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's position at tap time, because the position given at bind time
                // is stale after earlier deletes. The bounds check ignores a tap during layout or
                // on a slot beyond the list.
                int index = holder.getAdapterPosition();
                if (index != RecyclerView.NO_POSITION && index < list.size()) {
                    list.remove(index);
                    // Refreshes everything, since removing one photo shifts every later position
                    // and may bring back the add cell.
                    notifyDataSetChanged();
                }
            }
        });
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // May pass NO_POSITION (-1) if the holder is detached or waiting for layout.
                    itemClickListener.onItemClick(holder.getAdapterPosition(), v);
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ImageView delete;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.fiv);
            delete = view.findViewById(R.id.iv_del);
        }
    }
}
