/*
 * Reads its rows straight from VpnStatus's log list rather than keeping a copy, and redraws the
 * whole list on each new line. startListening must be called before live updates arrive, and every
 * callback comes on the main thread because VpnStatus posts them there.
 */
package logs;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.VpnStatus;

/** The LOG list: the tunnel's log lines, following each new one. */
public class LogAdapter extends RecyclerView.Adapter<LogAdapter.Holder> implements VpnStatus.LogListener {
    private final LinearLayoutManager layoutManager;
    private final Context context;

    public LogAdapter(LinearLayoutManager layoutManager, Context context) {
        this.layoutManager = layoutManager;
        this.context = context;
    }

    public void startListening() {
        VpnStatus.addLogListener(this);
        // Refreshes once so that lines logged before registering show up as well.
        notifyDataSetChanged();
    }

    @Override
    public void newLog(String line) {
        notifyDataSetChanged();
        // Scrolls to the last row, which is the line just added, because VpnStatus appends to the
        // list before it notifies listeners.
        layoutManager.scrollToPosition(getItemCount() - 1);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView line = new TextView(context);
        // Twelve scaled pixels, since setTextSize with no unit uses sp.
        line.setTextSize(12);
        return new Holder(line);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ((TextView) holder.itemView).setText(VpnStatus.getLogs().get(position));
    }

    @Override
    public int getItemCount() {
        return VpnStatus.getLogs().size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(TextView itemView) {
            super(itemView);
        }
    }
}
