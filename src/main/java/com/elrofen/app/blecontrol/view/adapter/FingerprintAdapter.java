/*
 * Lists fingerprint slots, given as slot numbers, each with a name and a delete action. A slot's
 * name is looked up in a separate list by its no field. A slot with no match, or every slot when
 * that list is null or empty, shows a numbered default label. Delete reports the slot number, not
 * the row position, to the listener.
 */
package com.elrofen.app.blecontrol.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.FingerprintListInfo;

import java.util.List;
import java.util.Locale;

/**
 * 指纹列表Adapter
 */
public class FingerprintAdapter extends RecyclerView.Adapter<FingerprintAdapter.ViewHolder> {
    private static final String TAG = "LedTimingAdapter";
    /**
     * Slot numbers, one per row; this list alone sets the row count.
     */
    private List<Integer> integerList;
    /**
     * Optional names, matched to slots by no rather than by index.
     */
    private List<FingerprintListInfo> nameList;
    private Context context;
    private onItemClickListener listener;

    public FingerprintAdapter(Context context, List<Integer> integerList, List<FingerprintListInfo> nameList) {
        this.context = context;
        this.integerList = integerList;
        this.nameList = nameList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvFingerprintName, tvDelete;

        public ViewHolder(View itemView) {
            super(itemView);
            tvFingerprintName = (TextView) itemView.findViewById(R.id.tv_fingerprint_name);
            tvDelete = (TextView) itemView.findViewById(R.id.tv_delete);
        }
    }

    @Override
    public FingerprintAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_fingerprint, parent, false));
    }

    @Override
    public void onBindViewHolder(FingerprintAdapter.ViewHolder holder, final int position) {
        if (nameList != null && nameList.size() != 0) {//没有对应名字时显示默认编号
            int intname = -1;
            // A linear scan in which the first entry whose no equals the slot wins. Example: slots
            // [0, 2] and one entry with no 2 named Work give the fingerprint_num label with 1,
            // then Work.
            for (int i = 0; i < nameList.size(); i++) {
                int no = nameList.get(i).no;
                // no is an int, so the Integer slot is unboxed and compared by value.
                if (integerList.get(position) == no) {
                    intname = i;
                    break;
                }
            }
            if (intname == -1) {
                // Adds 1, so slot 0 appears as number 1; Locale.US keeps the formatted digits
                // ASCII.
                holder.tvFingerprintName.setText(String.format(Locale.US, context.getString(R.string.fingerprint_num), integerList.get(position) + 1));
            } else {
                holder.tvFingerprintName.setText(nameList.get(intname).name);
            }
        } else {
            holder.tvFingerprintName.setText(String.format(Locale.US, context.getString(R.string.fingerprint_num), integerList.get(position) + 1));
        }
        holder.tvDelete.setOnClickListener(v -> {
            if (listener != null) {
                // Passes the slot value from integerList; for example, row 1 of [0, 2] reports 2.
                listener.onDeleteTime(integerList.get(position));
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // The id is the row index, so ids shift when rows are inserted or removed.
        return position;
    }

    @Override
    public int getItemCount() {
        return integerList != null ? integerList.size() : 0;
    }

    /**
     * Both lists are replaced together before the single full redraw, so names and slots stay in
     * step.
     */
    public void refreshList(List<Integer> integerList, List<FingerprintListInfo> nameList) {
        this.integerList = integerList;
        this.nameList = nameList;
        //告知RecyclerView数据变化，否则界面不会刷新
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(onItemClickListener onItemClickListener) {
        this.listener = onItemClickListener;
    }

    public interface onItemClickListener {
        void onDeleteTime(int number);
    }
}
