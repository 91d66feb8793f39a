/*
 * Lets the user pay a table's bill by card. It reads a TableModel from the launching intent and
 * fills the amount with the bill split across the table's people. Card holder, number, expiry,
 * security code and brand are typed through masks, scanned with card.io, or restored from a card
 * saved in the app context. A currency watcher on the amount field reformats input and, while the
 * tip checkbox is checked, recomputes a 10% tip into the shared valorTaxa field. Paying validates
 * the inputs, builds a PagamentoModel, sends it through PagamentoService, and on success checks
 * out, saves the card and finishes with RESULT_OK.
 */
package br.com.vallavel.socialplace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.app.HelpfullTools;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.models.user.CreditCardModel;
import br.com.vallavel.socialplace.services.api.PagamentoService;
import br.com.vallavel.socialplace.services.model.PagamentoModel;
import br.com.vallavel.socialplace.services.model.TableModel;
import br.com.vallavel.socialplace.utils.Mask;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class ActivityPagarConta extends ActivityPagarContaBase {


    public static final int REQUEST_PAGAR = 103;
    /**
     * Intent extra key under which the caller passes the serializable TableModel read by
     * getBunlde.
     */
    public static final String BUNDLE_TABLE = "bundle_table";
    /**
     * Number of people the bill is divided by; it starts at the table's user count, and the minus
     * button never takes it below 1.
     */
    private int qtdePessoas = 1;
    private TableModel table;

    private Button btnPagar, btnScanCard;
    private EditText edtValor, edtNomeCartao, edtNumeroCartao, edtValidade, edtCodigoSeguranca;
    private ImageView icVisa, icMasterCard;
    private TextView txtNumeroMesa, txtValorTotal, txtValorComTaxa, btnMenasPessoas, txtQtdePessoas, btnMaisPessoas;
    private CheckBox checkValorTaxa;
    /**
     * bandeiraCartao is set only by setSelectCard and stays null until a brand is chosen, which
     * verifyInputs rejects. cc_exp_year holds the two-digit year taken from a scan.
     */
    private String bandeiraCartao, cc_exp_year;
    /**
     * Kept in a field so onActivityResult can detach this exact mask watcher before writing a
     * redacted scanned number.
     */
    private TextWatcher watchetNumeroCartao;
    /**
     * Tip from the last calculaTaxa run, 10% of the amount; createPagamento sends it only while
     * the checkbox is checked.
     */
    private double valorTaxa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before init and setData, because both read table.
        getBunlde();
        setContentView(R.layout.fragment_fechar_conta);
        setUpToolBar("Fechar conta");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        init();
        initListeners();
        setData();
        // Runs last so a saved card overwrites the empty card fields after the listeners are
        // attached.
        getCartao();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Bundle
     */
    private void getBunlde() {
        // Without the extra the activity is asked to finish, and table stays null.
        if (getIntent().hasExtra(ActivityPagarConta.BUNDLE_TABLE))
            table = (TableModel) getIntent().getSerializableExtra(ActivityPagarConta.BUNDLE_TABLE);
        else
            finish();
    }

    /**
     * Metodos de inicialização
     */
    private void init() {
        //ImageView
        icVisa = (ImageView)findViewById(R.id.iv_fragment_fechar_conta_iconVisa);
        icMasterCard = (ImageView)findViewById(R.id.iv_fragment_fechar_conta_iconMaster);

        // CheckBox
        checkValorTaxa = (CheckBox)findViewById(R.id.check_valor_taxa);

        // TextView
        txtValorComTaxa = (TextView)findViewById(R.id.txt_valor_com_10);
        txtNumeroMesa = (TextView)findViewById(R.id.txt_numero_mesa);
        txtNumeroMesa.setText(table.getTablename());

        // Button
        btnScanCard = (Button)findViewById(R.id.bt_fragment_fechar_conta_scanMyCard);
        btnPagar = (Button)findViewById(R.id.bt_fragment_fechar_conta_pagar);

        // EditText
        edtValor = (EditText) findViewById(R.id.et_fragment_fechar_conta_valueToBePaid);
        edtValor.requestFocus();

        edtNomeCartao = (EditText)findViewById(R.id.et_fragment_fechar_conta_cardOwnerName);
        edtNumeroCartao = (EditText)findViewById(R.id.et_fragment_fechar_conta_cardNumber);

        edtValidade = (EditText)findViewById(R.id.et_fragment_fechar_conta_cc_validade);
        // The ##/## mask shapes expiry input as two digits, a slash and two digits, which
        // createPagamento later splits on the slash.
        edtValidade.addTextChangedListener(Mask.insert("##/##", edtValidade));

        edtCodigoSeguranca = (EditText)findViewById(R.id.et_fragment_fechar_conta_cc_codigo_seguranca);

        // With dashes, a full 16-digit number becomes 19 characters, the exact length verifyInputs
        // demands.
        watchetNumeroCartao =  Mask.insert("####-####-####-####", edtNumeroCartao);
        edtNumeroCartao.addTextChangedListener(watchetNumeroCartao);

        txtValorTotal = (TextView)findViewById(R.id.txt_valor_total);
        btnMenasPessoas = (TextView)findViewById(R.id.btn_menas_pessoas);
        txtQtdePessoas = (TextView)findViewById(R.id.txt_qtde_pessoas);
        btnMaisPessoas = (TextView)findViewById(R.id.btn_mais_pessoas);

        // Rewrites whatever is typed as a currency string whose last two digits are cents, and
        // triggers the tip recalculation after each change.
        edtValor.addTextChangedListener(new TextWatcher() {
            private NumberFormat nf = NumberFormat.getCurrencyInstance();
            private boolean isUpdating = false;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text;

                // The setText below fires this listener again; the flag makes that nested call
                // return at once and clears itself for the next real edit.
                if (isUpdating) {
                    isUpdating = false;
                    return;
                }
                isUpdating = true;
                text = s.toString();
                // Stripping happens only when the text has both a currency sign and a separator,
                // so bare digits from a first keystroke go straight to parsing.
                boolean hasCurrencySymbol = (text.indexOf("R$") > -1 || text.indexOf("$") > -1) && (text.indexOf(".") > -1 || text.indexOf(",") > -1);

                if (hasCurrencySymbol) {
                    // The character class removes every R and $ character, not only the pair.
                    text = text.replaceAll("[R$]", "");
                    text = text.replaceAll("[,]", "");
                    text = text.replaceAll("[.]", "");
                }
                try {
                    // Example: typing 5 after 1,23 gives 12345 once the symbol and separators are
                    // stripped, and dividing by 100 gives 123.45, which is formatted in the device
                    // locale's currency.
                    double parsedValue = Double.parseDouble(text) / 100.0;
                    text = nf.format(parsedValue);
                    edtValor.setText(text);
                    edtValor.setSelection(edtValor.getText().length());
                } catch (NumberFormatException e) {
                    // Unparsable text, such as an emptied field, is left as typed and the flag is
                    // cleared so the next edit is handled.
                    isUpdating = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after each text change, including the reformatting setText, so the tip
                // label follows the current amount.
                if (checkValorTaxa.isChecked())
                    calculaTaxa();
            }
        });
    }

    private void initListeners() {
        icVisa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1 selects Visa and 2 selects Mastercard in setSelectCard.
                setSelectCard(1);
            }
        });

        icMasterCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectCard(2);
            }
        });


        checkValorTaxa.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking only hides the label; valorTaxa keeps its last value, but
                // createPagamento sends 0 as the tip while unchecked.
                if (isChecked)
                    calculaTaxa();
                else
                    txtValorComTaxa.setVisibility(View.GONE);
            }
        });

        btnScanCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanMyCard();
            }
        });

        btnPagar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickPagar();
            }
        });

        btnMaisPessoas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMaisPessoas();
            }
        });

        btnMenasPessoas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMenasPessoas();
            }
        });
    }

    /**
     * Metodos
     */
    private void setData() {
        // Checked before the amount is filled, so the watcher computes the tip as soon as
        // calcularValorPorPessoa sets the value.
        checkValorTaxa.setChecked(true);
        // Formats the bill with two decimals and turns a dot into a comma, e.g. 85.5 becomes 85,50
        // when the locale writes a dot.
        txtValorTotal.setText(String.format("%.2f", table.getBill()).replace(".", ","));
        qtdePessoas = table.getUsers().size();
        txtQtdePessoas.setText(String.valueOf(qtdePessoas));
        calcularValorPorPessoa();
    }

    private void setSelectCard(int card) {
        // Values other than 1 and 2 match no case and leave the icons and bandeiraCartao
        // unchanged.
        switch (card) {
            case 1:
                icVisa.setSelected(true);
                icMasterCard.setSelected(false);
                bandeiraCartao = "visa";
                break;
            case 2:
                icVisa.setSelected(false);
                icMasterCard.setSelected(true);
                bandeiraCartao = "mastercard";
                break;
        }
    }

    private void calculaTaxa() {
        // An empty amount returns without touching the label, so its previous text and visibility
        // remain.
        if (!TextUtils.isEmpty(edtValor.getText().toString())) {
            String valor = edtValor.getText().toString();
            String doubleString;

            // Two formats are parsed: R$1.234,56 drops the dots and turns the comma into a decimal
            // point, giving 1234.56, while $1,234.56 drops the commas, giving 1234.56.
            if (valor.contains("R$"))
                doubleString = valor.replace("R$", "").replace(".", "").replace(",", ".");
            else
                doubleString = valor.replace("$", "").replace(",", "");

            try {
                if (!TextUtils.isEmpty(doubleString)) {
                    Double valorDouble = Double.parseDouble(doubleString);
                    // Example: an amount of 100.00 gives a valorTaxa of 10.0 and a total of 110.0,
                    // shown with two decimals in the device locale's grouping.
                    valorTaxa = (valorDouble * 10) / 100;
                    Double valorTotal = valorDouble + valorTaxa;
                    DecimalFormat df = new DecimalFormat("#,##0.00");
                    txtValorComTaxa.setText(String.format(getString(R.string.valor_total_10), df.format(valorTotal)));
                } else
                    txtValorComTaxa.setText("0,00");

            } catch (Exception e) {
                txtValorComTaxa.setText("0,00");
            }
            txtValorComTaxa.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Scan CC
     */

    public static final int SCAN_REQUEST_CODE = 1337;

    /**
     * Starts the card.io scanner, which must return expiry and security code but no postal code;
     * the result arrives in onActivityResult under SCAN_REQUEST_CODE.
     */
    private void scanMyCard() {
        Intent scanIntent = new Intent(this, CardIOActivity.class);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_HIDE_CARDIO_LOGO, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_USE_PAYPAL_ACTIONBAR_ICON, false);
        startActivityForResult(scanIntent, SCAN_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SCAN_REQUEST_CODE) {
            // A cancelled scan returns without the result extra and leaves the fields untouched.
            if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
                CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);

                // The mask is detached so it does not reshape the redacted text. The full number
                // goes into the view's tag, where createPagamento and saveCartao read it when the
                // text begins with * or •.
                edtNumeroCartao.removeTextChangedListener(watchetNumeroCartao);
                edtNumeroCartao.setText(scanResult.getRedactedCardNumber());
                edtNumeroCartao.setTag(scanResult.cardNumber);

                if (scanResult.isExpiryValid()) {
                    String mes = new String();

                    // Single-digit months are zero-padded, so 3 becomes 03.
                    if(String.valueOf(scanResult.expiryMonth).length() == 1)
                        mes = "0" + scanResult.expiryMonth;
                    else
                        mes = String.valueOf(scanResult.expiryMonth);

                    if (scanResult.expiryYear != 0) {
                        // The last two digits of a four-digit year are kept and appended after a
                        // slash; a year of 0 leaves only the month.
                        cc_exp_year = String.valueOf(scanResult.expiryYear).substring(2, 4);
                        mes = mes + "/" + cc_exp_year;
                    }
                    edtValidade.setText(mes);
                } else {
                    showDialogErro(getString(R.string.data_empty));
                }
                if (scanResult.cvv != null)
                    edtCodigoSeguranca.setText(scanResult.cvv);

                // The brand is preselected only for Visa and Mastercard; other card types keep the
                // current selection.
                if (!TextUtils.isEmpty(scanResult.getCardType().name)) {
                    if (scanResult.getCardType().name.equalsIgnoreCase("visa"))
                        setSelectCard(1);
                    else if (scanResult.getCardType().name.equalsIgnoreCase("mastercard"))
                        setSelectCard(2);
                }
            }
        }
    }

    private void clickPagar() {
        if (verifyInputs()) {
            showProgressDialog(true, "Realizando pagamento...");
            // Asynchronous: the progress dialog stays up until one of these callbacks hides it.
            PagamentoService.pagamento(createPagamento(), new PagamentoService.OnPagamento() {
                @Override
                public void onSucess() {
                    // On success the app checks out and saves the card before finishing with
                    // RESULT_OK, so saveCartao still reads the filled fields.
                    SocialPlaceApp.getGlobalContext().makeCheckout();
                    saveCartao();
                    showProgressDialog(false, null);
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onError(String msg) {
                    showProgressDialog(false, null);
                    showDialogErro(getString(R.string.error_pagamento_default));
                }
            });
        }
    }

    private PagamentoModel createPagamento() {
        PagamentoModel pagamentoModel = new PagamentoModel();
        pagamentoModel.setTable_id(table.get_id());
        pagamentoModel.setValue(getDoubleToString(edtValor.getText().toString()));
        pagamentoModel.setPayleven_id(table.getPayleven_id());

        // Typed numbers are sent as shown, dashes included; redacted scanned numbers are replaced
        // by the full number held in the tag.
        if (!edtNumeroCartao.getText().toString().startsWith("*") && !edtNumeroCartao.getText().toString().startsWith("•"))
            pagamentoModel.setCc_number(edtNumeroCartao.getText().toString());
        else
            pagamentoModel.setCc_number((String) edtNumeroCartao.getTag());

        pagamentoModel.setCc_holder(edtNomeCartao.getText().toString());

        String dataValidade = edtValidade.getText().toString();
        // With a slash, month and year come from either side of it. Without one, the first two
        // characters are the month and the next two the year, and text shorter than four
        // characters leaves the year empty.
        if (dataValidade.contains("/")) {
            String[] expiry = edtValidade.getText().toString().split("/");
            pagamentoModel.setCc_exp_month(expiry[0]);
            pagamentoModel.setCc_exp_year(expiry[1]);
        } else {
            pagamentoModel.setCc_exp_month(dataValidade.substring(0, Math.min(2, dataValidade.length())));
            pagamentoModel.setCc_exp_year(dataValidade.length() >= 4 ? dataValidade.substring(2, 4) : "");
        }

        pagamentoModel.setCc_cvv(edtCodigoSeguranca.getText().toString());
        pagamentoModel.setCc_brand(bandeiraCartao);
        if (checkValorTaxa.isChecked())
            pagamentoModel.setTip(valorTaxa);
        else
            pagamentoModel.setTip(0d);

        return pagamentoModel;
    }

    private boolean verifyInputs() {
        // Checks run in order and stop at the first failure, so only one error dialog is shown;
        // R$0,00 counts as empty.
        if (TextUtils.isEmpty(edtValor.getText().toString()) || edtValor.getText().toString().equalsIgnoreCase("R$0,00")) {
            showDialogErro(getString(R.string.value_empty));
            return false;
        }
        if (TextUtils.isEmpty(edtNomeCartao.getText().toString())) {
            showDialogErro(getString(R.string.nome_empty));
            return false;
        }
        // Exactly 19 characters are required, i.e. 16 digits plus the three mask dashes; an
        // all-zero number is rejected.
        if (TextUtils.isEmpty(edtNumeroCartao.getText().toString()) || edtNumeroCartao.getText().length() != 19
                || edtNumeroCartao.getText().toString().equalsIgnoreCase("0000-0000-0000-0000")) {
            showDialogErro(getString(R.string.cartao_empty));
            return false;
        }
        if (TextUtils.isEmpty(edtValidade.getText().toString())) {
            showDialogErro(getString(R.string.data_empty));
            return false;
        }
        if (TextUtils.isEmpty(edtCodigoSeguranca.getText().toString())) {
            showDialogErro(getString(R.string.seguranca_empty));
            return false;
        }
        if (TextUtils.isEmpty(bandeiraCartao)) {
            showDialogErro(getString(R.string.bandeira_empty));
            return false;
        }

        return true;
    }

    /**
     * Parses the two amount formats the same way calculaTaxa does; parseDouble's
     * NumberFormatException is not caught here.
     */
    private double getDoubleToString(String valor) {
        String valorStr;
        double doubleValor;

        if (valor.contains("R$"))
            valorStr = valor.replace("R$", "").replace(".", "").replace(",", ".");
        else
            valorStr = valor.replace("$", "").replace(",", "");

        doubleValor = Double.parseDouble(valorStr);
        return doubleValor;
    }

    private void saveCartao() {
        CreditCardModel cartao = new CreditCardModel();
        cartao.setBandeira(bandeiraCartao);
        cartao.setDataVencimento(edtValidade.getText().toString());
        cartao.setNomeTitular(edtNomeCartao.getText().toString());
        // As in createPagamento, a redacted scanned number is replaced by the full number kept in
        // the view's tag.
        if (edtNumeroCartao.getText().toString().startsWith("*") || edtNumeroCartao.getText().toString().startsWith("•"))
            cartao.setNumeroCartao((String) edtNumeroCartao.getTag());
        else
            cartao.setNumeroCartao(edtNumeroCartao.getText().toString());

        SocialPlaceApp.getGlobalContext().saveCartao(cartao);
    }

    private void getCartao() {
        // Restores expiry, number and holder from the card stored in the app context; when nothing
        // is stored, the fields stay empty.
        CreditCardModel cartaoModelSaved = SocialPlaceApp.getGlobalContext().getCartao();
        if (cartaoModelSaved != null) {
            edtValidade.setText(cartaoModelSaved.getDataVencimento());
            edtNumeroCartao.setText(cartaoModelSaved.getNumeroCartao());
            edtNomeCartao.setText(cartaoModelSaved.getNomeTitular());

            // discover and american express map to 0 and 3, which setSelectCard has no case for,
            // so no brand becomes selected for them.
            if (cartaoModelSaved.getBandeira().equalsIgnoreCase("discover"))
                setSelectCard(0);
            else if (cartaoModelSaved.getBandeira().equalsIgnoreCase("visa"))
                setSelectCard(1);
            else if (cartaoModelSaved.getBandeira().equalsIgnoreCase("mastercard"))
                setSelectCard(2);
            else if (cartaoModelSaved.getBandeira().equalsIgnoreCase("american express"))
                setSelectCard(3);
        }
    }

    private void clickMenasPessoas() {
        // The count never drops below 1; each change rewrites the amount, which the watcher then
        // reformats and taxes.
        if (qtdePessoas > 1) {
            qtdePessoas--;
            txtQtdePessoas.setText(String.valueOf(qtdePessoas));
            calcularValorPorPessoa();
        }
    }

    private void clickMaisPessoas() {
        // Increments only when the count is at least 1, so a table that started with zero users
        // cannot be raised with this button.
        if (qtdePessoas >= 1) {
            qtdePessoas++;
            txtQtdePessoas.setText(String.valueOf(qtdePessoas));
            calcularValorPorPessoa();
        }
    }

    private void calcularValorPorPessoa() {
        // The per-person share, bill divided by qtdePessoas, is written into the amount field
        // rather than a separate label, replacing anything typed.
        edtValor.setText(HelpfullTools.getFormatedStringToCurrencyStandard(table.getBill() / qtdePessoas));
    }
}
