/*
 * Hosts the app's main screen, showing one fragment at a time in a single container driven by a
 * fragment stack kept at index 0 of listOfStacks. Navigation requests push a fragment after
 * dropping any earlier fragment of the same class and everything above it; replaceFragment then
 * swaps the container and records what is shown in theChosenFragment. On creation the stack is
 * seeded with the list of places, and verifyIsOpen routes launch or new-intent extras (push
 * payloads, a restaurant id, a stored deep link or install referrer) to other activities or
 * fragments, opening login first where required. Back presses ask the top fragment first, then pop
 * the stack, and at the bottom need a quick second press plus a confirmation dialog.
 */
package br.com.vallavel.socialplace.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.base.ActivityBase;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.app.SocialPlaceInterface;
import br.com.vallavel.socialplace.fragment.FragmentBase;
import br.com.vallavel.socialplace.fragment.FragmentDialogSocialPlacePush;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentListOfPlaces;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentListOfProducts;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentPlaceCardapio;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentPromotion;
import br.com.vallavel.socialplace.fragment.mapa.place.delivery.FragmentTemporizadorDelivery;
import br.com.vallavel.socialplace.fragment.notification.FragmentNotification;
import br.com.vallavel.socialplace.models.user.DeepLinkOrReferrerInstallActionDoAfterLogin;
import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.models.user.UserAddress;
import br.com.vallavel.socialplace.services.api.PushService;
import br.com.vallavel.socialplace.services.api.UserService;
import br.com.vallavel.socialplace.services.api.WebServiceInterface;
import br.com.vallavel.socialplace.services.api.callback.SocialPlaceCallback;
import br.com.vallavel.socialplace.services.model.Promotion;
import br.com.vallavel.socialplace.utils.DetailsTransition;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import retrofit2.Call;
import retrofit2.Response;

public class ActivityMain extends ActivityBase implements SocialPlaceInterface.FragmentsInterface {

    /**
     * Argument key under which requestFragmentWithTransition stores the shared view's transition
     * name for the fragment being opened.
     */
    public static final String BUNDLE_EXTRA_TRANSITION_NAME = "transitionName";
    public static final String BUNDLE_PUSH_POPUP_ARTE_PROMOCAO = "bundle_push_promotion_id";


    /**
     * Request code for the login screen that verifyIsOpen starts when a push needs a logged-in
     * user; onActivityResult forwards results to theChosenFragment instead of checking this code
     * here.
     */
    private static final int REQUEST_LOGIN = 650;

    /**
     * Only index 0 is ever created, by setUpFragmentStackControl, and every navigation method
     * works on it; its top is the fragment meant to be on screen. The Stack is raw, so entries are
     * cast to Fragment where read.
     */
    List<Stack> listOfStacks;
    public FragmentListOfPlaces fragmentListOfPlaces;
    /**
     * Fragment last placed in the container; it can differ from the stack top when replaceFragment
     * substitutes the menu screen for the list of places. Activity and permission results are
     * forwarded to it.
     */
    Fragment theChosenFragment;

    public static final String BUNDLE_PUSH_ATENDIMENTO = "bundle_push_atendimento";
    public static final String BUNDLE_PUSH_PEDIDOS = "bundle_push_notification";
    public static final String BUNDLE_DETALHE_PEDIDO = "bundle_detalhe_notification";
    public static final String BUNDLE_PUSH_DEFAULT = "bundle_push_default";
    public static final String BUNDLE_PUSH_FACEBOOK_ANALYTICS = "bundle_push_facebook_analytics";
    RelativeLayout rl_fragmentContainer;

    /**
     * Stays false until the city property is actually set, so every onResume retries while the
     * user has no address with a city.
     */
    boolean registrouFirebaseUserCity = false;


    //Para que um celular não volte a activity duas vezes subsequentemente
    private boolean apertouVoltar = false;
    /**
     * Only stored by popMyPopupWindow.
     */
    PopupWindow theChosenPopupWindow = null;

    /**
     * Fetched once at construction and shared by the navigation transactions.
     */
    FragmentManager fragmentManager = getSupportFragmentManager();

    /**
     * Makes chooseTab replace the container only on its first call; later calls do nothing.
     */
    private boolean mIsActivityCreated = false;

    public static ActionBar actionBar;
    Handler delayEscolhaMenuHandler = new Handler();
    Runnable delayEscolhaMenuRunnable = new Runnable() {
        @Override
        public void run() {

        }
    };

    /**
     * Armed in onCreate and cleared by onResume only after push registration runs for a logged-in
     * user, so a resume after logging in still registers.
     */
    boolean doFirebaceProcedure = false;

    @Override
    protected void onDestroy() {

        // Drops pending posts of the runnable so none run after the activity is destroyed.
        delayEscolhaMenuHandler.removeCallbacks(delayEscolhaMenuRunnable);

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(SocialPlaceApp.getGlobalContext().isUserLoggedIn()) {
            if (doFirebaceProcedure) {
                doFirebaseProcedure();
                doFirebaceProcedure = false;
            }
        }
        //Registro firebase cidade
        if(!registrouFirebaseUserCity)
            registrarFirebaseUserCity();
    }
    /**
     * Picks the user's city: it starts from the first address and then takes every address flagged
     * default, so the last default in the list wins. The city is trimmed, lowercased and stripped
     * of spaces, so " Sao Paulo " becomes "saopaulo". An empty city or an exception leaves the
     * flag false, and onResume tries again.
     */
    private void registrarFirebaseUserCity() {

        if( SocialPlaceApp.getGlobalContext().isUserLoggedIn() ){
            User user = SocialPlaceApp.getGlobalContext().getUser_2();
            if( user!=null && user.getAddress_list()!=null && !user.getAddress_list().isEmpty() ){
                UserAddress cidadeUser = user.getAddress_list().get(0);

                // No break, so when several addresses are default the last one is used.
                for( UserAddress userAddress : user.getAddress_list() ){
                    if( userAddress.isAddress_default() )
                        cidadeUser = userAddress;
                }

                if( !TextUtils.isEmpty(cidadeUser.getAddress_city()) ){

                    try {
                        //Seta o user city no firebase
                        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
                        firebaseAnalytics.setUserProperty("city", cidadeUser.getAddress_city().trim().toLowerCase().replace(" ","") );
                        registrouFirebaseUserCity = true;
                    }catch (Exception e){
                        // The exception is only logged; registrouFirebaseUserCity stays false for
                        // a retry.
                        Crashlytics.logException(e);
                    }

                }

            }
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arms push registration for the first onResume of this instance.
        doFirebaceProcedure = true;

        AppEventsLogger.newLogger(this).logEvent("mainActivity");
        setContentView(R.layout.activity_main);

        // Order matters: the stack must exist before verifyIsOpen, because chooseTab(0) peeks
        // listOfStacks.get(0) and would hit a null list otherwise.
        init();
        setUpActionBar();
        setUpFragmentStackControl();

        verifyIsOpen();

        updateUser();

        // The SMS receiver is dropped whenever the main screen is created.
        SocialPlaceApp.getGlobalContext().unregisterSmsReceiver();

    }

    /**
     * Refreshes the stored user from the server only when logged in; a null user and any error
     * leave the stored user unchanged.
     */
    public void updateUser(){
        if( SocialPlaceApp.getGlobalContext().isUserLoggedIn() ) {
            UserService.atualizaUserInfo(this, new UserService.OnGetUser() {
                @Override
                public void onSucess(User user) {
                    if( user == null )
                        return;
                    SocialPlaceApp.getGlobalContext().updateUser(user);
                }

                @Override
                public void onError(String error) {
                }
            });
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the held intent so verifyIsOpen reads the new extras rather than those of the
        // original launch.
        setIntent(intent);
        // chooseTab is already done by now, so only the extras routing has an effect.
        verifyIsOpen();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        theChosenFragment.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        theChosenFragment.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    /**
     * Handles at most one extra per call, in fixed priority: chat notification, waiter service,
     * orders, order detail, restaurant id, stored deep link or referrer, default push, promotion
     * popup. Handled extras are removed so a later call does not repeat them; when login is needed
     * the extra is left in place.
     */
    private void verifyIsOpen() {
        // Shows the stack top, the list of places, on the first call only.
        chooseTab(0);

        if( getIntent().hasExtra("fromNotification")){
            if (SocialPlaceApp.getGlobalContext().isUserLoggedIn()) {
                Intent intent = new Intent(this, ActivityChatMessage.class);
                intent.putExtra("fromNotification",true);
                intent.putExtra("bundle_chat",getIntent().getSerializableExtra("bundle_chat"));
                startActivity(intent);
                getIntent().removeExtra("fromNotification");
            }
            else {
                Intent intent = new Intent(this, ActivityLogin.class);
                startActivityForResult(intent, REQUEST_LOGIN);
            }
        }else if (getIntent().hasExtra(BUNDLE_PUSH_ATENDIMENTO)) {
            if (SocialPlaceApp.getGlobalContext().isUserLoggedIn()) {
                Intent intent = new Intent(this, ActivityAtendimentoGarcom.class);
                intent.putExtra(BUNDLE_PUSH_ATENDIMENTO,getIntent().getSerializableExtra(BUNDLE_PUSH_ATENDIMENTO));
                startActivity(intent);
                getIntent().removeExtra(BUNDLE_PUSH_ATENDIMENTO);
            }
            else {
                Intent intent = new Intent(this, ActivityLogin.class);
                startActivityForResult(intent, REQUEST_LOGIN);
            }
        }else if(getIntent().hasExtra(BUNDLE_PUSH_PEDIDOS)){
            if (SocialPlaceApp.getGlobalContext().isUserLoggedIn()) {
                Bundle bundle = getIntent().getExtras();
                // All intent extras become the fragment's arguments.
                requestFragment(FragmentTemporizadorDelivery.newInstance(),bundle);
            }
            else {
                Intent intent = new Intent(this, ActivityLogin.class);
                startActivityForResult(intent, REQUEST_LOGIN);
            }
        }else if(getIntent().hasExtra(BUNDLE_DETALHE_PEDIDO)){
            if( SocialPlaceApp.getGlobalContext().isUserLoggedIn() ){
                // order_id is optional; the detail marker is removed once the user is logged in
                // whether or not an order was opened.
                if(getIntent().hasExtra("order_id")) {
                    Intent intent = new Intent(this, ActivityPedido.class);
                    intent.putExtra("order_id", getIntent().getStringExtra("order_id"));
                    startActivity(intent);
                    getIntent().removeExtra("order_id");
                }
                getIntent().removeExtra(BUNDLE_DETALHE_PEDIDO);
            }else{
                Intent intent = new Intent( this, ActivityLogin.class );
                startActivityForResult( intent, REQUEST_LOGIN);
            }
        }else if( getIntent().hasExtra("restaurantId") ){
            Log.v("SPLACE", "BUNDLE_RESTAURANT_ID: "+getIntent().getStringExtra("restaurantId"));
            Bundle bundle = new Bundle();
            bundle.putString("restaurantId", getIntent().getStringExtra("restaurantId") );
            // Opens the restaurant menu with the id as argument; requestFragment pushes it above
            // the list.
            requestFragment(FragmentPlaceCardapio.newInstance(null),bundle);
            getIntent().removeExtra("restaurantId");
        }else if( isDeepLinkOrInstallReferrer() ){
            DeepLinkOrReferrerInstallActionDoAfterLogin deepLinkOrReferrerInstallActionDoAfterLogin = SocialPlaceApp.getGlobalContext().getDeepLinkOrReferrerInstalActionDoAfterLogin();
            Bundle bundle = new Bundle();

            switch ( deepLinkOrReferrerInstallActionDoAfterLogin.getAction() ){
                // Restaurante
                case 1:

                    Log.v("SPLACE", "INSTALL_REFERRER: "+deepLinkOrReferrerInstallActionDoAfterLogin.getData());
                    // The processed data is used as the restaurant id; the raw data is only
                    // logged.
                    bundle.putString("restaurantId", deepLinkOrReferrerInstallActionDoAfterLogin.getDataProcessada() );
                    requestFragment(FragmentPlaceCardapio.newInstance(null),bundle);
                    getIntent().removeExtra("restaurantId");
                    // Clearing the stored action makes it run only once.
                    SocialPlaceApp.getGlobalContext().cleanDeepLinkOrReferrerInstallActionDoAfterLogin();
                    break;

                // Promoção
                case 2:
                    Log.v("SPLACE", "INSTALL_REFERRER: "+deepLinkOrReferrerInstallActionDoAfterLogin.getData());
                    bundle.putString("promoguide_id_deeplink", deepLinkOrReferrerInstallActionDoAfterLogin.getDataProcessada() );
                    requestFragment(FragmentPromotion.newInstance(null,null),bundle);
                    getIntent().removeExtra("promoguide_id_deeplink");
                    SocialPlaceApp.getGlobalContext().cleanDeepLinkOrReferrerInstallActionDoAfterLogin();
                    break;
            }
        }else if(getIntent().hasExtra(BUNDLE_PUSH_DEFAULT) && SocialPlaceApp.getGlobalContext().isUserLoggedIn()){
            requestFragment(FragmentNotification.newInstance(), null);
            getIntent().removeExtra(BUNDLE_PUSH_DEFAULT);
        }else if(getIntent().hasExtra(BUNDLE_PUSH_POPUP_ARTE_PROMOCAO)){
            // The promotion is fetched asynchronously; the popup appears only if the request
            // succeeds.
            showPushDialog(getIntent().getStringExtra(BUNDLE_PUSH_POPUP_ARTE_PROMOCAO));
            getIntent().removeExtra(BUNDLE_PUSH_POPUP_ARTE_PROMOCAO);

        }

    }

    /**
     * True only for a stored action 1 or 2 whose raw and processed data are both non-empty. For
     * example, action 3 returns false, and action 1 with empty processed data returns false.
     */
    private boolean isDeepLinkOrInstallReferrer(){
        DeepLinkOrReferrerInstallActionDoAfterLogin deepLinkOrReferrerInstallActionDoAfterLogin = SocialPlaceApp.getGlobalContext().getDeepLinkOrReferrerInstalActionDoAfterLogin();

        if( deepLinkOrReferrerInstallActionDoAfterLogin == null ){
            return false;
        }else{
            if( deepLinkOrReferrerInstallActionDoAfterLogin.getAction() == 1 || deepLinkOrReferrerInstallActionDoAfterLogin.getAction() == 2 ){
                if( TextUtils.isEmpty( deepLinkOrReferrerInstallActionDoAfterLogin.getData() ) || TextUtils.isEmpty( deepLinkOrReferrerInstallActionDoAfterLogin.getDataProcessada() ) ){
                    return false;
                }else{
                    return true;
                }
            }else{
                return false;
            }
        }

    }

    /**
     * Registra o dispositivo para push se o usuário estiver logado.
     */
    private void doFirebaseProcedure() {
        // Both callbacks ignore the outcome, so a failed registration is not retried by this
        // activity.
        if( SocialPlaceApp.getGlobalContext().isUserLoggedIn() ) {
            PushService.registerDevice(new SocialPlaceCallback() {
                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                }

                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                }
            });
        }
    }

    private void init() {
        rl_fragmentContainer = (RelativeLayout)findViewById(R.id.rl_activity_main_fragmentContainer);
    }

    private void setUpActionBar() {
        actionBar = getSupportActionBar();
        // Disable the default and enable the custom
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        // Inflated without a parent; the action bar attaches it.
        View customView = getLayoutInflater().inflate(R.layout.actionbar_cadastro, null);
        actionBar.setCustomView(customView);
        // Expand the parent of our custom view, this expands into the Toolbar's padding area
        Toolbar parent =(Toolbar) customView.getParent();
        // Zero insets let the custom view span the toolbar's full width, including its padding
        // area.
        parent.setContentInsetsAbsolute(0,0);
        TextView tv_title = (TextView)actionBar.getCustomView().findViewById(R.id.tv_actionbar_cadastro);
        tv_title.setText("Main Activity");
    }

    private void setUpFragmentStackControl() {
        // The list of places sits at the bottom of the stack; onBackPressed never pops the last
        // entry.
        fragmentListOfPlaces = FragmentListOfPlaces.newInstance();

        listOfStacks = new ArrayList<>();
        listOfStacks.add(new Stack());
        listOfStacks.get(0).push( fragmentListOfPlaces );
    }

    /**
     * Only the first call replaces the container, with the top of stack i.
     */
    private void chooseTab(int i) {
        if( !mIsActivityCreated ){
            replaceFragment( (Fragment) listOfStacks.get(i).peek() );
            mIsActivityCreated = true;
        }
    }

    @Override
    public void requestFragmentWithTransition(final Fragment fragment, final Fragment requestFragment, final Bundle bundle, final View sharedView){
        removerFragmentsDaPilhaByType(requestFragment);
        listOfStacks.get(0).push(requestFragment);

        if( bundle != null ) {
            requestFragment.setArguments(bundle);
        }

        // sharedView must be an ImageView or this cast throws ClassCastException.
        final ImageView imageView = (ImageView)sharedView;

        if (Build.VERSION.SDK_INT >= 21) {
            requestFragment.setSharedElementEnterTransition(new DetailsTransition());

            Bundle arguments = bundle;

            if( arguments == null ){
                arguments = requestFragment.getArguments();
            }

            if( arguments == null ){
                arguments = new Bundle();
            }

            // The target fragment can read this name from its arguments to match the shared
            // element.
            String transitionName = ViewCompat.getTransitionName(imageView);
            arguments.putString(BUNDLE_EXTRA_TRANSITION_NAME, transitionName);
            requestFragment.setArguments(arguments);

            fragmentManager.beginTransaction()
                    .addSharedElement(imageView, transitionName)
                    .replace(R.id.rl_activity_main_fragmentContainer, requestFragment )
                    .commitAllowingStateLoss();
        }else{
            replaceFragment(requestFragment);
        }

        // Set here because the API 21 path does not go through replaceFragment.
        theChosenFragment = requestFragment;
        chooseTab(0);
    }

    @Override
    public void requestFragment(Fragment fragment, Bundle bundle){
        removerFragmentsDaPilhaByType(fragment);
        listOfStacks.get(0).push(fragment);

        if( bundle != null )
            fragment.setArguments(bundle);

        replaceFragment(fragment);
        chooseTab(0);
    }

    @Override
    public void requestFragmentAndCloseCurrent(Fragment fragment, Bundle bundle) {
        //Remove current fragment
        Fragment currentFragment = (Fragment) listOfStacks.get(0).pop();
        try {
            // Plain commit throws IllegalStateException after state is saved; it is caught and
            // logged so navigation continues.
            fragmentManager.beginTransaction().remove( currentFragment ).commit();
        }catch (Exception e){
            Crashlytics.logException(e);
        }
        removerFragmentsDaPilhaByType(fragment);

        listOfStacks.get(0).push(fragment);

        if( bundle != null )
            fragment.setArguments(bundle);

        replaceFragment(fragment);
    }

    /**
     * Walks the stack from bottom to top. From the first entry whose class exactly equals the
     * given fragment's class, that entry and everything above it are removed; subclasses do not
     * match. An empty stack is left untouched.
     */
    private void removerFragmentsDaPilhaByType(Fragment fragment) {
        Stack stack = listOfStacks.get(0);
        if( stack != null && !stack.isEmpty() ){

            boolean deletar = false;
            Iterator<Fragment> iterator = stack.iterator();

            while( iterator.hasNext() ) {
                Fragment fragmento = iterator.next();

                if( fragmento.getClass().equals(fragment.getClass()) )
                    deletar = true;

                if( deletar )
                    iterator.remove();
            }

        }
    }

    @Override
    public void requestReload() {
        try {
            // Re-runs the replace with the shown fragment; any exception ends the call silently.
            replaceFragment(theChosenFragment);
        } catch (Exception e) {
            return;
        }
    }

    @Override
    public void requestSuicide(){
        // Goes through the full back handling, so the top fragment can still consume the press.
        onBackPressed();
    }

    @Override
    public void requestMassSuicide(int quantidadeDeMorte) {
        if (listOfStacks.get(0).size() > 1) {
            FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
            if (listOfStacks.get(0).size() <= quantidadeDeMorte) {
                // With size 4 and count 4, the count becomes 3.
                quantidadeDeMorte = listOfStacks.get(0).size() - 1;
            }

            List<Fragment> toRemove = new ArrayList<>();

            for (int i = 0; i < quantidadeDeMorte; i++) {
                // The popped fragments are collected first so that all removals go into one
                // transaction.
                toRemove.add((Fragment) listOfStacks.get(0).peek());
                listOfStacks.get(0).pop();
            }

            FragmentTransaction detach = beginTransaction;
            for (int i = 0; i < toRemove.size(); i++) {
                detach = detach.remove(toRemove.get(i));
            }

            // Here the animations are set after the removals. In FragmentTransaction,
            // setCustomAnimations applies only to operations added after it, so these removals may
            // run without the fade.
            detach.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
            detach.commitAllowingStateLoss();
            // The new top was replaced, not detached, when it was covered, so it is added again.
            replaceFragment((Fragment) listOfStacks.get(0).peek());
        }
    }

    @Override
    public void onBackPressed() {

        // The top fragment gets the first chance; returning true means it handled the press
        // itself.
        if( listOfStacks.get(0).peek() instanceof FragmentBase ) {
            boolean aComponentHasBeenRemoved = ((FragmentBase) listOfStacks.get(0).peek()).onBackPressedFragment();
            if( aComponentHasBeenRemoved )
                return;
        }
        if (listOfStacks.get(0).size() > 1) {
            listOfStacks.get(0).pop();
            // Re-requesting the new top removes it by class and pushes it back, so the stack is
            // unchanged and the fragment is shown again; the null bundle keeps its current
            // arguments.
            requestFragment((Fragment) listOfStacks.get(0).peek(), null);
        } else {
            voltarSeApertarDuasVezes();
        }
    }

    /**
     * The first press only arms apertouVoltar for 2000 ms; a second press in that window shows the
     * exit dialog. For example, presses at 0 and 1500 ms show the dialog, while a press at 2500 ms
     * only arms it again.
     */
    private void voltarSeApertarDuasVezes() {
        if (apertouVoltar) {
            new MaterialDialog.Builder(this)
                    .title("Sair do App?")
                    .positiveText("SIM")
                    .negativeText("NÃO")
                    .backgroundColor(getResources().getColor(R.color.white))
                    .titleColorRes(R.color.blue_default)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Calls the superclass handler directly so the fragment-stack logic in
                            // this override is skipped.
                            ActivityMain.super.onBackPressed();
                        }
                    })
                    .show();
            return;
        }

        this.apertouVoltar = true;
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Ends the double-press window.
                apertouVoltar = false;
            }
        }, 2000);
    }

    @Override
    public void popMyPopupWindow(PopupWindow popupWindow) {
        theChosenPopupWindow = popupWindow;
    }

    @Override
    public void dispopMyPopupWindow() {

    }

    @Override
    public void goToTab(int tabTag){
        chooseTab(0);
    }

    @Override
    public FragmentPlaceCardapio getFragmentPlaceCardapioOpened() {
        FragmentPlaceCardapio fragment = null;
        for (Stack stack : listOfStacks) {
            for (Iterator<Fragment> iterator = stack.iterator(); iterator.hasNext(); ) {
                Fragment fragment1 = iterator.next();
                if (fragment1 instanceof FragmentPlaceCardapio)
                    return (FragmentPlaceCardapio) fragment1;
            }
        }

        return fragment;
    }


    /**
     * When asked for the list of places in a build that is not the default app, it shows a new
     * FragmentPlaceCardapio whose restaurantId comes from a string resource; the stack still holds
     * the list fragment. Commits allow state loss, so a transaction made after onSaveInstanceState
     * does not throw.
     */
    private void replaceFragment(Fragment fragment){

        String restaurantId = getResources().getString(R.string.app_restaurant_id);

        if( fragment instanceof FragmentListOfPlaces
                && !SocialPlaceApp.getGlobalContext().isDefaultApp() ){

            theChosenFragment = FragmentPlaceCardapio.newInstance(null);

            Log.v("SPLACE", "BUNDLE_RESTAURANT_ID: "+restaurantId);
            Bundle bundle = new Bundle();
            bundle.putString("restaurantId", restaurantId );
            theChosenFragment.setArguments(bundle);
        }else{
            theChosenFragment = fragment;
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.rl_activity_main_fragmentContainer, theChosenFragment );
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        transaction.commitAllowingStateLoss();

    }

    public void filtrosButtonOnClick(View view) {
        // Exact class match; for any other fragment the button does nothing.
        if (theChosenFragment.getClass().equals(FragmentListOfProducts.class))
            ((FragmentListOfProducts)theChosenFragment).toggleFilterDrawer();
    }

    public void applyButtonOnClick(View view) {
        // Apply toggles the same filter drawer as the filter button.
        filtrosButtonOnClick(null);
    }

    /**
     * Tenta pegar a promoção e chamar a arte promoção
     * @param idPromotion
     */
    public void showPushDialog(String idPromotion){
        // Fetches the promotion by id and, on success, shows it in a dialog fragment tagged
        // "NoticeDialogFragment"; errors are ignored, so nothing is shown.
        WebServiceInterface.getPromotions(idPromotion, new WebServiceInterface.OnGetPromotion() {
            @Override
            public void onSuccess(Promotion promotion) {
                FragmentDialogSocialPlacePush fragmentDialogSocialPlacePush = new FragmentDialogSocialPlacePush();
                fragmentDialogSocialPlacePush.setPromotion(promotion);
                // The answer may come after the state is saved or the screen is gone.
                getSupportFragmentManager().beginTransaction().add(fragmentDialogSocialPlacePush, "NoticeDialogFragment").commitAllowingStateLoss();
            }

            @Override
            public void onError(String error) {

            }
        });

    }
}
