/*
 * Shows a list of Carousel tags as selectable cells, each with a name and an image loaded by
 * Glide. A click clears every other item's selected flag and toggles the clicked one, so zero or
 * one item is selected afterwards. It then redraws all rows and reports the clicked item, its
 * position and the whole list to the callback. The adapter keeps its own list, which cleanList
 * empties and addAllList extends with enabled items only.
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
import br.com.vallavel.socialplace.models.place.Carousel;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewAdapterCarousel extends RecyclerView.Adapter<RecyclerViewAdapterCarousel.ViewHolder> {

    private Context context;
    /**
     * Own ArrayList, never null after construction; it holds the same Carousel objects as the
     * caller's list, so setSelected changes are visible through those objects.
     */
    private List<Carousel> lista;
    private RecyclerViewClickListenerCarouselFilter<Carousel> callback;

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvTag;
        public ImageView ivTag, ivSelection;
        public View container, containerBg, transparencia;

        public ViewHolder(View view) {
            super(view);
            tvTag = (TextView)view.findViewById(R.id.tv_nome_tag);
            ivTag = (ImageView)view.findViewById(R.id.iv_tag);
            ivSelection = (ImageView)view.findViewById(R.id.iv_selection);
            container = view.findViewById(R.id.container);
            containerBg = view.findViewById(R.id.container_background);
            transparencia = view.findViewById(R.id.v_efeito_transparencia);
        }

    }

    public RecyclerViewAdapterCarousel(Context context, List<Carousel> listaCarousel, RecyclerViewClickListenerCarouselFilter<Carousel> callback) {
        this.context = context;
        // The copy keeps cleanList and addAllList from changing the list the caller passed in.
        if(listaCarousel != null && listaCarousel.size() != 0) {
            this.lista = new ArrayList<>(listaCarousel);
        } else {
            this.lista = new ArrayList<>();
        }

        this.callback = callback;
    }

    @Override
    public RecyclerViewAdapterCarousel.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_carousel_filter, parent, false);
        RecyclerViewAdapterCarousel.ViewHolder viewHolder = new RecyclerViewAdapterCarousel.ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final Carousel carousel = lista.get(position);

        // The listener is recreated on every bind, and every click triggers a full rebind, so the
        // captured position matches the row currently shown.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: A selected, B not; clicking B clears A and sets B. Clicking B again
                // sets B to false and leaves nothing selected.
                for(int i = 0; i < lista.size(); i++) {
                    if(i != position) {
                        lista.get(i).setSelected(false);
                    }
                }
                carousel.setSelected(!carousel.isSelected());
                // A full refresh is needed because the previously selected row, not just the
                // clicked one, must lose its highlight.
                notifyDataSetChanged();
                callback.onItemClick(lista.get(position), position, lista);
            }
        });

        // Both branches set all four properties so a recycled holder keeps nothing from the item
        // it showed before.
        if(carousel.isSelected()) {
            holder.ivSelection.setVisibility(View.VISIBLE);
            holder.tvTag.setBackgroundResource(R.color.blue_default);
            holder.tvTag.setTextColor(context.getResources().getColor(R.color.white));
            holder.transparencia.setBackgroundColor(context.getResources().getColor(R.color.black_transparent_medium_soft));
        } else {
            holder.ivSelection.setVisibility(View.GONE);
            holder.tvTag.setBackgroundResource(R.color.white);
            holder.tvTag.setTextColor(context.getResources().getColor(R.color.blue_default));
            holder.transparencia.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }

        // A null or empty photo skips loading. The recycled holder's image view then shows the
        // placeholder instead of an earlier item's picture.
        if(carousel.getPhoto() != null && !carousel.getPhoto().isEmpty()) {
            RequestOptions requestOptions = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .placeholder(R.drawable.ic_placeholder_category_generic);

            // The photo value is used as a path appended to a fixed server address.
            Glide.with(context)
                    .load("https://api.app-backend.example:443/" + carousel.getPhoto())
                    .apply(requestOptions)
                    .into(holder.ivTag);
        } else {
            Glide.with(context).clear(holder.ivTag);
            holder.ivTag.setImageResource(R.drawable.ic_placeholder_category_generic);
        }

        holder.tvTag.setText(carousel.getTag_name());
    }

    @Override
    public int getItemCount() {
        return lista != null ? lista.size() : 0;
    }

    public void cleanList() {
        if(lista != null) {
            lista.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Items are appended to what is already shown, not swapped in; a null list changes nothing,
     * and one refresh follows the whole loop.
     */
    public void addAllList(List<Carousel> listaDeReservas){
        if((listaDeReservas != null)&&(listaDeReservas != null)){
            for (Carousel carousel: listaDeReservas) {
                    // Items whose isEnabled is false are never shown.
                    if(!carousel.isEnabled()) continue;
                    lista.add(carousel);
            }
            notifyDataSetChanged();
        }
    }
}
