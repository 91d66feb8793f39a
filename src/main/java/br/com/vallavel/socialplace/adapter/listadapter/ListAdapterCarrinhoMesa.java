/*
 * Binds the table-order cart list to rows where each entry is shown either as a pizza, when
 * getPizzaModel_() is non-null, or as a plain product with an optional photo and additionals.
 * getView recycles rows through a ViewHolder, and setData rewrites every view and click listener
 * on each bind, so a recycled row never keeps the handlers of its previous entry. The plus and
 * minus buttons read the current count back from the row's text and write the new count and
 * recomputed total to both the view and the model. They then persist through the global app
 * context: pizza rows call saveDelivery and product rows call savePedidoMesa. Pressing minus at a
 * count of 1 asks for confirmation before removing the entry from the shared list.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.app.HelpfullTools;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.services.model.AdditionalModel;
import br.com.vallavel.socialplace.services.model.TableOrderedModel;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class ListAdapterCarrinhoMesa extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, so removals made from the confirmation dialogs also remove the entries
     * from the list the caller passed in.
     */
    private List<TableOrderedModel> lista;
    private LayoutInflater layoutInflater;
    private int posicao;
    private ViewGroup parent;

    public ListAdapterCarrinhoMesa(Context context, List<TableOrderedModel> objects) {
        this.context = context;
        this.lista = objects;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return lista.size();
    }

    @Override
    public Object getItem(int i) {
        return lista.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are just positions, so an entry's id changes when an earlier entry is removed.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        this.parent = parent;
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated with a null root, so the parent does not apply the layout params declared
            // on the XML root.
            convertView = layoutInflater.inflate(R.layout.cell_carrinho_product, null);
            viewHolder = new ViewHolder();
            initViews(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Refreshed on every bind because a holder outlives a single position; the removal dialogs
        // read it to know which entry to delete.
        viewHolder.position = position;
        setData(viewHolder, lista.get(position));
        return convertView;
    }

    private void initViews(final ViewHolder viewHolder, View view) {
        viewHolder.image_item = (ImageView) view.findViewById(R.id.image_item);
        viewHolder.txt_total = (TextView) view.findViewById(R.id.tv_item_produto_contador);
        viewHolder.txt_titulo = (TextView) view.findViewById(R.id.txt_titulo);
        viewHolder.btn_adicionais = (ImageButton) view.findViewById(R.id.btn_adicionais);


        viewHolder.btn_menos = (ImageButton) view.findViewById(R.id.btn_menos);
        viewHolder.btn_mais = (ImageButton) view.findViewById(R.id.btn_mais);
        viewHolder.txt_preco = (TextView) view.findViewById(R.id.txt_preco);

        viewHolder.tv_adicionais_nomes = (TextView) view.findViewById(R.id.txt_adicionais_name);
    }

    private void setData(final ViewHolder viewHolder, final TableOrderedModel model) {

        // A non-null getPizzaModel_() selects the pizza form of the row, whose quantity and prices
        // live on the pizza model rather than on the TableOrderedModel itself.
        if (model.getPizzaModel_() != null) {
            viewHolder.txt_total.setText(model.getPizzaModel_().getQuantity() + "");
            viewHolder.txt_titulo.setText("PIZZA: " + model.getPizzaModel_().getRecheio());
            // The line total is getRecheioPrice plus getBordaPrice plus getMassaPrice, times
            // quantity; for example 30 + 5 + 0 with quantity 2 gives 35 × 2 = 70 before currency
            // formatting.
            viewHolder.txt_preco.setText(HelpfullTools.getFormatedStringToCurrencyStandard(((model.getPizzaModel_().getRecheioPrice() + model.getPizzaModel_().getBordaPrice() + model.getPizzaModel_().getMassaPrice()) * model.getPizzaModel_().getQuantity())));

            viewHolder.btn_menos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The count is parsed from the displayed text, which setData and earlier
                    // clicks always fill with an integer; the text, not the model, is the value
                    // stepped here.
                    int quantidade = Integer.valueOf(viewHolder.txt_total.getText().toString());
                    // Above 1 the count drops by one; at 1 the entry is offered for removal
                    // instead, so the count never goes below 1.
                    if (quantidade > 1) {
                        viewHolder.txt_total.setText(String.valueOf(--quantidade));
                        viewHolder.txt_preco.setText(HelpfullTools.getFormatedStringToCurrencyStandard(((model.getPizzaModel_().getRecheioPrice() + model.getPizzaModel_().getBordaPrice() + model.getPizzaModel_().getMassaPrice()) * quantidade)));
                        model.getPizzaModel_().setQuantity(quantidade);
                        SocialPlaceApp.getGlobalContext().saveDelivery();
                    } else {
                        MaterialDialog.Builder alert = new MaterialDialog.Builder(context)
                                .content("Deseja remover este produto do seu carrinho?")
                                .positiveText("Sim").negativeText("Não")
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        super.onPositive(dialog);
                                        // Removes by the holder's last bound position; if the list
                                        // becomes empty, the stored delivery is cleared before the
                                        // list is notified and saved.
                                        lista.remove(viewHolder.position);
                                        if (lista.size() == 0) {
                                            SocialPlaceApp.getGlobalContext().cleanDelivery();
                                        }
                                        // Rebinds the visible rows so the positions stored in the
                                        // holders match the shortened list.
                                        notifyDataSetChanged();
                                        SocialPlaceApp.getGlobalContext().saveDelivery();
                                    }

                                });
                        alert.show();
                    }
                }
            });

            viewHolder.btn_mais.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int quantidade = Integer.valueOf(viewHolder.txt_total.getText().toString());
                    // No upper bound is checked; each press adds one and recomputes the total with
                    // the same price sum.
                    viewHolder.txt_total.setText(String.valueOf(++quantidade));
                    viewHolder.txt_preco.setText(HelpfullTools.getFormatedStringToCurrencyStandard(((model.getPizzaModel_().getRecheioPrice() + model.getPizzaModel_().getBordaPrice() + model.getPizzaModel_().getMassaPrice()) * quantidade)));
                    model.getPizzaModel_().setQuantity(quantidade);
                    SocialPlaceApp.getGlobalContext().saveDelivery();
                }
            });


            // Pizza rows have no additionals button; the name line is reused as three lines
            // holding the getMassa, getBorda and getTamanho values.
            viewHolder.btn_adicionais.setVisibility(View.GONE);
            viewHolder.tv_adicionais_nomes.setSingleLine(false);
            viewHolder.tv_adicionais_nomes.setVisibility(View.VISIBLE);
            StringBuilder sb = new StringBuilder();
            sb.append("Massa: " + model.getPizzaModel_().getMassa());
            sb.append("\n");
            sb.append("Borda: " + model.getPizzaModel_().getBorda());
            sb.append("\n");
            sb.append("Tamanho: " + model.getPizzaModel_().getTamanho());
            viewHolder.tv_adicionais_nomes.setText(sb.toString());

            // Cancels any Glide load still pending for this recycled ImageView, so it cannot
            // overwrite the fixed pizza drawable when it finishes.
            Glide.with(context).clear(viewHolder.image_item);
            viewHolder.image_item.setImageResource(R.drawable._pizza);

        } else {

            viewHolder.txt_total.setText(model.getQuantity() + "");
            viewHolder.txt_titulo.setText(model.getName());
            // The product total is unit price times quantity, e.g. 12.50 × 3 = 37.50 before
            // formatting.
            viewHolder.txt_preco.setText(HelpfullTools.getFormatedStringToCurrencyStandard(model.getPrice() * model.getQuantity()));

            // A photo value containing http is loaded as a full URL; anything else is treated as a
            // server-relative path and prefixed with the server base URL.
            if (model.getPhoto() != null && !TextUtils.isEmpty(model.getPhoto())) {

                String photo = null;

                if (model.getPhoto().contains("http")) {
                    photo = model.getPhoto();
                } else {
                    photo = "https://api.appserver.example:443/" + model.getPhoto();
                }

                // The category drawable shows while the image loads, and dontAnimate turns off
                // Glide's transition when the image arrives.
                RequestOptions options = new RequestOptions()
                        .placeholder(ContextCompat.getDrawable(context, R.drawable.cat_outros))
                        .dontAnimate();

                Glide.with(context)
                        .load(photo)
                        .apply(options)
                        .into(viewHolder.image_item);

            } else {
                // Clearing first stops a pending load from a previous entry on this recycled view
                // from replacing the fallback drawable.
                Glide.with(context).clear(viewHolder.image_item);
                viewHolder.image_item.setImageResource(R.drawable.cat_outros);
            }

            viewHolder.btn_menos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int quantidade = Integer.valueOf(viewHolder.txt_total.getText().toString());
                    if (quantidade > 1) {
                        viewHolder.txt_total.setText(String.valueOf(--quantidade));
                        viewHolder.txt_preco.setText(HelpfullTools.getFormatedStringToCurrencyStandard(model.getPrice() * quantidade));
                        model.setQuantity(quantidade);
                        // Product rows persist through savePedidoMesa, while pizza rows use
                        // saveDelivery.
                        SocialPlaceApp.getGlobalContext().savePedidoMesa();
                    } else {
                        MaterialDialog.Builder alert = new MaterialDialog.Builder(context)
                                .content("Deseja remover este produto do seu carrinho?")
                                .positiveText("Sim").negativeText("Não")
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        super.onPositive(dialog);
                                        lista.remove(viewHolder.position);
                                        if (lista.size() == 0) {
                                            // Same removal flow as the pizza rows, including
                                            // cleanDelivery when the list empties, but saved with
                                            // savePedidoMesa.
                                            SocialPlaceApp.getGlobalContext().cleanDelivery();
                                        }
                                        notifyDataSetChanged();
                                        SocialPlaceApp.getGlobalContext().savePedidoMesa();
                                    }

                                });
                        alert.show();
                    }
                }
            });


            viewHolder.btn_mais.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int quantidade = Integer.valueOf(viewHolder.txt_total.getText().toString());
                    viewHolder.txt_total.setText(String.valueOf(++quantidade));

                    viewHolder.txt_preco.setText(HelpfullTools.getFormatedStringToCurrencyStandard((model.getPrice() * quantidade)));
                    model.setQuantity(quantidade);
                    SocialPlaceApp.getGlobalContext().savePedidoMesa();

                }
            });

            // The additionals button and name line appear only when the product has at least one
            // additional; a null or empty list hides both.
            if (model.getAdditionals() != null && model.getAdditionals().size() > 0) {
                setAdicionaisNames(viewHolder, model);
                viewHolder.btn_adicionais.setVisibility(View.VISIBLE);
                viewHolder.btn_adicionais.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        List<AdditionalModel> adicionais = model.getAdditionals();

                        // The dialog works on the model's own additionals list, so each toggle
                        // changes the cart entry directly.
                        RecyclerAdapterAdicionais adapter = new RecyclerAdapterAdicionais(adicionais);

                        adapter.setCallback(new RecyclerAdapterAdicionais.Callback() {
                            @Override
                            public void onItemClicked(int position, AdditionalModel object) {
                                // Each click flips the item's check flag, saves, and rebuilds the
                                // name line on the holder that opened the dialog.
                                if (!model.getAdditionals().get(position).isCheck()) {
                                    model.getAdditionals().get(position).setCheck(true);
                                } else {
                                    model.getAdditionals().get(position).setCheck(false);
                                }
                                SocialPlaceApp.getGlobalContext().savePedidoMesa();
                                setAdicionaisNames(viewHolder, model);
                            }
                        });

                        // Only an OK button is set; every toggle has already been saved by the
                        // time it is pressed.
                        new MaterialDialog.Builder(context)
                                .title("Adicionais")
                                .titleColorRes(R.color.blue_default)
                                .titleGravity(GravityEnum.CENTER)
                                .adapter(adapter, null)
                                .positiveText("OK")
                                .show();
                    }
                });
            } else {
                viewHolder.btn_adicionais.setVisibility(View.GONE);
                viewHolder.tv_adicionais_nomes.setVisibility(View.GONE);
            }

        }

    }

    private void setAdicionaisNames(ViewHolder viewHolder, TableOrderedModel model) {
        // Joins the names of checked additionals with ", " and shows them, or hides the line when
        // none are checked; for example, checked names A and B build "A, B, ", and the trailing
        // separator is cut to give "A, B".
        int count = 0;
        String nameAll = new String();
        for (AdditionalModel additionalModel : model.getAdditionals()) {
            if (additionalModel.isCheck()) {
                nameAll = nameAll + additionalModel.getProductname() + ", ";
                ++count;
            }
        }

        if (count > 0) {
            if (nameAll.endsWith(", ")) {
                nameAll = nameAll.substring(0, nameAll.length() - 2);
            }
            viewHolder.tv_adicionais_nomes.setText(nameAll);
            viewHolder.tv_adicionais_nomes.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_adicionais_nomes.setVisibility(View.GONE);
        }
    }

    /**
     * Caches one row's views plus the position it was last bound to, and is stored as the row's
     * tag.
     */
    private class ViewHolder {
        private ImageView image_item;

        private int position;
        private TextView txt_total;
        private TextView txt_titulo;

        private ImageButton btn_menos;
        private ImageButton btn_mais;
        private TextView txt_preco;
        private ImageButton btn_adicionais;
        private TextView tv_adicionais_nomes;
    }

}
