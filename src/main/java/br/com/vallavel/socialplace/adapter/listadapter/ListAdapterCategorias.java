/*
 * Shows category names as plain text rows and marks one of them as selected. The selected index is
 * fixed at construction; -1 or any index outside the list leaves every row unselected.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;

import java.util.List;

public class ListAdapterCategorias extends ArrayAdapter<String> {

    private LayoutInflater layoutInflater;
    private int itemSelected = -1;

    public ListAdapterCategorias(Context context, List<String> objects, int itemSelected) {
        super(context, 0, objects);
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.itemSelected = itemSelected;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and convertView is ignored, so no state carries over
        // from one position to another.
        View view = layoutInflater.inflate(R.layout.layout_adapter_categoria, null);

        TextView txtView = (TextView) view.findViewById(R.id.nome_categoria);

        if (itemSelected == position) {
            txtView.setSelected(true);
        } else {
            txtView.setSelected(false);
        }

        txtView.setText(getItem(position));

        return view;
    }

}
