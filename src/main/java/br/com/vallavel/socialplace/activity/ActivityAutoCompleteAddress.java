/*
 * Shows a screen holding a Places autocomplete fragment declared in the layout. onCreate inflates
 * the layout, initViews looks up the fragment, and setListeners attaches a selection listener to
 * it. Back presses go to voltar instead of the default handling.
 */
package br.com.vallavel.socialplace.activity;

import android.os.Bundle;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.base.ActivityBase;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;

public class ActivityAutoCompleteAddress extends ActivityBase{
    PlaceAutocompleteFragment autocompleteFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_complete_address);
        // initViews must run before setListeners, because setListeners uses the fragment that
        // initViews finds.
        initViews();
        setListeners();
    }

    private void setListeners() {
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {

            }

            @Override
            public void onError(Status status) {

            }
        });

    }

    private void voltar() {

    }

    @Override
    public void onBackPressed() {
        // super is not called here, so the default back handling, which finishes the activity,
        // does not run.
        voltar();
    }

    private void initViews() {
        // Uses the framework fragment manager, not the support one, because
        // PlaceAutocompleteFragment is a framework fragment.
        autocompleteFragment = (PlaceAutocompleteFragment)
                getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);
    }
}
