/*
 * Drives a two-section filter list: section 0 holds the sort options, and section 1 holds
 * subcategories led by a synthetic "Todas" entry with id "0". Each section behaves like a radio
 * group. Tapping a row stores its value in the public selectedOrder or selectedSubtype field and
 * redraws everything, so each section shows one checked row. Callers read those two fields to
 * apply the filter.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.services.model.Subtype;

import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter;
import com.afollestad.sectionedrecyclerview.SectionedViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FiltroAdapter extends SectionedRecyclerViewAdapter {

    @SuppressWarnings("WeakerAccess")
    public static final String ORDER_NAME_AZ = "Nome A-Z";
    @SuppressWarnings("WeakerAccess")
    public static final String ORDER_NAME_ZA = "Nome Z-A";
    @SuppressWarnings("WeakerAccess")
    public static final String ORDER_LOWER_PRICE = "Menor preço";
    @SuppressWarnings("WeakerAccess")
    public static final String ORDER_HIGHER_PRICE = "Maior preço";

    /**
     * Labels are both displayed and compared with equals against selectedOrder, so the stored
     * selection is always one of these constant strings.
     */
    private String[] sortArray;
    private ArrayList<Subtype> subtypeArray;
    private Context context;

    @SuppressWarnings({"CanBeFinal", "WeakerAccess"})
    public String selectedOrder = ORDER_NAME_AZ;
    @SuppressWarnings("WeakerAccess")
    public Subtype selectedSubtype;

    public FiltroAdapter(Context context, List<Subtype> subtypeList) {
        this.context = context;
        this.sortArray = new String[]{ORDER_NAME_AZ, ORDER_NAME_ZA, ORDER_LOWER_PRICE, ORDER_HIGHER_PRICE};
        // The synthetic entry is the default selection and is the same object added to the list,
        // so the equals check in onBindViewHolder matches it even if Subtype keeps Object's
        // identity equals.
        this.selectedSubtype = new Subtype("0", "Todas");
        this.subtypeArray = new ArrayList<>();
        this.subtypeArray.add(selectedSubtype);
        // subtypeList must be non-null, since ArrayList.addAll throws NullPointerException on
        // null.
        this.subtypeArray.addAll(subtypeList);
    }

    @Override
    public int getSectionCount() {
        return 2;
    }

    @Override
    public int getItemCount(int section) {
        switch (section) {
            case 0:
                return sortArray.length;
            case 1:
                return subtypeArray.size();
        }

        // Any section other than 0 or 1 has no items.
        return 0;
    }

    @Override
    public void onBindHeaderViewHolder(SectionedViewHolder holder, int section, boolean expanded) {
        HeaderViewHolder headerHolder = (HeaderViewHolder) holder;

        switch (section) {
            case 0:
                headerHolder.textView.setText("Ordernar por");
                break;
            case 1:
                headerHolder.textView.setText("Subcategoria");
                break;
        }
    }

    @Override
    public void onBindFooterViewHolder(SectionedViewHolder holder, int section) {}

    @Override
    public void onBindViewHolder(SectionedViewHolder holder, int section, int relativePosition, int absolutePosition) {
        FiltroViewHolder ftHolder = (FiltroViewHolder) holder;

        switch (section) {
            case 0:
                ftHolder.textView.setText(sortArray[relativePosition]);
                // selectedOrder starts as ORDER_NAME_AZ, so the first sort row is checked until
                // the user picks another.
                if (selectedOrder.equals(sortArray[relativePosition])) {
                    ftHolder.radioImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_radio_button_checked_white_24dp));
                } else {
                    ftHolder.radioImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_radio_button_unchecked_white_24dp));
                }
                break;
            case 1:
                ftHolder.textView.setText(subtypeArray.get(relativePosition).getName());
                // A subtype from the caller's list is checked only if it equals the stored
                // selection.
                if (selectedSubtype.equals(subtypeArray.get(relativePosition))) {
                    ftHolder.radioImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_radio_button_checked_white_24dp));
                } else {
                    ftHolder.radioImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_radio_button_unchecked_white_24dp));
                }
                break;

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        // Headers get their own layout; every other view type gets a filter row whose clicks
        // update the selection.
        switch (viewType) {

            case VIEW_TYPE_HEADER: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_filter_header, parent, false);
                return new HeaderViewHolder(view, this);
            }

            default: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_filter_subcategory, parent, false);
                return new FiltroViewHolder(view, this);
            }
        }
    }

    static class HeaderViewHolder extends SectionedViewHolder {
        TextView textView;
        FiltroAdapter adapter;

        HeaderViewHolder(View itemView, FiltroAdapter adapter) {
            super(itemView);
            this.textView = (TextView) itemView.findViewById(R.id.cell_filter_header_textView);
            this.adapter = adapter;
        }
    }

    static class FiltroViewHolder extends SectionedViewHolder  implements View.OnClickListener {
        FiltroAdapter adapter;
        TextView textView;
        ImageView radioImageView;

        FiltroViewHolder(View itemView, FiltroAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
            this.textView = (TextView) itemView.findViewById(R.id.cell_filter_textView);
            this.radioImageView = (ImageView) itemView.findViewById(R.id.cell_filter_radioImageView);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The section and relative position come from the sectioned adapter, so relativePos
            // indexes sortArray or subtypeArray directly.
            switch (getRelativePosition().section()) {
                case 0:
                    adapter.selectedOrder = adapter.sortArray[getRelativePosition().relativePos()];
                    break;
                case 1:
                    adapter.selectedSubtype = adapter.subtypeArray.get(getRelativePosition().relativePos());
                    break;
            }
            // A full redraw is needed so the previously checked row in the section switches back
            // to unchecked.
            adapter.notifyDataSetChanged();
        }
    }
}
