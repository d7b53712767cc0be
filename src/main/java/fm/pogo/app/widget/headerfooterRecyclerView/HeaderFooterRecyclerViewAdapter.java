/*
 * Maps list positions onto the inner adapter, with the header count as the offset. Header and
 * footer positions get view types counted up from Integer.MIN_VALUE, and onCreateViewHolder
 * decodes these back to the stored view. All other types go to the inner adapter. Any change the
 * inner adapter reports triggers notifyDataSetChanged on this adapter.
 */
package fm.pogo.app.widget.headerfooterRecyclerView;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows header views, then the rows of an inner adapter, then footer views. The inner adapter's
 * changes reach the list as a whole refresh.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class HeaderFooterRecyclerViewAdapter<A extends RecyclerView.Adapter> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** View types below this one are headers and footers, by their position among them. */
    private static final int TYPE_EXTRA = Integer.MIN_VALUE / 2;

    private final A innerAdapter;
    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();

    public HeaderFooterRecyclerViewAdapter(A innerAdapter) {
        this.innerAdapter = innerAdapter;
        // Every inner range event becomes a full refresh, because inner positions would need
        // shifting by headers.size() to be reported exactly.
        innerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    public A getInnerAdapter() {
        return innerAdapter;
    }

    public void addHeaderView(View view) {
        headers.add(view);
        notifyDataSetChanged();
    }

    public void removeHeaderViews() {
        headers.clear();
        notifyDataSetChanged();
    }

    public void removeFooterViews() {
        footers.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return headers.size() + innerAdapter.getItemCount() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        int inner = position - headers.size();
        if (inner < 0) {
            // Header i gets type MIN_VALUE + i; with 2 headers, position 1 has type MIN_VALUE + 1.
            return Integer.MIN_VALUE + position;
        }
        if (inner < innerAdapter.getItemCount()) {
            return innerAdapter.getItemViewType(inner);
        }
        // Footer types continue after the headers; with 2 headers and 5 inner rows, position 7 is
        // the first footer, with type MIN_VALUE + 2.
        return Integer.MIN_VALUE + headers.size() + inner - innerAdapter.getItemCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inner adapter's view types must be at least TYPE_EXTRA, because a lower type would
        // be read as a header or footer.
        if (viewType >= TYPE_EXTRA) {
            return innerAdapter.onCreateViewHolder(parent, viewType);
        }
        int extra = viewType - Integer.MIN_VALUE;
        View view = extra < headers.size() ? headers.get(extra) : footers.get(extra - headers.size());
        // Wraps the stored header or footer view in an empty subclass, because
        // RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int inner = position - headers.size();
        // Headers and footers need no binding, so only inner positions are passed on, shifted back
        // by the header count.
        if (inner >= 0 && inner < innerAdapter.getItemCount()) {
            innerAdapter.onBindViewHolder(holder, inner);
        }
    }
}
