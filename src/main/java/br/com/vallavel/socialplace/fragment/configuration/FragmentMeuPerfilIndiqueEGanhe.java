/*
 * Shows the user's referral coupon code and wires four buttons: the referral list, sharing the
 * coupon, the "how it works" screen, and spending credits. onCreateView finds the views, and
 * setData runs later in onViewCreated, so every view field is set before it is used. All data
 * comes from the stored user in the global context and is read at display time or click time.
 * Navigation goes through fragmentCallback.requestFragment.
 */
package br.com.vallavel.socialplace.fragment.configuration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.FragmentBase;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentListOfPlaces;

import com.afollestad.materialdialogs.MaterialDialog;

public class FragmentMeuPerfilIndiqueEGanhe extends FragmentBase {

	/**
	 * View fields set in initViews and read in setData; a new layout ID needs a matching lookup
	 * there.
	 */
	TextView tvCodigo;

	View btMinhasIndicacoes;
	View btnCompartilhar;
	View btnComoFunciona;
	View llAproveiteDescontos;


	// --------------------------------------------------------------------------------------------
	// Overrided methods
	// --------------------------------------------------------------------------------------------


    @Override
    public void setUpActionBar() {
        // Builds the same back-arrow action bar as the other profile screens, with its own title,
        // icon and color.
        reloadActionBar();

        actionBar.setCustomView(R.layout.actionbar_back_icon_text);
        ((TextView) actionBar.getCustomView().findViewById(R.id.tv_text)).setText(getResources().getString(R.string.indique_e_ganhe_descontos));
        ((ImageButton) actionBar.getCustomView().findViewById(R.id.ib_voltar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myGetActivity().onBackPressed();
            }
        });

        ImageView image = (ImageView) actionBar.getCustomView().findViewById(R.id.iv_actionbar_icon);
        image.setImageResource(R.drawable.ic_info_outline_black_24dp);
        image.setColorFilter(getResources().getColor(R.color.meu_perfil_saiba_mais));
    }


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_meu_perfil_indique_e_ganhe, container, false);
		setUpActionBar();
		initViews(view);
		return view;
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// setData runs here, not in onCreateView, so it only ever sees views already found by
		// initViews.
		setData();
	}


	// --------------------------------------------------------------------------------------------
	// Auxiliary methods
	// --------------------------------------------------------------------------------------------


	private void setData() {
		// Both user_credit and its coupon must be non-null. Otherwise the text from the layout
		// stays.
		if (SocialPlaceApp.getGlobalContext().getUser_2().getUser_credit() != null
				&& SocialPlaceApp.getGlobalContext().getUser_2().getUser_credit().getCupom() != null) {
			tvCodigo.setText(SocialPlaceApp.getGlobalContext().getUser_2().getUser_credit().getCupom());
		}
		btMinhasIndicacoes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragmentCallback.requestFragment(new FragmentMeuPerfilMinhasIndicacoes(), null);
			}
		});
		btnCompartilhar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String share = SocialPlaceApp.getGlobalContext().getUser_2().getShare_cupom();
				// The share text is read at click time; null or empty sends nothing and shows no
				// message.
				if (share != null && !share.isEmpty()) {
					SocialPlaceApp.getGlobalContext().shareTextUrl(myGetActivity(), "SocialPlace", share);
				}
			}
		});
		btnComoFunciona.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragmentCallback.requestFragment(FragmentMeuPerfilComoFunciona.newInstance(), null);
			}
		});
		llAproveiteDescontos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Places are listed only when there is at least one credit. A null user_credit,
				// null credits or an empty list shows the no-balance dialog.
				if (SocialPlaceApp.getGlobalContext().getUser_2().getUser_credit() != null
						&& SocialPlaceApp.getGlobalContext().getUser_2().getUser_credit().getCredits() != null
						&& !SocialPlaceApp.getGlobalContext().getUser_2().getUser_credit().getCredits().isEmpty()) {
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


	private void initViews(View view) {
		tvCodigo = (TextView) view.findViewById(R.id.tv_meu_perfil_indique_e_ganhe_codigo);
		btMinhasIndicacoes = view.findViewById(R.id.btn_minhas_indicacoes);
		btnCompartilhar = view.findViewById(R.id.btn_compartilhar);
		btnComoFunciona = view.findViewById(R.id.ll_meu_perfil_indique_e_ganhe_como_funciona);
		llAproveiteDescontos = view.findViewById(R.id.ll_aproveite_seus_descontos);
	}

}
