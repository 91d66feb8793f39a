/*
 * Shows, animates and wires up the floating cart buttons of place screens, based on the app-wide
 * delivery user. onViewCreated binds the three buttons and their badges, then calls
 * showCarrinhoIfNeed. That method picks one button from the delivery user's current choice, writes
 * the item count on its badge and attaches the shared click listener to it. With no place
 * selected, it hides all three buttons instead. A tap goes to onClickCarrinhoComanda, which opens
 * the timer or the order-cart fragment, or shows a toast and refreshes the buttons.
 */
package br.com.vallavel.socialplace.fragment.mapa.place;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.FragmentBase;
import br.com.vallavel.socialplace.fragment.mapa.place.delivery.FragmentMeuPedidoCarrinho;
import br.com.vallavel.socialplace.fragment.mapa.place.delivery.FragmentTemporizadorDelivery;
import br.com.vallavel.socialplace.models.place.pizza.PizzaModel;
import br.com.vallavel.socialplace.services.model.MenuModel;
import br.com.vallavel.socialplace.services.model.PlaceModel;
import br.com.vallavel.socialplace.services.model.TableOrderedModel;

import java.util.List;

public abstract class FragmentBaseCarrinho extends FragmentBase {
    protected FloatingActionButton fabCarrinho;
    protected TextView tvCarrinhoBadge;

    protected FloatingActionButton fabComanda;
    protected TextView tvComandaBadge;

    protected FloatingActionButton fabAgendamento;
    protected TextView tvAgendamentoBadge;

    protected MenuModel menuModel;

    protected int currentCase;

    /**
     * The first two values are scale factors: shown buttons start at 8 and settle at 1.3, and
     * hidden buttons grow back to 8. The last is a base duration in milliseconds; the non-animated
     * path uses half of it, 100 ms, for delay and duration.
     */
    private static final int ESCALA_INICIAL_ANIMACAO_FLOAT_BUTTON = 8;
    private static final float ESCALA_FINAl_ANIMACAO_FLOAT_BUTTON = 1.3f;
    private static final int DURACAO_ANIMACAO_SIMPLES = 200;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When a subclass turns the cart off before this point, none of the views are bound and
        // they stay null; showCarrinhoIfNeed and onClickCarrinhoComanda return early for the same
        // flag, so nothing touches them. The layout must contain all six ids, or the later calls
        // on the null views fail.
        if (carrinhoEnabledOnThisFragment) {
            fabCarrinho = (FloatingActionButton) view.findViewById(R.id.fragment_cardapio_fab_carrinho);
            fabComanda = (FloatingActionButton) view.findViewById(R.id.fragment_cardapio_fab_comanda);
            fabAgendamento = (FloatingActionButton) view.findViewById(R.id.fragment_cardapio_fab_carrinho_agendamento);

            tvComandaBadge = (TextView) view.findViewById(R.id.fragment_cardapio_float_carrinho_badge);
            tvCarrinhoBadge = (TextView) view.findViewById(R.id.fragment_cardapio_float_comanda_facil_badge);
            tvAgendamentoBadge = (TextView) view.findViewById(R.id.fragment_cardapio_float_agendamento_badge);

            showCarrinhoIfNeed();
        }
    }

    /**
     * No action-bar setup is done here; subclasses may override it.
     */
    @Override
    protected void setUpActionBar() {

    }

    /**
     * Runs on view creation and again after a toast in onClickCarrinhoComanda, so it resets scale,
     * alpha, listeners and badge text on every call rather than assuming earlier state.
     */
    protected void showCarrinhoIfNeed () {
        if (!carrinhoEnabledOnThisFragment)
            return;
        int qtd = 0;
        PlaceModel place = SocialPlaceApp.getGlobalContext().getDeliveryUser().getPlaceModel();

        if (place != null) {
            // Choice 5 always counts as one item. Other choices sum the order list, using the
            // pizza quantity when an order has a pizza model. For example, one pizza order with
            // quantity 2 and one plain order with quantity 3 give 5.
            if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == 5) {
                qtd = 1;
            } else {
                List<TableOrderedModel> values = SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder();
                if (values != null && !values.isEmpty()) {
                    for (TableOrderedModel orderedModel : values) {
                        PizzaModel.PizzaModel_ p = orderedModel.getPizzaModel_();
                        qtd += p != null ? p.getQuantity() : orderedModel.getQuantity();
                    }
                }
            }

            // Only one of the three buttons is shown, chosen by the current choice: 2 uses the
            // cart button, 4 or 5 the comanda button, and 3 the scheduling button. Any other value
            // with a place set leaves every button unchanged.
            if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == 2) {
                fabCarrinho.bringToFront();
                fabCarrinho.setClickable(true);
                // The animated path shrinks the button from scale 8 to 1.3 while fading in,
                // starting after 600 ms. The plain path overrides the start scale with 0, makes
                // the button fully opaque and grows it to 1.3 after 100 ms over 100 ms.
                fabCarrinho.setScaleX(ESCALA_INICIAL_ANIMACAO_FLOAT_BUTTON);
                fabCarrinho.setScaleY(ESCALA_INICIAL_ANIMACAO_FLOAT_BUTTON);
                if (usarAnimacaoCarrinho) {
                    fabCarrinho.animate().alpha(1f).scaleX(ESCALA_FINAl_ANIMACAO_FLOAT_BUTTON).scaleY(ESCALA_FINAl_ANIMACAO_FLOAT_BUTTON)
                            .setDuration(350).setStartDelay(600).start();
                } else {
                    fabCarrinho.setScaleX(0);
                    fabCarrinho.setScaleY(0);
                    fabCarrinho.setAlpha(1);
                    fabCarrinho.animate().scaleX(ESCALA_FINAl_ANIMACAO_FLOAT_BUTTON).scaleY(ESCALA_FINAl_ANIMACAO_FLOAT_BUTTON)
                            .setDuration(DURACAO_ANIMACAO_SIMPLES/2).setStartDelay(DURACAO_ANIMACAO_SIMPLES/2);
                }

                tvCarrinhoBadge.bringToFront();
                tvCarrinhoBadge.setText(String.valueOf(qtd));
                if (usarAnimacaoCarrinho) {
                    // The badge scales to 1 after the button, at 900 ms when animated or 400 ms
                    // otherwise, so it appears on top of a button that has already settled.
                    tvCarrinhoBadge.animate().scaleX(1).scaleY(1).setDuration(500).setStartDelay(900).start();
                } else {
                    tvCarrinhoBadge.animate().scaleX(1).scaleY(1).setDuration(DURACAO_ANIMACAO_SIMPLES).setStartDelay(400).start();
                }

                // Only the visible button gets the shared listener; the other two are cleared, so
                // a hidden button that still catches touches does nothing.
                fabCarrinho.setOnClickListener(onClickFloatButton);
                fabComanda.setOnClickListener(null);
                fabAgendamento.setOnClickListener(null);
            } else if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == 5 || SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == 4) {
                fabComanda.bringToFront();
                fabComanda.setClickable(true);
                fabComanda.setScaleX(ESCALA_INICIAL_ANIMACAO_FLOAT_BUTTON);
                fabComanda.setScaleY(ESCALA_INICIAL_ANIMACAO_FLOAT_BUTTON);
                if (usarAnimacaoCarrinho) {
                    fabComanda.animate().alpha(1f).scaleX(ESCALA_FINAl_ANIMACAO_FLOAT_BUTTON).scaleY(ESCALA_FINAl_ANIMACAO_FLOAT_BUTTON)
                            .setDuration(350).setStartDelay(600).start();
                } else {
                    fabComanda.setScaleX(0);
                    fabComanda.setScaleY(0);
                    fabComanda.setAlpha(1);
                    fabComanda.animate().scaleX(ESCALA_FINAl_ANIMACAO_FLOAT_BUTTON).scaleY(ESCALA_FINAl_ANIMACAO_FLOAT_BUTTON)
                            .setDuration(DURACAO_ANIMACAO_SIMPLES/2).setStartDelay(DURACAO_ANIMACAO_SIMPLES/2);
                }

                tvComandaBadge.bringToFront();
                tvComandaBadge.setText(String.valueOf(qtd));
                if (usarAnimacaoCarrinho) {
                    tvComandaBadge.animate().scaleX(1).scaleY(1).setDuration(500).setStartDelay(900).start();
                } else {
                    tvComandaBadge.animate().scaleX(1).scaleY(1).setDuration(DURACAO_ANIMACAO_SIMPLES).setStartDelay(400).start();
                }

                fabComanda.setOnClickListener(onClickFloatButton);
                fabCarrinho.setOnClickListener(null);
                fabAgendamento.setOnClickListener(null);
            } else if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == 3) {
                fabAgendamento.bringToFront();
                fabAgendamento.setClickable(true);
                fabAgendamento.setScaleX(ESCALA_INICIAL_ANIMACAO_FLOAT_BUTTON);
                fabAgendamento.setScaleY(ESCALA_INICIAL_ANIMACAO_FLOAT_BUTTON);
                if (usarAnimacaoCarrinho) {
                    fabAgendamento.animate().alpha(1f).scaleX(ESCALA_FINAl_ANIMACAO_FLOAT_BUTTON).scaleY(ESCALA_FINAl_ANIMACAO_FLOAT_BUTTON)
                            .setDuration(350).setStartDelay(600).start();
                } else {
                    fabAgendamento.setScaleX(0);
                    fabAgendamento.setScaleY(0);
                    fabAgendamento.setAlpha(1);
                    fabAgendamento.animate().scaleX(ESCALA_FINAl_ANIMACAO_FLOAT_BUTTON).scaleY(ESCALA_FINAl_ANIMACAO_FLOAT_BUTTON)
                            .setDuration(DURACAO_ANIMACAO_SIMPLES/2).setStartDelay(DURACAO_ANIMACAO_SIMPLES/2);
                }


                tvAgendamentoBadge.bringToFront();
                tvAgendamentoBadge.setText(String.valueOf(qtd));
                if (usarAnimacaoCarrinho) {
                    tvAgendamentoBadge.animate().scaleX(1).scaleY(1).setDuration(500).setStartDelay(900).start();
                } else {
                    tvAgendamentoBadge.animate().scaleX(1).scaleY(1).setDuration(DURACAO_ANIMACAO_SIMPLES).setStartDelay(400).start();
                }

                fabCarrinho.setOnClickListener(null);
                fabComanda.setOnClickListener(null);
                fabAgendamento.setOnClickListener(onClickFloatButton);
            }

        } else {
            // With no place, all three buttons grow to scale 8 while fading out, from 300 to 580
            // ms. The badges are reset to 0 and shrink to nothing, from 500 to 900 ms. Making the
            // buttons unclickable stops taps while they fade.
            fabCarrinho.bringToFront();
            fabCarrinho.setClickable(false);
            fabCarrinho.animate().alpha(0f).scaleX(8).scaleY(8).setDuration(DURACAO_ANIMACAO_SIMPLES+80).setStartDelay(300).start();
            tvCarrinhoBadge.bringToFront();
            tvCarrinhoBadge.setText(String.valueOf(0));
            tvCarrinhoBadge.animate().scaleX(0).scaleY(0).setDuration(400).setStartDelay(500).start();

            fabComanda.bringToFront();
            fabComanda.setClickable(false);
            fabComanda.animate().scaleX(8).scaleY(8).alpha(0f).setDuration(DURACAO_ANIMACAO_SIMPLES+80).setStartDelay(300).start();
            tvComandaBadge.bringToFront();
            tvComandaBadge.setText(String.valueOf(0));
            tvComandaBadge.animate().scaleX(0).scaleY(0).setDuration(400).setStartDelay(500).start();

            fabAgendamento.bringToFront();
            fabAgendamento.setClickable(false);
            fabAgendamento.animate().alpha(0f).scaleX(8).scaleY(8).setDuration(DURACAO_ANIMACAO_SIMPLES+80).setStartDelay(300).start();
            tvAgendamentoBadge.bringToFront();
            tvAgendamentoBadge.setText(String.valueOf(0));
            tvAgendamentoBadge.animate().scaleX(0).scaleY(0).setDuration(400).setStartDelay(500).start();

            // The no-argument Handler posts to the calling thread's Looper, so this must run on a
            // thread that has one, as onViewCreated does. Setting scale 0 at 800 ms also resets
            // the scale, so the next show starts from a known size.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // esconde os botoes depois que a animacao de saida termina
                        fabCarrinho.setScaleX(0);
                        fabCarrinho.setScaleY(0);

                        fabComanda.setScaleX(0);
                        fabComanda.setScaleY(0);

                        fabAgendamento.setScaleX(0);
                        fabAgendamento.setScaleY(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 800);
        }
    }

    /**
     * A subclass sets this before showCarrinhoIfNeed runs to choose between the long
     * scale-and-fade entrance and the short grow-in one.
     */
    public boolean usarAnimacaoCarrinho = false;
    /**
     * One listener instance is shared by all three buttons; which button receives it is decided in
     * showCarrinhoIfNeed.
     */
    private View.OnClickListener onClickFloatButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onClickCarrinhoComanda();
        }
    };

    protected void onClickCarrinhoComanda() {
        if (!carrinhoEnabledOnThisFragment)
            return;
        // No place, or choice 0 or 1, means there is nothing to open. The user gets a toast, and
        // the buttons are refreshed, which hides them when the place is null.
        if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getPlaceModel() == null ||
            SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == 0 ||
            SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == 1) {
            Toast.makeText(myGetActivity(), "Não existem itens na sua conta.", Toast.LENGTH_SHORT).show();
            showCarrinhoIfNeed();
        } else if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == 5 ||
            (SocialPlaceApp.getGlobalContext().getDeliveryUser().isRequested() && SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder().size() > 0)) {

            fragmentCallback.requestFragment(FragmentTemporizadorDelivery.newInstance(), null);

        } else {

            Bundle bundle = new Bundle();
            bundle.putInt("CASE", SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose());
            bundle.putSerializable("place_model", SocialPlaceApp.getGlobalContext().getDeliveryUser().getPlaceModel());
            // The cart fragment receives the place model through its factory method.
            fragmentCallback.requestFragment(FragmentMeuPedidoCarrinho.newInstance(SocialPlaceApp.getGlobalContext().getDeliveryUser().getPlaceModel()), null);
        }
    }

    /**
     * Defaults to true; a subclass clears it before onViewCreated to turn off all cart buttons and
     * clicks on its screen.
     */
    public boolean carrinhoEnabledOnThisFragment = true;
}
