/*
 * Lets the user pick a delivery type through a view pager whose pages come from the place of the
 * global delivery user. Action bar tabs are created only after the prelogin call answers, and the
 * tabs and the pager are kept in step in both directions. Every exit returns RESULT_CANCELED with
 * the flag from EXTRA_ABRIU_DEPOIS_DO_CARRINHO echoed back. Picking an address opens
 * ActivityMeusEnderecos under request 1, saves the chosen address globally and forwards the result
 * to the pickup and booking fragments.
 */
package br.com.vallavel.socialplace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.adapter.listadapter.SectionsPagerAdapter;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.booking.FragmentBooking;
import br.com.vallavel.socialplace.fragment.booking.FragmentPickUp;
import br.com.vallavel.socialplace.models.user.PreLogin;
import br.com.vallavel.socialplace.models.user.UserAddress;
import br.com.vallavel.socialplace.services.api.UserService;
import br.com.vallavel.socialplace.services.model.PlaceModel;
import br.com.vallavel.socialplace.utils.SocialUtils;

public class ActivityBooking extends AppCompatActivity implements ActionBar.TabListener {

    /**
     * Public request code that callers can use when starting this activity for a result.
     */
    public static final int BOOKING_REQUEST_CODE = 123;
    /**
     * Copied from the intent extra in onCreate and sent back unchanged in every result.
     */
    private boolean abriuDepoisDoCarrinho = false;
    public static final String EXTRA_ABRIU_DEPOIS_DO_CARRINHO = "extra_abriu_depois_do_carrinho";
    public static final String EXTRA_PICKUP_LOCATION = "extra_pickup_location";
    public static final String EXTRA_DELIVERY_DATE = "extra_delivery_date";
    public static final String EXTRA_DELIVERY_TIME = "extra_delivery_time";
    /**
     * The adapter uses this place to decide which pages it offers.
     */
    private PlaceModel place;


    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking);
        abriuDepoisDoCarrinho = getIntent().getBooleanExtra(EXTRA_ABRIU_DEPOIS_DO_CARRINHO, false);
        // Reads the place from the delivery user held by the application object, so that user must
        // be set before this screen opens.
        place = SocialPlaceApp.getGlobalContext().getDeliveryUser().getPlaceModel();
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), place);
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        final ActionBar actionBar = getSupportActionBar();
        // Tab mode: onPageSelected below moves the tab when the page is swiped, and onTabSelected
        // moves the page when a tab is tapped.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                actionBar.setSelectedNavigationItem(position);
            }
        });

        // No tabs exist until prelogin answers with success or an error, and each tab added gets
        // this activity as its listener.
        UserService.prelogin(new UserService.OnPreLogin() {
            @Override
            public void onSucess(PreLogin user) {
                // When the restaurant has Android prime texts, the title and the first tab use its
                // custom labels; otherwise the title is a fixed string.
                if (user.getRestaurant_data().getPrime_text_android() != null) {
                    actionBar.setTitle(user.getRestaurant_data().getPrime_text_android().getAgenda_delivery_1());
                } else
                    actionBar.setTitle("Tipo de Entrega");
                for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
                    // Only position 0 is relabeled, and only if the adapter has a delivery page.
                    // For example, with three pages, tab 0 shows agenda_delivery_2 while tabs 1
                    // and 2 keep getPageTitle.
                    if (i == 0 && mSectionsPagerAdapter.hasDelivery() && user.getRestaurant_data().getPrime_text_android() != null)
                        actionBar.addTab(
                                actionBar.newTab()
                                        .setText(user.getRestaurant_data().getPrime_text_android().getAgenda_delivery_2())
                                        .setTabListener(ActivityBooking.this));
                    else
                        actionBar.addTab(
                                actionBar.newTab()
                                        .setText(mSectionsPagerAdapter.getPageTitle(i))
                                        .setTabListener(ActivityBooking.this));
                }
            }

            @Override
            public void onError(String error) {
                // On error the title stays unchanged and every tab uses the adapter's page title.
                for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
                    actionBar.addTab(
                            actionBar.newTab()
                                    .setText(mSectionsPagerAdapter.getPageTitle(i))
                                    .setTabListener(ActivityBooking.this));
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, Up included, cancels and closes the screen.
        Intent resultIntent = new Intent();
        resultIntent.putExtra(EXTRA_ABRIU_DEPOIS_DO_CARRINHO, abriuDepoisDoCarrinho);
        setResult(RESULT_CANCELED, resultIntent);
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back behaves the same as the menu: the screen is cancelled with the flag returned.
        Intent resultIntent = new Intent();
        resultIntent.putExtra(EXTRA_ABRIU_DEPOIS_DO_CARRINHO, abriuDepoisDoCarrinho);
        setResult(RESULT_CANCELED, resultIntent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1 is the address picker started by enderecoOnClick.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // The chosen address arrives as JSON. It is set on the delivery user, added to the
                // searched addresses and persisted before any fragment hears of it.
                UserAddress addressSelected = SocialUtils
                        .jsonToObject(data.getStringExtra("address_selected"),
                                UserAddress.class);
                SocialPlaceApp.getGlobalContext().getDeliveryUser().setUserAddress(addressSelected);
                SocialPlaceApp.getGlobalContext().saveUserAddressSearch(addressSelected);
                SocialPlaceApp.getGlobalContext().saveDelivery();
                // The result is forwarded by hand to the pickup and booking fragments, because
                // this activity, not those fragments, started the picker.
                if (this.getFragmentManager() != null && getSupportFragmentManager().getFragments() != null)
                    for (Fragment fragment : getSupportFragmentManager().getFragments())
                        if (fragment instanceof FragmentPickUp || fragment instanceof FragmentBooking)
                            fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Opens the address list for a result under request code 1, which onActivityResult handles.
     */
    public void enderecoOnClick(View view) {
        Intent addressIntent = new Intent(this, ActivityMeusEnderecos.class);
        startActivityForResult(addressIntent, 1);
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Moves the pager to the page of the tapped tab.
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
}
