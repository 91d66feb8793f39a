/*
 * Central store of fixed values shared by the app: a log tag and a request code at top level, plus
 * nested holders for the push sender id, the web service endpoints, a request header name and the
 * keys used with Android SharedPreferences. Nothing here is computed at run time; each value is a
 * compile-time constant, so it is copied into every place that reads it. Endpoints in Service are
 * built by appending a path to one of two base strings. Several carry %s placeholders that a
 * caller must fill, in order, with String.format before sending the request.
 */
package br.com.vallavel.socialplace.app;

public class Constants {

	public static final String TAG_SP    = "SPLACE";
	public static final int LOCATION_REQUEST  = 3165;
	
	public static class GCM {
		public static final String ID_PROJECT    = "YOUR_GCM_SENDER_ID";
	}
	
	/**
	 * Service and SharedPreferences are inner (non-static) classes, yet they can hold these static
	 * fields because each one is a compile-time constant String; adding a static field that is not
	 * such a constant here would not compile under pre-Java-16 rules.
	 */
	public class Service {

		/* URL BASE RESPONSÁVEL POR ACESSAR OS SERVIÇOS */
		public static final String URL_BASE     = "https://api.foodorders.example:443/";
		/**
		 * Second base on a different host than URL_BASE; every endpoint below built on it reaches
		 * that host instead.
		 */
		public static final String URL_BASE_NEW = "https://203.0.113.10/MobileApi/";
		
		
		/**
		 * Name of the HTTP header that carries the session token on requests.
		 */
		public class Header {
			public static final String TOKEN 			= "x-auth-token";
		}
		
		public static final String SEND_PIN 					= URL_BASE + "/api/validatephonenumber";
		public static final String SMS_SEND 					= URL_BASE + "/api/sendvalidationpin";
		public static final String SMS_RESENT 					= URL_BASE + "/api/resentvalidationpin";
	
		public static final String USER_CHECKIN 				= URL_BASE + "/maps/usercheckin";
		
		public static final String REGISTER_DEVICE 				= URL_BASE + "/api/registerdevice";
		
		/**
		 * Same path and query as ATUALIZA_DADOS_USER; the single %s is the user id.
		 */
		public static final String GET_LIST_PLACE_FAVORITO 		= URL_BASE + "/api/readuser?user_id=%s";
		
		public static final String GET_FAVORITE 				= URL_BASE + "/api/getfavorite";
		
		/**
		 * Identical to GET_LIST_PLACE_FOR_LOCATION; changing one without the other would send the
		 * two call sites to different endpoints.
		 */
		public static final String FIND_PLACE 					= URL_BASE + "/api/v2/getrestaurantbylocation";

		public static final String GET_EVENTS 					= URL_BASE + "/api/readevent?restaurant_id=%s";
		
		/**
		 * Two placeholders filled in this order, search text then page:
		 * String.format(FIND_PESSOAS, "pizza", 2) ends in ?search=pizza&page=2.
		 */
		public static final String FIND_PESSOAS 				= URL_BASE + "/api/searchuser?search=%s&page=%s";
		public static final String FIND_PESSOAS_NEAR 			= URL_BASE + "/maps/getusersnearall";
		public static final String FIND_PESSOAS_NEAR_BY_NAME 	= URL_BASE_NEW + "/User/GetUserFindByNome";
		
		public static final String READ_TABLE 					= URL_BASE + "/api/readtable?table_id=%s";
		
		public static final String REMOVE_FAVORITE 				= URL_BASE + "/api/remfavorite";

		public static final String SEND_MESSAGE 				= URL_BASE + "/api/sendmessage";

		public static final String GET_CHAT 					= URL_BASE + "/api/getchatlist";
		
		/**
		 * Placeholders are the chat id first and the last-seen value second.
		 */
		public static final String GET_MESSAGE_CHAT 			= URL_BASE + "/api/readchat?chat_id=%s&last_seen=%s";
		
		public static final String DELETAR_CHAT 				= URL_BASE + "/api/deletechat2";

		public static final String AUTORIZAR_USER_MESA 			= URL_BASE + "/api/alloworder";
		
		public static final String EXCLUIR_MSG_CHAT 			= URL_BASE + "/api/erasemessage?chat_id=%s";

		public static final String ATUALIZA_DADOS_USER 			= URL_BASE + "/api/readuser?user_id=%s";
		public static final String ATUALIZA_DADOS_USER_INFO 	= URL_BASE + "/api/readuserinfo?user_id=%s";
		
		public static final String AVALIAR_ESTABELECIMENTO 		= URL_BASE + "/api/raterestaurant";
		
		public static final String CHECK_IN 					= URL_BASE + "/api/checkin";

		public static final String ESQUECI_SENHA 				= URL_BASE + "/api/resetpasswordsms";

		public static final String BLOQUEAR_CHAT 				= URL_BASE + "/api/deletechat";
				
		/**
		 * Just the second base with no path appended, so any path must come from the caller.
		 */
		public static final String BLOCK_USER_NEAR 				= URL_BASE_NEW;
		
		public static final String PAGAMENTO_CONTA 				= URL_BASE + "/api/closetab";

		public static final String GET_CREDIT_USER 				= URL_BASE + "/api/getusercredit";

		
		public static final String GET_RESTAURANT_NEAR_NO_TOKEN = URL_BASE + "/maps/getrestaurantnearnotoken";
		
		
		public static final String VERIFICA_ATENDIMENTO_BAIRRO 	= URL_BASE + "/api/checkfreedistrict";
		
		public static final String USAR_CUPOM 					= URL_BASE + "/api/v2/orderdeliverycupom";
		
		public static final String SIMULAR_CUPOM 				= URL_BASE + "/api/v2/orderdeliverycupomsimulate";
		
		public static final String CALCULAR_CUPOM 				= URL_BASE + "/api/v2/orderdeliverycupomcalculate";
		
		/**
		 * ADD_PRODUCT_FAVORITE and ADD_FAVORITE resolve to the same endpoint, as do
		 * REMOVE_FAVORITE and REMOVE_PRODUCT_FAVORITE, so products and places share one pair of
		 * favorite calls.
		 */
		public static final String ADD_PRODUCT_FAVORITE 		= URL_BASE + "/api/addfavorite";
		
		public static final String ADD_FAVORITE 				= URL_BASE + "/api/addfavorite";
		
		public static final String REMOVE_PRODUCT_FAVORITE 		= URL_BASE + "/api/remfavorite";

		public static final String PAGAMENT_DELIVERY 			= URL_BASE + "/api/orderdelivery";

		public static final String MEUS_DELIVERYS 				= URL_BASE + "/api/mydelivery";

		public static final String VERIFY_STATUS_DELIVERY 		= URL_BASE + "/api/readorder?order_id=%s";

		public static final String CANCELAR_DELIVERY 			= URL_BASE + "/api/cancelorder?order_id=%s";
		
		public static final String ADD_UPDATE_ADDRESS 			= URL_BASE + "/api/addeditaddress";

		public static final String GET_CIDADES 					= URL_BASE + "/admin/cidadeuf?uf_id=%s";
		
		public static final String GET_DISTRICTS 				= URL_BASE + "/api/getcitydistrict?cidade_id=%s";
		
		/**
		 * The only endpoint built on neither base: the public ViaCEP postal-code lookup, where %s
		 * is the CEP and the response is JSON.
		 */
		public static final String AUTO_COMPLETO_CEP 			= "https://viacep.com.br/ws/%s/json/";

		public static final String GET_LIST_PLACE_FOR_LOCATION 	= URL_BASE + "/api/v2/getrestaurantbylocation";
		
		/**
		 * Two placeholders followed by a fixed 1/100 segment, so only the first two path parts
		 * vary per call.
		 */
		public static final String GET_LIST_PLACE_FOR_LOCATION_NEW 	= URL_BASE_NEW + "/EstabelecimentoPessoas/GetUserRestaurantNear/%s/%s/1/100";

		public static final String GET_USER_ADDRESS_BY_LOCATION = URL_BASE + "/api/getuseraddressbylocation";
		
		/**
		 * One placeholder, filled as a single path segment per call.
		 */
		public static final String GET_PLACE_IS_OPEN 			= URL_BASE_NEW + "/EstabelecimentoPessoas/GetAbertoFechado/%s";
		
		public static final String GET_TAGS 					= URL_BASE + "/api/v2/gettags";

		public static final String CALC_DELIVERY_FEE 			= URL_BASE + "/api/v2/calcdeliveryfee";

		public static final String ORDER_DELIVERY 				= URL_BASE + "/api/v2/orderdelivery";
		
		public static final String ORDER_DELIVERY_PAYMENT 		= URL_BASE + "/api/v2/orderdeliverypayment";
	
		public static final String NEW_CHECKIN					= URL_BASE_NEW + "/EstabelecimentoPessoas/UserCheckin";
	}
	
	/**
	 * The nested class name matches android.content.SharedPreferences, so a file that imports the
	 * Android type must refer to this one as Constants.SharedPreferences.
	 */
	public class SharedPreferences {
		public static final String PATH_APP 								= "path_app_social_place_shared";
		public static final String DATA_USER 								= "data_user";
		public static final String DATA_CARD_CREDIT						= "data_card_credit";
		public static final String PRE_LOGIN 								= "prelogin";
		public static final String DATA_GUIDE 								= "data_guide"; 
		public static final String DATA_COMANDA 							= "data_comanda"; 
		public static final String DATA_DELIVERY 							= "data_delivery"; 
		public static final String NOVO_CADASTRO 							= "novo_cadastro"; 
		public static final String MAP_CONFIG 								= "map_config"; 
		public static final String CATEGORY_OPENED_FIRST_TIME 				= "category_opened_ft"; 
		public static final String CATEGORY_OPENED_FIRST_TIME_FILTER 		= "category_opened_ft_filter"; 
		public static final String FILTER_FIRST_TIME 						= "filter_first_time";
		public static final String DEVICE_ID_FIREBASE_PUSH 					= "device_id_firebase_push";
		public static final String SPLASH_IMG_ORDER 						= "order_of_img_in_splash";
		public static final String SPLASH_IMG_ORDER_KEY 					= "order_of_img_in_splash_key";
		public static final String LIST_CHAT 								= "list_chat";
		public static final String READ_MESSAGES 							= "read_message";
		
		public static final String USER_ADDRESS_SEARCH 						= "user_address_search"; 
		/**
		 * Unlike the other keys this value is upper case; keys are compared exactly, so renaming
		 * it would orphan data already stored under the old value.
		 */
		public static final String DATA_PEDIDO_CARRINHO 					= "DATA_PEDIDO_CARRINHO";
		
		public static final String HAS_SEEN_FIRST_TIME_POPUP 				= "has_seen_first_time_popup";

		
		public static final String DEEP_LINK_OR_REFERRER_INSTALL_ACTION_DO_AFTER_LOGIN = "deep_link_or_referrer_install_action_do_after_login";
		
		/**
		 * The value ends in an underscore, unlike every other key here.
		 */
		public static final String USER_CHOOSE_CASE_AUTO_SELECTION_DONT_SHOW_AGAIN_POPUP = "choose_case_asdsap_";
		
		public static final String USER_FIRST_TIME = "user_first_time";
		
		

		/**
		 * Data da última vez do tempo que o usuário pediu para recuperar a senha na tela esqueci o e-mail via sms.
		 * */
		public static final String DATA_LAST_PHONE_ESQUECI_SENHA 			= "data_sms_code";
		public static final String DATA_LOCATION_TRACKER_LAST_LOCATION 		= "location_tracker_last_location"; 
	}
}
