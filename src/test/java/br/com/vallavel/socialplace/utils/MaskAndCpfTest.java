/*
 * Robolectric tests that attach the app's Mask text watcher to real EditText fields and type
 * digits into them. The first test checks the formatted phone, postal code, card, expiry and CPF
 * text, the cursor position, deletion and re-setting text. The second test checks
 * ValidadorCPF.isCPF on valid numbers, altered check digits, repeated digits, a short number and a
 * punctuated number.
 */
package br.com.vallavel.socialplace.utils;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MaskAndCpfTest {

    /** A field with the mask attached the way the screens attach it. */
    private static EditText field(String mask) {
        EditText edit = new EditText(RuntimeEnvironment.getApplication());
        edit.addTextChangedListener(Mask.insert(mask, edit));
        return edit;
    }

    private static void type(EditText edit, String keys) {
        // Appending one character at a time makes the watcher run after every key, as typing
        // would, instead of once on the whole string.
        for (char c : keys.toCharArray()) edit.getText().append(c);
    }

    private static void backspace(EditText edit) {
        edit.getText().delete(edit.length() - 1, edit.length());
    }

    @Test
    public void masksFormatWhatIsTypedAndLetItBeDeleted() {
        EditText phone = field("(##)#####-####");
        type(phone, "119876543210");
        assertEquals("(11)98765-4321", phone.getText().toString());
        assertEquals("11987654321", Mask.unmask(phone.getText().toString()));
        // After masking, the cursor must sit at the end of the formatted text so the next key
        // lands after it.
        assertEquals(phone.length(), phone.getSelectionEnd());
        for (int i = 0; i < 6; i++) backspace(phone);
        assertEquals("(11)987", phone.getText().toString());
        // The length check ends the loop once the field is empty, because deleting from length - 1
        // on an empty field would ask for a negative start.
        for (int i = 0; i < 14 && phone.length() > 0; i++) backspace(phone);
        assertEquals("", phone.getText().toString());
        // Setting text that is already formatted must leave it unchanged, not mask it a second
        // time.
        phone.setText("(11)98765-4321");
        assertEquals("(11)98765-4321", phone.getText().toString());

        EditText cep = field("#####-###");
        type(cep, "01310100");
        assertEquals("01310-100", cep.getText().toString());
        EditText card = field("####-####-####-####");
        type(card, "4111111111111111");
        assertEquals("4111-1111-1111-1111", card.getText().toString());
        EditText validade = field("##/##");
        type(validade, "1230");
        assertEquals("12/30", validade.getText().toString());
        EditText cpf = field("###.###.###-##");
        type(cpf, "52998224725");
        assertEquals("529.982.247-25", cpf.getText().toString());
        // the delivery payment checks the CPF field this way
        assertTrue(ValidadorCPF.isCPF(cpf.getText().toString().replace(".", "").replace("-", "")));
    }

    @Test
    public void cpfCheckDigits() {
        assertTrue(ValidadorCPF.isCPF("52998224725"));
        assertTrue(ValidadorCPF.isCPF("12345678909"));
        // Changing the tenth digit breaks the first check digit, and the next line changes the
        // eleventh; eleven equal digits, ten digits and dots or dashes must all fail, so callers
        // strip punctuation first.
        assertFalse(ValidadorCPF.isCPF("52998224715"));
        assertFalse(ValidadorCPF.isCPF("52998224726"));
        assertFalse(ValidadorCPF.isCPF("11111111111"));
        assertFalse(ValidadorCPF.isCPF("5299822472"));
        assertFalse(ValidadorCPF.isCPF("529.982.247-25"));
    }
}
