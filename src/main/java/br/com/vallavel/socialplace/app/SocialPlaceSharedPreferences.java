/*
 * Keeps the last message of each chat as a JSON array of {chat_id, message} objects under one key
 * in a private preferences file. saveLastMessage reads the array through getLastMessages, replaces
 * or appends the entry for the chat, and writes the whole array back. getLastMessages returns "[]"
 * when nothing has been stored.
 */
package br.com.vallavel.socialplace.app;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

public class SocialPlaceSharedPreferences {

	private final static String LAST_MESSAGE_FROM_CHAT = "LAST_MESSAGE_FROM_CHAT";

	public static void saveLastMessage(String chatId, String message, Context context) {
		try {
			JSONObject jobClientObject = new JSONObject();
			jobClientObject.put("chat_id", chatId);
			jobClientObject.put("message", message);
			
			// Reads through SocialPlaceApp.globalContext while the write below uses the passed
			// context; both open the same file name.
			JSONArray lastMessages = new JSONArray(getLastMessages(SocialPlaceApp.globalContext));
			boolean changed = false;
			
			JSONArray toSave = new JSONArray();
			
			// Matching ignores case and keeps order: saving chat "a" with "yo" over [{A, hi}]
			// gives [{a, yo}]. Every matching entry is replaced.
			for(int i = 0; i < lastMessages.length(); i++){
				if(lastMessages.getJSONObject(i).getString("chat_id").equalsIgnoreCase(chatId)){
					changed = true;
					toSave.put(jobClientObject);
				} else {
					toSave.put(lastMessages.getJSONObject(i));
				}
			}
			
			// A chat with no stored entry is appended at the end.
			if(!changed){
				toSave.put(jobClientObject);
			}

			SharedPreferences.Editor editor = context.getSharedPreferences(
					LAST_MESSAGE_FROM_CHAT, 0).edit();
			editor.putString(LAST_MESSAGE_FROM_CHAT, toSave.toString());
			// commit writes synchronously; any JSON error above is swallowed before this point,
			// leaving the stored data unchanged.
			editor.commit();
		} catch (Exception e) {
		}
	}

	public static String getLastMessages(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				LAST_MESSAGE_FROM_CHAT, 0);

		return sp.getString(LAST_MESSAGE_FROM_CHAT, "[]");
	}

}
