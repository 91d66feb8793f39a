/*
 * Shows a mostly static how-it-works screen with a custom action bar titled "Como funciona". The
 * back icon in that bar and the hardware back key, when the view receives it, both call the
 * activity's onBackPressed.
 */
package br.com.vallavel.socialplace.fragment.configuration;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.fragment.FragmentBase;

public class FragmentMeuPerfilComoFunciona extends FragmentBase {

    public FragmentMeuPerfilComoFunciona() {
    }

    public static FragmentMeuPerfilComoFunciona newInstance() {
        FragmentMeuPerfilComoFunciona fragment = new FragmentMeuPerfilComoFunciona();
        return fragment;
    }

    /**
     * reloadActionBar must run before setCustomView. The lookups below depend on
     * actionbar_back_icon_text containing tv_text, ib_voltar and iv_actionbar_icon.
     */
    @Override
    public void setUpActionBar() {

        reloadActionBar();

        actionBar.setCustomView(R.layout.actionbar_back_icon_text);

        ((TextView)actionBar.getCustomView().findViewById(R.id.tv_text)).setText("Como funciona");

        ImageButton ibVoltar = (ImageButton)actionBar.getCustomView().findViewById(R.id.ib_voltar);
        ibVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                myGetActivity().onBackPressed();
            }
        });

        ImageView ivActionBarIcon = (ImageView)actionBar.getCustomView().findViewById(R.id.iv_actionbar_icon);
        ivActionBarIcon.setImageResource(R.drawable.ic_info_outline_black_24dp);
        // Tints the info icon gray through a color filter rather than using a separate drawable.
        ivActionBarIcon.setColorFilter(getResources().getColor(R.color.gray_default));


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_meu_perfil_como_funciona, container, false);

        // A view's key listener receives keys only while that view has focus. On back it calls
        // onBackPressed and returns false, so the event is not consumed and other handlers may
        // also see it.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if( event.getAction() == KeyEvent.ACTION_DOWN )
                {
                    switch( keyCode )
                    {
                        case KeyEvent.KEYCODE_BACK:
                            myGetActivity().onBackPressed();
                            return false;
                    }
                }

                return false;
            }
        });


        initViews(view);
        // The action bar is set up here, after inflation, rather than left to the base class.
        setUpActionBar();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Has no content yet, because the layout needs no views bound in code.
     */
    private void initViews(View view) {

    }
}
