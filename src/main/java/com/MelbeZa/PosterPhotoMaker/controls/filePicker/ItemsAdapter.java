/*
 * Supplies the file picker's RecyclerView with rows built from a list of Items. It inflates a row
 * layout for each holder and binds each Item together with its checked state.
 */
package com.MelbeZa.PosterPhotoMaker.controls.filePicker;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.MelbeZa.PosterPhotoMaker.R;

import java.util.ArrayList;
import java.util.List;

class ItemsAdapter extends RecyclerView.Adapter<ItemHolder> {
    private List<Item> items = new ArrayList<>();
    private ItemHolder.OnItemClickListener itemClickListener;
    private final FileChooserDialog parent;

    ItemsAdapter(ItemHolder.OnItemClickListener itemClickListener, FileChooserDialog parent) {
        this.itemClickListener = itemClickListener;
        this.parent = parent;
    }

    /**
     * Keeps the given list itself rather than a copy, and redraws every row.
     */
    void setItems(List<Item> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.filepicker_list_item, parent, false), itemClickListener);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        Item i = items.get(position);
        // A row is checked only when the Item is checkable and the owning dialog's shouldCheckItem
        // agrees. Non-checkable items skip that call.
        holder.bind(i, i.isCheckable() && parent.shouldCheckItem(i));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
