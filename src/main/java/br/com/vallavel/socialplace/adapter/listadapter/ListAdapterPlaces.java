/*
 * Feeds a RecyclerView whose position 0 is a header holding a horizontal carousel, and whose
 * remaining positions are place cards. Card position p shows lista[p - 1]. Each card shows
 * distance, name, address, hours, open state, service icons, photo and cashback. A tap on a card
 * goes to recyclerViewClickListener. The carousel's own adapter is created on the first header
 * bind and reused afterwards. From then on cleanList and addAllList update it along with the place
 * list. On that first bind the carousel also scrolls toward the selected entry.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.models.place.Carousel;
import br.com.vallavel.socialplace.services.model.PlaceModel;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

public class ListAdapterPlaces extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType; only position 0 gets TYPE_HEADER.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_HEADER = 0;

    private Context context;
    private List<Carousel> carouselList;
    private List<PlaceModel> lista;
    private RecyclerViewClickListener<PlaceModel> recyclerViewClickListener;

    /**
     * Passed to the carousel adapter when it is created; this class never calls it.
     */
    private RecyclerViewClickListenerCarouselFilter<Carousel>  callback;

    /**
     * Built once; snapping to start makes the scroll target stop at the carousel's leading edge.
     */
    RecyclerView.SmoothScroller smoothScroller;

    /**
     * Null until the header is first bound; it is created there and reused afterwards.
     */
    private RecyclerViewAdapterCarousel carouselAdapter;

    public ListAdapterPlaces(Context context,  List<PlaceModel> lista,
                             RecyclerViewClickListener<PlaceModel> recyclerViewClickListener,
                             List<Carousel> carouselList,
                             RecyclerViewClickListenerCarouselFilter<Carousel> callback) {
        this.context = context;
        // Copied, so the clear and addAll calls below change this adapter's list and not the
        // caller's.
        this.lista = new ArrayList<>(lista);
        this.recyclerViewClickListener = recyclerViewClickListener;

        this.carouselList = carouselList;
        this.callback = callback;


        smoothScroller = new LinearSmoothScroller(context) {
            @Override protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }

            @Override protected int getHorizontalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };

    }

    /**
     * Expects an adapter position: position 1 maps to lista[0], and position 0, the header, maps
     * to index -1, which a List rejects.
     */
    public Object getItem(int position) {
            return lista.get(listPosition(position));
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_carousel_section, parent, false);
            return new ViewHolderCarousel(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_home_places, parent, false);
            return new ViewHolderPlace(view);
        }

    }

    @Override
    public int getItemCount() {
        // One extra slot for the header; for example, 5 places give 6 items, and a null list gives
        // only the header.
        return lista != null ? lista.size() + 1 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position))
            return TYPE_HEADER;
        return TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    /**
     * Converts an adapter position to a list index; for example, adapter position 3 maps to
     * lista[2].
     */
    private int listPosition(int position) {
        int j = position - 1; // -1 if header
        return j;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if(holder instanceof ViewHolderPlace){
            final ViewHolderPlace viewHolder = (ViewHolderPlace) holder;
            final PlaceModel place = lista.get(listPosition(position));


            // The first card hides its divider, and later cards make it visible again, because a
            // recycled holder may carry the hidden state.
            if((listPosition(position) == 0)){
                viewHolder.meu_divider.setVisibility(View.INVISIBLE);
            }

            if(listPosition(position) >0){
                if(viewHolder.meu_divider.getVisibility() !=View.VISIBLE){
                    viewHolder.meu_divider.setVisibility(View.VISIBLE);
                }
            }

            //se for o ultimo item da lista exibe o espaco de sobra
            if(lista!=null && listPosition(position) == lista.size() -1){

                viewHolder.espacoSobra.setVisibility(View.VISIBLE);
            }else {
                if (viewHolder.espacoSobra.getVisibility() == View.VISIBLE) {
                    viewHolder.espacoSobra.setVisibility(View.GONE);
                }
            }



            if (place != null) {

                //logica exibir distance
                double distanceInKM = place.getCalculated() / 1000.0;

                viewHolder.tv_aberto.setText(String.format("%.1f km", distanceInKM));
                // A null name or address shows as an empty string instead of passing null to the
                // TextView.
                String nome = place != null && place.getRestaurantname() != null ?  place.getRestaurantname() : "";
                viewHolder.tv_nome.setText(nome);

                String mensagem = place != null && place.getAddress() != null ? place.getAddress() : "";
                viewHolder.tv_mensagem.setText(mensagem);

                viewHolder.tv_info.setText(place.getBusiness_hours());

                viewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The place is looked up again at click time, from the position captured
                        // when this card was bound.
                        recyclerViewClickListener.onItemClick(lista.get(listPosition(position)), listPosition(position));

                    }
                });

                // The dot's selected state shows whether PlaceModel reports the place open for
                // delivery, agenda or comanda.
                if(PlaceModel.verifyIsOpenForDeliveryOrAgendaOrComanda(place)){
                    viewHolder.bolinha.setSelected(true);
                }else {
                    viewHolder.bolinha.setSelected(false);
                }

                //verifica os icones interacoes
                if(place.isComanda_facil()||  place.isComandaFacil()){
                    viewHolder.icComandaSmall.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.icComandaSmall.setVisibility(View.GONE);
                }

                if(place.isDelivery()){
                    viewHolder.icDeliverySmall.setVisibility(View.VISIBLE);
                }else {
                    viewHolder.icDeliverySmall.setVisibility(View.GONE);
                }

                if(TextUtils.isEmpty(place.getPhoto())){

                    // Any pending Glide load on this recycled view is cleared first, so an older
                    // image cannot replace the placeholder.
                    Glide.with(context).clear(viewHolder.iv_photo);
                    viewHolder.iv_photo.setImageResource(R.drawable.ic_local);

                }else {

                    RequestOptions options = new RequestOptions()
                            .placeholder(R.drawable.ic_local)
                            .dontAnimate()
                            .diskCacheStrategy(DiskCacheStrategy.ALL);

                    // The photo path is appended to the server base address, and the result is
                    // cached on disk and shown without a fade.
                    Glide.with(context).load("https://api.appserver.example:443/" + place.getPhoto()).apply(options).into(viewHolder.iv_photo);
                }

                // Shown only when the cashback percentage is above zero; the banner text comes
                // from the model.
                if(temCashback(place)){
                    viewHolder.containerCashback.setVisibility(View.VISIBLE);
                    viewHolder.tvCashback.setText(place.getCashback_text());

                }else {
                    viewHolder.containerCashback.setVisibility(View.GONE);
                }

            }

        }else {
           //holder instanceof ViewHolderCarousel
            final ViewHolderCarousel viewHolder = (ViewHolderCarousel) holder;


            // Runs only on the first header bind; later binds of the header leave the carousel as
            // it is.
            if(carouselAdapter==null){
                LinearLayoutManager layoutManager = new LinearLayoutManager(context,  LinearLayoutManager.HORIZONTAL, false);
                viewHolder.rvCarousel.setLayoutManager(layoutManager);

                carouselAdapter = new RecyclerViewAdapterCarousel(context,carouselList, callback);
                viewHolder.rvCarousel.setAdapter(carouselAdapter);

                // Each selected entry starts a smooth scroll, so with several selected the last
                // one started takes effect; any exception is only logged.
                try {
                    if (carouselList != null && !carouselList.isEmpty()) {
                        for (Carousel carousel : carouselList) {
                            if (carousel.isSelected()) {
                                int index = carouselList.indexOf(carousel);
                                // For a found entry indexOf is below size, so the index goes up by
                                // one; for example, a selected entry at 2 scrolls to 3.
                                if(carouselList.indexOf(carousel)<carouselList.size()){
                                    index++;
                                }

                                smoothScroller.setTargetPosition(index);
                                viewHolder.rvCarousel.getLayoutManager().startSmoothScroll(smoothScroller);


                            }
                        }

                    }
                }catch (Exception e){
                    Crashlytics.logException(e);
                }

            }
        }

    }


    /**
     * Cashback counts only when the percentage is strictly positive; zero or negative hides the
     * banner.
     */
    private boolean temCashback(PlaceModel place) {
        if( place.getCashback_perc()>0.0){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Limpa a lista.
     */
    public void cleanList() {
        // Empties the place list so only the header remains, then also clears the carousel if it
        // has been created.
        if(lista!=null){
            lista.clear();
            notifyDataSetChanged();
        }

        if(carouselAdapter!=null){
            carouselAdapter.cleanList();
        }
    }


    /**
     * Add all lists.
     */
    public void addAllList(List<PlaceModel> newLista, List<Carousel> carouselList) {


        // Appends to the existing list without removing anything; a null newLista leaves the list
        // unchanged.
        if(newLista!=null && lista!=null){
            lista.addAll(newLista);

            notifyDataSetChanged();
        }


        // Replaced even when the argument is null; it is used only if the carousel adapter has not
        // been created yet.
        this.carouselList  = carouselList;

        // Once the carousel exists, its own adapter receives the new entries, because the header
        // is not set up again.
        if(carouselAdapter!=null){
            //temos que atualizar os carousel pois como atualizamos alem da lista de place
            //o carousel pode vim novo.
            carouselAdapter.addAllList(carouselList);

        }
    }


    /**
     * Holds a place card's views, looked up once when the holder is created.
     */
    class ViewHolderPlace extends RecyclerView.ViewHolder {

        //membros separados
        public ImageView iv_photo;


        public TextView tv_nome ;
        public TextView  tv_mensagem;
        public TextView tv_aberto;
        public TextView tv_info;


        public ImageView bolinha;

        public View container;

        public View meu_divider;


        public ImageView icComandaSmall;
        public ImageView icDeliverySmall;

        public View espacoSobra;

        public View containerCashback;
        public TextView tvCashback;


        public ViewHolderPlace(View view) {
            super(view);


            iv_photo =  (ImageView) view.findViewById(R.id.circleIV_cell_meus_chats_esquerda);
            tv_nome = (TextView) view.findViewById(R.id.tv_cell_meus_chats_nome);
            tv_mensagem = (TextView) view.findViewById(R.id.tv_cell_meus_chats_mensagem);

            tv_aberto = (TextView) view.findViewById(R.id.tv_cell_meus_chats_time);

            tv_info = (TextView) view.findViewById(R.id.tv_info);

            bolinha = (ImageView) view.findViewById(R.id.bolinha);

            container = view.findViewById(R.id.container_dad_adapter_user);


            meu_divider = view.findViewById(R.id.meu_divider);

            icComandaSmall = (ImageView) view.findViewById(R.id.ic_small_comanda);
            icDeliverySmall = (ImageView) view.findViewById(R.id.ic_small_delivery);
            espacoSobra = view.findViewById(R.id.view_espaco_de_sobra);
            containerCashback = view.findViewById(R.id.container_cashback);
            tvCashback = (TextView) view.findViewById(R.id.tv_cashback);



        }

    }


    /**
     * Holds the header's horizontal RecyclerView, which gets its layout manager and adapter on the
     * first bind.
     */
    class ViewHolderCarousel extends RecyclerView.ViewHolder {

        public RecyclerView rvCarousel;

        public ViewHolderCarousel(View view) {
            super(view);

            rvCarousel = (RecyclerView) view.findViewById(R.id.rv_carousel);

        }

    }
}
