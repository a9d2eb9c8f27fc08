/*
 * Holds one list row's icon, name and checkbox views, and forwards row clicks and checkbox changes
 * for its bound Item to a listener. The views are looked up once in the constructor. bind is then
 * called for each Item shown, and it replaces both handlers so they refer to the current Item.
 */
package com.MelbeZa.PosterPhotoMaker.controls.filePicker;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.MelbeZa.PosterPhotoMaker.R;

class ItemHolder extends RecyclerView.ViewHolder {

    interface OnItemClickListener {
        void onItemClick(Item item);
        void onItemCheck(Item item);
        void onItemUnCheck(Item item);
    }

    private ImageView ivItemIcon;
    private TextView tvItemName;
    private CheckBox cbItemCheck;

    private OnItemClickListener itemClickListener;

    ItemHolder(final View itemView, OnItemClickListener itemClickListener) {
        super(itemView);
        this.itemClickListener = itemClickListener;
        ivItemIcon = itemView.findViewById(R.id.item_icon_imageview);
        tvItemName = itemView.findViewById(R.id.item_name_textview);
        cbItemCheck = itemView.findViewById(R.id.item_check);
    }

    void bind(final Item item, boolean checked) {
        tvItemName.setText(item.getName());
        ivItemIcon.setImageDrawable(item.getIcon());
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(item);
            }
        });

        // This listener is set before setChecked below, so a recycled row whose box changes state
        // on rebind reports onItemCheck or onItemUnCheck for the new Item.
        cbItemCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    itemClickListener.onItemCheck(item);
                } else {
                    itemClickListener.onItemUnCheck(item);
                }
            }
        });

        if (item.isCheckable()){
            cbItemCheck.setChecked(checked);
            cbItemCheck.setVisibility(View.VISIBLE);
        } else {
            // The box keeps its previous checked state while hidden, because only checkable items
            // have it reset.
            cbItemCheck.setVisibility(View.GONE);
        }

    }
}
