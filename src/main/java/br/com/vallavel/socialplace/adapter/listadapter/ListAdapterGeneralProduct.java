/*
 * Renders menu categories (MenuModel) as rows with a title, an optional description and a photo
 * loaded through Glide, and forwards taps to a RecyclerViewClickListener with the item and its
 * index. The constructor copies the incoming list, so later edits to the caller's list do not
 * appear here. Binding runs in order: the click target, then a favorites row that returns early
 * with a fixed title and icon, then for ordinary rows the divider and bottom-space visibility,
 * text and image. Because holders are recycled, ordinary rows set description and image explicitly
 * each time.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.services.model.MenuModel;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class ListAdapterGeneralProduct extends RecyclerView.Adapter<ListAdapterGeneralProduct.ViewHolder> {

    private Context context;
    private List<MenuModel> lista;
    private RecyclerViewClickListener<MenuModel> recyclerViewMenuModelClickListener;

    public ListAdapterGeneralProduct(Context ctx, RecyclerViewClickListener<MenuModel> recyclerViewMenuModelClickListener, List<MenuModel> list) {
        this.context = ctx;
        // new ArrayList copies the elements, so list must be non-null and later additions or
        // removals by the caller are not seen by this adapter.
        this.lista = new ArrayList<>(list);
        this.recyclerViewMenuModelClickListener = recyclerViewMenuModelClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_general_product, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        MenuModel item = lista.get(position);
        // Re-set on every bind so a recycled holder reports its current item and index to
        // onItemClick.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerViewMenuModelClickListener.onItemClick(lista.get(position), position);
            }
        });

        // The first row hides its top divider; a later check makes it visible again for any other
        // position a recycled holder is bound to.
        if (position == 0) {
            holder.meu_divider.setVisibility(View.INVISIBLE);
        }

        // Favorites entry uses a fixed title and icon
        if ("menu_favorito".equalsIgnoreCase(lista.get(position).getCategoria_id())) {
            // The match on categoria_id ignores case. The description is hidden, and any pending
            // Glide load is cleared before the fixed drawable is set, so a late photo for a
            // recycled holder cannot replace the icon.
            holder.tv_description.setVisibility(View.GONE);

            holder.tv_title.setText("Meus Produtos Favoritos");
            Glide.with(context).clear(holder.iv_photo);
            holder.iv_photo.setImageResource(R.drawable.navbar_favoritos_on);

            // Returning here skips the bottom-space, divider, description and photo steps below.
            return;
        }

        // Only the final row shows the extra bottom space; with 5 items, position 4 shows it and
        // positions 0 to 3 hide it.
        if (position == lista.size() - 1) {
            holder.espacoSobra.setVisibility(View.VISIBLE);
        } else if (holder.espacoSobra.getVisibility() != View.GONE) {
            holder.espacoSobra.setVisibility(View.GONE);
        }

        if (position != 0 && holder.meu_divider.getVisibility() != View.VISIBLE) {
            holder.meu_divider.setVisibility(View.VISIBLE);
        }

        holder.tv_title.setText(item.getType());

        // A null or empty description collapses its view with GONE, so the row reserves no space
        // for it.
        if (item.getDescription() != null && !item.getDescription().isEmpty()) {
            holder.tv_description.setVisibility(View.VISIBLE);
            holder.tv_description.setText(item.getDescription());
        } else {
            holder.tv_description.setVisibility(View.GONE);
        }

        if (item.getCategoria_photo() != null) {
            String urlPhoto = item.getCategoria_photo();
            // A value that does not contain the substring "http" is treated as a relative path and
            // prefixed with the fixed server base; values that contain it are used as given.
            if (!urlPhoto.contains("http"))
                urlPhoto = "https://api.orderhub.example:443/" + item.getCategoria_photo();
            // The generic category drawable shows while loading; dontAnimate and dontTransform
            // keep the decoded image as is, and HIGH priority ranks these loads ahead of
            // lower-priority Glide requests.
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.drawable.cat_outros)
                    .dontAnimate()
                    .dontTransform()
                    .priority(Priority.HIGH);

            Glide.with(context)
                .load(urlPhoto)
                .apply(requestOptions)
                .into(holder.iv_photo);
        } else {
            // Clearing cancels any request still bound to this recycled ImageView, so it cannot
            // overwrite the default drawable set next.
            Glide.with(context).clear(holder.iv_photo);
            holder.iv_photo.setImageResource(R.drawable.cat_outros);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return lista != null ? lista.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_title;
        public TextView tv_description;
        public ImageView iv_photo;
        public View meu_divider;
        public View container;
        public View espacoSobra;

        public ViewHolder(View view) {
            super(view);
            tv_title = (TextView) view.findViewById(R.id.tv_cell_general_product_title);
            tv_description = (TextView) view.findViewById(R.id.tv_cell_general_product_description);
            iv_photo = (ImageView) view.findViewById(R.id.iv_cell_general_product_photo);
            meu_divider = view.findViewById(R.id.meu_divider);
            container = view.findViewById(R.id.adapter_container_recycler_view_click);
            espacoSobra = view.findViewById(R.id.view_espaco_de_sobra);
        }
    }
}
