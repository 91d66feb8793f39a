/*
 * Builds the profile menu screen: on each resume it wires the menu entries, fills the header from
 * the user held by the global app object, then asks the server for fresh user data and fills the
 * header again when it arrives. Most entries hand a new fragment to fragmentCallback, while
 * addresses and contact open other activities or apps. isDefaultApp decides whether the referral
 * entries are shown and where the support email and WhatsApp link come from. Logout calls the
 * server first, but it clears the local session and returns to the place list whether that call
 * succeeds or fails.
 */
package br.com.vallavel.socialplace.fragment.configuration;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.ActivityMeusEnderecos;
import br.com.vallavel.socialplace.app.HelpfullTools;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.FragmentBase;
import br.com.vallavel.socialplace.fragment.chat.FragmentMeusChats;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentListOfPlaces;
import br.com.vallavel.socialplace.fragment.notification.FragmentNotification;
import br.com.vallavel.socialplace.models.user.CreditosPromocaoIG;
import br.com.vallavel.socialplace.models.user.PreLogin;
import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.services.api.UserService;
import br.com.vallavel.socialplace.services.api.WebServiceInterface;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.JsonObject;

import jp.wasabeef.blurry.Blurry;

/**
 * Relies on FragmentBase for fragmentCallback, myGetActivity, showActionBar and
 * showProgressDialog, none of which are declared in this class.
 */
public class FragmentMeuPerfil extends FragmentBase {

    private TextView tvSpVersionName;
    private TextView tvNomeUsuario;
    private View btMeuPerfil;
    private View btMeusPedidos;
    private View btEnderecos;
    private View btIndiqueEGanhe;
    private View btFaleConosco;
    private View btSair;
    private ImageView ivFotoUsuario;
    private CoordinatorLayout fragment_place_cardapio_coordinator_layout;
    private View ibVoltar;
    private View btUsarCupons;
    public View btMinhasIndicacoes;
    private View btComoFunciona;
    private TextView tvSaldo;
    private TextView tvMensagemSaldo;
    private View llCabecalho;
    private ImageView ivFotoCapa;
    private View btChat;
    private View btNotificacoes;
    private View containerIndiqueEGanheInfo;

    public FragmentMeuPerfil() {
    }

    /**
     * The factory switches the action bar off. A screen made with the bare constructor keeps
     * whatever showActionBar default the base class holds.
     */
    public static FragmentMeuPerfil newInstance() {
        FragmentMeuPerfil fragmentMeuPerfil = new FragmentMeuPerfil();
        fragmentMeuPerfil.showActionBar = false;
        return fragmentMeuPerfil;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        // The view is inflated with attachToRoot false because the framework attaches the returned
        // view itself. Listeners and data are not set here but in onResume, so they are refreshed
        // each time the screen comes back.
        View view = inflater.inflate(R.layout.fragment_meu_perfil, container, false);
        initViews(view);
        return  view;
    }

    /**
     * Left empty because newInstance hides the action bar. Navigation back goes through the
     * in-layout ibVoltar button instead.
     */
    @Override
    public void setUpActionBar() {
    }

    /**
     * Caches every view in a field. It must run before setData and initListeners, which
     * dereference these fields without null checks.
     */
    private void initViews(View view) {
        this.tvSpVersionName = (TextView) view.findViewById(R.id.txt_sp_version_name);
        this.tvNomeUsuario = (TextView) view.findViewById(R.id.tv_meu_perfil_nome_usuario);
        this.ivFotoUsuario = (ImageView) view.findViewById(R.id.iv_meu_perfil_foto);
        this.ivFotoCapa = (ImageView) view.findViewById(R.id.iv_meu_perfil_foto_capa);
        this.btMeuPerfil = view.findViewById(R.id.ll_meu_perfil_meu_perfil);
        this.btEnderecos  = view.findViewById(R.id.ll_meu_perfil_enderecos);
        this.btIndiqueEGanhe = view.findViewById(R.id.ll_meu_perfil_indique_e_ganhe);
        this.btFaleConosco  = view.findViewById(R.id.bt_fragment_configurations_fale_conosco);
        this.btSair = view.findViewById(R.id.bt_fragment_configurations_sair);
        this.btUsarCupons = view.findViewById(R.id.ll_meu_perfil_usar_cupons);
        this.btMinhasIndicacoes = view.findViewById(R.id.ll_meu_perfil_minhas_indicacoes);
        this.btComoFunciona = view.findViewById(R.id.ll_meu_perfil_como_funciona);
        this.btMeusPedidos = view.findViewById(R.id.ll_meu_perfil_meus_pedidos);
        this.btChat = view.findViewById(R.id.ll_meu_perfil_chat);
        this.btNotificacoes = view.findViewById(R.id.ll_meu_perfil_notificacoes);
        this.tvSaldo = (TextView) view.findViewById(R.id.tv_meu_perfil_saldo);
        this.tvMensagemSaldo = (TextView) view.findViewById(R.id.tv_meu_perfil_quantidade_cupons_codigo_msg);
        this.llCabecalho = view.findViewById(R.id.ll_meu_perfil_cabecalho);
        this.ibVoltar = view.findViewById(R.id.ib_voltar);
        this.containerIndiqueEGanheInfo = view.findViewById(R.id.container_indique_e_ganhe_info);

        // Outside the default app the referral entries are removed with GONE. The info container
        // uses INVISIBLE instead, so it still holds its space in the layout. Click listeners are
        // still attached later, but hidden views cannot be tapped.
        if(!SocialPlaceApp.getGlobalContext().isDefaultApp()) {
            btIndiqueEGanhe.setVisibility(View.GONE);
            btComoFunciona.setVisibility(View.GONE);
            btMinhasIndicacoes.setVisibility(View.GONE);
            containerIndiqueEGanheInfo.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fetches the user from the server. On success the user is stored in the global context first,
     * because setData reads only getUser_2 and would otherwise redraw the old values. Errors are
     * ignored, so the screen keeps what the earlier setData call showed.
     */
    private void reloadCredit() {

        UserService.atualizaUserInfo(myGetActivity(), new UserService.OnGetUser() {

            @Override
            public void onSucess(final User user) {
                SocialPlaceApp.getGlobalContext().updateUser(user);
                setData();

            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    /**
     * Every value comes from the global user. Images and credit are skipped when the fragment is
     * detached (getActivity null), for example when the server reply from reloadCredit arrives
     * after the user has left the screen.
     */
    private void setData() {

        tvSpVersionName.setText("v. 7.85");

        tvNomeUsuario.setText(SocialPlaceApp.getGlobalContext().getUser_2().getUsername());

        if(getActivity() != null) {

            if (!TextUtils.isEmpty(SocialPlaceApp.getGlobalContext().getUser_2().getPhoto())) {

                try {
                    // A photo value containing "http" is used as is. Any other value is treated as
                    // a relative path and prefixed with the API host, so "users/1.jpg" becomes the
                    // host followed by "users/1.jpg".
                    String url = SocialPlaceApp.getGlobalContext().getUser_2().getPhoto().contains("http") ? SocialPlaceApp.getGlobalContext().getUser_2().getPhoto() :"https://api.appserver.example:443/"+SocialPlaceApp.getGlobalContext().getUser_2().getPhoto();

                    // Shows the no-photo drawable while loading, crops the result to a circle, and
                    // marks the request as low priority so it does not compete with more important
                    // loads.
                    RequestOptions myOptions = new RequestOptions()
                            .placeholder(ContextCompat.getDrawable(myGetActivity(), R.drawable.semfoto))
                            .priority(Priority.LOW)
                            .transform(new CircleCrop());

                    // Glide is given the application context, so the request follows the
                    // application lifecycle rather than this fragment's.
                    Glide.with(SocialPlaceApp.getGlobalContext())
                            .load(url)
                            .apply(myOptions)
                            .into(ivFotoUsuario);
                } catch (Exception ex) {}

            } else {

                this.ivFotoUsuario.setImageResource(R.drawable.semfoto);
            }

            // The cover is chosen in order: the cover image if it is non-empty, otherwise the
            // profile photo blurred, otherwise a plain blue background.
            if(SocialPlaceApp.getGlobalContext().getUser_2().getCover() != null && !SocialPlaceApp.getGlobalContext().getUser_2().getCover().isEmpty()) {

                try {
                    String url = SocialPlaceApp.getGlobalContext().getUser_2().getCover();
                    Glide.with(SocialPlaceApp.getGlobalContext()).asBitmap()
                            .load(url)
                            .into(new SimpleTarget<Bitmap>() {

                                @Override
                                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {

                                    // The bitmap arrives asynchronously, so the fragment may have
                                    // been detached in the meantime. The check is repeated before
                                    // the activity is used for Blurry and for resources.
                                    if(getActivity() != null) {

                                        // Blurs with radius 2 and lays the translucent blue color
                                        // over the result before drawing it into the cover view.
                                        Blurry.with(getActivity())
                                                .radius(2)
                                                .color(getActivity().getResources().getColor(R.color.blue_default_transparent))
                                                .from(bitmap)
                                                .into(ivFotoCapa);

                                    }

                                }
                            });
                } catch (Exception ex) {}

            } else if(!TextUtils.isEmpty(SocialPlaceApp.getGlobalContext().getUser_2().getPhoto())) {

                try {
                    // Uses the same absolute-or-relative URL rule as the profile photo above.
                    String url = SocialPlaceApp.getGlobalContext().getUser_2().getPhoto().contains("http") ? SocialPlaceApp.getGlobalContext().getUser_2().getPhoto() :"https://api.appserver.example:443/"+SocialPlaceApp.getGlobalContext().getUser_2().getPhoto();
                    Glide.with(SocialPlaceApp.getGlobalContext()).asBitmap()
                            .load(url)
                            .into(new SimpleTarget<Bitmap>() {

                                @Override
                                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {

                                    if(getActivity() != null) {

                                        Blurry.with(getActivity())
                                                .radius(2)
                                                .color(getActivity().getResources().getColor(R.color.blue_default_transparent))
                                                .from(bitmap)
                                                .into(ivFotoCapa);

                                    }

                                }
                            });
                } catch (Exception ex) {}

            } else {

                ivFotoCapa.setBackgroundColor(getActivity().getResources().getColor(R.color.blue_default));
            }

            // Balance and message are set only when the credit object exists. Otherwise both texts
            // keep their layout defaults or the values from an earlier call.
            CreditosPromocaoIG creditosPromocaoIG = SocialPlaceApp.getGlobalContext().getUser_2().getUser_credit();
            if(creditosPromocaoIG != null) {
                tvSaldo.setText(HelpfullTools.getFormatedStringToCurrencyStandard(creditosPromocaoIG.getTotal_cash()));
                // A null coupon is passed to the format string as "". The formatted resource is
                // then parsed as HTML, so any markup in it renders as styling.
                tvMensagemSaldo.setText(Html.fromHtml(getActivity().getResources().getString(R.string.indique_e_ganhe_voce_possui_e_codigo_info_cashback, creditosPromocaoIG.getCupom() == null ? "" : creditosPromocaoIG.getCupom())));
            }
        }
    }

    /**
     * Called from every onResume. setOnClickListener replaces the previous listener, so repeated
     * calls do not stack handlers.
     */
    private void initListeners() {

        this.btMeuPerfil.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                fragmentCallback.requestFragment(new FragmentMeuPerfilDetalhes(), null);
            }
        });

        this.btEnderecos.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent i = new Intent(myGetActivity(), ActivityMeusEnderecos.class);
                i.putExtra("request_from", 2);
                startActivity(i);
            }
        });

        this.btIndiqueEGanhe.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The share link comes from the current user. A tap does nothing when the link is
                // null or empty.
                String urlPreLogin = SocialPlaceApp.getGlobalContext().getUser_2().getShare_cupom();
                if(urlPreLogin != null && !urlPreLogin.isEmpty()) {

                    String textoCompartilhar = "SocialPlace";
                    SocialPlaceApp.getGlobalContext().shareTextUrl(myGetActivity(), textoCompartilhar, urlPreLogin);
                }
            }
        });

        this.btFaleConosco.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // autoDismiss(false) means each button callback must dismiss the dialog itself.
                // canceledOnTouchOutside(false) makes the user pick one of the three buttons.
                new MaterialDialog.Builder(getActivity())
                        .title("Como você deseja entrar em contato?")
                        .positiveText("Whatsapp")
                        .neutralText("Cancelar")
                        .negativeText("E-mail")
                        .autoDismiss(false)
                        .canceledOnTouchOutside(false)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                dialog.dismiss();

                                // getWhatsappUrl can return "". The resulting ACTION_VIEW intent
                                // may match no activity, so ActivityNotFoundException is caught.
                                String url = getWhatsappUrl();
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                try {
                                    startActivity(i);
                                } catch (ActivityNotFoundException ex) {
                                    Toast.makeText(myGetActivity(), "Não foi possível abrir o contato.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }).onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        dialog.dismiss();

                        // ACTION_SENDTO with a mailto URI limits the chooser to email apps. The
                        // subject carries the username so support can tell who wrote, and the body
                        // starts empty.
                        Intent i = new Intent(Intent.ACTION_SENDTO);
                        i.setType("text/plain");
                        i.setData(Uri.parse("mailto:" + getSupportEmail()));
                        i.putExtra(Intent.EXTRA_SUBJECT, "Mensagem Android - " + SocialPlaceApp.getGlobalContext().getUser_2().getUsername());
                        i.putExtra(Intent.EXTRA_TEXT, "");
                        try {
                            startActivity(Intent.createChooser(i, "Enviar email"));
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(myGetActivity(), "Por favor, instale um cliente de email.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }).show();
            }
        });

        this.btSair.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                clickSair();
            }
        });

        this.btUsarCupons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The decision uses the credits list, not the displayed total. A non-empty list
                // opens the place list where the credits can be spent. A null credit object, a
                // null list or an empty list shows the no-balance dialog instead.
                if(SocialPlaceApp.getGlobalContext().getUser_2().getUser_credit() != null && SocialPlaceApp.getGlobalContext().getUser_2().getUser_credit().getCredits() != null && !SocialPlaceApp.getGlobalContext().getUser_2().getUser_credit().getCredits().isEmpty()) {
                    fragmentCallback.requestFragment(FragmentListOfPlaces.newInstance(), null);
                } else {
                    new MaterialDialog.Builder(myGetActivity())
                            .title(getActivity().getResources().getString(R.string.indique_e_ganhe_sem_saldo_titulo))
                            .content(getActivity().getResources().getString(R.string.indique_e_ganhe_sem_saldo_msg))
                            .positiveText("OK")
                            .autoDismiss(true)
                            .show();

                }

            }
        });
        this.btMinhasIndicacoes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                fragmentCallback.requestFragment(new FragmentMeuPerfilMinhasIndicacoes(), null);
            }
        });

        this.btComoFunciona.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                fragmentCallback.requestFragment(new FragmentMeuPerfilIndiqueEGanhe(), null);
            }
        });

        // The header opens the referrals screen only in the default app, matching initViews, which
        // hides the referral entries in any other app.
        if (SocialPlaceApp.getGlobalContext().isDefaultApp()) {

            this.llCabecalho.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    fragmentCallback.requestFragment(new FragmentMeuPerfilMinhasIndicacoes(), null);
                }
            });
        }

        this.btChat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                fragmentCallback.requestFragment(new FragmentMeusChats(), null);
            }
        });

        this.btNotificacoes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                fragmentCallback.requestFragment(FragmentNotification.newInstance(), null);
            }
        });

        this.btMeusPedidos.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                fragmentCallback.requestFragment(FragmentMeusDeliverys.newInstance(), null);
            }
        });

        // The back button asks the host through fragmentCallback to remove this screen.
        this.ibVoltar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                fragmentCallback.requestSuicide();
            }
        });
    }

    /**
     * Returns the restaurant's support email only outside the default app, and only when the
     * pre-login data, its restaurant data and the email are all present. Any other case, including
     * the default app, falls back to the R.string.emailcontato resource.
     */
    private String getSupportEmail() {

        PreLogin preLogin = SocialPlaceApp.getGlobalContext().getPreLogin();

        if (!SocialPlaceApp.getGlobalContext().isDefaultApp() && preLogin != null && preLogin.getRestaurant_data() != null && !TextUtils.isEmpty(preLogin.getRestaurant_data().getSupport_email())) {

            return preLogin.getRestaurant_data().getSupport_email();

        } else {

            return getActivity().getResources().getString(R.string.emailcontato);
        }

    }

    /**
     * Sources are tried in order: the pre-login support link (outside the default app only), then
     * the user's support link, then "". The caller must cope with the empty result.
     */
    private String getWhatsappUrl() {

        PreLogin preLogin = SocialPlaceApp.getGlobalContext().getPreLogin();

        if (!SocialPlaceApp.getGlobalContext().isDefaultApp() && preLogin != null && !TextUtils.isEmpty(preLogin.getSupport_link())) {

            return preLogin.getSupport_link();

        } else if (!TextUtils.isEmpty(SocialPlaceApp.getGlobalContext().getUser_2().getSupport_link())) {

            return SocialPlaceApp.getGlobalContext().getUser_2().getSupport_link();

        } else {

            return "";

        }

    }

    /**
     * Listeners are wired first. setData then shows the cached user at once, and reloadCredit
     * redraws through setData when fresh data arrives.
     */
    @Override
    public void onResume() {
        super.onResume();
        initListeners();
        setData();
        reloadCredit();
    }

    /**
     * Asks for confirmation, then shows a progress dialog while the server logout runs. Both
     * outcomes hide the progress, clear the session and open the place list.
     */
    private void clickSair() {

        new MaterialDialog.Builder(myGetActivity())
                .backgroundColor(getResources().getColor(R.color.white))
                .content("Deseja sair do aplicativo?")
                .positiveText("Sim")
                .negativeText("Não")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);

                        showProgressDialog(true, "Efetuando logout...");
                        WebServiceInterface.deleteLogout(myGetActivity(), new WebServiceInterface.OnDeleteLogout() {

                            @Override
                            public void onError(String msgError) {

                                showProgressDialog(false, null);
                                // The local logout runs even when the server call fails, so the
                                // user is never left signed in just because the request could not
                                // complete.
                                SocialPlaceApp.getGlobalContext().doLogout();
                                fragmentCallback.requestFragment(FragmentListOfPlaces.newInstance(), null);
                            }

                            @Override
                            public void onSuccess(JsonObject res) {

                                showProgressDialog(false, null);
                                SocialPlaceApp.getGlobalContext().doLogout();
                                fragmentCallback.requestFragment(FragmentListOfPlaces.newInstance(), null);
                            }
                        });

                    }
                })
                .show();
    }
}
