/*
 * Shows one tutorial page. newInstance puts the page in the fragment arguments, onCreate reads it
 * back, and the inflated view uses the page's image resource as the background of its layout.
 */
package br.com.vallavel.socialplace.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.models.PaginaTutorial;

public class FragmentTutorial extends Fragment {

    private PaginaTutorial paginaTutorial;

    private LinearLayout bgImageView;

    public static FragmentTutorial newInstance(PaginaTutorial paginaTutorial) {
        FragmentTutorial fragment = new FragmentTutorial();
        Bundle bundle = new Bundle();
        // The page is kept in the arguments rather than only in a field, so it survives the system
        // recreating the fragment.
        bundle.putSerializable("paginaTutorial", paginaTutorial);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // With no arguments or no page, the exception is printed and paginaTutorial stays
            // null.
            paginaTutorial = (PaginaTutorial) getArguments().getSerializable("paginaTutorial");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial, container, false);

        initView(view);

        return view;
    }

    private void initView(View view) {

        bgImageView = (LinearLayout) view.findViewById(R.id.iv_tutorial);
        try {
            // A null page or an invalid resource id is caught here, and the layout keeps its own
            // background.
            bgImageView.setBackgroundResource(paginaTutorial.getImgResource());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
