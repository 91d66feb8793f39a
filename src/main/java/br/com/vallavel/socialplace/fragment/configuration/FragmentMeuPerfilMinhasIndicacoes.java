/*
 * Shows the signed-in user's referral credits: their name, total cash balance, coupon message,
 * profile photo and a list of credit entries, all read from the user held by SocialPlaceApp's
 * global context. onCreateView inflates the layout and binds the views. onViewCreated then either
 * renders at once through setData, or first fetches the user through UserService, stores it
 * globally and renders afterwards. setData chooses between the list and the empty-state text and
 * wires two buttons: one shares the user's share-coupon text, the other opens a place list only
 * when credits exist.
 */
package br.com.vallavel.socialplace.fragment.configuration;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.adapter.listadapter.RecyclerAdapterMinhasIndicacoes;
import br.com.vallavel.socialplace.app.HelpfullTools;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.FragmentBase;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentListOfPlaces;
import br.com.vallavel.socialplace.models.user.CreditoIG;
import br.com.vallavel.socialplace.models.user.CreditosPromocaoIG;
import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.services.api.UserService;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class FragmentMeuPerfilMinhasIndicacoes extends FragmentBase{

    /**
     * View references are bound in initViews and stay null until onCreateView has run, so setData
     * depends on that call order.
     */
    ImageView ivPerfilFoto;
    TextView tvName, tvValor, tvMsg, tvNenhumaIndicacao;
    View btnIndiqueMais, btnAproveiteDescontos;
    RecyclerView rvMinhasIndicacoes;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_meu_perfil_minhas_indicacoes, container, false);

        setUpActionBar();

        initViews(v);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Rendering needs both the user and its credit object. If either is missing, a fresh user
        // is fetched first; otherwise the cached data is shown with no network call.
        if(SocialPlaceApp.getGlobalContext().getUser_2() == null || SocialPlaceApp.getGlobalContext().getUser_2().getUser_credit() == null) {
            updateUser();
        } else {
            setData();
        }
    }

    /**
     * Shows a blocking progress dialog, then asks UserService for the current user info. On
     * success the returned user replaces the global one; on error the dialog is closed and the
     * service message is shown.
     */
    public void updateUser() {
        showProgressDialog(true, "Carregando...");

        UserService.atualizaUserInfo(getActivity(), new UserService.OnGetUser() {
            @Override
            public void onSucess(User user) {
                if (user != null) {
                    showProgressDialog(false, null);

                    // Must come before setData, which reads only from the global context and not
                    // from this callback's argument.
                    SocialPlaceApp.getGlobalContext().updateUser(user);

                    setData();
                }
            }

            @Override
            public void onError(String msg) {
                showProgressDialog(false, null);

                showDialogErro(msg);
            }
        });
    }

    private void initViews(View v) {

        tvName = (TextView) v.findViewById(R.id.tv_minhas_indicacoes_nome);
        tvValor = (TextView) v.findViewById(R.id.tv_minhas_indicacoes_valor);
        tvMsg = (TextView) v.findViewById(R.id.tv_minhas_indicacoes_msg);
        ivPerfilFoto = (ImageView) v.findViewById(R.id.iv_meu_perfil_foto);
        rvMinhasIndicacoes = (RecyclerView) v.findViewById(R.id.rv_minhas_indicacoes);
        tvNenhumaIndicacao = (TextView) v.findViewById(R.id.tv_minhas_indicacoes_nenhuma_indicacao);
        btnIndiqueMais = v.findViewById(R.id.btn_indique_mais);
        btnAproveiteDescontos = v.findViewById(R.id.ll_aproveite_seus_descontos_minhas_indicacoes);
    }

    /**
     * Fills the header, photo and list from the global user. It can run more than once, and each
     * run rebinds the adapter and the listeners.
     */
    private void setData() {

        tvName.setText(SocialPlaceApp.getGlobalContext().getUser_2().getUsername());

        CreditosPromocaoIG creditObject = SocialPlaceApp.getGlobalContext().getUser_2().getUser_credit();

        // Without a credit object the balance shows as zero in currency format, and the coupon
        // argument of the message is an empty string.
        if(creditObject != null) {
            tvValor.setText(HelpfullTools.getFormatedStringToCurrencyStandard(creditObject.getTotal_cash()));
            // The resource string takes the coupon as its format argument and is parsed as HTML. A
            // null coupon becomes an empty string, so the word null never appears in the text.
            tvMsg.setText(Html.fromHtml(getResources().getString(R.string.indique_e_ganhe_voce_possui_e_codigo_info_cashback, creditObject.getCupom()!=null ? creditObject.getCupom() : "")));

        } else {
            tvValor.setText(HelpfullTools.getFormatedStringToCurrencyStandard(0d));
            tvMsg.setText(Html.fromHtml(getResources().getString(R.string.indique_e_ganhe_voce_possui_e_codigo_info_cashback, "")));
        }

        // For example, a stored value of users/1.jpg gets the host prefix below, while a null
        // value or one containing http is handed to Glide unchanged.
        String fotoUrl = "";

        // Relative photo paths are resolved against the API host
        if (SocialPlaceApp.getGlobalContext().getUser_2().getPhoto() == null || SocialPlaceApp.getGlobalContext().getUser_2().getPhoto().contains("http"))
            fotoUrl = SocialPlaceApp.getGlobalContext().getUser_2().getPhoto();
        else
            fotoUrl = "https://api.photo-host.example:443/" + SocialPlaceApp.getGlobalContext().getUser_2().getPhoto();

        // The placeholder drawable shows while the image loads, and CircleCrop renders the photo
        // as a circle.
        RequestOptions options = new RequestOptions()
                .placeholder(ContextCompat.getDrawable(myGetActivity(), R.drawable.semfoto))
                .transform(new CircleCrop());

        Glide.with(myGetActivity())
                .load(fotoUrl).apply(options)
                .into(ivPerfilFoto);

        // Only a non-empty credits list goes to the RecyclerView. A null credit object, a null
        // list or an empty list all show the empty-state text.
        CreditosPromocaoIG creditosPromocaoIG = SocialPlaceApp.getGlobalContext().getUser_2().getUser_credit();

        if(creditosPromocaoIG != null) {
            if(creditosPromocaoIG.getCredits() != null && !creditosPromocaoIG.getCredits().isEmpty()) {
                showIndicacoes(creditosPromocaoIG.getCredits());
            } else
                showNenhumaIndicacao();
        } else {
            showNenhumaIndicacao();
        }

        // The share text is read when the button is tapped, so a user updated after setData is
        // still honoured. A null or empty text makes the tap do nothing.
        btnIndiqueMais.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String msg = SocialPlaceApp.getGlobalContext().getUser_2().getShare_cupom();
                
                if(msg != null && !msg.isEmpty()) {
                    SocialPlaceApp.getGlobalContext().shareTextUrl(myGetActivity(), "SocialPlace", msg);
                }
            }
        } );

        btnAproveiteDescontos.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Repeats the non-empty credits check at click time. With credits, the place list
                // is requested through fragmentCallback; otherwise a no-balance dialog is shown.
                if(SocialPlaceApp.getGlobalContext().getUser_2().getUser_credit() != null && SocialPlaceApp.getGlobalContext().getUser_2().getUser_credit().getCredits() != null && !SocialPlaceApp.getGlobalContext().getUser_2().getUser_credit().getCredits().isEmpty()) {
                    fragmentCallback.requestFragment(FragmentListOfPlaces.newInstance(), null);
                } else {

                    new MaterialDialog.Builder(myGetActivity())
                            .title(getResources().getString(R.string.indique_e_ganhe_sem_saldo_titulo))
                            .content(getResources().getString(R.string.indique_e_ganhe_sem_saldo_msg))
                            .positiveText("OK")
                            .autoDismiss(true)
                            .show();
                }
            }
        });
    }

    /**
     * Each call builds a new adapter and a vertical LinearLayoutManager, so calling it again
     * replaces the previous list.
     */
    private void showIndicacoes(List<CreditoIG> lista) {
        tvNenhumaIndicacao.setVisibility(View.GONE);
        rvMinhasIndicacoes.setVisibility(View.VISIBLE);

        RecyclerAdapterMinhasIndicacoes adapter = new RecyclerAdapterMinhasIndicacoes(lista, myGetActivity());
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());

        rvMinhasIndicacoes.setLayoutManager(llm);
        rvMinhasIndicacoes.setAdapter(adapter);
    }

    private void showNenhumaIndicacao() {
        tvNenhumaIndicacao.setVisibility(View.VISIBLE);
        rvMinhasIndicacoes.setVisibility(View.GONE);
    }

    /**
     * Reloads the base action bar and swaps in a back-button-and-title layout. The back button
     * hands off to the activity's own back handling, and the icon is tinted with the profile
     * colour.
     */
    @Override
    public void setUpActionBar() {
        reloadActionBar();
        actionBar.setCustomView(R.layout.actionbar_back_icon_text);

        ((TextView)actionBar.getCustomView().findViewById(R.id.tv_text)).setText(getResources().getString(R.string.minhas_indicacoes));

        ((ImageButton)actionBar.getCustomView().findViewById(R.id.ib_voltar)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myGetActivity().onBackPressed();
            }
        });

        ImageView iconActionBar = (ImageView) actionBar.getCustomView().findViewById(R.id.iv_actionbar_icon);
        iconActionBar.setImageResource(R.drawable.ic_people_outline_black_24dp);
        iconActionBar.setColorFilter(getResources().getColor(R.color.meu_perfil_minha_conta));

    }
}
