/*
 * Shows tag strings as a list of check boxes. A row is checked when its text matches, ignoring
 * case, any entry of the selected list given to the constructor. Each toggle is reported to the
 * callback with the new state and the tag text. The adapter never changes the selected list
 * itself, so rebinds reflect only what the caller keeps in that list.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;

import br.com.vallavel.socialplace.R;

import java.util.List;

public class ListAdapterTags extends ArrayAdapter<String> {
    private OnSelectedItem callbackItem;
    private List<String> listSelected;

    public ListAdapterTags(Context context, List<String> listSelected, List<String> listItens, OnSelectedItem callbackItem) {
        super(context, 0, listItens);
        this.callbackItem = callbackItem;
        this.listSelected = listSelected;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // The row is inflated without a parent, and its holder is stored in the view tag so
            // that reused rows skip the lookup.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_tags, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The listener from the previous bind is detached and the check mark cleared first, so a
        // recycled row keeps no stale check mark and setChecked fires no callback for the old
        // position.
        holder.checkItem.setOnCheckedChangeListener(null);
        holder.checkItem.setChecked(false);
        if (listSelected != null && listSelected.size() > 0) {
            for (int i = 0; i < listSelected.size(); i++) {
                if (getItem(position).equalsIgnoreCase(listSelected.get(i))){
                    holder.checkItem.setChecked(true);
                    break;
                }
            }
        }

        holder.checkItem.setText(getItem(position));

        // The listener is attached only after the checked state is set, so binding never fires the
        // callback. Only user toggles reach it.
        holder.checkItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (callbackItem != null)
                    callbackItem.onSelected(isChecked, getItem(position));
            }
        });

        return convertView;
    }


    /**
     * Receives each user toggle with the new checked state and the text of the tag that changed.
     */
    public interface OnSelectedItem {
        void onSelected(boolean isChecked, String item);
    }


    static class ViewHolder {
        AppCompatCheckBox checkItem;

        ViewHolder(View view) {
            this.checkItem = (AppCompatCheckBox) view.findViewById(R.id.check_item);
        }
    }
}
