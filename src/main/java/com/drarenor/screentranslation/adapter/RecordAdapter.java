/*
 * Feeds a RecyclerView from a list of TransRecord, inflating one fragment_record row per item and
 * showing its src and dst text. The framework's create and bind callbacks simply delegate to
 * createHolder and bindHolder. The constructor stores the caller's list reference, so later
 * changes to that list reach the view only when the caller notifies the adapter.
 */
package com.drarenor.screentranslation.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarenor.screentranslation.R;
import com.drarenor.screentranslation.bean.TransRecord;

import java.util.List;

public class RecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<TransRecord> items;

    public RecordAdapter(List<TransRecord> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The row is inflated with attachToRoot false because the RecyclerView attaches it itself;
     * viewType is ignored, so every row uses the same layout.
     */
    public RecordViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_record, parent, false);
        return new RecordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always returns a RecordViewHolder.
        bindHolder(((RecordViewHolder) holder), position);
    }

    public void bindHolder(RecordViewHolder holder, int position) {
        // The bound record is kept on the holder, so the item a row shows can be reached from the
        // holder without looking up the list by position again.
        holder.record = items.get(position);
        holder.srcText.setText(items.get(position).getSrc());
        holder.dstText.setText(items.get(position).getDst());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * The two text views are looked up once per row here, so binding does not repeat findViewById.
     */
    public class RecordViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final TextView srcText;
        public final TextView dstText;
        public TransRecord record;

        public RecordViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            srcText = (TextView) itemView.findViewById(R.id.adapter_record_tv_src);
            dstText = (TextView) itemView.findViewById(R.id.adapter_record_tv_dst);

        }
    }
}
