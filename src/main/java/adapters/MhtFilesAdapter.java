/*
 * Binds a list of found documents to rows inflated from the item layout. Each row shows an
 * MhtFileItem's fileName and details, and a tap passes that item to
 * FileItemClickListener.onItemClick. The adapter keeps the very list it was given, not a copy, and
 * reads it on every bind and count, so anyone changing that list must notify the adapter.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridelin.mhtviewer.R;
import com.bridelin.mhtviewer.mrpc_activity.FileItemClickListener;
import com.bridelin.mhtviewer.mrpc_activity.MRPC_FilesSelection;

import java.util.ArrayList;

import model.MhtFileItem;

/** Rows of found pages: name and details; a tap hands the row's file to the listener. */
public class MhtFilesAdapter extends RecyclerView.Adapter<MhtFilesAdapter.FileHolder> {
    public Context context;
    public ArrayList<MhtFileItem> items;
    public FileItemClickListener listener;

    public MhtFilesAdapter(Context context, ArrayList<MhtFileItem> items, FileItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public FileHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets RecyclerView add the row itself; the parent is given
        // only so the layout's params are applied.
        return new FileHolder(LayoutInflater.from(context).inflate(R.layout.mrpc_item_mhtfile, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FileHolder holder, int position) {
        MhtFileItem item = items.get(position);
        holder.name.setText(item.fileName);
        holder.details.setText(item.details);
        // The cast needs the adapter's context to be an MRPC_FilesSelection, or a tap throws
        // ClassCastException. The item is captured at each bind, so a recycled row opens its
        // latest item.
        holder.itemView.setOnClickListener(v -> listener.onItemClick((MRPC_FilesSelection) context, item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class FileHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView details;

        public FileHolder(View view) {
            super(view);
            name = view.findViewById(R.id.file_name);
            details = view.findViewById(R.id.file_details);
        }
    }
}
