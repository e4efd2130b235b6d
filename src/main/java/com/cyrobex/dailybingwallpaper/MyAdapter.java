package com.cyrobex.dailybingwallpaper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows one row a wallpaper: the picture of wlist and the title of copyrights at the same
 * position. A tap opens MainActivity on that picture.
 */
public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
    /**
     * Titles, one per row; their count is the item count.
     */
    private ArrayList<String> copyrights;
    private ArrayList<Bitmap> wlist;

    /**
     * Finds the two child views once per row, so binding does not search the row again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;

        public ViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.wallpaper_image);
            title = v.findViewById(R.id.wallpaper_title);
        }
    }

    public MyAdapter(ArrayList<String> copyrights, ArrayList<Bitmap> wlist) {
        this.copyrights = copyrights;
        this.wlist = wlist;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; passing parent still
        // gives the row layout params that fit it.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.wallpaper_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.image.setImageBitmap(wlist.get(position));
        holder.title.setText(copyrights.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // load_wallpapers fills slot index+1 from idx index, so row 0 holds idx -1.
                Intent i = new Intent(view.getContext(), MainActivity.class);
                // The position is read at tap time, not at bind time, so a row that moved since
                // binding opens its current picture. For example, row 3 opens pos 2.
                i.putExtra("pos", holder.getAdapterPosition() - 1);
                view.getContext().startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return copyrights.size();
    }
}
