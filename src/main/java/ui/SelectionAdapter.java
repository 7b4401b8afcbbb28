/*
 * Binds a fixed list of string maps by key: COUNTRY as the name, INFO as the second line and, for
 * servers, FLAG as an asset path that is loaded again on every bind. The selected position is
 * fixed at construction, so changing the selection needs a new adapter.
 */
package ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dynamicvpn.als.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/** The rows of the server or payload sheet: name, info and, for servers, the flag; the chosen row marked. */
public class SelectionAdapter extends RecyclerView.Adapter<SelectionAdapter.Holder> {
    private final Context context;
    private final boolean servers;
    /**
     * A position that matches no row, such as -1, leaves every row unhighlighted.
     */
    private final int selected;
    private final ArrayList<HashMap<String, String>> items;

    public SelectionAdapter(Context context, boolean servers, int selected, ArrayList<HashMap<String, String>> items) {
        this.context = context;
        this.servers = servers;
        this.selected = selected;
        this.items = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_selection, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        HashMap<String, String> item = items.get(position);
        // A missing key gives null, which setText shows as empty text.
        holder.name.setText(item.get("COUNTRY"));
        holder.info.setText(item.get("INFO"));
        // Set on every row, not only the chosen one, because recycled views keep their last
        // background.
        holder.itemView.setBackgroundColor(position == selected ? context.getColor(R.color.selected_row) : Color.TRANSPARENT);
        // Set on every bind so that a recycled view always follows this adapter's mode.
        holder.flag.setVisibility(servers ? View.VISIBLE : View.GONE);
        if (servers) {
            // Decoded on the main thread at each bind; an asset that cannot be opened falls back
            // to the app icon.
            try (InputStream in = context.getAssets().open(item.get("FLAG"))) {
                // decodeStream returns null for data it cannot decode, which leaves the image
                // empty.
                holder.flag.setImageBitmap(BitmapFactory.decodeStream(in));
            } catch (IOException e) {
                holder.flag.setImageResource(R.drawable.icon);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView flag;
        final TextView name, info;

        Holder(View itemView) {
            super(itemView);
            flag = itemView.findViewById(R.id.flag);
            name = itemView.findViewById(R.id.name);
            info = itemView.findViewById(R.id.info);
        }
    }
}
