/*
 * Feeds a RecyclerView with promotion cards, each showing the offer's image, percentage,
 * service-type icon, restaurant name, district, open or closed status, distance and a consumed
 * overlay. The constructor copies the given list, and cleanList and addAllList then edit that copy
 * and call notifyDataSetChanged so the view redraws. Every adapter position maps straight to a
 * list index through listPosition, which getItem, binding and the click handler all use. A tap
 * reports the promotion, its index and its image view to the click listener, and that image view
 * is given a per-position transition name.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.services.model.PlaceModel;
import br.com.vallavel.socialplace.services.model.PromotionModel;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class ListAdapterPromotions extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Only position 0 is reported as TYPE_HEADER. onCreateViewHolder ignores the type, so that row
     * still gets a normal promotion card, and the type only keeps it in its own recycling pool.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private List<PromotionModel> lista;
    private RecyclerViewPromotionsClickListener<PromotionModel> recyclerViewClickListener;
    private Context context;
    RecyclerView.SmoothScroller smoothScroller;


    public ListAdapterPromotions(Context context, List<PromotionModel> lista, RecyclerViewPromotionsClickListener<PromotionModel> recyclerViewClickListener) {
        this.context = context;
        // Held as a copy, so later changes to the caller's list do not show up here, and cleanList
        // or addAllList do not touch the caller's list.
        this.lista = new ArrayList<>(lista);
        this.recyclerViewClickListener = recyclerViewClickListener;

        // When given a target position, this scroller stops with that item's top edge aligned to
        // the start of the list.
        smoothScroller = new LinearSmoothScroller(this.context) {
            @Override protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
    }

    public Object getItem(int i){
        // Returns the same element that the card at this adapter position shows.
        return lista.get(listPosition(i));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_home_promotions, parent, false);
        return new ViewHolderPromotion(view);
    }

    @Override
    public int getItemCount() {
        return lista.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position)) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Always true here, since every view type is created as a ViewHolderPromotion.
        if (holder instanceof ViewHolderPromotion) {
            final ViewHolderPromotion viewHolder = (ViewHolderPromotion) holder;
            final PromotionModel promotion = lista.get(listPosition(position));
            // A null entry leaves the holder's views as they were last bound.
            if (promotion != null) {

                // Spacers pad above the first card and below the last. With a single card only the
                // top spacer shows, because position 0 is checked first.
                if(position == 0){
                    viewHolder.vEspacoCima.setVisibility(View.VISIBLE);
                    viewHolder.vEspacoBaixo.setVisibility(View.GONE);
                }else{
                    if(position ==  (lista.size()-1)){
                        viewHolder.vEspacoCima.setVisibility(View.GONE);
                        viewHolder.vEspacoBaixo.setVisibility(View.VISIBLE);
                    }else{
                        viewHolder.vEspacoCima.setVisibility(View.GONE);
                        viewHolder.vEspacoBaixo.setVisibility(View.GONE);
                    }
                }

                viewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes along the card's image view, which carries the transition name
                        // set below.
                        recyclerViewClickListener.onItemClick(lista.get(listPosition(position)), listPosition(position), viewHolder.iv_photo);
                    }
                });

                /*Nome de transiçao da imagem da celula*/
                ViewCompat.setTransitionName(viewHolder.iv_photo, "mytransition" + String.valueOf(position));

                // Caches both the downloaded original and the resized result on disk, so a card
                // that scrolls back into view reloads its image from disk.
                RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);

                // The promotion's image path is appended to a fixed server base address.
                Glide.with(context).load("https://api.vendor.example:443/"+promotion.getImage()).apply(options).into(viewHolder.iv_photo);

                viewHolder.tv_porcentagem.setText(promotion.getPromo_value()+"%");

                // Any place value other than "balcao" gets the delivery icon.
                if(!(promotion.getPlace().equals("balcao"))){
                    viewHolder.iv_tipo_atendimento.setImageResource(R.drawable.ic_new_delivery);
                }else{
                    viewHolder.iv_tipo_atendimento.setImageResource(R.drawable.ic_new_comanda_facil);
                }
                // Tints whichever icon was chosen white.
                viewHolder.iv_tipo_atendimento.setColorFilter(context.getResources().getColor(R.color.white));

                viewHolder.tv_nome_empresa.setText(promotion.getRestaurant_details().getRestaurantname());
                viewHolder.tv_endereco.setText(promotion.getRestaurant_details().getDistrict());

                // The status text and its color come from PlaceModel's check on this promotion's
                // restaurant details.
                if(PlaceModel.verifyIsOpenForDeliveryOrAgendaOrComanda(promotion.getRestaurant_details())){
                    viewHolder.tv_status_aberto.setTextColor(context.getResources().getColor(R.color.green_aceito_bg_tx_new));
                    viewHolder.tv_status_aberto.setText("ABERTO");
                }else{
                    viewHolder.tv_status_aberto.setTextColor(context.getResources().getColor(R.color.red_cancelado_tx_new));
                    viewHolder.tv_status_aberto.setText("FECHADO");
                }

                if(promotion.getRestaurant_details().getCalculated()>0.0) {
                    // The value is divided by 1000 and shown with one decimal, so 1500 becomes
                    // "1.5 km", using the device locale's decimal separator.
                    double distanciaKm = promotion.getRestaurant_details().getCalculated() / 1000.0;
                    String format = String.format("%.1f km", distanciaKm);
                    viewHolder.tv_distancia.setText(format);
                    viewHolder.container_distancia.setVisibility(View.VISIBLE);
                }else{
                    // Zero or negative values hide the whole distance block.
                    viewHolder.container_distancia.setVisibility(View.GONE);
                }

                // Set on both branches because cards are recycled and could otherwise keep another
                // promotion's overlay.
                if(promotion.isConsumed()){
                    viewHolder.rl_consumido.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.rl_consumido.setVisibility(View.GONE);
                }
            }
        }
    }

    class ViewHolderPromotion extends RecyclerView.ViewHolder {

        public View container;
        public  ImageView iv_photo;
        public LinearLayout llStatusPromocao;
        public TextView tv_porcentagem;
        public ImageView iv_tipo_atendimento;
        public TextView tv_nome_empresa;
        public TextView tv_endereco;
        public TextView tv_status_aberto;
        public TextView tv_distancia;
        public RelativeLayout rl_consumido;
        public View vEspacoCima;
        public View vEspacoBaixo;
        public View container_distancia;

        public ViewHolderPromotion(View view) {
            super(view);
            this.container = view.findViewById(R.id.container_dad_adapter_user);
            iv_photo = (ImageView) view.findViewById(R.id.ivPicturePromotion);
            llStatusPromocao = (LinearLayout) view.findViewById(R.id.llStatusPromocao);
            tv_porcentagem= (TextView) view.findViewById(R.id.tvPorcentagem);
            iv_tipo_atendimento = (ImageView) view.findViewById(R.id.ivTipoAtendimento);
            tv_nome_empresa = (TextView) view.findViewById(R.id.tvNomeEmpresa);
            tv_endereco = (TextView) view.findViewById(R.id.tvEndereco);
            tv_status_aberto = (TextView) view.findViewById(R.id.tvStatusAberto);
            tv_distancia = (TextView) view.findViewById(R.id.tvDistancia);
            rl_consumido = (RelativeLayout) view.findViewById(R.id.rlConsumido);
            vEspacoCima = view.findViewById(R.id.espaco_sobra_primeiro);
            vEspacoBaixo = view.findViewById(R.id.view_espaco_de_sobra);
            container_distancia = view.findViewById(R.id.container_distancia);
        }

    }

    /**
     * Empties only the local copy and redraws; the list passed to the constructor is not affected.
     */
    public void cleanList(){
        if(lista!=null) {
            lista.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Appends after the current items, and a null argument is ignored without a redraw.
     */
    public void addAllList(List<PromotionModel> list){
        if(list!=null && lista!=null) {
            lista.addAll(list);
            notifyDataSetChanged();
        }
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    /**
     * Identity mapping: the adapter position and the list index are the same, since no rows are
     * inserted ahead of the data.
     */
    private int listPosition(int position) {
        return position;
    }

}
