/*
 * Runs checkout for an order held in the app's global delivery model. It shows the amount due,
 * collects CPF, phone and card data, checks them, and then pays. Card data can be typed, restored
 * from the last saved card, or scanned with card.io. A valid tap on the pay button chains three
 * server calls, each started from the previous one's success callback: saveUserInf updates the
 * user's CPF and phone, makerOrder creates the order unless an id is already stored, and
 * orderPayment charges the card. The value of getCurrentChoose selects the branches for address,
 * booking and comanda. When the user has a public key, the card number and CVV are RSA-encrypted.
 */
package br.com.vallavel.socialplace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.app.HelpfullTools;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.models.place.DeliveryDate;
import br.com.vallavel.socialplace.models.place.DeliveryModel;
import br.com.vallavel.socialplace.models.place.DeliveryTime;
import br.com.vallavel.socialplace.models.place.pizza.PizzaModel;
import br.com.vallavel.socialplace.models.user.CreditCardModel;
import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.models.user.UserAddress;
import br.com.vallavel.socialplace.services.api.PagamentoService;
import br.com.vallavel.socialplace.services.api.UserService;
import br.com.vallavel.socialplace.services.api.WebServiceInterface;
import br.com.vallavel.socialplace.services.model.AdditionalModel;
import br.com.vallavel.socialplace.services.model.CadastroModel;
import br.com.vallavel.socialplace.services.model.CouponModel;
import br.com.vallavel.socialplace.services.model.OrderDeliveryModel;
import br.com.vallavel.socialplace.services.model.OrderDeliveryPaymentModel;
import br.com.vallavel.socialplace.services.model.PickUpLocation;
import br.com.vallavel.socialplace.services.model.PlaceModel;
import br.com.vallavel.socialplace.services.model.TableOrderedModel;
import br.com.vallavel.socialplace.utils.AddressUtil;
import br.com.vallavel.socialplace.utils.Mask;
import br.com.vallavel.socialplace.utils.ValidadorCPF;

import com.google.firebase.analytics.FirebaseAnalytics;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

/**
 * Relies on the base class for the semaforoIgnorarBotaoPagamento flag, the progress and error
 * dialogs, the toolbar setup and the coupon step used after an order is created.
 */
public class ActivityPagarContaDelivery extends ActivityPagarContaBase {

	private LinearLayout btnPagar;
	double valorTotal;

	// Informações do usuário
	private EditText edtCpf;
	private EditText edtTelefone;

	// Informações do cartão
	private EditText edtNomeCartao;
	private EditText edtNumeroCartao;
	private EditText edtValidadeCartao;
	private EditText edtCodigoSeguranca;
	/**
	 * Shows the amount due. verifyInputs reads this text back to refuse an empty or zero amount.
	 */
	private TextView edtValorPagar;

	private Button btnScan;
	/**
	 * Request code that lets onActivityResult tell a card.io scan apart from an ActivityBooking
	 * result.
	 */
	public static final int SCAN_REQUEST_CODE = 1337;
	private Button btnBooking;

	// Card brand selection
	private ImageView icVisa, icMasterCard, icElo, icHipercard;
	private CheckBox rbVisa, rbMasterCard, rbElo, rbHipercard;
	private TextView tvVisa, tvMasterCard, tvElo, tvHipercard;
	private LinearLayout llVisa, llMasterCard, llElo, llHipercard;
	/**
	 * Kept as a field so that onActivityResult can remove this watcher, write the scanned text and
	 * add it back. Without this, the card-number mask would reformat the redacted number.
	 */
	private TextWatcher watchetNumeroCartao;

	/**
	 * Last two digits of a scanned expiry year. For example, 2027 is stored as 27.
	 */
	private String cc_exp_year;

	/**
	 * Brand sent with the payment and saved with the card. setSelectCard sets it to visa,
	 * mastercard, elo or hipercard. It stays empty until then, and verifyInputs refuses to pay
	 * while it is empty.
	 */
	private String bandeiraCartao = new String();

	/**
	 * Set only from a confirmed booking. When present in mode 3, setData leaves the fee out of the
	 * shown amount and createOrderDelivery sends its place.
	 */
	private PickUpLocation pickUpLocation;

	/**
	 * A non-null deliveryDate is what stops onResume and verifyInputs from reopening the booking
	 * screen in mode 3.
	 */
	private DeliveryDate deliveryDate;
	private DeliveryTime deliveryTime;
	private PlaceModel place;
	/**
	 * Read from the fee extra and used only by setData, to drop the fee from the shown amount.
	 */
	double delivery_fee = 0;

	/**
	 * Set from a cancelled booking result. When true, onResume stops forcing the booking screen
	 * open and the activity finishes.
	 */
	private boolean abriuDepoisDoCarrinho = false;
	/**
	 * Total from the bill extra, formatted for display by setData.
	 */
	private double bill = 0;

	/**
	 * Static, so it outlives this activity. createListProductsOrder stores the last non-null order
	 * list here and puts it back into the delivery model when that model's list is null.
	 */
	public static List<TableOrderedModel> listOderAux;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = new Bundle();
		// Paired with the finish_checkout event that orderPayment logs after a successful payment.
		FirebaseAnalytics.getInstance(this).logEvent("begin_checkout", bundle);

		try {
			// Extras are read inside a try, so a failed bundle_mesa cast leaves a blank PlaceModel
			// instead of crashing. Absent bill and fee extras default to 0.0.
			bill = getIntent().getDoubleExtra("bill", 0.0);
			delivery_fee = getIntent().getDoubleExtra("fee", 0.0);
			place = (PlaceModel) getIntent().getSerializableExtra("bundle_mesa");
		} catch (Exception e) {
			place = new PlaceModel();
		}

		setContentView(R.layout.fragment_fechar_conta_delivery);

		setUpToolBar("Fechar conta");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Order matters here. init binds the views and installs the mask watchers before
		// setEndereco and getCartao write text, so the prefilled CPF, phone and card text pass
		// through those watchers. onClicks needs the views that init bound.
		init();
		setEndereco();
		onClicks();
		getCartao();

		// Focuses CPF only when the stored user provided none, so a returning user is not sent to
		// an already filled field.
		if (edtCpf.getText().toString().isEmpty())
			edtCpf.requestFocus();

		// The booking button is shown only in mode 3, the only mode in which verifyInputs demands
		// a booking date before paying.
		if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == 3)
			btnBooking.setVisibility(View.VISIBLE);
		else
			btnBooking.setVisibility(View.GONE);

		// Keeps the keyboard closed on entry even if CPF requested focus above.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The up arrow only finishes. Unlike onBackPressed, it does not cancel a stored order.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// In mode 3 the booking screen is forced open until a deliveryDate exists, unless a
		// cancelled booking already set abriuDepoisDoCarrinho. Android delivers onActivityResult
		// before onResume, so after a confirmed booking deliveryDate is already set when this
		// runs, the check passes and setData refreshes the amount.
		if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == 3
				&& (deliveryDate == null && !abriuDepoisDoCarrinho)) {
			Intent i = new Intent(this, ActivityBooking.class);
			// Marks the booking as opened automatically. The cancelled branch of onActivityResult
			// reads the same key back from the returned data.
			i.putExtra("extra_abriu_depois_do_carrinho", true);
			startActivityForResult(i, ActivityBooking.BOOKING_REQUEST_CODE);
			// Skips setData while the booking screen is being shown.
			return;
		}
		setData();
	}

	/**
	 * Binds every view, installs the masks and shows the first amount. onResume calls setData
	 * again once booking data may have changed the amount.
	 */
	private void init() {
		// Choose's Creditcard
		rbVisa = (CheckBox) findViewById(R.id.radioButton_fragment_fechar_conta_delivery_visa);
		rbMasterCard = (CheckBox) findViewById(R.id.radioButton_fragment_fechar_conta_delivery_mastercard);
		rbElo = (CheckBox) findViewById(R.id.radioButton_fragment_fechar_conta_delivery_elo);
		rbHipercard = (CheckBox) findViewById(R.id.radioButton_fragment_fechar_conta_delivery_hipercard);

		tvVisa = (TextView) findViewById(R.id.txt_bandeira_visa);
		tvMasterCard = (TextView) findViewById(R.id.txt_bandeira_mastercard);
		tvElo = (TextView) findViewById(R.id.txt_bandeira_elo);
		tvHipercard = (TextView) findViewById(R.id.txt_bandeira_hipercard);

		llVisa = (LinearLayout) findViewById(R.id.ll_radio_button_pagamento_visa);
		llMasterCard = (LinearLayout) findViewById(R.id.ll_radio_button_pagamento_mastercard);
		llElo = (LinearLayout) findViewById(R.id.ll_radio_button_pagamento_elo);
		llHipercard = (LinearLayout) findViewById(R.id.ll_radio_button_pagamento_hipercard);

		icVisa = (ImageView) findViewById(R.id.iv_fragment_fechar_conta_iconVisa);
		icMasterCard = (ImageView) findViewById(R.id.iv_fragment_fechar_conta_iconMaster);
		icElo = (ImageView) findViewById(R.id.iv_fragment_fechar_conta_iconElo);
		icHipercard = (ImageView) findViewById(R.id.iv_fragment_fechar_conta_iconHipercard);

		edtCpf = (EditText) findViewById(R.id.et_cpf);
		edtTelefone = (EditText) findViewById(R.id.edt_telefone);

		btnBooking = (Button) findViewById(R.id.bt_fragment_fechar_conta_delivery_booking);
		btnScan = (Button) findViewById(R.id.bt_fragment_fechar_conta_delivery_scanMyCard);
		btnPagar = (LinearLayout) findViewById(R.id.bt_fragment_fechar_conta_delivery_pagar);
		edtValorPagar = (TextView) findViewById(R.id.et_fragment_fechar_conta_delivery_valueToBePaid);
		edtNomeCartao = (EditText) findViewById(R.id.et_fragment_fechar_conta_delivery_cardOwnerName);
		edtNumeroCartao = (EditText) findViewById(R.id.et_fragment_fechar_conta_delivery_cardNumber);
		edtValidadeCartao = (EditText) findViewById(R.id.et_fragment_fechar_conta_delivery_cc_validade);
		edtCodigoSeguranca = (EditText) findViewById(R.id.et_fragment_fechar_conta_delivery_cc_codigo_seguranca);

		initListeners();
		setData();
	}

	private void initListeners() {
		// Each mask shapes one field. The card mask gives 19 characters for 16 digits, which is
		// the length verifyInputs demands. The expiry mask inserts the slash that
		// createPagamentoDelivery splits on.
		edtTelefone.addTextChangedListener(Mask.insert("(##)#####-####", edtTelefone));
		edtValidadeCartao.addTextChangedListener(Mask.insert("##/##", edtValidadeCartao));
		edtCpf.addTextChangedListener(Mask.insert("###.###.###-##", edtCpf));
		watchetNumeroCartao = Mask.insert("####-####-####-####", edtNumeroCartao);
		edtNumeroCartao.addTextChangedListener(watchetNumeroCartao);
	}

	private void setData() {
		if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == 3 && pickUpLocation != null) {
			// With a pickup location in mode 3, the fee is left out: a bill of 50.00 with a fee of
			// 8.00 shows 42.00. Every other case shows the full bill.
			edtValorPagar.setText(HelpfullTools.getFormatedStringToCurrencyStandard(bill - delivery_fee));
		} else {
			edtValorPagar.setText(HelpfullTools.getFormatedStringToCurrencyStandard(bill));
		}
	}

	private void setEndereco() {
		// Prefills CPF and phone from the stored user. saveUserInf later sends back whatever the
		// user leaves in these fields.
		edtCpf.setText(SocialPlaceApp.getGlobalContext().getUser_2().getCpf());
		edtTelefone.setText(SocialPlaceApp.getGlobalContext().getUser_2().getPhone());
	}

	private void onClicks() {

		btnScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scanMyCard();
			}
		});

		btnPagar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag blocks repeated taps. It becomes true only when verifyInputs passes,
				// and stays true while the update, order and payment calls run. Each error path of
				// those calls sets it back to false so the user can retry, and a failed check
				// leaves it false.
				if (!semaforoIgnorarBotaoPagamento) {
					semaforoIgnorarBotaoPagamento = verifyInputs();
					if (semaforoIgnorarBotaoPagamento) {
						saveUserInf();
					}
				}
			}
		});
		// Each brand has three touch targets (icon, check box and row), and all of them call
		// setSelectCard with the same code, so the three stay in sync.
		icVisa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectCard(1);
			}
		});
		rbVisa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectCard(1);
			}
		});
		llVisa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectCard(1);
			}
		});

		icMasterCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectCard(2);
			}
		});
		rbMasterCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectCard(2);
			}
		});
		llMasterCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectCard(2);
			}
		});

		icElo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectCard(4);
			}
		});
		rbElo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectCard(4);
			}
		});
		llElo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectCard(4);
			}
		});

		icHipercard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectCard(5);
			}
		});
		rbHipercard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectCard(5);
			}
		});
		llHipercard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectCard(5);
			}
		});
	}

	/**
	 * The user's CPF and phone are saved on the server before any order is created. Only onSuccess
	 * continues to makerOrder; onError re-enables the pay button.
	 */
	private void saveUserInf() {
		showProgressDialog(true, "Atualizando dados do usuario...");
		WebServiceInterface.putEditUser(getApplication().getApplicationContext(), createCadastroModel(),
				new WebServiceInterface.OnPutEditUser() {
					@Override
					public void onSuccess(User user) {
						showProgressDialog(false, null);
						// Refreshes the cached user before the order is built, because
						// createEndereco, checkPublicKey and encrypt read that cached user.
						SocialPlaceApp.getGlobalContext().updateUser(user);
						AddressUtil.updateUserAddressListBdAndReturnLastAddressAdded(user);
						makerOrder();
					}

					@Override
					public void onError(String message) {
						showProgressDialog(false, null);
						Toast.makeText(getApplication().getApplicationContext(),
								"Falha ao atualizar os dados :(\n" + "Por favor tente novamente mais tarde",
								Toast.LENGTH_SHORT).show();
						semaforoIgnorarBotaoPagamento = false;
					}
				});
	}

	private CadastroModel createCadastroModel() {
		// Built from the stored username and email, with CPF and phone taken from the fields
		// without mask characters. The second setPhone replaces the stored phone with the typed
		// one.
		CadastroModel cm = new CadastroModel();
		cm.setUsername(SocialPlaceApp.getGlobalContext().getUser_2().getUsername());
		cm.setPassword("");
		cm.setEmail(SocialPlaceApp.getGlobalContext().getUser_2().getEmail());
		cm.setPhone(SocialPlaceApp.getGlobalContext().getUser_2().getPhone());
		cm.setCpf(Mask.unmask(edtCpf.getText().toString()));
		cm.setPhone(Mask.unmask(edtTelefone.getText().toString()));
		return cm;
	}

	private void scanMyCard() {
		// Asks card.io for expiry and CVV but not postal code. The result returns to
		// onActivityResult under SCAN_REQUEST_CODE.
		Intent scanIntent = new Intent(this, CardIOActivity.class);

		scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
		scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, true);
		scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
		scanIntent.putExtra(CardIOActivity.EXTRA_HIDE_CARDIO_LOGO, true);
		scanIntent.putExtra("io.card.payment.intentSenderIsPayPal", false);

		startActivityForResult(scanIntent, SCAN_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SCAN_REQUEST_CODE) {
			// Without a scan result, the card fields are left as they were.
			if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
				CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);

				// Never log a raw card number. Avoid displaying it, but if
				// necessary use getFormattedCardNumber()
				edtNumeroCartao.removeTextChangedListener(watchetNumeroCartao);
				// The field shows the redacted number while its tag keeps the full number.
				// createPagamentoDelivery and saveCartao read the tag when the text starts with a
				// masking character.
				edtNumeroCartao.setText(scanResult.getRedactedCardNumber());
				edtNumeroCartao.setTag(scanResult.cardNumber);
				edtNumeroCartao.addTextChangedListener(watchetNumeroCartao);

				if (scanResult.isExpiryValid()) {
					String data_validade = new String();
					// Pads a one-digit month and keeps the last two digits of the year: month 3 of
					// year 2027 gives 03/27. A year of 0 leaves only the month.
					if (String.valueOf(scanResult.expiryMonth).length() == 1) {
						data_validade = "0" + scanResult.expiryMonth;
					} else {
						data_validade = String.valueOf(scanResult.expiryMonth);
					}

					if (scanResult.expiryYear != 0) {
						cc_exp_year = String.valueOf(scanResult.expiryYear).substring(2, 4);
						data_validade += "/" + cc_exp_year;
					}

					edtValidadeCartao.setText(data_validade);

				} else {
					// An invalid scanned expiry shows the same dialog as an empty expiry and
					// leaves the expiry field unchanged.
					showDialogErro(getString(R.string.data_empty));
				}

				if (scanResult.cvv != null) {
					edtCodigoSeguranca.setText(scanResult.cvv);
				}

				// Maps the card.io type name to setSelectCard codes. Only visa (1) and mastercard
				// (2) have cases there, so discover (0) and american express (3) leave the brand
				// selection as it was.
				if (!TextUtils.isEmpty(scanResult.getCardType().name)) {
					if (scanResult.getCardType().name.equalsIgnoreCase("discover")) {
						setSelectCard(0);
					} else if (scanResult.getCardType().name.equalsIgnoreCase("visa")) {
						setSelectCard(1);
					} else if (scanResult.getCardType().name.equalsIgnoreCase("mastercard")) {
						setSelectCard(2);
					} else if (scanResult.getCardType().name.equalsIgnoreCase("american express")) {
						setSelectCard(3);
					}
				}
			}
		} else if (requestCode == ActivityBooking.BOOKING_REQUEST_CODE && resultCode == RESULT_OK) {
			// A confirmed booking supplies the pickup place, date and time that setData and
			// createOrderDelivery read.
			pickUpLocation = (PickUpLocation) data.getSerializableExtra("extra_pickup_location");
			deliveryDate = (DeliveryDate) data.getSerializableExtra("extra_delivery_date");
			deliveryTime = (DeliveryTime) data.getSerializableExtra("extra_delivery_time");

		} else if (resultCode == RESULT_CANCELED && requestCode == ActivityBooking.BOOKING_REQUEST_CODE && data != null) {
			// A cancelled booking that reports it was opened automatically also closes checkout,
			// because onResume would otherwise force it open again.
			abriuDepoisDoCarrinho = data.getBooleanExtra("extra_abriu_depois_do_carrinho", false);
			if (abriuDepoisDoCarrinho)
				finish();
		}
	}

	/**
	 * Marks one brand as chosen across icon, check box and label colour, then sets bandeiraCartao:
	 * 1 is visa, 2 mastercard, 4 elo and 5 hipercard. Any other code matches no case and changes
	 * nothing.
	 */
	private void setSelectCard(int selectCard) {
		switch (selectCard) {
		case 1:
			icVisa.setSelected(true);
			icMasterCard.setSelected(false);
			icElo.setSelected(false);
			icHipercard.setSelected(false);

			rbVisa.setChecked(true);
			rbMasterCard.setChecked(false);
			rbElo.setChecked(false);
			rbHipercard.setChecked(false);

			tvVisa.setTextColor(getResources().getColor(R.color.blue_default));
			tvMasterCard.setTextColor(getResources().getColor(R.color.gray_default));
			tvElo.setTextColor(getResources().getColor(R.color.gray_default));
			tvHipercard.setTextColor(getResources().getColor(R.color.gray_default));

			bandeiraCartao = "visa";
			break;
		case 2:
			icVisa.setSelected(false);
			icMasterCard.setSelected(true);
			icElo.setSelected(false);
			icHipercard.setSelected(false);

			rbVisa.setChecked(false);
			rbMasterCard.setChecked(true);
			rbElo.setChecked(false);
			rbHipercard.setChecked(false);

			tvVisa.setTextColor(getResources().getColor(R.color.gray_default));
			tvMasterCard.setTextColor(getResources().getColor(R.color.blue_default));
			tvElo.setTextColor(getResources().getColor(R.color.gray_default));
			tvHipercard.setTextColor(getResources().getColor(R.color.gray_default));

			bandeiraCartao = "mastercard";
			break;
		case 4:
			icVisa.setSelected(false);
			icMasterCard.setSelected(false);
			icElo.setSelected(true);
			icHipercard.setSelected(false);

			rbVisa.setChecked(false);
			rbMasterCard.setChecked(false);
			rbElo.setChecked(true);
			rbHipercard.setChecked(false);

			tvVisa.setTextColor(getResources().getColor(R.color.gray_default));
			tvMasterCard.setTextColor(getResources().getColor(R.color.gray_default));
			tvElo.setTextColor(getResources().getColor(R.color.blue_default));
			tvHipercard.setTextColor(getResources().getColor(R.color.gray_default));

			bandeiraCartao = "elo";
			break;
		case 5:
			icVisa.setSelected(false);
			icMasterCard.setSelected(false);
			icElo.setSelected(false);
			icHipercard.setSelected(true);

			rbVisa.setChecked(false);
			rbMasterCard.setChecked(false);
			rbElo.setChecked(false);
			rbHipercard.setChecked(true);

			tvVisa.setTextColor(getResources().getColor(R.color.gray_default));
			tvMasterCard.setTextColor(getResources().getColor(R.color.gray_default));
			tvElo.setTextColor(getResources().getColor(R.color.gray_default));
			tvHipercard.setTextColor(getResources().getColor(R.color.blue_default));

			bandeiraCartao = "hipercard";
			break;
	
		}
	}

	private double getDoubleToString(String string) {
		double value_tb_pago = 0;
		if (string.contains("R$")) {
			String str_valuePago = string.replace("R$", "");
			str_valuePago = str_valuePago.replace(".", "");
			str_valuePago = str_valuePago.replace(",", ".");
			value_tb_pago = Double.parseDouble(str_valuePago);
		} else {
			String str_valuePago = string.replace("$", "");
			str_valuePago = str_valuePago.replace(",", "");
			value_tb_pago = Double.parseDouble(str_valuePago);
		}
		return value_tb_pago;
	}

	// Verify inputs before send to payment
	private boolean verifyInputs() {

		// Validate address, if user are between delivery
		if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == 2
				&& TextUtils.isEmpty(createEndereco())) {
			// The checks run in a fixed order and stop at the first failure, which shows its
			// dialog and returns false. In mode 2 the address built by createEndereco must not be
			// empty.
			showDialogErro(getString(R.string.endereco_empty));
			return false;
		} else if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == 3 && deliveryDate == null) {
			// In mode 3 without a date, opening the booking screen stands in for an error dialog.
			// Returning false keeps the pay flag clear, so the next tap validates again.
			Intent intentBooking = new Intent(ActivityPagarContaDelivery.this, ActivityBooking.class);
			startActivityForResult(intentBooking, ActivityBooking.BOOKING_REQUEST_CODE);
			return false;
		} else
		// Validate valuePago
		if (TextUtils.isEmpty(edtValorPagar.getText().toString())
				|| edtValorPagar.getText().toString().equalsIgnoreCase("R$0,00")) {
			// The amount text is compared with the formatted zero amount, so a bill of 0 is
			// refused.
			showDialogErro(getString(R.string.value_empty));
			return false;
		} else
		// Validate nome do cartao
		if (TextUtils.isEmpty(edtNomeCartao.getText().toString())) {
			showDialogErro(getString(R.string.nome_empty));
			return false;
		} else
		// Validate numero cartao
		if (TextUtils.isEmpty(edtNumeroCartao.getText().toString()) || edtNumeroCartao.getText().length() != 19
				|| edtNumeroCartao.getText().toString().equalsIgnoreCase("0000-0000-0000-0000")) {
			// A complete number has 16 digits plus the mask's three dashes, 19 characters in all.
			// Any other length is refused.
			showDialogErro(getString(R.string.cartao_empty));
			return false;
		} else
		// Validate data vencimento do cartao
		if (TextUtils.isEmpty(edtValidadeCartao.getText().toString())) {
			showDialogErro(getString(R.string.data_empty));
			return false;
		} else
		// Validate codigo seguranca do cartao
		if (TextUtils.isEmpty(edtCodigoSeguranca.getText().toString())) {
			showDialogErro(getString(R.string.seguranca_empty));
			return false;
		} else if (TextUtils.isEmpty(bandeiraCartao)) {
			// Refuses to pay until a brand has been picked, because bandeiraCartao stays empty
			// until setSelectCard runs.
			showDialogErro(getString(R.string.bandeira_empty));
			return false;
		} else if ("".equals(edtCpf.getText().toString())
				|| !ValidadorCPF.isCPF(edtCpf.getText().toString().replace(".", "").replace("-", ""))) {
			// The CPF is checked with the mask's dots and dash stripped, so only the digits reach
			// ValidadorCPF.
			showDialogErro("CPF Inválido. Favor preencher o CPF corretamente");
			return false;
		} else if ("".equals(edtTelefone.getText().toString())) {
			// The phone is only checked for being non-empty. Its format comes from the mask.
			showDialogErro("Telefone Inválido. Favor preencher o telefone corretamente");
			return false;
		}

		// Reaching here lets onClicks keep the pay flag set and start saveUserInf.
		return true;
	}

	private void makerOrder() {
		// A new order is created only when the delivery model holds no order id. A stored id is
		// paid directly, with no coupon data.
		if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getOrderId() == null) {
			showProgressDialog(true, "Confirmando...");
			PagamentoService.makerOrderDelivery(createOrderDelivery(), new PagamentoService.OnOrderDelivery() {
				@Override
				public void onSucess(final String orderId, final int pedidoId) {
					// The new order goes through the base class coupon step. Its callback supplies
					// the coupon result that orderPayment stores after a successful payment.
					startCouponProccess(orderId, pedidoId, new OnCuponFinishCallback() {
						@Override
						public void onCouponProccessFinish(String orderId, int pedidoId, boolean cupomAplicado,
								final String coupon, Double desconto, String urlCompartilhar, String dataFim) {
							// orderPayment throws when the payment body cannot be built, for
							// example when encrypting with the user's key fails. The catch closes
							// the dialog and re-enables the pay button.
							try {
								orderPayment(orderId, pedidoId, cupomAplicado, coupon, desconto, urlCompartilhar,
										dataFim);
							} catch (Exception e) {
								e.printStackTrace();
								Log.e("SPLACE", String.valueOf(e.getMessage()));
								showProgressDialog(false, null);
								showDialogErro(getResources().getString(R.string.error_pagamento_default));
								semaforoIgnorarBotaoPagamento = false;
							}
						}
					});
				}

				@Override
				public void onError(String error) {
					Log.e("SPLACE", error);
					showProgressDialog(false, null);
					showDialogErro(error);
					semaforoIgnorarBotaoPagamento = false;
				}
			});
		} else {
			try {
				showProgressDialog(true, "Confirmando...");
				// Reuses both stored ids. Passing false for cupomAplicado makes a successful
				// payment clear any stored coupon.
				orderPayment(SocialPlaceApp.getGlobalContext().getDeliveryUser().getOrderId(),
						SocialPlaceApp.getGlobalContext().getDeliveryUser().getPedidoId(), false, null, null, null,
						null);

			} catch (Exception e) {
				e.printStackTrace();
				showProgressDialog(false, null);
				showDialogErro(getResources().getString(R.string.error_pagamento_default));
				semaforoIgnorarBotaoPagamento = false;
			}
		}
	}

	private void limparCampos() {
		// Clears the card fields and CPF after a failed payment. The phone, brand selection and
		// card-number tag are kept.
		edtNumeroCartao.setText("");
		edtNomeCartao.setText("");
		edtValidadeCartao.setText("");
		edtCodigoSeguranca.setText("");
		edtCpf.setText("");
	}

	private void orderPayment(final String orderId, final int pedidoId, final boolean cupomAplicado,
			final String coupon, final Double desconto, final String urlCompartilhar, final String dataFim)
					throws Exception {

		// Sends the payment for the order. createPagamentoDelivery runs before the call, so its
		// exceptions reach the caller instead of onError.
		PagamentoService.orderDeliveryPayment(this, createPagamentoDelivery(orderId),
				new PagamentoService.OnOrderDeliveryPayment() {

					@Override
					public void onSucess(String order_id) {
						showProgressDialog(false, null);
						// On success, the paid order, its ids, place and coupon state are recorded
						// in the global delivery model and saved, and then the card is stored for
						// next time.
						SocialPlaceApp.getGlobalContext().getDeliveryUser().setRequested(true);
						SocialPlaceApp.getGlobalContext().getDeliveryUser().setOrderId(order_id);
						SocialPlaceApp.getGlobalContext().getDeliveryUser().setPedidoId(pedidoId);
						SocialPlaceApp.getGlobalContext().getDeliveryUser().setPlaceModel(place);
						SocialPlaceApp.getGlobalContext().getDeliveryUser().setCupomAplicado(cupomAplicado);
						if (cupomAplicado) {
							CouponModel coupomModel = new CouponModel();
							coupomModel.setCode(coupon);
							coupomModel.setValor(desconto);
							coupomModel.setUrlCompartilhamento(urlCompartilhar);
							coupomModel.setDataFim(dataFim);
							SocialPlaceApp.getGlobalContext().getDeliveryUser().setCouponModel(coupomModel);
						} else {
							SocialPlaceApp.getGlobalContext().getDeliveryUser().setCouponModel(null);
						}
						SocialPlaceApp.getGlobalContext().saveDelivery();

						saveCartao();
						Bundle bundle = new Bundle();
						bundle.putString("order_id", order_id);
						FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("finish_checkout", bundle);

						// Hands the order id back to the caller under bundle_id_order with
						// RESULT_OK.
						setResult(RESULT_OK, getIntent().putExtra("bundle_id_order", order_id));
						finish();
					}

					@Override
					public void onError(String error) {
						showProgressDialog(false, null);
						limparCampos();
						// Mode 2 gets its own delivery payment message. Every other mode shows the
						// default payment error.
						if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == 2) {
							showDialogErro(getString(R.string.error_pagamento_delivery));
						} else {
							showDialogErro(getString(R.string.error_pagamento_default));
						}
						semaforoIgnorarBotaoPagamento = false;
					}
				});
	}

	private OrderDeliveryModel createOrderDelivery() {
		OrderDeliveryModel orderDeliveryModel = new OrderDeliveryModel();

		// Falls back to this screen's place when the global model has none, so the restaurant id
		// below can be read.
		if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getPlaceModel() == null) {
			SocialPlaceApp.getGlobalContext().getDeliveryUser().setPlaceModel(place);
		}
		orderDeliveryModel.setRestaurant_id(SocialPlaceApp.getGlobalContext().getDeliveryUser().getPlaceModel().get_id());
		// Mode 4 sends delivery type 2, with the global comanda when one exists. Every other mode
		// sends type 1 and no comanda.
		if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose()==4) {
			orderDeliveryModel.setDelivery_type(2);
			if (SocialPlaceApp.getGlobalContext().getComanda() != null) {
				orderDeliveryModel.setComanda(SocialPlaceApp.getGlobalContext().getComanda());
			}
			
		}else{
			orderDeliveryModel.setDelivery_type(1);
			orderDeliveryModel.setComanda(null);
		}
		// Products must be built before pizzas. createListProductsOrder may restore the order list
		// from listOderAux, and createListPizzasOrder then reads that list without a null check.
		orderDeliveryModel.setProducts(createListProductsOrder());
		orderDeliveryModel.setPizzas(createListPizzasOrder());
		orderDeliveryModel.setAddress(createEndereco());
		orderDeliveryModel.setAddress_id(createDeliveryAddresId());
		orderDeliveryModel.setObservacao(createListObservacoes());

		orderDeliveryModel.setPromoguide_id(SocialPlaceApp.getGlobalContext().getDeliveryUser().getPromoguide_id());

		if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == 3) {
			// deliveryDate is non-null here, because verifyInputs opens the booking screen instead
			// of paying while it is missing in mode 3.
			orderDeliveryModel.setDeliveryagenda_date(deliveryDate.getDay_server());
			orderDeliveryModel.setDeliveryagenda_id(deliveryTime.getDeliveryagenda_id());

			if (pickUpLocation != null)
				orderDeliveryModel.setPickupplace(pickUpLocation.getPlace());
		}

		return orderDeliveryModel;
	}

	/**
	 * Mode 2 reads the chosen address id directly. Mode 3 uses it only when an address is set.
	 * Every other mode sends null.
	 */
	private String createDeliveryAddresId() {
		String addressID = null;

		if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == 2) {
			addressID = SocialPlaceApp.getGlobalContext().getDeliveryUser().getUserAddress().getAddress_id();
		}
		if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == 3) {
			if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getUserAddress() != null)
				addressID = SocialPlaceApp.getGlobalContext().getDeliveryUser().getUserAddress().getAddress_id();
		}

		return addressID;
	}

	private List<OrderDeliveryModel.ProductsDeliveryModel> createListProductsOrder() {
		DeliveryModel deliveryModel = SocialPlaceApp.getGlobalContext().getDeliveryUser();
		List<OrderDeliveryModel.ProductsDeliveryModel> listProducts = new ArrayList<OrderDeliveryModel.ProductsDeliveryModel>();

		List<TableOrderedModel> listaPedido = deliveryModel.getListOrder();

		if (listaPedido != null) {
			// A non-null list is cached for later calls. A null list is replaced by the cached
			// one, which may itself still be null.
			listOderAux = listaPedido;
		} else {
			deliveryModel.setListOrder(listOderAux);

		}

		if (deliveryModel.getListOrder() != null) {
			for (int i = 0; i < deliveryModel.getListOrder().size(); i++) {

				// Pizza lines are skipped here and sent by createListPizzasOrder. Each other line
				// becomes a product with its id, quantity, the ids of only its checked
				// additionals, and its promotion flag.
				if (deliveryModel.getListOrder().get(i).getPizzaModel_() == null) {

					OrderDeliveryModel.ProductsDeliveryModel product = new OrderDeliveryModel.ProductsDeliveryModel();
					product.setProduct_id(deliveryModel.getListOrder().get(i).getOrder_id());
					product.setQuantity(deliveryModel.getListOrder().get(i).getQuantity());

					List<String> listaAdicionais = new ArrayList<String>();
					for (AdditionalModel adicional : deliveryModel.getListOrder().get(i).getAdditionals()) {
						if (adicional.isCheck()) {
							listaAdicionais.add(adicional.get_id());
						}
					}
					product.setAdditionals(listaAdicionais);
					product.setPromoguide(deliveryModel.getListOrder().get(i).isPromotion_item());

					listProducts.add(product);
				}

			}
		}

		return listProducts;
	}

	/**
	 * Collects only the pizza lines, in order-list order, to match the products built by
	 * createListProductsOrder.
	 */
	private List<PizzaModel.PizzaModel_> createListPizzasOrder() {
		DeliveryModel deliveryModel = SocialPlaceApp.getGlobalContext().getDeliveryUser();
		List<PizzaModel.PizzaModel_> listPizza = new ArrayList<PizzaModel.PizzaModel_>();

		for (int i = 0; i < deliveryModel.getListOrder().size(); i++) {

			if (deliveryModel.getListOrder().get(i).getPizzaModel_() != null) {
				listPizza.add(deliveryModel.getListOrder().get(i).getPizzaModel_());
			}

		}

		return listPizza;
	}

	/**
	 * Wraps the single observation, if any, in a list of zero or one element.
	 */
	private List<DeliveryModel.ObservacaoModel> createListObservacoes() {
		DeliveryModel deliveryModel = SocialPlaceApp.getGlobalContext().getDeliveryUser();
		List<DeliveryModel.ObservacaoModel> listDescricao = new ArrayList<DeliveryModel.ObservacaoModel>();

		if (deliveryModel.getObservacao() != null) {
			listDescricao.add(deliveryModel.getObservacao());
		}
		return listDescricao;
	}

	/**
	 * Builds the payment body: pay_bill and payment_type fixed at 1, change 0.00, card data from
	 * the fields, and safe set to 1 only when the number and CVV were encrypted.
	 */
	private OrderDeliveryPaymentModel createPagamentoDelivery(String order_id) throws Exception {
		boolean usePublicKey = checkPublicKey();

		OrderDeliveryPaymentModel orderDeliveryPayment = new OrderDeliveryPaymentModel();
		orderDeliveryPayment.setPay_bill(1);
		orderDeliveryPayment.setPayment_type(1);
		orderDeliveryPayment.setChange(0.00);
		// A redacted (scanned) number keeps the real one in the view's tag
		if (edtNumeroCartao.getText().toString().startsWith("*")
				|| edtNumeroCartao.getText().toString().startsWith("•")) {
			// Only the number and CVV are encrypted. Holder, expiry and brand are sent as typed.
			if (usePublicKey) {
				orderDeliveryPayment.setCc_number(encrypt((String) edtNumeroCartao.getTag()));
			} else {
				orderDeliveryPayment.setCc_number((String) edtNumeroCartao.getTag());
			}
		} else {
			if (usePublicKey) {
				orderDeliveryPayment.setCc_number(encrypt(edtNumeroCartao.getText().toString()));
			} else {
				orderDeliveryPayment.setCc_number(edtNumeroCartao.getText().toString());
			}
		}
		orderDeliveryPayment.setCc_holder(edtNomeCartao.getText().toString());

		String expirationDate = edtValidadeCartao.getText().toString();
		// Expiry 03/27 splits into 03 and 27. Without a slash, 0327 is cut by position into the
		// same two parts.
		if (expirationDate.contains("/"))
		{
			String[] arrDate = edtValidadeCartao.getText().toString().split("/");
			orderDeliveryPayment.setCc_exp_month(arrDate[0]);
			orderDeliveryPayment.setCc_exp_year(arrDate[1]);
		} else {
			orderDeliveryPayment.setCc_exp_month(expirationDate.substring(0, 2));
			orderDeliveryPayment.setCc_exp_year(expirationDate.substring(2, 4));
		}
		if (usePublicKey) {
			orderDeliveryPayment.setCc_cvv(encrypt(edtCodigoSeguranca.getText().toString()));
		} else {
			orderDeliveryPayment.setCc_cvv(edtCodigoSeguranca.getText().toString());
		}
		orderDeliveryPayment.setCc_brand(bandeiraCartao);
		orderDeliveryPayment.setOrder_id(order_id);
		if (usePublicKey) {
			orderDeliveryPayment.setSafe(1);
		}
		return orderDeliveryPayment;
	}

	/**
	 * Encryption is used only when the user has a positive key version and a non-empty key string.
	 */
	private boolean checkPublicKey() {
		if (SocialPlaceApp.getGlobalContext().getUser_2().getPublic_key_v() <= 0
				|| SocialPlaceApp.getGlobalContext().getUser_2().getPublic_key() == null
				|| SocialPlaceApp.getGlobalContext().getUser_2().getPublic_key().isEmpty()) {
			return false;
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		// Leaving by back also cancels any stored order on the server, which the up arrow does not
		// do.
		super.onBackPressed();
		sendCancelar();
		finish();
	}

	private void sendCancelar() {
		// Acts only when an order id is stored. On success it resets the delivery model to mode 1
		// with no order id and an empty order list, then saves it. Errors are ignored, so the
		// stored order stays.
		if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getOrderId() != null) {
			UserService.cancelarDelivery(SocialPlaceApp.getGlobalContext().getDeliveryUser().getOrderId(),
					new UserService.OnCancelarDelivery() {
						@Override
						public void onSucess() {
							SocialPlaceApp.getGlobalContext().getDeliveryUser().setRequested(false);
							SocialPlaceApp.getGlobalContext().getDeliveryUser().setOrderId(null);
							SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder().clear();
							SocialPlaceApp.getGlobalContext().getDeliveryUser().setCurrentChoose(1);
							SocialPlaceApp.getGlobalContext().saveDelivery(1);
						}

						@Override
						public void onError(String error) {
						}
					});
		}
	}

	private void saveCartao() {
		// Stores the brand, expiry, holder and full number for getCartao to restore. The CVV is
		// not saved, so it must be typed at each checkout.
		CreditCardModel modelCartao = new CreditCardModel();
		modelCartao.setBandeira(bandeiraCartao);
		modelCartao.setDataVencimento(edtValidadeCartao.getText().toString());
		modelCartao.setNomeTitular(edtNomeCartao.getText().toString());
		if (edtNumeroCartao.getText().toString().startsWith("*")
				|| edtNumeroCartao.getText().toString().startsWith("•")) {
			modelCartao.setNumeroCartao((String) edtNumeroCartao.getTag());
		} else {
			modelCartao.setNumeroCartao(edtNumeroCartao.getText().toString());
		}
		SocialPlaceApp.getGlobalContext().saveCartao(modelCartao);
	}

	private void getCartao() {
		// Restores the last saved card into the fields, and its brand through setSelectCard. Brand
		// names without a case there leave no brand chosen.
		CreditCardModel card = SocialPlaceApp.getGlobalContext().getCartao();
		if (card != null) {
			edtValidadeCartao.setText(card.getDataVencimento());
			edtNumeroCartao.setText(card.getNumeroCartao());
			edtNomeCartao.setText(card.getNomeTitular());

			if (card.getBandeira().equalsIgnoreCase("discover")) {
				setSelectCard(0);
			} else if (card.getBandeira().equalsIgnoreCase("visa")) {
				setSelectCard(1);
			} else if (card.getBandeira().equalsIgnoreCase("mastercard")) {
				setSelectCard(2);
			} else if (card.getBandeira().equalsIgnoreCase("american express")) {
				setSelectCard(3);
			} else if (card.getBandeira().equalsIgnoreCase("elo")) {
				setSelectCard(4);
			} else if (card.getBandeira().equalsIgnoreCase("hipercard")) {
				setSelectCard(5);
			}
		}
	}

	private String createEndereco() {

		StringBuilder enderecoWhithStringBuilder = new StringBuilder();
		UserAddress userAddress = null;

		// Modes 2 and 3 use the address chosen in the delivery model. Other modes take the first
		// default address from the user's list. With no address, an empty string is returned,
		// which verifyInputs treats as missing in mode 2.
		if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == 2
				|| SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == 3) {
			userAddress = SocialPlaceApp.getGlobalContext().getDeliveryUser().getUserAddress();
		} else {
			List<UserAddress> listAddress = SocialPlaceApp.getGlobalContext().getUser_2().getAddress_list();
			if (listAddress != null && !listAddress.isEmpty()) {
				for (UserAddress address : listAddress) {
					if (address.isAddress_default()) {
						userAddress = address;
						break;
					}
				}
			}
		}

		// Each non-empty part is appended with a trailing comma and space, in the order street,
		// number, complement, postal code, district, city and state.
		if (userAddress != null) {
			if (!TextUtils.isEmpty(userAddress.getAddress_street())) {
				enderecoWhithStringBuilder.append(userAddress.getAddress_street() + ", ");
			}

			if (!TextUtils.isEmpty(userAddress.getAddress_number())) {
				enderecoWhithStringBuilder.append(userAddress.getAddress_number() + ", ");
			}

			if (!TextUtils.isEmpty(userAddress.getAddress_cmplt())) {
				enderecoWhithStringBuilder.append(userAddress.getAddress_cmplt() + ", ");
			}

			if (!TextUtils.isEmpty(userAddress.getAddress_cep())) {
				enderecoWhithStringBuilder.append(userAddress.getAddress_cep() + ", ");
			}

			if (!TextUtils.isEmpty(userAddress.getAddress_district())) {
				enderecoWhithStringBuilder.append(userAddress.getAddress_district() + ", ");
			}

			if (!TextUtils.isEmpty(userAddress.getAddress_city())) {
				enderecoWhithStringBuilder.append(userAddress.getAddress_city() + ", " + "  ");
			}

			if (!TextUtils.isEmpty(userAddress.getAddress_state())) {
				enderecoWhithStringBuilder.append(userAddress.getAddress_state());
			}
			String endereco = enderecoWhithStringBuilder.toString();
			// Drops a trailing separator. A street Rua A and number 10 alone build "Rua A, 10, "
			// and return "Rua A, 10".
			if (endereco.endsWith(", ")) {
				endereco = endereco.substring(0, endereco.length() - 2);
			}
			return endereco;
		}

		return "";
	}

	public String encrypt(String data) throws Exception {
		// Removes the marker lines from the stored key text before decoding.
		String key = SocialPlaceApp.getGlobalContext().getUser_2().getPublic_key();
		if (key != null && !key.isEmpty()) {
			key = key.replace("-----BEGIN RSA PUBLIC KEY-----", "");
			key = key.replace("-----END RSA PUBLIC KEY-----", "");
		}

		// The remaining Base64 is decoded and parsed as an X.509 SubjectPublicKeyInfo for an RSA
		// key.
		byte[] publicBytes = Base64.decode(key, Base64.NO_PADDING);
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicBytes);
		KeyFactory factory = KeyFactory.getInstance("RSA");
		PublicKey pubKey = factory.generatePublic(keySpec);

		// Encrypts with RSA using OAEP padding with SHA-1 and MGF1, then returns the ciphertext as
		// Base64 without line breaks.
		Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, pubKey);
		byte[] encryptedString = cipher.doFinal(data.getBytes());
		return Base64.encodeToString(encryptedString, Base64.NO_WRAP);
	}

	public void bookingOnClick(View v) {
		// Opens the booking screen by hand, without the extra that onResume adds. Its result lands
		// in the same onActivityResult branches.
		Intent i = new Intent(this, ActivityBooking.class);
		startActivityForResult(i, ActivityBooking.BOOKING_REQUEST_CODE);
	}
}
