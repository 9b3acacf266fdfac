/*
 * Renders the name and value rows of a work-order form from IssueDetailModel items and changes
 * each row's look according to isForWhat. In modes 0 and 1, a row flagged isEditText shows an
 * EditText whose TextWatcher writes typed text back into that row's model object, so the owner
 * reads the form by walking mList. Other rows in those modes show a TextView plus the extend_img
 * icon. Mode 2 shows every value read-only and left-aligned with no icon. Taps on the value
 * TextView go to the public IssueClickListener with the row position.
 */
package com.cyrotro.ecp.fuctions.personal_center.maintenance.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.personal_center.maintenance.model.IssueClickListener;
import com.cyrotro.ecp.fuctions.personal_center.maintenance.model.IssueDetailModel;

import java.util.List;

/**
 * 工单详情、新增工单列表Adapter
 * 根据isForWhat判断是何用户
 * 0:新增工单页面；1：提交工单/待审查页面；2：查看详情页面
 * */
public class IssueDetailAdapter extends BaseAdapter {

    /**
     * A value outside 0 to 2 matches no case in getView, so a recycled row keeps its old
     * visibility and value; only the name and click listener are refreshed.
     */
    public int isForWhat;
    /**
     * Items are changed in place by the TextWatchers, so after editing this list holds what the
     * user typed.
     */
    public List<IssueDetailModel> mList;
    /**
     * May stay null; taps are then ignored.
     */
    public IssueClickListener listener;

    private Context mContext;

    public IssueDetailAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        if (null == mList || mList.size() == position) {
            return null;
        } else {
            return mList.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Final so the watcher created below captures this row's own model object; typed text
        // lands in that object whatever position the row later moves to.
        final IssueDetailModel msg = mList.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.issue_detail_item, null);
            holder = new ViewHolder();
            holder.name = convertView.findViewById(R.id.name);
            holder.value = convertView.findViewById(R.id.value);
            holder.extend_img = convertView.findViewById(R.id.extend_img);
            holder.value_ev = convertView.findViewById(R.id.value_ev);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(msg.name);
        switch (isForWhat) {
            case 0:
                if (msg.isEditText) {
                    // Removed before setText below; otherwise the previous item's watcher would
                    // fire on setText and copy this row's value into the previous item's model.
                    if (holder.watcher != null) {
                        holder.value_ev.removeTextChangedListener(holder.watcher);
                    }
                    holder.value_ev.setVisibility(View.VISIBLE);
                    holder.value.setVisibility(View.GONE);
                    // Only the exact empty string shows the hint (and clears what a recycled row
                    // showed). A null value goes to setText.
                    if ("".equals(msg.value)) {
                        holder.value_ev.setText("");
                        holder.value_ev.setHint(msg.hintText);
                    } else {
                        holder.value_ev.setText(msg.value);
                    }
                    holder.value_ev.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                    holder.extend_img.setVisibility(View.GONE);
                    // Typed text goes into this row's msg, as in mode 1, so the add form can send it.
                    holder.watcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            msg.value = charSequence.toString();
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                        }
                    };
                    // Attached only after the stored value has been put in the field, so filling
                    // the field does not write back to the model.
                    holder.value_ev.addTextChangedListener(holder.watcher);
                } else {
                    // Rows that are not typed into show the value TextView, which the click
                    // listener below makes tappable.
                    holder.value_ev.setVisibility(View.GONE);
                    holder.value.setVisibility(View.VISIBLE);
                    if ("".equals(msg.value)) {
                        holder.value.setText("");
                        holder.value.setHint(msg.hintText);
                    } else {
                        holder.value.setText(msg.value);
                    }
                    holder.value.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                    holder.extend_img.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                if (msg.isEditText) {
                    // A recycled row still carries the watcher of its previous item
                    if (holder.watcher != null) {
                        holder.value_ev.removeTextChangedListener(holder.watcher);
                    }
                    holder.value_ev.setVisibility(View.VISIBLE);
                    holder.value.setVisibility(View.GONE);
                    // Unlike mode 0, no hint is applied: an empty value simply shows an empty
                    // field.
                    holder.value_ev.setText(msg.value);
                    holder.value_ev.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                    holder.extend_img.setVisibility(View.GONE);

                    holder.watcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            // Runs on every change, so msg.value keeps matching the field while
                            // the user types.
                            msg.value = charSequence.length() == 0 ? "" : charSequence.toString();
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                        }
                    };
                    // As in mode 0, attached after setText so the initial fill does not write
                    // back.
                    holder.value_ev.addTextChangedListener(holder.watcher);
                } else {
                    holder.value_ev.setVisibility(View.GONE);
                    holder.value.setVisibility(View.VISIBLE);
                    // Shown as stored, with no hint for an empty value.
                    holder.value.setText(msg.value);
                    holder.value.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                    holder.extend_img.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                // Read-only view: isEditText is not consulted, and values are left-aligned with no
                // icon.
                holder.extend_img.setVisibility(View.GONE);
                holder.value_ev.setVisibility(View.GONE);
                holder.value.setVisibility(View.VISIBLE);
                holder.value.setText(msg.value);
                holder.value.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                break;
        }
        // Set in every mode, including 2. Screens that only show rows (fault detail) set no listener.
        holder.value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The position captured at this bind is passed on; because the listener is
                    // recreated on each bind, a recycled row reports its current position.
                    listener.select(view, position);
                }
            }
        });
        return convertView;
    }

    private class ViewHolder {
        TextView name;
        TextView value;
        ImageView extend_img;
        EditText value_ev;
        /**
         * The one watcher currently on value_ev, kept so the next bind of this row can remove it.
         */
        TextWatcher watcher;
    }
}
